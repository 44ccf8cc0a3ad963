package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;
import android.provider.MediaStore;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaybackQueueTest {

    private static ArrayList<Track> tracks(int count) {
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

        assertEquals(0, queue.getNextIndex(false));
        assertEquals(2, queue.getCurrentIndex());
        assertEquals("Song 1", queue.nextTrack(true).getTitle());
        assertEquals(0, queue.getCurrentIndex());
        assertEquals("Song 3", queue.previousTrack(true).getTitle());

        assertEquals(2, queue.cycleRepeatMode());
        assertEquals(0, queue.getNextIndex(true));
        assertEquals(1, queue.cycleRepeatMode());
        assertEquals(0, queue.getNextIndex(true));
        assertEquals(0, queue.getPreviousIndex(true));
        assertEquals(0, queue.cycleRepeatMode());
    }
}
