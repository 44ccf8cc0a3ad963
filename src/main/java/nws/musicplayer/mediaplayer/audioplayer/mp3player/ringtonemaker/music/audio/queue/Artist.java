/*
 * Holds one artist row from the media store: its id, name, and how many albums and tracks it has.
 * columns is the projection the constructor needs; each column is looked up by name, and a missing
 * one makes construction throw.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue;

import android.database.Cursor;
import android.provider.MediaStore;

import java.io.Serializable;

public class Artist implements Serializable{

    public static String[] columns = new String[] {MediaStore.Audio.Artists._ID,
            MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
            MediaStore.Audio.Artists.NUMBER_OF_TRACKS };
    private int artistId;
    private int trackCount;
    private int albumCount;
    private String name;

    /**
     * Reads only the cursor's current row and leaves the cursor position where it is.
     */
    public Artist(Cursor musicCursor) {
        final int artistIdx = musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID);
        final int titleCol = musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST);
        final int numTrackCol = musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
        final int numAlbumCol = musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);
        this.artistId = musicCursor.getInt(artistIdx);
        this.name = musicCursor.getString(titleCol);
        this.trackCount = musicCursor.getInt(numTrackCol);
        this.albumCount = musicCursor.getInt(numAlbumCol);
    }

    public String getName() {
        return name;
    }

    /**
     * Replaces the track count taken from the cursor; the album count has no setter.
     */
    public void setTrackCount(int trackCount) {
        this.trackCount = trackCount;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public int getTrackCount() {
        return trackCount;
    }

    public int getArtistId() {
        return artistId;
    }

    @Override
    public String toString() {
        // Returns the name column as read, which may be null if the row holds none.
        return this.name;
    }
}
