/*
 * Boots the app under Robolectric with native graphics, points it at a media folder and prints
 * what its home screen shows. Both storage permissions are granted before AppHost.scanMedia runs,
 * and the media is scanned before AppHost.startHome builds the screen, so the screen is made from
 * those songs. printTexts then walks the decor view's tree. The same root is drawn into a bitmap
 * that is written as a PNG. The bitmap takes the root's current width and height, so the root must
 * already be measured, because Bitmap.createBitmap rejects a zero size.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric on a folder of media (-Dmedia.dir, default sample-media), prints the
 * home screen's visible texts and writes a picture of it to -Dscreenshot (default target/home.png).
 * Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The storage permissions are granted on the application shadow before any scan or screen
        // start, so the app's permission checks pass from the outset.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost.scanMedia(app, new File(System.getProperty("media.dir", "sample-media")));
        View root = AppHost.startHome().getWindow().getDecorView();

        System.out.println("Home screen texts:");
        printTexts(root);
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File out = new File(System.getProperty("screenshot", "target/home.png"));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Home screen picture: " + out.getAbsolutePath());
    }

    /**
     * Visits the tree depth first. An invisible or gone view ends the walk for its whole subtree.
     * A TextView with empty text falls through to its content description, which is printed in
     * brackets.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
