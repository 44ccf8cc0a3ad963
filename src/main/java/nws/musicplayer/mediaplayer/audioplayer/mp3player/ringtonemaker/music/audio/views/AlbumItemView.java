/*
 * Shows one album as a square tile with a hidden row of option buttons, and runs the chosen option
 * on the album's tracks through the shared MediaManager. The owner calls setAlbum before any click
 * and toggles the row with setOptionsVisible. Each option click loads the album's tracks and runs
 * one action, then hides the row and tells the OnItemActionListener to clear its selection. A tap
 * on the album name only reports the album id to that listener.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.MusicConstants;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.AlbumDetailActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.adapters.AlbumAdapter;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnItemActionListener;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Album;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.MediaManager;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Track;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.AppUtils;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.LibraryTab;

public class AlbumItemView extends RelativeLayout implements OnClickListener {
	/**
	 * Both click paths read this field when the click happens, so setAlbum must have been called
	 * first.
	 */
	Album album;
	private MediaManager musicManager;
	private int itemWidth = 0;
	private int itemHeight = 0;
	private AlbumAdapter adapter;
	final OnItemActionListener listener;

	public AlbumItemView(Context context, OnItemActionListener onItemActionListener, AlbumAdapter adapter) {
		super(context);
		this.adapter = adapter;
		listener = onItemActionListener;
		musicManager = MediaManager.getInstance(getContext());
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager win = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		win.getDefaultDisplay().getMetrics(metrics);
		// Width and height are both half the screen width, so the tile is square: on a
		// 1080-pixel-wide screen it is 540 by 540.
		itemWidth = (metrics.widthPixels * 50) / 100;
		itemHeight = (metrics.widthPixels * 50) / 100;
		View content = LayoutInflater.from(getContext()).inflate(R.layout.view_album2, null);
		// The content is inflated without a parent, so its size comes from these explicit
		// dimensions.
		addView(content, itemWidth, itemHeight);
		LinearLayout layoutAlbumOptions = (LinearLayout) findViewById(R.id.layout_albumOption);
		// Every child of the option row routes to onClick, which tells them apart by view id.
		for (int i = 0; i < layoutAlbumOptions.getChildCount(); i++)
			layoutAlbumOptions.getChildAt(i).setOnClickListener(this);
		layoutAlbumOptions.setVisibility(View.GONE);

		if (listener != null) {
			findViewById(R.id.txt_albumName).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					listener.onAlbumNameClicked(AlbumItemView.this, album.getAlbumId());
				}
			});
		}
	}

	/**
	 * Shows the option row with a staggered animation or hides it at once; returns this when
	 * showing and null when hiding.
	 */
	public AlbumItemView setOptionsVisible(boolean show) {
		if (show) {
			LinearLayout layoutOptions = (LinearLayout) findViewById(R.id.layout_albumOption);
			// Each child starts one full animation length after the previous one, and reverse
			// order begins with the last child.
			LayoutAnimationController controller = new LayoutAnimationController(AnimationUtils.loadAnimation(getContext(), R.anim.listanim1), 1.0f);
			controller.setOrder(LayoutAnimationController.ORDER_REVERSE);
			layoutOptions.setVisibility(View.VISIBLE);
			layoutOptions.setLayoutAnimation(controller);
			return this;
		} else {
			findViewById(R.id.layout_albumOption).setVisibility(View.GONE);
			return null;
		}
	}

	public int getH() {
		return itemHeight;
	}

	public int getW() {
		return itemWidth;
	}

	@Override
	public void onClick(View v) {
		ArrayList<Track> tracks = new ArrayList<Track>();
		// Tracks are loaded before the switch for every option, including the default branch that
		// does not use them.
		musicManager.loadAlbumTracks(album, tracks);
		switch (v.getId()) {
		case R.id.txt_albumOption_playall:
			musicManager.playTracks(tracks, 0, false);
			break;
		case R.id.txt_albumOption_addtoQueue:
			musicManager.addToQueue(tracks, LibraryTab.ALBUMS);
			break;
		case R.id.txt_albumOption_addtoPlaylist:
			musicManager.showAddToPlaylistDialog(getContext(), tracks);
			break;
		case R.id.txt_albumOption_share:
			ArrayList<String> paths = new ArrayList<String>();
			for (Track track : tracks)
				paths.add(track.getDataPath());
			AppUtils.shareFiles(getContext(), paths);
			break;
		case R.id.txt_albumOption_deleteAll:
			musicManager.confirmDeleteAlbum(getContext(), album);
			if (adapter != null)
				adapter.notifyDataSetChanged();
			break;
		default:
			// Any clicked view without one of the ids above opens the album detail screen with the
			// whole album; the context must be an Activity for the cast below.
			Intent intent = new Intent(getContext(), AlbumDetailActivity.class);
			intent.putExtra("com.newwave.musicsquare.ALBUM", album);
			((Activity) getContext()).startActivityForResult(intent, MusicConstants.Actions.SETTINGS_REQUEST);

		}
		setOptionsVisible(false);
		if (listener != null)
			listener.onSelectionCleared();
	}

	public void setAlbum(Album album) {
		// A null album is ignored, and the previous album stays.
		if (album != null)
			this.album = album;
	}

	public String toString() {
		return super.toString().concat(album.toString());
	}

}
