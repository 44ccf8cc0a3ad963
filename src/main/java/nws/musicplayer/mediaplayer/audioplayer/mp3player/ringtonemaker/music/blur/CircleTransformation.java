/*
 * Turns any bitmap into a circle the width of its shorter side, for Picasso to cache under the
 * single key "circle".
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.blur;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the centre square of a bitmap to a circle; the corners are
 * left transparent.
 */
public class CircleTransformation implements Transformation {

    @Override
    public String key() {
        return "circle";
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // A 400 by 300 bitmap gives size 300 and a crop starting at x 50, y 0.
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                (source.getHeight() - size) / 2, size, size);
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        float radius = size / 2f;
        new Canvas(result).drawCircle(radius, radius, radius, paint);

        // Picasso requires the source to be recycled when a new bitmap is returned.
        if (square != source)
            square.recycle();
        // The check above covers a square source, where createBitmap can return the source itself,
        // and recycling both would recycle it twice.
        source.recycle();
        return result;
    }
}
