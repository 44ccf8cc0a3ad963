/*
 * Dialog listing results under a title, handling row taps itself rather than leaving them to the
 * adapter. A tap on a track row plays that track through MediaManager. A tap on an artist row
 * opens ArtistDetailActivity with that artist's id, started for a result from the calling
 * activity. Tapping the title closes the dialog.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.MusicConstants;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.ArtistDetailActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.adapters.ArtistAdapter;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.adapters.TrackAdapter;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Artist;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.MediaManager;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Track;

/**
 * Show dialog with list results.
 * 
 *
 */
public class ListResultDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Kept so the artist screen can be started with startActivityForResult, which needs the dialog
	 * to be built with an Activity context; any other Context type fails the cast.
	 */
	private Context context;
	
	public ListResultDialog(Context context, int theme, BaseAdapter adapter, String title) {
        
		super(context, theme);
        setContentView(R.layout.dialog_list);
        
        this.context = context;
        
        ((TextView) findViewById(R.id.txt_searchResultTitle)).setText(title);
        
        ((ListView) findViewById(R.id.listView_results)).setAdapter(adapter);
        ((ListView) findViewById(R.id.listView_results)).setOnItemClickListener(this);
        findViewById(R.id.txt_searchResultTitle).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		dismiss();
	}
	
	/**
	 * Tracks are enqueued, artists open their detail screen.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view,int index, long id) {
		
		// The adapter's type decides the action; with any adapter other than TrackAdapter or
		// ArtistAdapter a tap does nothing.
		BaseAdapter adapter = (BaseAdapter) parent.getAdapter();
		
		if(adapter instanceof TrackAdapter) {
			MediaManager.getInstance(getContext()).playSingleTrack((Track) adapter.getItem(index));
		}
		else if(adapter instanceof ArtistAdapter) {
			Intent intent = new Intent(getContext(), ArtistDetailActivity.class);
			intent.putExtra("com.newwave.musicsquare.ARTIST", ((Artist) adapter.getItem(index)).getArtistId());
			((Activity) context).startActivityForResult(intent, MusicConstants.Actions.SETTINGS_REQUEST);
		}
	}
}
