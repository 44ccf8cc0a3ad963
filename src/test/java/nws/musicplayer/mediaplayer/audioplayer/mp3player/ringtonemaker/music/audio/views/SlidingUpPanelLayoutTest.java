/*
 * Tests the sliding panel on its own in a bare activity. Smooth slides to the anchor, to the top
 * and back must set the state, the content's visibility and the listener events. A slow touch drag
 * from the collapsed dock must settle at the anchor, while a press on the content is left to the
 * content. The second child is the sliding play screen and the first is the content under it.
 * settle() plays the part of the frames that drive the drag helper.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidingUpPanelLayoutTest {
    private SlidingUpPanelLayout panel;
    private View content;
    /**
     * Listener callbacks in the order they came; slide offsets are not recorded.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        panel = new SlidingUpPanelLayout(activity);
        content = new View(activity);
        View playScreen = new View(activity);
        // A solid background makes the play screen opaque, which is what lets the panel hide the
        // content when the panel is fully open.
        playScreen.setBackgroundColor(Color.BLACK);
        panel.addView(content);
        panel.addView(playScreen);
        activity.setContentView(panel);
        panel.setPanelSlideListener(new PanelSlideListener() {
            public void onPanelExpanded(View v) { events.add("expanded"); }
            public void onPanelCollapsed(View v) { events.add("collapsed"); }
            public void onPanelAnchored(View v) { events.add("anchored"); }
            public void onPanelSlide(View v, float offset) { }
        });
        // Runs the posted layout, so the panel has a height and its children their tops before the
        // tests read them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the drag helper's scroller run out, then runs its deferred idle callback. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        panel.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anchorsExpandsAndCollapsesAndTellsTheListener() {
        int collapsedTop = panel.slideableView.getTop();
        // Collapsed, only panelHeight of the sliding view shows, at the bottom of the panel.
        assertEquals(panel.getHeight() - panel.panelHeight, collapsedTop);

        panel.smoothSlideTo(panel.anchorPoint);
        settle();
        assertEquals(PanelState.ANCHORED, panel.panelState);
        // At the anchor, part of the content still shows, so it stays visible.
        assertEquals(View.VISIBLE, content.getVisibility());

        panel.smoothSlideTo(0f);
        settle();
        assertEquals(0, panel.slideableView.getTop());
        // The opaque play screen covers the content, which is hidden meanwhile.
        assertEquals(View.INVISIBLE, content.getVisibility());

        panel.collapsePanel();
        settle();
        assertEquals(collapsedTop, panel.slideableView.getTop());
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(PanelState.COLLAPSED, panel.panelState);
        // Each settled state reaches the listener once, in the order the states were reached.
        assertEquals("[anchored, expanded, collapsed]", events.toString());
    }

    @Test
    public void aSlowDragFromTheDockStopsAtTheAnchorAndOthersAreNotTaken() {
        int x = panel.getWidth() / 2;
        // Ten pixels below the sliding view's top is on the dock.
        int dockY = panel.slideableView.getTop() + 10;
        // A press on the main content is left to it.
        assertEquals(false, panel.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, x, 10)));

        // Half way up, released too slowly to fling: the panel settles at the anchor.
        int midY = dockY - panel.slideRange / 2;
        // Moving half the slide range over five seconds and letting go five seconds later gives a
        // release speed far below a fling.
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, x, dockY));
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 5000, x, midY));
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10000, x, midY));
        settle();

        assertEquals(PanelState.ANCHORED, panel.panelState);
        // Only the anchor event came; the drag produced no expanded or collapsed event on the way.
        assertEquals("[anchored]", events.toString());
    }

    private static MotionEvent touch(int action, long after, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // The down time is now and the event time is the given milliseconds later, so the gap
        // between events sets the speed the panel measures.
        return MotionEvent.obtain(now, now + after, action, x, y, 0);
    }
}
