package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.PlaybackQueueTest;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Track;

@RunWith(RobolectricTestRunner.class)
public class PlaylistDatabaseTest {

    @Test
    public void favouritesHoldASongOnceAndRemovingItLeavesTheOtherPlaylists() {
        PlaylistDatabase database = new PlaylistDatabase(RuntimeEnvironment.getApplication());
        Track song = PlaybackQueueTest.tracks(2).get(1);
        assertEquals(1, database.addToFavourites(song));
        assertEquals(0, database.addToFavourites(song));
        database.addToRecent(song);
        assertTrue(database.isInFavourites(song));
        assertFalse(database.isInFavourites(PlaybackQueueTest.tracks(1).get(0)));

        assertEquals(1, database.removeFromFavourites(song));
        assertEquals(0, database.removeFromFavourites(song));
        assertFalse(database.isInFavourites(song));
        try (Cursor rows = database.getReadableDatabase().query("TBL_Playlist_Member",
                new String[] {"playlist_id", "title"}, null, null, null, null, null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals(2, rows.getInt(0));
            assertEquals("Song 2", rows.getString(1));
        }
    }
}
