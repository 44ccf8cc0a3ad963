package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mediastore.MediaStoreStandIn;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.video.library.VideoItem;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.video.library.VideoLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaStoreLibraryTest {

    @Test
    public void scannedSampleFolderReadsBackAsTracksAlbumsArtistsAndVideos() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        assertEquals(5, MediaStoreStandIn.scan(resolver, new File("sample-media")));

        // The queue loader's and Tracks tab's query.
        List<Track> tracks = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Track.columns,
                "is_music='1'", null, "title ASC");
        while (cursor.moveToNext()) tracks.add(new Track(cursor));
        for (Track track : tracks) titles.add(track.getTitle());
        assertEquals("[Blue Hour, Closing Time, Dawn Chorus, Early Steps]", titles.toString());
        Track blueHour = tracks.get(0);
        assertEquals(1250, blueHour.getDuration());
        assertEquals("Night Roads", blueHour.getAlbumName());
        assertEquals("Birch Band", blueHour.getArtistName());
        assertEquals(tracks.get(1).getAlbumId(), blueHour.getAlbumId());

        // MediaManager.getAlbum's lookup by quoted id.
        cursor = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, Album.columns,
                "_id='" + blueHour.getAlbumId() + "'", null, null);
        cursor.moveToFirst();
        Album album = new Album(cursor);
        assertEquals("Night Roads", album.getTitle());
        assertEquals(2, album.getNumSongs());

        // The Artists tab's query, in the store's default order.
        cursor = resolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, Artist.columns,
                null, null, null);
        cursor.moveToFirst();
        Artist artist = new Artist(cursor);
        assertEquals("Alder Quartet", artist.getName());
        assertEquals(1, artist.getAlbumCount());
        assertEquals(2, artist.getTrackCount());
        assertEquals(2, cursor.getCount());

        // The album screen's tracks and the search screen's LIKE.
        assertEquals(2, resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Track.columns,
                MediaStore.Audio.Media.ALBUM_ID + "=?",
                new String[]{String.valueOf(album.getAlbumId())}, null).getCount());
        assertEquals(1, resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Track.columns,
                MediaStore.Audio.Media.TITLE + " LIKE ?", new String[]{"%hour%"}, null).getCount());

        VideoItem video = (VideoItem) VideoLibrary.create(RuntimeEnvironment.getApplication())
                .getItems().get("Sample Clip.mp4");
        assertEquals("2000", video.getDuration());
        assertEquals(new File("sample-media/Videos/Sample Clip.mp4").getAbsolutePath(), video.getPath());
    }
}
