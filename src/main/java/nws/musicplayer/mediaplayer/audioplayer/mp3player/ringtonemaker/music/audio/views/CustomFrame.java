/*
 * A FrameLayout that Picasso can load an image into. A loaded bitmap becomes the frame's
 * background, while failure and the pre-load placeholder are ignored, so the previous background
 * stays.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.squareup.picasso.Picasso.LoadedFrom;
import com.squareup.picasso.Target;

public class CustomFrame extends FrameLayout implements Target {
	public CustomFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomFrame(Context context) {
		super(context);
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, LoadedFrom from) {
		// The bitmap is wrapped with this view's resources so it is scaled for the screen density.
		setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
	}

	@Override
	public void onBitmapFailed(Drawable errorDrawable) {
		// nothing
	}

	@Override
	public void onPrepareLoad(Drawable placeHolderDrawable) {
		// nothing

	}
}
