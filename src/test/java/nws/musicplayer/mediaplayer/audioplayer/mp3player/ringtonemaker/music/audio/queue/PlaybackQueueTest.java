/*
 * Checks the playback queue on its own: next and previous wrapping round, the repeat status cycle,
 * and which song becomes current when songs are taken out. It also checks the order shuffle gives
 * and restores, and that the stored queue table agrees. tracks() builds numbered Track objects
 * from a cursor, and the shuffle test also uses them for the rows it writes into the table itself.
 * Saved state is checked by building a second queue over the same app after the started services
 * have run.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.AppHost;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.database.PlaylistDatabase;

@RunWith(RobolectricTestRunner.class)
public class PlaybackQueueTest {

    /**
     * Rows get id i, title "Song i" and path /music/i.wav for i from 1, all with the same album
     * and artist; other tests use it too, so it is public.
     */
    public static ArrayList<Track> tracks(int count) {
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DURATION, MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST});
        for (int i = 1; i <= count; i++) {
            cursor.addRow(new Object[] {i, "Song " + i, "/music/" + i + ".wav", 1000, 1, 1, "Album", "Artist"});
        }
        ArrayList<Track> list = new ArrayList<>();
        while (cursor.moveToNext()) list.add(new Track(cursor));
        return list;
    }

    @Test
    public void nextAndPreviousWrapAndFollowTheRepeatMode() {
        PlaybackQueue queue = new PlaybackQueue(RuntimeEnvironment.getApplication());
        queue.resetQueue(tracks(3), 2, false);

        // From the last of three songs, the next index wraps to 0, and getNextIndex only looks
        // ahead, as the unchanged current index shows.
        assertEquals(0, queue.getNextIndex(false));
        assertEquals(2, queue.getCurrentIndex());
        assertEquals("Song 1", queue.nextTrack(true).getTitle());
        assertEquals(0, queue.getCurrentIndex());
        // Previous from index 0 wraps back to index 2, which stays current for the repeat checks
        // below.
        assertEquals("Song 3", queue.previousTrack(true).getTitle());

        // Repeat statuses cycle 0, 2, 1, 0; PlaybackJobsTest shows 2 with the repeat-all icon and
        // 1 with the repeat-one icon.
        assertEquals(2, queue.cycleRepeatMode());
        // With status 2, next from index 2 wraps to 0.
        assertEquals(0, queue.getNextIndex(true));
        assertEquals(1, queue.cycleRepeatMode());
        assertEquals(0, queue.getNextIndex(true));
        // With status 1, both next and previous from index 2 give 0.
        assertEquals(0, queue.getPreviousIndex(true));
        assertEquals(0, queue.cycleRepeatMode());
    }

    @Test
    public void takingSongsOutKeepsTheCurrentSongOrHandsOnToTheOneInItsPlace() {
        PlaybackQueue queue = new PlaybackQueue(RuntimeEnvironment.getApplication());
        ArrayList<Track> songs = tracks(5);
        queue.resetQueue(songs, 3, false);
        queue.removeFromQueue(songs.get(1));
        // Song 2 sat before the current Song 4, so the index shifts down but Song 4 stays current.
        assertEquals("Song 4", queue.getCurrentTrack().getTitle());
        queue.deleteTrack(songs.get(3));
        // Deleting the current song hands on to the one that now sits in its place, Song 5.
        assertEquals("Song 5", queue.getCurrentTrack().getTitle());
        queue.removeFromQueue(songs.get(4));
        // Taking out the current song when it is last wraps round to the first.
        assertEquals("Song 1", queue.getCurrentTrack().getTitle());
    }

    private static String titles(PlaybackQueue queue) {
        StringBuilder titles = new StringBuilder();
        // substring(5) drops the "Song " prefix, so a queue reads as digits such as "12345".
        for (Object track : queue.getTracks()) titles.append(((Track) track).getTitle().substring(5));
        return titles.toString();
    }

    @Test
    public void shuffleOffRestoresTheStoredOrderAroundTheCurrentSongAndTheTableAgrees() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The table as the first run fills it, in title order; a play-all queue comes from the media store.
        SQLiteDatabase db = new PlaylistDatabase(app).getWritableDatabase();
        for (Track track : tracks(5)) {
            ContentValues row = new ContentValues();
            row.put("track_id", track.getId());
            row.put("insert_index", track.getId() - 1);
            row.put("play_Index", track.getId() - 1);
            row.put("title", track.getTitle());
            row.put("_data", track.getDataPath());
            row.put("duration", track.getDuration());
            row.put("isInQueue", 0);
            db.insert("TBL_AudioQueue", null, row);
        }
        PlaybackQueue queue = new PlaybackQueue(app);
        queue.resetQueue(tracks(5), 3, false);

        assertEquals(1, queue.toggleShuffle());
        // Turning shuffle on moves the current song, Song 4, to the front of the queue.
        assertEquals(0, queue.getCurrentIndex());
        assertEquals("Song 4", queue.getCurrentTrack().getTitle());
        // The table is written through the started services, so they run before a second queue
        // reads it back.
        AppHost.runStartedServices(app);
        assertEquals(titles(queue), titles(new PlaybackQueue(app)));

        assertEquals(0, queue.toggleShuffle());
        // With shuffle off again, the queue is back in stored title order, Song 4 stays current,
        // and next is Song 5 after it.
        assertEquals("12345", titles(queue));
        assertEquals("Song 4", queue.getCurrentTrack().getTitle());
        assertEquals("Song 5", queue.nextTrack(true).getTitle());
        AppHost.runStartedServices(app);
        assertEquals("12345", titles(new PlaybackQueue(app)));
    }
}
