/*
 * Lists playlists from a cursor, wrapping each row in a Playlist and showing its name and track
 * count in a PlaylistItemView. bindView computes the count on each bind: it opens a
 * PlaylistDatabase, queries the member table or the recent-music query, then closes both. The
 * constructor registers the adapter with MediaManager for playlist updates, which requery the
 * cursor, and unregisterListener undoes that registration. A row click sends the Playlist to the
 * detail screen.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.AppBaseActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.MusicConstants;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.PlayListDetailActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnNameSelectedListener;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.database.PlaylistDatabase;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.MediaManager;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Playlist;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views.PlaylistItemView;

public class PlaylistAdapter extends CursorAdapter implements AdapterView.OnItemClickListener, OnNameSelectedListener {
    private MediaManager library;

    public PlaylistAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        library = MediaManager.getInstance(context);
        // The registration lasts until unregisterListener removes it with the same action string.
        library.addListener("com.newwave.android.musicplayer.action.UPDATE_PLAYLIST", this);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return new PlaylistItemView(context);
    }

    public Playlist getPlaylist(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        // Moves the shared cursor, then builds the Playlist from the row it now points at.
        return new Playlist(cursor);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Playlist playlist = new Playlist(cursor);
        ((PlaylistItemView) view).setPlaylist(playlist);
        ((TextView) view.findViewById(R.id.txt_playlistTitle)).setText(playlist.getName());
        Cursor listCursor;
        // A new database helper is opened for each bound row and closed at the end of bindView.
        PlaylistDatabase db = new PlaylistDatabase(context);
        // playlist 3 is counted from the recent-music query, playlist 2 is listed newest first
        if (playlist.getId() == 3)
            listCursor = MediaManager.queryRecentMusic(context);
        else if (playlist.getId() == 2)
            listCursor = db.getReadableDatabase().query("TBL_Playlist_Member", null, "playlist_id='" + playlist.getId() + "'", null, null, null, "date_update DESC");
        else {
            // For playlist 7 the filter is playlist_id='7', and no ordering is requested.
            listCursor = db.getReadableDatabase().query("TBL_Playlist_Member", null, "playlist_id='" + playlist.getId() + "'", null, null, null, null);
        }
        ((TextView) view.findViewById(R.id.txt_playlistNumSongs)).setText(context.getResources().getQuantityString(R.plurals.numberOfTracks, listCursor.getCount(), listCursor.getCount()));
        // Only the row count is needed, so the cursor is closed at once, before the database.
        listCursor.close();
        db.close();
    }

    @Override
    public void onMediaUpdate(String action) {
        // The same query is run again; bindView then recounts each visible playlist.
        getCursor().requery();
    }

    public void unregisterListener() {
        // The action string must match the constructor's, or the registration stays.
        library.removeListener("com.newwave.android.musicplayer.action.UPDATE_PLAYLIST", this);
    }

    @Override
    public Object getItem(int position) {
        // Returns a new Playlist built from the row on each call.
        return getPlaylist(position);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Playlist playlist = getPlaylist(position);
        Intent intent = new Intent(mContext, PlayListDetailActivity.class);
        // The Playlist goes under PLAYLIST_KEY. mContext must be an AppBaseActivity for the cast
        // below.
        intent.putExtra("PLAYLIST_KEY", playlist);
        ((AppBaseActivity) mContext).startActivityForResult(intent, MusicConstants.Actions.SETTINGS_REQUEST);
    }
}
