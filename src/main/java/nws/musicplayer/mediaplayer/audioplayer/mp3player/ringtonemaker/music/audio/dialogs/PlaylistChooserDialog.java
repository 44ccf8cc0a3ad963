/*
 * Alert dialog for picking one of the user-created playlists or asking for a new one. The
 * constructor builds a ListView whose header is a create button and whose rows come from
 * loadPlaylists through PlaylistAdapter. Picking a row passes that Playlist to the listener; the
 * create button passes null, so listeners must treat null as a request for a new playlist. Either
 * way the dialog closes afterwards.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.database.PlaylistColumns;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.database.PlaylistDatabase;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Playlist;

/**
 * Shows a setlist chooser dialog.
 * 
 *
 */
public class PlaylistChooserDialog extends AlertDialog
		implements android.view.View.OnClickListener {

    /**
     * Package-private so PlaylistAdapter can report a selection through it.
     */
    PlaylistSelectListener listener;

	public PlaylistChooserDialog(Context context,
			PlaylistSelectListener callback, String title) {
		super(context);
		this.listener = callback;

		setTitle(title);
		setIcon(R.mipmap.ic_launcher);

		Button createButton = new Button(getContext());
		createButton.setText(context.getString(R.string.plus_create_new_playlist));

		createButton.setOnClickListener(this);
		createButton.setBackgroundColor(Color.TRANSPARENT);
		createButton.setTextColor(context.getResources().getColor(R.color.footer_player_album_txt));

		ListView listPick = new ListView(getContext());
		listPick.addHeaderView(createButton);

		PlaylistAdapter adapter = new PlaylistAdapter(this, getContext(), -1,
				-1, loadPlaylists());
		listPick.setAdapter(adapter);
		listPick.setOnItemClickListener(adapter);

	    DisplayMetrics display = new DisplayMetrics();
	    getWindow().getWindowManager().getDefaultDisplay().getMetrics( display );

		// 20 dp converted to pixels for the current screen, e.g. 40 px at density 2.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, display);
		listPick.setPadding(padding,0,padding,padding);
		setView(listPick);
		
	}

	/**
	 * Reads playlist rows with _id above 3, which skips the three built-in playlists, and builds a
	 * Playlist from each row. It closes both the cursor and its own helper before returning; an
	 * empty result gives an empty list.
	 */
	private ArrayList loadPlaylists() {
		PlaylistDatabase playlistDb = new PlaylistDatabase(getContext());
		Cursor cursor = playlistDb.getReadableDatabase().query(
				"TBL_Playlist", PlaylistColumns.PLAYLIST_PROJECTION,
				"_id>'"+3+"'", null, null, null, null);
		ArrayList<Playlist> listPlaylist = new ArrayList<Playlist>();
		
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				listPlaylist.add(new Playlist(cursor));
			}
		}
		if (cursor != null)
			cursor.close();
		playlistDb.close();
		
		return listPlaylist;
	}

	/**
	 * Call to create new playlist.
	 */
	@Override
	public void onClick(View view) {
		listener.onPlaylistSelected(null);
		this.dismiss();
	}
}
