/*
 * Holds a playlist's id and name from a row of the app's playlist table and loads its member
 * tracks from TBL_Playlist_Member on demand. compareTo orders playlists by id, so sorting puts
 * lower ids first.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.ArrayList;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.database.PlaylistDatabase;

public class Playlist implements Serializable, Comparable{
    private int id;
    private String name;
    /**
     * playlist_num_songs is in the projection, but the constructor reads only the id and title.
     */
    public static String[] columns = new String[] { "_id",
            "playlist_title",
            "playlist_num_songs" };

    public Playlist(final Cursor plCursor) {
        final int idIdx = plCursor.getColumnIndexOrThrow("_id");
        final int titleIdx = plCursor.getColumnIndexOrThrow("playlist_title");
        this.id = plCursor.getInt(idIdx);
        this.name = plCursor.getString(titleIdx);
    }

    /**
     * Returns -1, 0 or 1 using comparisons rather than subtraction, so ids far apart cannot
     * overflow the result.
     */
    public int compareById(Playlist another) {
        if(this.id < another.getId())
            return -1;
        else if(this.id > another.getId())
            return 1;
        else
            return 0;
    }

    public String getName() {
        return name;
    }

    /**
     * Opens a new helper per call and reads every member row for this id in table order; Track
     * reads each row with its queue-table layout, so the member table needs those column names.
     */
    public ArrayList loadTracks(Context context) {
        PlaylistDatabase dbHelper = new PlaylistDatabase(context);
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        // The selection matches playlist_id against this id written as text.
        Cursor trackCursor = database.query("TBL_Playlist_Member", null, "playlist_id='" + this.id + "'",
                null, null, null, null);
        ArrayList trackList;

        if(trackCursor != null)
        {
            trackList = new ArrayList();
            while(trackCursor.moveToNext())
            {
                trackList.add(new Track(trackCursor, true));
            }
            trackCursor.close();
            database.close();
        }
        else
        {
            // With no cursor an empty list is returned, never null.
            trackList = new ArrayList();
        }
        return trackList;
    }

    public int getId() {
        return this.id;
    }

    @Override
    public int compareTo(Object arg0) {
        // Comparing with anything other than a Playlist throws ClassCastException.
        return this.compareById((Playlist)arg0);
    }
}
