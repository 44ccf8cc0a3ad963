/*
 * Holds one album row read from a media store cursor: its id, song count, title and a file URI for
 * its cover art. columns is the projection the constructor reads, and a cursor lacking any of
 * those columns makes construction throw. Equality compares album ids only.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue;

import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.Serializable;

public class Album implements Serializable {

    public static String[] columns = new String[] {MediaStore.Audio.Albums._ID,
            MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ALBUM_ART,
            MediaStore.Audio.Albums.NUMBER_OF_SONGS };
    private int albumId;
    private int numSongs;
    private String title;
    private String artPath;

    /**
     * Reads the cursor's current row, so the caller must have moved the cursor onto a row first.
     */
    public Album(Cursor musicCursor) {
        final int idIdx = musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID);
        final int numCol = musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.NUMBER_OF_SONGS);
        final int titleIdx = musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM);
        final int pathIdx = musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART);
        this.albumId = musicCursor.getInt(idIdx);
        this.numSongs = musicCursor.getInt(numCol);
        this.title = musicCursor.getString(titleIdx);

        String tmpArtPath = musicCursor.getString(pathIdx);
        artPath = TextUtils.isEmpty(tmpArtPath) ? "" : "file:///" + tmpArtPath;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Lets callers replace the count read from the cursor.
     */
    public void setNumSongs(int numSongs) {
        this.numSongs = numSongs;
    }

    public String getArtPath() {
        return artPath;
    }

    public int getAlbumId() {
        return albumId;
    }

    public int getNumSongs() {
        return numSongs;
    }

    @Override
    public boolean equals(Object albumObj) {
        // Null and non-Album values give false; titles and counts are ignored, so two albums with
        // the same id are equal.
        if (!(albumObj instanceof  Album)) return false;

        Album another = (Album)albumObj;
        return another.getAlbumId() == this.albumId;
    }

    @Override
    public String toString() {
        return title;
    }
}
