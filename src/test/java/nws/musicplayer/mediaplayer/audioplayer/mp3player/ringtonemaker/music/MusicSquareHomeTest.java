/*
 * Checks the home screen. The first start writes the four sample songs into TBL_AudioQueue and
 * launches the intro screen, and the music button opens the library. A rate screen comes up once
 * the launch count reaches RateUsActivity.promptThreshold and stops after the user rates. The
 * promoted-app image moves on across launches but skips apps already installed. Launches are
 * counted by calling AppHost.startHome again within one test. The package manager shadow is given
 * installed packages and an activity for https views, so taps on the promo and on the rate button
 * resolve to a store page intent.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.AudioLibraryActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.RearrangeActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.database.PlaylistDatabase;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.fragment.TrackFragment;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Track;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.promo.PromoAdManager;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.promo.RateUsActivity;

@RunWith(RobolectricTestRunner.class)
public class MusicSquareHomeTest {

    @Test
    public void firstStartFillsTheQueueAndTheMusicButtonOpensTheLibraryOfTheSongs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MusicSquareHome home = UserSteps.startApp(new File("sample-media"));
        // Reads every stored row, ordered by play_Index. The first start stored the four scanned
        // songs, with Blue Hour first.
        Cursor queue = new PlaylistDatabase(app).getReadableDatabase()
                .query("TBL_AudioQueue", new String[] {"title"}, null, null, null, null, "play_Index");
        assertEquals(4, queue.getCount());
        queue.moveToFirst();
        assertEquals("Blue Hour", queue.getString(0));
        Intent intro = shadowOf(home).getNextStartedActivity();
        assertEquals(RearrangeActivity.class.getName(), intro.getComponent().getClassName());
        // The intro is started with the requestCode extra 14, which is the value this test
        // expects.
        assertEquals(14, intro.getIntExtra("requestCode", 0));

        UserSteps.tapHome(home, R.id.Homebtn_selectMusic);
        Intent library = shadowOf(home).getNextStartedActivity();
        assertEquals(AudioLibraryActivity.class.getName(), library.getComponent().getClassName());

        AudioLibraryActivity activity = Robolectric.buildActivity(AudioLibraryActivity.class, library).setup().get();
        ListView tracks = null;
        // The track list is filled by a loader, so the test polls up to 100 times at 20 ms (about
        // two seconds). It runs the main looper between waits, and it stops as soon as the
        // TrackFragment's list has an adapter.
        for (int i = 0; i < 100 && (tracks == null || tracks.getAdapter() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof TrackFragment && fragment.getView() != null)
                    tracks = (ListView) fragment.getView().findViewById(R.id.listView_content);
            }
        }
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tracks.getAdapter().getCount(); i++) {
            titles.add(((Track) tracks.getAdapter().getItem(i)).getTitle());
        }
        assertEquals("[Blue Hour, Closing Time, Dawn Chorus, Early Steps]", titles.toString());
    }

    @Test
    public void theRateScreenAsksUntilRatedAndATapOnThePromotedAppOpensTheOneShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One promoted package counts as installed, and a browser handles https VIEW intents, so
        // the store links can resolve.
        PackageInfo smiley = new PackageInfo();
        smiley.packageName = "com.futureprints.smiley";
        shadowOf(app.getPackageManager()).installPackage(smiley);
        ComponentName browser = new ComponentName("browser", "browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        String store = "https://play.google.com/store/apps/details?id=";

        // The first run opens the intro; each later launch counts towards the rate screen.
        MusicSquareHome home = UserSteps.startApp(new File("sample-media"));
        shadowOf(home).getNextStartedActivity();
        // Each launch below the threshold shows the same promo image and starts no activity, which
        // means the rate screen has not appeared yet.
        for (int launch = 1; launch < RateUsActivity.promptThreshold; launch++) {
            assertEquals(R.drawable.image12824, promo(home));
            home = AppHost.startHome();
            assertNull(shadowOf(home).getNextStartedActivity());
        }
        assertEquals(R.drawable.image12824, promo(home));
        // The tap goes through touch dispatch at the view's place, as UserSteps.tap does, rather
        // than through performClick.
        UserSteps.tap(home.getWindow().getDecorView(), home.findViewById(R.id.img_promo));
        UserSteps.idle();
        // Tapping the promo opens the store page of the package it shows.
        assertEquals(store + "com.breakout.knocklockapps", shadowOf(home).getNextStartedActivity().getDataString());

        home = AppHost.startHome();
        // By this launch the count reaches the threshold: the image has moved on, and the rate
        // screen has been started.
        assertEquals(R.drawable.image19550, promo(home));
        RateUsActivity rate = UserSteps.opened(home, RateUsActivity.class);
        UserSteps.tap(rate.getWindow().getDecorView(), rate.findViewById(R.id.rate_btn));
        UserSteps.idle();
        // The rate button opens the store page of this app's own package, finishes the rate screen
        // and sets IS_RATED_US.
        assertEquals(store + app.getPackageName(), shadowOf(rate).getNextStartedActivity().getDataString());
        assertTrue(rate.isFinishing());
        assertTrue(app.getSharedPreferences("AudioPlayPref_File", 0).getBoolean("IS_RATED_US", false));
        // Once rated, a full threshold's worth of launches starts nothing.
        for (int launch = 0; launch < RateUsActivity.promptThreshold; launch++) {
            assertNull(shadowOf(AppHost.startHome()).getNextStartedActivity());
        }
    }

    @Test
    public void thePromotedAppLeftToInstallIsStillShownAfterItsThreeShowings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Reads the private static packageNames list, then installs every entry but the first, so
        // only the first is left to promote.
        String[] promoted = ReflectionHelpers.getStaticField(PromoAdManager.class, "packageNames");
        for (int i = 1; i < promoted.length; i++) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = promoted[i];
            shadowOf(app.getPackageManager()).installPackage(installed);
        }
        MusicSquareHome home = UserSteps.startApp(new File("sample-media"));
        // After three more launches, the one app left to install is still shown rather than
        // hidden.
        for (int launch = 0; launch < 3; launch++) home = AppHost.startHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_promo).getVisibility());
        assertEquals(R.drawable.image12824, promo(home));
    }

    /**
     * Returns the resource id that the promo ImageView's drawable was made from, as the shadow
     * records it.
     */
    private static int promo(MusicSquareHome home) {
        return shadowOf(((ImageView) home.findViewById(R.id.img_promo)).getDrawable()).getCreatedFromResId();
    }
}
