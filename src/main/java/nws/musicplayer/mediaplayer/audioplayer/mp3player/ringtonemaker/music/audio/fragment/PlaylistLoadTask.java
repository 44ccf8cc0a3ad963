/*
 * Loads playlists off the main thread. doInBackground queries the fragment's PlaylistDatabase, and
 * onPostExecute, on the main thread, either passes the cursor to showPlaylists or closes the
 * cursor and database when the fragment's view is gone.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Playlist;

class PlaylistLoadTask extends AsyncTask<Void, Void, Cursor> {
    final PlaylistFragment fragment;

    PlaylistLoadTask(PlaylistFragment playlistFragment) {
        fragment = playlistFragment;
    }

    protected Cursor loadPlaylists(Void... params) {
        SQLiteDatabase database = fragment.playlistDb.getReadableDatabase();
        // Rows of TBL_Playlist with _id above 1, in table order. For example, ids 1, 2 and 5 yield
        // only 2 and 5.
        return database.query("TBL_Playlist", Playlist.columns, "_id>1", null, null, null, null);
    }

    protected void applyCursor(Cursor result) {
        // A fragment whose view is gone (the user left the tab first) shows nothing, so the cursor
        // and its database are closed here.
        if (fragment.getView() == null) {
            result.close();
            fragment.playlistDb.close();
        } else
            fragment.showPlaylists(result);
    }

    @Override
    protected Cursor doInBackground(Void... params) {
        return loadPlaylists(params);
    }

    @Override
    protected void onPostExecute(Cursor result) {
        applyCursor(result);
    }
}
