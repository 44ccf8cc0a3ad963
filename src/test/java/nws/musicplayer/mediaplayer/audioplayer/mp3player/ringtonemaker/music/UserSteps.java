/*
 * Shared helpers that play a user's part on Robolectric screens for the job tests. Most of them
 * end with idle(), which runs everything queued on the main looper, so a caller can assert right
 * away. Robolectric does not build an activity that a tap starts, so opened() takes the start
 * intent and builds it. Popups are reached through the window manager's shadow and dialogs through
 * ShadowAlertDialog. find() does the tree search for both.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * What a user does on the app's screens, for the job tests: start the app on a media folder, open
 * what a tap started, pick from a popup menu, answer a dialog, read a list.
 */
public final class UserSteps {

    private UserSteps() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app in a new process on the media folder; its first run starts the intro screen. */
    public static MusicSquareHome startApp(File media) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // AppHost.newProcess runs before anything else, so each start begins the new process its
        // javadoc describes.
        AppHost.newProcess();
        // Only read access is granted here. Tests that need it refused call denyPermissions
        // afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AppHost.scanMedia(app, media);
        MusicSquareHome home = AppHost.startHome();
        // The service's instance is not kept here; callers fetch it again through
        // AppHost.audioService.
        AppHost.audioService(app);
        return home;
    }

    /** Builds the activity that the given one started last, as the system would, and lets it settle. */
    public static <T extends Activity> T opened(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so each start can be opened only
        // once. A start must be pending when this is called.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A wrong screen fails here with the two class names, rather than later with a cast error.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return next;
    }

    /** Taps a view where it stands inside the given root, as a finger would. */
    public static void tap(View root, View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        int[] rootAt = new int[2];
        root.getLocationInWindow(rootAt);
        // Finds the target's centre relative to the root. For example, a target at window (300,
        // 500) that is 100×40, inside a root at (0, 24), gives x = 300 - 0 + 50 = 350 and y = 500
        // - 24 + 20 = 496.
        float x = at[0] - rootAt[0] + target.getWidth() / 2f, y = at[1] - rootAt[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and place make a tap with no movement, so a click
        // listener fires rather than a long press or a drag.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps a button of the home screen's circle where it stands, as a finger would. */
    public static void tapHome(MusicSquareHome home, int button) {
        tap(home.findViewById(R.id.home_buttons), home.findViewById(button));
    }

    /** Opens the popup of a menu button and returns the list of its items. */
    public static ListView menu(View menuButton) {
        menuButton.performClick();
        idle();
        // The popup is the window added last, so the last view held by the window manager shadow
        // holds its ListView.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(
                menuButton.getContext().getSystemService(Context.WINDOW_SERVICE))).getViews();
        return find(windows.get(windows.size() - 1), ListView.class);
    }

    /** Opens the popup of a menu button and picks the item with the given title. */
    public static void pick(View menuButton, String title) {
        ListView items = menu(menuButton);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                // Clicks by position with a null view, passing the position as the id as well.
                items.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    public static void pick(View menuButton, int title) {
        pick(menuButton, menuButton.getContext().getString(title));
    }

    /** Types the text, if any, into the latest alert dialog and presses its button. */
    public static void answer(String text, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A null text skips typing. Otherwise the first EditText in the dialog's tree gets the
        // text.
        if (text != null) find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        dialog.getButton(button).performClick();
        idle();
    }

    /** The texts of the given view in the list's rows on screen, comma separated. */
    public static String texts(ListView list, int id) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(id);
            // Rows without that view are skipped. The separator goes only between entries, so two
            // titles give "A, B".
            if (text != null) out.append(out.length() > 0 ? ", " : "").append(text.getText());
        }
        return out.toString();
    }

    /** The first view of the type in the tree, depth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        // The root itself is tested first. A tree with no match gives null.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
