/*
 * Checks the screen that sets the order of the library's category tabs. A moved category shows in
 * the list, and tapping OK saves the order to preferences as a digit string. The library's pager
 * titles then follow that order, and a saved order is read back into the list. The first test
 * drives the whole app from its home screen over the sample-media folder. The second builds the
 * screen alone over a preference written beforehand.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio;

import static nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.UserSteps.idle;
import static nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.UserSteps.opened;
import static nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.UserSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.MusicSquareHome;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.UserSteps;

@RunWith(RobolectricTestRunner.class)
public class RearrangeActivityTest {

    @Test
    public void aCategoryDroppedInANewPlaceIsSavedAndTheLibraryFollowsIt() throws Exception {
        MusicSquareHome home = UserSteps.startApp(new File("sample-media"));
        // Right after start, the home screen has opened this screen by itself, and its button
        // reads get_started rather than a plain OK.
        RearrangeActivity intro = opened(home, RearrangeActivity.class);
        ListView list = (ListView) intro.findViewById(R.id.list);
        assertEquals(intro.getString(R.string.get_started), ((Button) intro.findViewById(R.id.btnOK)).getText());
        assertEquals("Artist, Album, Tracks, Playlists", texts(list, R.id.text_dslv_item));

        // The list's own move, which a drag of the handle ends in.
        ((DragSortListView) list).moveItem(2, 0);
        // Runs the list's posted updates, so the rows read next show the moved item in its new
        // place.
        idle();
        assertEquals("Tracks, Artist, Album, Playlists", texts(list, R.id.text_dslv_item));
        intro.findViewById(R.id.btnOK).performClick();
        assertTrue(intro.isFinishing());
        SharedPreferences prefs = home.getSharedPreferences("AudioPlayPref_File", 0);
        // Each digit fits as the new place of one category in the default order Artist, Album,
        // Tracks, Playlists: Artist at 1, Album at 2, Tracks at 0 and Playlists at 3, giving
        // "1203".
        assertEquals("1203", prefs.getString("seqCategory", null));

        UserSteps.tapHome(home, R.id.Homebtn_selectMusic);
        PagerAdapter pages = ((ViewPager) opened(home, AudioLibraryActivity.class)
                .findViewById(R.id.activity_song_library_pager)).getAdapter();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < pages.getCount(); i++) titles.append(pages.getPageTitle(i)).append(' ');
        // The library builds its tabs from the saved order, so the pager titles match the list as
        // it was left on this screen.
        assertEquals("Tracks Artist Album Playlists", titles.toString().trim());
    }

    @Test
    public void aSavedOrderIsListedAsTheLibraryShowsItAndOkKeepsIt() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AudioPlayPref_File", 0);
        // Written with commit so the value is stored before the screen reads it while it is
        // created.
        prefs.edit().putString("seqCategory", "1203").commit();
        RearrangeActivity screen = Robolectric.buildActivity(RearrangeActivity.class).setup().get();
        assertEquals("Tracks, Artist, Album, Playlists", texts((ListView) screen.findViewById(R.id.list), R.id.text_dslv_item));
        screen.findViewById(R.id.btnOK).performClick();
        // OK with no move writes the same order back, not the default one.
        assertEquals("1203", prefs.getString("seqCategory", null));
    }
}
