/*
 * Arranges four image buttons around a ring with a circle in the middle, and reports which one the
 * user touched. onMeasure takes the full given size. onLayout centers the ring, puts a button on
 * each of its top, bottom, left and right edges, and sizes the central circle and its hit box. On
 * press onTouchEvent picks the child under the finger, and on release it passes that child to a
 * weakly held OnButtonSelectedListener.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.lang.ref.WeakReference;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnButtonSelectedListener;

public class HomeButtonLayout1 extends FrameLayout {
	/**
	 * Index of the child hit on the last press, or -1 when nothing was hit; it is reset after each
	 * release.
	 */
	private int selectedIndex;
	/**
	 * A weak reference, so this view does not keep the listener alive; once the listener is
	 * collected, releases are dropped.
	 */
	private WeakReference buttonListener;
	private View outerCircle;
	private View selectMusicButton;
	private View selectVideoButton;
	private View selectFavouriteButton;
	private View selectExtractorButton;
	private InnerCircleView innerCircle;
	/**
	 * Square hit area for the central circle, set once on the first layout.
	 */
	private Rect innerBounds;

	public HomeButtonLayout1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public HomeButtonLayout1(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private int findChildAt(int x, int y) {
		Rect rect = new Rect();
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			rect.set(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
			// Buttons are hit by their own bounds and the central circle only by innerBounds;
			// children are checked in order, and the first match wins.
			if ((rect.contains(x, y) && v instanceof ImageButton) || (innerBounds.contains(x, y) && v instanceof InnerCircleView)) {

				return i;
			}
		}
		return -1;
	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_home_page_buttons, this);
		outerCircle = findViewById(R.id.outerCircleView1);
		selectMusicButton = findViewById(R.id.Homebtn_selectMusic);
		selectVideoButton = findViewById(R.id.Homebtn_selectVideo);
		selectFavouriteButton = findViewById(R.id.Homebtn_selectFavourite);
		selectExtractorButton = findViewById(R.id.Homebtn_selectExtractor);
		innerCircle = (InnerCircleView) findViewById(R.id.innerCircleView1);
	}

	private void onTouchDown(MotionEvent event) {
		selectedIndex = findChildAt((int) event.getX(), (int) event.getY());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		// The ring is centered, except that the added 8 moves its left edge 4 pixels to the right.
		outerCircle.layout((getWidth() + 8 - outerCircle.getMeasuredWidth()) / 2, (getHeight() - outerCircle.getMeasuredHeight()) / 2,
				(getWidth() + outerCircle.getMeasuredWidth()) / 2, (getHeight() + outerCircle.getMeasuredHeight()) / 2);
		int x = (getWidth() - selectMusicButton.getMeasuredWidth()) >> 1;
		int y = outerCircle.getTop() - (selectMusicButton.getMeasuredHeight() >> 1);
		// Each button is centered on its edge of the ring, and every button's bottom gets 5 extra
		// pixels.
		selectMusicButton.layout(x, y, x + selectMusicButton.getMeasuredWidth(), y + selectMusicButton.getMeasuredHeight() + 5);

		x = (getWidth() - selectVideoButton.getMeasuredWidth()) >> 1;
		y = outerCircle.getBottom() - (selectVideoButton.getMeasuredHeight() >> 1);
		int correctedY = y + selectVideoButton.getMeasuredHeight() + 5;
		// If the bottom button would reach past this view, it is moved up by the overflow.
		if(correctedY > getHeight())
			y -= (correctedY - getHeight());
		selectVideoButton.layout(x, y, x + selectVideoButton.getMeasuredWidth(), y + selectVideoButton.getMeasuredHeight() + 5);

		x = outerCircle.getLeft() - (selectFavouriteButton.getMeasuredWidth() >> 1);
		y = ((getHeight() - selectFavouriteButton.getMeasuredHeight()) >> 1);
		selectFavouriteButton.layout(x, y, x + selectFavouriteButton.getMeasuredWidth(), y + selectFavouriteButton.getMeasuredHeight() + 5);

		x = outerCircle.getRight() - (selectExtractorButton.getMeasuredWidth() >> 1);
		y = (getHeight() - selectExtractorButton.getMeasuredHeight()) >> 1;
		selectExtractorButton.layout(x, y, x + selectExtractorButton.getMeasuredWidth(), y + selectExtractorButton.getMeasuredHeight() + 5);

		innerCircle.layout(0, 0, getWidth(), getHeight());
		int outerRadius = outerCircle.getWidth() / 3;
		if (innerBounds == null)
			innerBounds = new Rect(getWidth() / 2 - outerRadius + 20, getHeight() / 2 - outerRadius + 20 - 10, getWidth() / 2 + outerRadius - 20, getHeight() / 2 + outerRadius - 20 - 10);
		innerCircle.setRadius(outerRadius);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		for (int i = 0; i < getChildCount(); i++) {

			View v = getChildAt(i);
			measureChild(v, widthMeasureSpec, heightMeasureSpec);
		}
		// The spec sizes are used whatever their mode, so this view fills all the space it is
		// offered.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			onTouchDown(event);
			break;
		case MotionEvent.ACTION_UP:
			// The release position is not checked; the child hit on press is the one reported.
			if (selectedIndex != -1) {
				View selectedButton = getChildAt(selectedIndex);
				if (buttonListener != null && buttonListener.get() != null)
					((OnButtonSelectedListener) buttonListener.get()).onButtonSelected(selectedButton);
				
			}	
			selectedIndex = -1;
			break;
		}
		// Every event is consumed, so this view keeps receiving the rest of the gesture.
		return true;
	}

	public void setBtnClickListener(OnButtonSelectedListener onButtonSelectedListener) {
		buttonListener = new WeakReference(onButtonSelectedListener);
	}

}
