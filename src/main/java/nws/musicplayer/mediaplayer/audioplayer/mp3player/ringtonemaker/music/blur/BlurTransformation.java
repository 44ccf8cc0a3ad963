/*
 * Blurs images loaded through Picasso by running the RenderScript blur intrinsic over the bitmap
 * and writing the result back into the same bitmap. The radius is fixed when the transformation is
 * built, and each transform call creates and releases its own RenderScript objects.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

import com.squareup.picasso.Transformation;

public class BlurTransformation implements Transformation {
    protected final Context context;
    protected final int radius;

    public BlurTransformation(Context context, int radius) {
        this.context = context;

        // The blur intrinsic accepts radii up to 25 only, so values are clamped into 1 to 25. For
        // example, 0 becomes 1, 40 becomes 25 and 10 stays 10.
        if(radius < 1)
            this.radius = 1;
        else  if(radius > 25)
            this.radius = 25;
        else this.radius = radius;
    }

    @Override
    public String key() {
        // Picasso uses this string to tell transformed results apart in its cache. It is the same
        // for every radius.
        return "blurred";
    }

    @Override
    public Bitmap transform(Bitmap source) {
        RenderScript renderScript = RenderScript.create(context);

        // The input allocation is backed by the source bitmap, and the output gets the same type,
        // so it has the same size and pixel format.
        Allocation inAlloc = Allocation.createFromBitmap(renderScript,
                source, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SCRIPT);
        Allocation outAlloc = Allocation.createTyped(renderScript, inAlloc.getType());

        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur
                .create(renderScript, Element.U8_4(renderScript));
        theIntrinsic.setInput(inAlloc);
        theIntrinsic.setRadius(radius);
        theIntrinsic.forEach(outAlloc);
        // The blurred pixels overwrite the source, and the source itself is returned. Picasso
        // therefore gets back the bitmap it passed in, and none is recycled.
        outAlloc.copyTo(source);
        // Each call makes its own context, so it and what was made in it are released here.
        inAlloc.destroy();
        outAlloc.destroy();
        theIntrinsic.destroy();
        renderScript.destroy();

        return source;
    }
}
