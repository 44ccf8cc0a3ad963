/*
 * Walks the playlists screens through user actions under Robolectric and checks the results both
 * on screen and in the stored TBL_Playlist_Member rows. The helpers members, addToPlaylist and
 * chooseOrCreate are shared with the favourites test: a track row's menu opens the playlist
 * chooser, chooseOrCreate taps the create button or a playlist, and members reads the stored
 * titles back. Ids 2 and 3 are the built-in Recently Played and Recently Added playlists, and the
 * first playlist a test creates is id 4. One test holds background loads in a list to control when
 * the Playlists tab's list gets filled.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.UserSteps.answer;
import static nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.UserSteps.idle;
import static nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.UserSteps.opened;
import static nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.UserSteps.pick;
import static nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.UserSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.DatabaseUtils;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.AppHost;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.MusicSquareHome;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.UserSteps;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.database.PlaylistDatabase;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.fragment.PlaylistFragment;

@RunWith(RobolectricTestRunner.class)
public class PlayListActivityTest {

    /** The member titles of a playlist in TBL_Playlist_Member, or null when it has none. */
    static String members(View screen, int playlist) {
        // group_concat joins the titles of one playlist_id with comma and space, or gives SQL NULL
        // when there are none, which stringForQuery returns as null. The query reads the database
        // directly rather than the screen, so callers can check what was stored.
        return DatabaseUtils.stringForQuery(new PlaylistDatabase(screen.getContext()).getReadableDatabase(),
                "SELECT group_concat(title, ', ') FROM TBL_Playlist_Member WHERE playlist_id=?",
                new String[] {String.valueOf(playlist)});
    }

    /** The track row's "add to playlist" item, then the chooser's choice. */
    static void addToPlaylist(View track, int row) {
        // Picks add-to-playlist from the row's own overflow menu, which opens the chooser dialog
        // that chooseOrCreate then works on.
        pick(track.findViewById(R.id.tracklist_element_menu), R.string.menu_addto_playlist);
        chooseOrCreate(row);
    }

    /** Taps the open playlist chooser's create button (row -1) or a playlist's row. */
    static void chooseOrCreate(int row) {
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The chooser's list is reached by searching the view tree of the latest dialog's window.
        ListView choices = UserSteps.find(chooser.getWindow().getDecorView(), ListView.class);
        // Child 0 of the chooser list is the create button, so playlist row r sits at child and
        // position r+1; row 0, for example, taps child 1, the first playlist listed.
        if (row < 0) choices.getChildAt(0).performClick();
        else choices.performItemClick(choices.getChildAt(row + 1), row + 1, 0);
        // idle() runs the work the tap posts before the caller answers the next dialog or checks a
        // toast.
        idle();
    }

    /** Starts the app and taps the home screen's Playlists button. */
    private static PlayListActivity openPlaylists() throws Exception {
        MusicSquareHome home = UserSteps.startApp(new File("sample-media"));
        // Drops the activity started at launch from the started-activity queue, leaving only the
        // one the Playlists button opens.
        shadowOf(home).getNextStartedActivity();
        home.findViewById(R.id.btn_playlists).performClick();
        return opened(home, PlayListActivity.class);
    }

    @Test
    public void aPlaylistIsCreatedFilledRenamedTrimmedAndDeletedAndPlayedSongsAreRecent() throws Exception {
        PlayListActivity playlists = openPlaylists();
        ListView list = (ListView) playlists.findViewById(R.id.detail_listView);
        // A fresh start lists only the two built-in playlists.
        assertEquals("Recently Played, Recently Added", texts(list, R.id.txt_playlistTitle));

        // A song of Recently Added goes to a new playlist; a blank name is refused first.
        list.performItemClick(list.getChildAt(1), 1, 3);
        // The click passes id 3, which opens Recently Added; its detail list supplies the tracks
        // used below.
        PlayListDetailActivity added = opened(playlists, PlayListDetailActivity.class);
        ListView tracks = (ListView) added.findViewById(R.id.detail_listView);
        // A name made only of spaces is refused with a toast; the second try names the playlist
        // Road Trip and adds the row's song.
        addToPlaylist(tracks.getChildAt(1), -1);
        answer("  ", BUTTON_POSITIVE);
        assertEquals("PlayList can not be created: Invalid Name", ShadowToast.getTextOfLatestToast());
        addToPlaylist(tracks.getChildAt(1), -1);
        answer("Road Trip", BUTTON_POSITIVE);
        assertEquals("1 song added to playlist Road Trip", ShadowToast.getTextOfLatestToast());
        // Chooser row 0 is Road Trip, the first playlist after the create button; the stored
        // members show that track row 1 is Blue Hour and row 2 is Closing Time.
        addToPlaylist(tracks.getChildAt(2), 0);
        assertEquals("Blue Hour, Closing Time", members(list, 4));
        assertEquals("Recently Played, Recently Added, Road Trip", texts(list, R.id.txt_playlistTitle));
        // Counts follow the list order: Recently Played is still empty, Recently Added has four
        // songs and Road Trip has two.
        assertEquals("0 tracks, 4 tracks, 2 tracks", texts(list, R.id.txt_playlistNumSongs));

        // A song played is Recently Played.
        tracks.performItemClick(tracks.getChildAt(2), 2, 0);
        idle();
        // Playing Closing Time makes it the first title stored for playlist id 2, Recently Played.
        assertEquals("Closing Time", members(list, 2).split(", ")[0]);

        // Row 2 with id 4 opens Road Trip's detail screen.
        list.performItemClick(list.getChildAt(2), 2, 4);
        PlayListDetailActivity trip = opened(playlists, PlayListDetailActivity.class);
        tracks = (ListView) trip.findViewById(R.id.detail_listView);
        pick(trip.findViewById(R.id.btn_titleBar_menu), R.string.menu_rename);
        answer("Night Drive", BUTTON_POSITIVE);
        // After the rename, removing track row 1 drops Blue Hour; one assertion joins the page
        // title, the header count and the stored members.
        pick(tracks.getChildAt(1).findViewById(R.id.tracklist_element_menu), R.string.menu_removefrom_playlist);
        assertEquals("Night Drive 1 track Closing Time", ((TextView) trip.findViewById(R.id.pageTitle)).getText()
                + " " + ((TextView) trip.findViewById(R.id.txt_headerSongCount)).getText() + " " + members(list, 4));
        // The long click selects the remaining song, and playMultiple puts only that selection in
        // the queue.
        tracks.getChildAt(1).performLongClick();
        trip.findViewById(R.id.playMultiple).performClick();
        assertEquals("[Closing Time]", AudioLibraryJobsTest.queueTitles(trip.getApplication()).toString());
        // The playlists screen underneath already shows the new name.
        assertEquals("Recently Played, Recently Added, Night Drive", texts(list, R.id.txt_playlistTitle));

        pick(trip.findViewById(R.id.btn_titleBar_menu), R.string.menu_delete);
        // Delete asks for confirmation without any text; once it is accepted, only the built-ins
        // remain and playlist 4 has no members.
        answer(null, BUTTON_POSITIVE);
        assertEquals("Recently Played, Recently Added", texts(list, R.id.txt_playlistTitle));
        assertNull(members(list, 4));
    }

    @Test
    public void recentlyAddedIsPlayedWholeFromItsMenuAndARenameFromAPlaylistRowIsConfirmed() throws Exception {
        PlayListActivity playlists = openPlaylists();
        ListView list = (ListView) playlists.findViewById(R.id.detail_listView);
        list.performItemClick(list.getChildAt(1), 1, 3);
        PlayListDetailActivity added = opened(playlists, PlayListDetailActivity.class);
        ListView tracks = (ListView) added.findViewById(R.id.detail_listView);
        // A track row is clicked first, yet Play all from the title menu starts at Blue Hour, the
        // first song of Recently Added, not at the clicked row.
        tracks.performItemClick(tracks.getChildAt(3), 3, 0);
        pick(added.findViewById(R.id.btn_titleBar_menu), R.string.menu_playall);
        idle();
        assertEquals("Blue Hour", AppHost.audioService(added.getApplication()).getCurrentSong().getTitle());

        addToPlaylist(tracks.getChildAt(1), -1);
        answer("Road Trip", BUTTON_POSITIVE);
        // This rename comes from the playlist row's own menu on the playlists screen, and a toast
        // confirms the new name.
        pick(list.getChildAt(2).findViewById(R.id.btn_playlist_menu), R.string.menu_rename);
        answer("Night Drive", BUTTON_POSITIVE);
        assertEquals("renamed playlist to >> Night Drive", ShadowToast.getTextOfLatestToast());
        assertEquals("Recently Played, Recently Added, Night Drive", texts(list, R.id.txt_playlistTitle));
    }

    @Test
    public void thePlaylistsTabLeftBeforeItsListLoadedListsThePlaylistsWhenShownAgain() throws Exception {
        AudioLibraryActivity library = AudioLibraryJobsTest.openLibrary(UserSteps.startApp(new File("sample-media"))).get();
        ViewPager pager = (ViewPager) library.findViewById(R.id.activity_song_library_pager);
        List<Runnable> loads = new ArrayList<>();
        // AsyncTask work is collected in loads instead of run, so the test decides when each
        // background load happens.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        // The Playlists tab's load runs only after the user has swiped away from it.
        pager.setCurrentItem(3, false);
        // Tab 3 queues its load, and moving to tab 1 before draining makes that load finish while
        // the tab is away; the runnables run in the order they were added.
        pager.setCurrentItem(1, false);
        while (!loads.isEmpty()) loads.remove(0).run();
        idle();
        // Showing the tab again and draining any new loads must leave both built-in playlists
        // listed.
        pager.setCurrentItem(3, false);
        while (!loads.isEmpty()) loads.remove(0).run();
        ListView list = AudioLibraryJobsTest.list(library, PlaylistFragment.class);
        assertEquals("Recently Played, Recently Added", texts(list, R.id.txt_playlistTitle));
    }

    @Test
    public void songsAddedUnderTheNameOfAnExistingPlaylistCountOnThePlaylistsScreen() throws Exception {
        PlayListActivity playlists = openPlaylists();
        ListView list = (ListView) playlists.findViewById(R.id.detail_listView);
        list.performItemClick(list.getChildAt(1), 1, 3);
        ListView tracks = (ListView) opened(playlists, PlayListDetailActivity.class).findViewById(R.id.detail_listView);
        addToPlaylist(tracks.getChildAt(1), -1);
        answer("Road Trip", BUTTON_POSITIVE);
        addToPlaylist(tracks.getChildAt(2), -1);
        // The second playlist is given the existing name Road Trip; the extra dialog is accepted
        // without text, and the song joins playlist 4 instead of making another, so the counts
        // still show three playlists with Road Trip at 2 tracks.
        answer("Road Trip", BUTTON_POSITIVE);
        answer(null, BUTTON_POSITIVE);
        assertEquals("Blue Hour, Closing Time", members(list, 4));
        assertEquals("0 tracks, 4 tracks, 2 tracks", texts(list, R.id.txt_playlistNumSongs));
    }
}
