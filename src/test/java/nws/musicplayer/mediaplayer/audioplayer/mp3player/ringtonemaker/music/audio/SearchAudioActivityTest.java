/*
 * Drives the search screen, reached from the playlists screen, over a temporary library of copied
 * songs. It checks how many album, artist and track results each pane shows, the "more" buttons
 * and the dialogs they open, and that a picked track plays. It also checks that a closed screen no
 * longer listens for queue or library broadcasts. shown() and more() turn the screen's state into
 * a short string and a count for the assertions to compare.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio;

import static nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.UserSteps.idle;
import static nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.UserSteps.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.AppHost;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.MusicSquareHome;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.UserSteps;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.adapters.TrackAdapter;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.MediaManager;

@RunWith(RobolectricTestRunner.class)
public class SearchAudioActivityTest {
    /**
     * Holds the copied songs; JUnit makes it before each test and deletes it after.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Rows shown for albums, artists and tracks, then the three "more" buttons' texts. */
    private static String shown(SearchAudioActivity search) {
        // Gives three counts, then three button texts; a hidden pane counts 0 and a hidden button
        // gives "-", so "0 0 0 - - -" means nothing is shown.
        StringBuilder out = new StringBuilder();
        for (int pane : new int[] {R.id.search_pane_album1, R.id.search_pane_artist, R.id.search_pane_tracks}) {
            View rows = search.findViewById(pane);
            out.append(rows.isShown() ? ((ViewGroup) rows).getChildCount() : 0).append(' ');
        }
        for (int more : new int[] {R.id.btn_moreAlbums, R.id.btn_moreArtist, R.id.btn_moreTracks}) {
            Button button = (Button) search.findViewById(more);
            out.append(button.isShown() ? button.getText() : "-").append(' ');
        }
        return out.toString().trim();
    }

    /** Taps a "more" button and gives the number of results in the dialog it opens. */
    private static int more(SearchAudioActivity search, int button, int results) {
        search.findViewById(button).performClick();
        // The latest dialog is the one this click opened, so nothing else may open a dialog
        // between the click and this read.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The album results come in a grid and the artist and track results in a list, so the
        // caller names which results view to count.
        return ((AdapterView<?>) dialog.findViewById(results)).getAdapter().getCount();
    }

    @Test
    public void typingFindsAlbumsArtistsAndTracksEachWithItsMoreResults() throws Exception {
        // Seven songs "Rolling 1..7" by six artists "Rover 1..6", each with one album "Road 1..6".
        for (int i = 1; i <= 7; i++) {
            // i % 6 + 1 spreads seven songs over six folders: i = 1 to 5 give Rover 2 to 6, i = 6
            // gives Rover 1, and i = 7 gives Rover 2 again, so Road 2 holds Rolling 1 and Rolling
            // 7.
            File song = new File(folder.getRoot(), "Rover " + (i % 6 + 1) + "/Road " + (i % 6 + 1) + "/Rolling " + i + ".wav");
            song.getParentFile().mkdirs();
            // Every copy is the same sample file; only the folder and file names differ between
            // songs.
            Files.copy(new File("sample-media/Alder Quartet/Morning Light/Dawn Chorus.wav").toPath(), song.toPath());
        }
        MusicSquareHome home = UserSteps.startApp(folder.getRoot());
        // Takes off the activity the home screen started by itself at launch, so the next started
        // intent is the one the playlists button sends.
        shadowOf(home).getNextStartedActivity();
        home.findViewById(R.id.btn_playlists).performClick();
        PlayListActivity playlists = opened(home, PlayListActivity.class);
        playlists.findViewById(R.id.btn_searchSongs).performClick();
        ActivityController<SearchAudioActivity> controller = Robolectric.buildActivity(
                SearchAudioActivity.class, shadowOf(playlists).getNextStartedActivity()).setup();
        SearchAudioActivity search = controller.get();
        EditText text = (EditText) search.findViewById(R.id.editText_search);

        text.setText("r");
        // A single letter lists nothing, and every pane and button stays hidden.
        assertEquals("0 0 0 - - -", shown(search));
        text.setText("ro");
        // Two letters match everything: albums show 2 of 6 with "4 more", artists 5 of 6 with "1
        // more", and tracks 5 of 7 with "2 more".
        assertEquals("2 5 5 4 more 1 more 2 more", shown(search));
        assertEquals(6, more(search, R.id.btn_moreAlbums, R.id.gridView_results));
        assertEquals(6, more(search, R.id.btn_moreArtist, R.id.listView_results));
        assertEquals(7, more(search, R.id.btn_moreTracks, R.id.listView_results));
        AdapterView<?> tracks = (AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.listView_results);
        // Position 6 is the seventh and last track result, the one the next assertion expects to
        // be playing.
        tracks.performItemClick(null, 6, 0);
        idle();
        assertEquals("Rolling 7", AppHost.audioService(search.getApplication()).getCurrentSong().getTitle());
        // An added letter that matches nothing hides every pane and button again.
        text.setText("rox");
        assertEquals("0 0 0 - - -", shown(search));

        // Once closed, the screen and its track results no longer hear of the queue or the library.
        controller.pause().stop().destroy();
        // The map is private, so it is read by reflection; it is keyed by broadcast action, and
        // the checks look for the class names in its printed form.
        Map<?, ?> listeners = ReflectionHelpers.getField(MediaManager.getInstance(search), "listeners");
        assertFalse(listeners.get("com.newwave.musicsquare.action.RESET_AUDIO_QUEUE").toString()
                .contains(SearchAudioActivity.class.getName()));
        assertFalse(listeners.get("com.newwave.android.musicplayer.action.UPDATE_TRACK_LIST").toString()
                .contains(TrackAdapter.class.getName()));
    }
}
