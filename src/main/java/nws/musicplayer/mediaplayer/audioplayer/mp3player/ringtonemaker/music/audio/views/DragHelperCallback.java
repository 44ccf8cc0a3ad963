/*
 * Drives a SlidingUpPanelLayout's drag through ViewDragHelper. It decides which child may be
 * captured, clamps that child's top inside the panel's slide range and reports each move back to
 * the panel. On release it picks a rest position: one end of the range, or the anchor. When the
 * helper goes idle it maps the panel's slideOffset to a PanelState and dispatches the matching
 * event once per change. All of this state lives on the panel and is read and written directly
 * here: slideRange, slideOffset, anchorPoint, panelState and dragHelper.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views;

import android.support.v4.widget.ViewDragHelper;
import android.view.View;

class DragHelperCallback extends ViewDragHelper.Callback {

    /**
     * The layout whose fields this callback reads and updates; every callback goes through it.
     */
    final SlidingUpPanelLayout panel;

    DragHelperCallback(SlidingUpPanelLayout slidingUpPanelLayout) {
        panel = slidingUpPanelLayout;
    }

    @Override
    public int clampViewPositionVertical(View child, int top, int dy) {
        final int topBound;
        final int bottomBound;

        // Sliding up, the top may range over [slidingTop, slidingTop + slideRange]; otherwise it
        // ranges over [paddingTop - slideRange, paddingTop]. E.g. slidingTop 100 and slideRange
        // 400 turn a top of 50 into 100 and a top of 600 into 500.
        if (panel.isSlidingUp) {
            topBound = panel.getSlidingTop();
            bottomBound = topBound + panel.slideRange;
        } else {
            bottomBound = panel.getPaddingTop();
            topBound = bottomBound - panel.slideRange;
        }

        return Math.min(Math.max(top, topBound), bottomBound);
    }

    @Override
    public int getViewVerticalDragRange(View child) {
        // ViewDragHelper treats a range of 0 as not draggable vertically, so a zero slideRange
        // blocks vertical capture by drag.
        return panel.slideRange;
    }

    @Override
    public void onViewDragStateChanged(int state) {

        // Truncated the same way as in onViewReleased, so a settled anchor offset compares equal.
        // E.g. anchorPoint 0.3 and slideRange 401 give 120, compared as 120/401.
        int anchored = (int) (panel.anchorPoint * panel.slideRange);
        // Reads the helper's current state rather than the state argument, and acts only once
        // motion has stopped.
        if (panel.dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            if (panel.slideOffset == 0) {
                // The state guard keeps repeated idle notifications from dispatching the same
                // event again.
                if (panel.panelState != PanelState.EXPANDED) {
                    panel.updateChildVisibility();
                    panel.dispatchOnPanelExpanded(panel.slideableView);
                    panel.panelState = PanelState.EXPANDED;
                }
            } else if (panel.slideOffset == ((float) anchored) / panel.slideRange) {
                // With anchorPoint 0 the anchored value is 0, which the first branch already
                // caught, so ANCHORED can't be reached.
                if (panel.panelState != PanelState.ANCHORED) {
                    panel.updateChildVisibility();
                    panel.dispatchOnPanelAnchored(panel.slideableView);
                    panel.panelState = PanelState.ANCHORED;
                }
            } else if (panel.panelState != PanelState.COLLAPSED) {
                // Any other idle offset counts as collapsed.
                panel.dispatchOnPanelCollapsed(panel.slideableView);
                panel.panelState = PanelState.COLLAPSED;
            }
        }
    }

    @Override
    public void onViewPositionChanged(View changedView, int cx, int cy, int dx, int dy) {
        // cy is the child's new top, already clamped by clampViewPositionVertical.
        panel.onPanelDragged(cy);
        panel.invalidate();
    }

    @Override
    public boolean tryCaptureView(View child, int pointerId) {
        // While the panel forbids dragging, no child can be captured.
        if (panel.unableToDrag)
            return false;
        // Only children whose params are this package's LayoutParams with slideable set may be
        // captured; any other params type fails the cast.
        return ((LayoutParams) child.getLayoutParams()).slideable;
    }

    @Override
    public void onViewCaptured(View capturedChild, int activePointerId) {
        // All children are made visible before the drag can reveal them.
        panel.showAllChildren();
    }

    @Override
    public void onViewReleased(View releasedChild, float xvel, float yvel) {

        int target;

        if (panel.isSlidingUp) {
            // The base target is the position the offsets below are measured from; adding
            // slideRange reaches the other end.
            target = panel.getSlidingTop();
        } else {
            target = panel.getSlidingTop() - panel.slideRange;
        }

        float anchorOffset;
        if (panel.anchorPoint != 0) {
            // the panel is allowed to anchor
            if (panel.isSlidingUp) {
                int anchored = (int) (panel.anchorPoint * panel.slideRange);
                anchorOffset = ((float) anchored / panel.slideRange);
            } else {
                // panelHeight cancels out below, so anchorOffset equals the sliding-up value.
                int anchored = panel.panelHeight - (int) (panel.anchorPoint * panel.slideRange);
                anchorOffset = ((float) (panel.panelHeight - anchored) / panel.slideRange);
            }

            // Example: anchorPoint 0.5 and slideRange 400 give anchorOffset 0.5. Positive yvel or an
            // offset of at least 0.75 goes to the far end, an offset of at least 0.25 goes to the
            // anchor (+200), and anything less stays at target.
            if (yvel > 0 || (yvel == 0 && panel.slideOffset >= (1f + anchorOffset) / 2)) {
                // A downward fling (positive yvel) always goes to the far end. An upward fling
                // leaves target at the base, since both other branches require yvel == 0.
                target += panel.slideRange;
            } else if (yvel == 0 && panel.slideOffset >= anchorOffset / 2) {
                // settle at the anchor point
                target = (int) (target + panel.slideRange * (panel.anchorPoint));
            }
        } else {
            // no anchor point: settle at one end of the slide range
            if (yvel > 0 || (yvel == 0 && panel.slideOffset > 0.5f)) {
                // Strictly greater: an offset of exactly 0.5 settles at the base target.
                target += panel.slideRange;
            }
        }

        // Only the vertical position changes; the child keeps its current left.
        panel.dragHelper.settleCapturedViewAt(releasedChild.getLeft(), target);
        panel.invalidate();
    }
}
