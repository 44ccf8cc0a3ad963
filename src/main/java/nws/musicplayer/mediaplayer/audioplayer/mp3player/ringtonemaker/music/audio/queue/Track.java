/*
 * Carries one song's ids, title, file path, duration and album and artist data, filled from either
 * a media store cursor or a row of the app's queue table; PlaybackQueue sends it to the service in
 * intent extras. The constructor flag picks the column layout: queue rows name the id track_id and
 * may carry insert_index, play_Index and album art, while media store rows use _ID. Tracks are
 * equal when their ids match, which the queue's contains, indexOf and remove calls rely on.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue;

import android.database.Cursor;
import android.provider.MediaStore;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Represents an audio track.
 */
public class Track implements Serializable {

    /**
     * Leaves every field at its default, so the id stays -1 and the track equals any other track
     * whose id is -1.
     */
    public Track() {
    }

    /**
     * -1 until a row is read; equals compares only this field.
     */
    private int trackId = -1;
    private String title;
    private String dataPath;
    private String albumArt;
    private int duration;
    private int albumId;
    private int artistId;
    private String albumName;
    private String artistName;

    /**
     * Set only through setPlaylistId; neither constructor reads it.
     */
    private int playlistId;
    /**
     * Insertion order in the queue table, read only from queue rows and 0 when the column is
     * absent.
     */
    private int insertIndex;
    /**
     * Play position in the queue, read the same way; here only toString uses it.
     */
    private int playIndex;

    // orders tracks by insert index
    public static final Comparator insertIndexComparator = new Comparator() {
        @Override
		public int compare(Object o1, Object o2) {
            Track d1 = (Track) o1;
            Track d2 = (Track) o2;

            // Compares rather than subtracts, so 3 against 7 gives -1; a non-Track argument throws
            // ClassCastException.
            return (d1.getInsertIndex() == d2.getInsertIndex()) ? 0 :
                    (d1.getInsertIndex() < d2.getInsertIndex()) ? -1 : 1;
        }
    };

    public int getInsertIndex() {
        return insertIndex;
    }

    /**
     * Reads the cursor's current row. Most columns are found with getColumnIndex, which returns -1
     * for an absent name, so the cursor must carry every column its branch reads.
     */
    public Track(final Cursor musicCursor, boolean readFromQueue) {
        if(readFromQueue) {
            trackId = musicCursor.getInt(musicCursor
                    .getColumnIndex("track_id"));
            title = musicCursor.getString(musicCursor
                    .getColumnIndex(MediaStore.MediaColumns.TITLE));
            dataPath = musicCursor.getString(musicCursor
                    .getColumnIndex(MediaStore.MediaColumns.DATA));
            duration = musicCursor.getInt(musicCursor
                    .getColumnIndex(MediaStore.MediaColumns.DURATION));

            int colIdx;
            try {
                // getColumnIndexOrThrow sends a missing optional column to the catch, which leaves
                // the index at 0.
                colIdx = musicCursor.getColumnIndexOrThrow("insert_index");
                if(colIdx != -1) insertIndex = musicCursor.getInt(colIdx);
            } catch(IllegalArgumentException e) {
                insertIndex = 0;
            }

            try {
                colIdx = musicCursor.getColumnIndexOrThrow("play_Index");
                if(colIdx != -1) playIndex = musicCursor.getInt(colIdx);
            } catch(IllegalArgumentException e) {
                playIndex = 0;
            }

            albumId = musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            albumName = musicCursor.getString(musicCursor
                    .getColumnIndex(MediaStore.Audio.Media.ALBUM));
            // Only queue rows supply album art; media store rows leave it null.
            albumArt = musicCursor.getString(musicCursor
                    .getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));

            artistId = musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
            artistName = musicCursor.getString(musicCursor
                    .getColumnIndex(MediaStore.Audio.Media.ARTIST));
        } else {
            // Media store rows name the id _ID instead of track_id.
            trackId = musicCursor.getInt(musicCursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));

            title = musicCursor.getString(musicCursor
                    .getColumnIndex(MediaStore.MediaColumns.TITLE));
            dataPath = musicCursor.getString(musicCursor
                    .getColumnIndex(MediaStore.MediaColumns.DATA));
            duration = musicCursor.getInt(musicCursor
                    .getColumnIndex(MediaStore.MediaColumns.DURATION));
            albumId = musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            artistId = musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));

            albumName = musicCursor.getString(musicCursor
                    .getColumnIndex(MediaStore.Audio.Media.ALBUM));
            artistName = musicCursor.getString(musicCursor
                    .getColumnIndex(MediaStore.Audio.Media.ARTIST));
        }
    }

    /**
     * Shorthand for reading a media store row.
     */
    public Track(final Cursor musicCursor) {
        this(musicCursor, false);
    }

    /**
     * Projection for media store queries, holding every column the media store branch reads;
     * DATE_ADDED is fetched but not stored.
     */
    public static final String[] columns = new String[] {MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DURATION, MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ALBUM_ID, MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST };

    public void setPlaylistId(int pid) {
        this.playlistId = pid;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public int getId() {
        return this.trackId;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDataPath() {
        return this.dataPath;
    }

    public int getDuration() {
        return this.duration;
    }

    public int getAlbumId() {
        return this.albumId;
    }

    public int getArtistId() {
        return this.artistId;
    }

    /**
     * Same value as getDuration.
     */
    public int getLength() {
        return this.duration;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    @Override
    public boolean equals(Object trackObj) {
        // Only ids are compared, so two rows for one song with different play or insert indexes
        // are equal; null and non-Track values give false.
        if(!(trackObj instanceof Track)) return false;
        Track another = (Track) trackObj;
        return another.getId() == this.trackId;
    }

    @Override
    public String toString() {
        // Lists ids, names, art and the three indexes; the path and duration are left out.
        String result = "Track [trackID=" + trackId + ", songTitle=" + title + ", albumName="
                + albumName + ", artistName=" + artistName + ", albumArt=" + albumArt
                + ", playlistID=" + playlistId + ", insertIdx=" + insertIndex + ", platIdx="
                + playIndex + "]";
        return result;
    }

}
