/*
 * Draws a translucent white circle with a fixed hint string centered in it. The center follows the
 * measured size, and the radius comes from setRadius, staying 0 until it is called. The text
 * bounds are measured once in the constructor.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;

public class InnerCircleView extends View {
	private int radius;
	private int centerX;
	private int centerY;
	private Paint circlePaint;
	private final String hintText;
	 private Paint textPaint;
	 private Rect textBounds = new Rect();

	@Override
	protected void onDraw(Canvas canvas) {
	 canvas.drawCircle(centerX, centerY, radius, circlePaint);
	 // The text is centered by its bounds: with bounds of 120 by 30 and a center of 300,300, it
	 // starts at x 240 with baseline 315.
	 canvas.drawText(hintText, centerX-  textBounds.width()/2,centerY +  textBounds.height()/2, textPaint);
	 super.onDraw(canvas);
		
	}

	public InnerCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setColor(Color.WHITE);
		 // An alpha of 50 out of 255 keeps the fill mostly transparent.
		 circlePaint.setAlpha(50);
		circlePaint.setStyle(Style.FILL);
		 textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		 textPaint.setColor(Color.WHITE);
		 textPaint.setTextSize(getResources().getDimension(R.dimen.inner_home_text_size));
		 hintText = getResources().getString(R.string.drop_here);
		 textPaint.getTextBounds(hintText, 0, hintText.length(), textBounds);
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		centerX = this.getMeasuredWidth() / 2;
		centerY = this.getMeasuredHeight() / 2;
		

	}

	public void setRadius(int r) {
		radius = r;
	}

}
