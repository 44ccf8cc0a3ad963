/*
 * Checks the playlist database's built-in lists with raw SQL against its tables: the recently
 * played list, favourites, and taking a song out of one list while its other memberships stay.
 * song() turns a one-row cursor into a Track, and query() reads back a single value. The ids used
 * show favourites as playlist 1, recently played as 2, and the first playlist a user makes as 4.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.os.SystemClock;
import android.provider.MediaStore;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.AppHost;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.MediaManager;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Track;

@RunWith(RobolectricTestRunner.class)
public class PlaylistDatabaseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PlaylistDatabase database = new PlaylistDatabase(app);

    /**
     * Builds a Track from a media-store-style row; only the id, title and path change from song to
     * song.
     */
    private static Track song(int id) {
        MatrixCursor row = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.TITLE,
                MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DURATION, MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST});
        row.addRow(new Object[] {id, "Song " + id, "/music/" + id + ".wav", 1000, 1, 1, "Album", "Artist"});
        row.moveToFirst();
        return new Track(row);
    }

    private String query(String sql, String... args) {
        // Gives the first column of the first result row as a string, so counts and titles are
        // compared as text.
        return DatabaseUtils.stringForQuery(database.getReadableDatabase(), sql, args);
    }

    @Test
    public void recentlyPlayedKeepsTheLatestTwentyWithAReplayedSongFirst() {
        for (int id = 1; id <= 21; id++) {
            database.addToRecent(song(id));
            // Keeps the additions a second apart, so ordering by date_update has a single latest
            // row.
            SystemClock.sleep(1000);
        }
        // Song 5 is played again after the other twenty.
        database.addToRecent(song(5));
        // Twenty-one songs go into a list that keeps twenty, which drops the oldest, Song 1; the
        // replayed Song 5 takes no second place, so the count stays 20 and Song 5 comes first.
        assertEquals("20 Song 5", query("SELECT playlist_num_songs FROM TBL_Playlist WHERE _id=2") + " "
                + query("SELECT title FROM TBL_Playlist_Member WHERE playlist_id=2 ORDER BY date_update DESC"));
        String count = "SELECT count(*) FROM TBL_Playlist_Member WHERE title=?";
        // Song 1 is gone and Song 5 has only one member row.
        assertEquals("0 1", query(count, "Song 1") + " " + query(count, "Song 5"));
    }

    @Test
    public void aSongLeavesOnlyTheListItIsTakenFrom() {
        AppHost.newProcess();
        MediaManager manager = MediaManager.getInstance(app);
        ArrayList<Track> songs = new ArrayList<>();
        songs.add(song(7));
        manager.createPlaylist(app, "Mine", songs);
        database.addToRecent(song(7));
        // Adding the same song again returns 0.
        assertEquals(1, database.addToFavourites(song(7)));
        assertEquals(0, database.addToFavourites(song(7)));
        // Adding the song to playlist 4, which already holds it from createPlaylist, also returns
        // 0.
        assertEquals(0, MediaManager.addTracksToPlaylist(app, 4, songs));

        assertEquals(1, manager.removeFromFavourites(song(7)));
        // Playlist 1 is favourites, and its stored song count follows the removal down to 0.
        assertEquals("0", query("SELECT playlist_num_songs FROM TBL_Playlist WHERE _id=1"));
        database.addToFavourites(song(7));
        manager.clearFavourites();
        // Clearing favourites brings the count back to 0 after the song was added again.
        assertEquals("0", query("SELECT playlist_num_songs FROM TBL_Playlist WHERE _id=1"));
        assertEquals(1, manager.removeTrackFromPlaylist(4, song(7)));
        // After favourites and playlist 4 have lost the song, only its recently played membership,
        // playlist 2, is left.
        assertEquals("2", query("SELECT group_concat(playlist_id) FROM TBL_Playlist_Member"));
    }
}
