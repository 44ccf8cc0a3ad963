/*
 * Lays out exactly two children and moves the second with a ViewDragHelper. onMeasure must run
 * first: it picks slideableView and fixes slideRange. onLayout, smoothSlideTo and onPanelDragged
 * all use slideRange to turn slideOffset into a top and back. Programmatic moves go through
 * smoothSlideTo and are stepped frame by frame in computeScroll. Finger moves are admitted by
 * onInterceptTouchEvent and reported through onPanelDragged to the optional PanelSlideListener.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the main content (first child) and the play screen (second child), which slides up over
 * it. Collapsed, only the top panelHeight of the play screen shows, and drags start there.
 * slideOffset runs from 0 (expanded) to 1 (collapsed); the anchor stop is at anchorPoint.
 * DragHelperCallback moves the play screen and dispatches the state changes.
 */
public class SlidingUpPanelLayout extends ViewGroup {
    // The package's LayoutParams is named in full: ViewGroup.LayoutParams hides it in here.
    boolean isSlidingUp = true;
    /** AppBaseActivity takes the anchored state as open. */
    float anchorPoint = 0.5f;
    /**
     * The collapsed strip, 68 dp in pixels: at density 2 it is 136.
     */
    int panelHeight;
    /**
     * How far the play screen travels: its measured height less panelHeight.
     */
    int slideRange;
    float slideOffset = 1f;
    PanelState panelState = PanelState.COLLAPSED;
    View slideableView;
    /**
     * Decided on each ACTION_DOWN and kept for the rest of that gesture.
     */
    boolean unableToDrag;
    final ViewDragHelper dragHelper;
    private PanelSlideListener listener;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        panelHeight = (int) (68 * context.getResources().getDisplayMetrics().density);
        dragHelper = ViewDragHelper.create(this, new DragHelperCallback(this));
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    public void collapsePanel() {
        smoothSlideTo(1f);
    }

    /** Top of the play screen when expanded. */
    int getSlidingTop() {
        // Before the first measure there is no play screen yet, so the padded bottom edge is
        // returned.
        if (slideableView == null)
            return getMeasuredHeight() - getPaddingBottom();
        // The play screen is measured at the full padded height, so when sliding up this is the
        // top padding and the expanded screen fills the layout.
        return isSlidingUp ? getMeasuredHeight() - getPaddingBottom() - slideableView.getMeasuredHeight()
                : getPaddingTop();
    }

    boolean smoothSlideTo(float offset) {
        if (slideableView == null)
            return false;
        // Content hidden by updateChildVisibility reappears before the play screen starts moving
        // off it.
        showAllChildren();
        // With slideRange 1064, offset 0.5 gives a top 532 below the expanded top, or 532 above it
        // when sliding down.
        int distance = (int) (offset * slideRange);
        int top = getSlidingTop() + (isSlidingUp ? distance : -distance);
        if (!dragHelper.smoothSlideViewTo(slideableView, slideableView.getLeft(), top))
            return false;
        ViewCompat.postInvalidateOnAnimation(this);
        return true;
    }

    void onPanelDragged(int newTop) {
        int distance = newTop - getSlidingTop();
        // Inverts the smoothSlideTo formula: a top 532 below the expanded top with slideRange 1064
        // gives 0.5.
        slideOffset = (float) (isSlidingUp ? distance : -distance) / slideRange;
        if (listener != null)
            listener.onPanelSlide(slideableView, slideOffset);
    }

    void dispatchOnPanelExpanded(View panel) {
        if (listener != null)
            listener.onPanelExpanded(panel);
    }

    void dispatchOnPanelCollapsed(View panel) {
        if (listener != null)
            listener.onPanelCollapsed(panel);
    }

    void dispatchOnPanelAnchored(View panel) {
        if (listener != null)
            listener.onPanelAnchored(panel);
    }

    /** Hides the main content while an opaque play screen covers it all. */
    void updateChildVisibility() {
        View content = getChildAt(0);
        Drawable bg = slideableView.getBackground();
        // Covered needs an opaque background and the play screen reaching past both content edges;
        // a translucent one always leaves the content shown.
        boolean covered = bg != null && bg.getOpacity() == PixelFormat.OPAQUE
                && slideableView.getTop() <= content.getTop() && slideableView.getBottom() >= content.getBottom();
        // INVISIBLE rather than GONE, so the content keeps its measure and layout while covered.
        content.setVisibility(covered ? INVISIBLE : VISIBLE);
    }

    void showAllChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() == INVISIBLE)
                getChildAt(i).setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        height -= getPaddingTop() + getPaddingBottom();

        slideableView = getChildAt(1);
        ((nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views.LayoutParams) slideableView.getLayoutParams()).slideable = true;
        // The content stops panelHeight short so the collapsed strip doesn't cover it; with a GONE
        // play screen it gets all the height. At height 1200 and panelHeight 136, the content gets
        // 1064, the play screen 1200, and slideRange is 1064.
        int contentHeight = slideableView.getVisibility() == GONE ? height : height - panelHeight;
        getChildAt(0).measure(childWidth, MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        slideableView.measure(childWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        slideRange = slideableView.getMeasuredHeight() - panelHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        View content = getChildAt(0);
        // When sliding down, the strip sits at the top, so the content starts below it.
        int contentTop = isSlidingUp ? getPaddingTop() : getPaddingTop() + panelHeight;
        content.layout(left, contentTop, left + content.getMeasuredWidth(), contentTop + content.getMeasuredHeight());
        // Placing the play screen from slideOffset keeps it where a drag left it across later
        // layout passes; offset 1 puts its top at 1064, leaving 136 pixels showing.
        int distance = (int) (slideOffset * slideRange);
        int top = getSlidingTop() + (isSlidingUp ? distance : -distance);
        slideableView.layout(left, top, left + slideableView.getMeasuredWidth(), top + slideableView.getMeasuredHeight());
    }

    /** Drags start only on the strip of the play screen that shows when collapsed. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The strip is the top panelHeight of the play screen, or its bottom panelHeight when
            // sliding down. Collapsed at top 1064, a touch at y 1100 may drag, while one at y 500
            // goes to the children.
            int handleTop = isSlidingUp ? slideableView.getTop() : slideableView.getBottom() - panelHeight;
            unableToDrag = ev.getY() < handleTop || ev.getY() >= handleTop + panelHeight;
        }
        if (unableToDrag) {
            dragHelper.cancel();
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (unableToDrag)
            return false;
        dragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        // Each frame advances the settle that smoothSlideTo began, until the helper reports it
        // done.
        if (dragHelper.continueSettling(true))
            ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // All three generators give the package's LayoutParams, which checkLayoutParams demands,
        // so the cast in onMeasure holds for every child.
        return new nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views.LayoutParams();
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views.LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views.LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views.LayoutParams;
    }
}
