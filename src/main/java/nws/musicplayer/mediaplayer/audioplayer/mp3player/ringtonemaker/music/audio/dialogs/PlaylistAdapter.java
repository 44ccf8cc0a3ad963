/*
 * Supplies playlist names to the chooser dialog's list and forwards a tap to the dialog's listener
 * before closing the dialog.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Playlist;

/**
 * Adapter used to display playlist data.
 * 
 *
 */
class PlaylistAdapter extends ArrayAdapter 
						implements AdapterView.OnItemClickListener {

	final PlaylistChooserDialog dialog;
	
	public PlaylistAdapter(PlaylistChooserDialog dialog, Context context, int resource,
			int textViewResourceId, ArrayList data) {
		// The -1 resource ids are never used for inflation because getView builds its own rows.
		super(context, resource, textViewResourceId, data);
		this.dialog = dialog;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Rows are plain TextViews created once and reused; a recycled view is assumed to be a
		// TextView.
		if (convertView == null) {
			TextView view = new TextView(getContext());
			convertView = view;
			view.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
			view.setTextSize(18);
		}
		Playlist playlist = (Playlist) getItem(position);
		((TextView)convertView).setText(playlist.getName());
		return convertView;
	}

	/**
	 * Click on a playlist entry. Adjust positon -1, because of header in ListView.
	 */
	@Override
	public void onItemClick(AdapterView adapterView, View view, int index, long id) {
		
		// Example: index 1, the first playlist under the header, maps to item 0; index 0 is
		// clamped and also maps to item 0.
		int i = index-1 < 0 ? 0 : index-1;
		dialog.listener.onPlaylistSelected((Playlist)getItem(i));
		dialog.dismiss();
	}

}
