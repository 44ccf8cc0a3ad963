/*
 * Drives the favourites screen through one session under Robolectric, with the app started on the
 * sample-media folder. It first checks that an empty favourites list closes its screen with a
 * toast. It then marks three MediaStore songs as favourites and plays, removes, shares, queues,
 * copies into a new playlist, multi-plays and clears them. Each step acts on live views, then
 * checks the audio service's current song, toasts, started intents or stored playlist rows read
 * through PlayListActivityTest.members. All steps share one app state, so their order matters:
 * later row indexes and counts assume the earlier removal.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.UserSteps.answer;
import static nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.UserSteps.idle;
import static nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.UserSteps.opened;
import static nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.UserSteps.pick;
import static nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.UserSteps.tapHome;
import static nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.UserSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.AppHost;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.MusicSquareHome;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.UserSteps;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.MediaManager;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Track;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class FavouritesActivityTest {

    @Test
    public void favouritesArePlayedRemovedSharedQueuedCollectedAndCleared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MusicSquareHome home = UserSteps.startApp(new File("sample-media"));
        // Consumes the activity started at launch from the shadow's started-activity queue, so the
        // queue then holds only what the later taps start.
        shadowOf(home).getNextStartedActivity();
        tapHome(home, R.id.Homebtn_selectFavourite);
        // With no favourites yet, the opened screen is already finishing, and the toast checked
        // next gives the reason.
        assertTrue(opened(home, FavouritesActivity.class).isFinishing());
        assertEquals("No favourite song", ShadowToast.getTextOfLatestToast());

        // Three songs marked as the play screen's heart marks them.
        List<Track> songs = AppUtils.getSongsFromCursor(app.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Track.columns, null, null, null));
        // The true flag is passed for each of the first three songs in the order the query returns
        // them; the titles asserted below rely on that order.
        for (int i = 0; i < 3; i++) MediaManager.getInstance(app).addToFavourites(songs.get(i), true);
        tapHome(home, R.id.Homebtn_selectFavourite);
        FavouritesActivity favourites = opened(home, FavouritesActivity.class);
        ListView list = (ListView) favourites.findViewById(R.id.detail_listView);
        // Clicking row 2 starts playback; idle() lets the posted work run before the service's
        // current song is read.
        list.performItemClick(list.getChildAt(2), 2, 0);
        idle();
        assertEquals("Closing Time", AppHost.audioService(app).getCurrentSong().getTitle());
        // Removing row 1 through its own overflow menu leaves two favourites, seen both in the row
        // titles and in the header count.
        pick(list.getChildAt(1).findViewById(R.id.tracklist_element_menu), R.string.menu_remove_from_favourites);
        assertEquals("Closing Time, Dawn Chorus", texts(list, R.id.trackList_trackTitle));
        assertEquals("2 tracks", ((TextView) favourites.findViewById(R.id.txt_headerSongCount)).getText());

        pick(favourites.findViewById(R.id.btn_titleBar_menu), R.string.menu_share);
        // Share starts a chooser, and the share intent wrapped inside it carries one stream per
        // remaining favourite, here 2.
        Intent share = shadowOf(favourites).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // Queueing the favourites is expected to add nothing; the toast reports that the songs are
        // already in the queue.
        pick(favourites.findViewById(R.id.btn_titleBar_menu), R.string.menu_addto_queue);
        assertEquals("Songs are already in Queue ", ShadowToast.getTextOfLatestToast());
        pick(favourites.findViewById(R.id.btn_titleBar_menu), R.string.menu_addto_playlist);
        // Row -1 taps the chooser's create button, and the name dialog answered with Best makes a
        // playlist stored as id 4 that holds both remaining favourites.
        PlayListActivityTest.chooseOrCreate(-1);
        answer("Best", BUTTON_POSITIVE);
        assertEquals("Closing Time, Dawn Chorus", PlayListActivityTest.members(list, 4));
        // A long click selects row 2 for multi-select, and the playMultiple button then plays that
        // selection, here Dawn Chorus.
        list.getChildAt(2).performLongClick();
        favourites.findViewById(R.id.playMultiple).performClick();
        idle();
        assertEquals("Dawn Chorus", AppHost.audioService(app).getCurrentSong().getTitle());

        // Clearing finishes the screen and leaves playlist id 1, where the favourites are stored,
        // with no member rows, so members returns null.
        pick(favourites.findViewById(R.id.btn_titleBar_menu), R.string.menu_clear_favourites);
        assertTrue(favourites.isFinishing());
        assertNull(PlayListActivityTest.members(list, 1));
    }
}
