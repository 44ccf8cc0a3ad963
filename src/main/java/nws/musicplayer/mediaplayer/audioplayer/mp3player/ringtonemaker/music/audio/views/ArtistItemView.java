/*
 * Shows one artist as a list row with a popup menu button, and acts on all of that artist's tracks
 * through MediaManager. The menu reports the chosen item's title, which is matched against
 * localized strings to play, queue, add to a playlist or share the tracks. When the row is wired
 * as a click listener, a click opens the artist detail screen. setArtist must be called before
 * either path is used.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import java.util.ArrayList;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.MusicConstants;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.ArtistDetailActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnIndexNameListener;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Artist;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.MediaManager;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Track;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.AppUtils;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.LibraryTab;

public class ArtistItemView extends LinearLayout implements OnClickListener, OnIndexNameListener {
	private Artist artist;
	private MediaManager musicManager;

	public ArtistItemView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// These padding values are raw pixels, not scaled by density.
		setPadding(5, 10, 5, 10);
		LayoutInflater.from(getContext()).inflate(R.layout.view_artist_list_item, this);
		MenuButton menuButton = (MenuButton) findViewById(R.id.artistlist_element_menu);
		menuButton.setMenuItem(R.menu.m_artistlist_element);
		menuButton.setMenuItemClickListener(this);
		musicManager = MediaManager.getInstance(getContext());
	}

	@Override
	public void onIndexNamePicked(int index, String chosenName) {
		ArrayList<Track> tracks = new ArrayList<Track>();
		// The tracks are loaded before any matching, even when the title matches none of the four
		// options.
		musicManager.loadArtistTracks(artist, tracks);
		// Items are told apart by their displayed title, so a title that differs from these
		// strings does nothing; each check is a separate if.
		if (chosenName.equals(getContext().getString(R.string.menu_addto_playlist)))
			MediaManager.getInstance(getContext()).showAddToPlaylistDialog(getContext(), tracks);

		if (chosenName.equals(getContext().getString(R.string.menu_addto_queue)))
			MediaManager.getInstance(getContext()).addToQueue(tracks, LibraryTab.ARTISTS);

		if (chosenName.equals(getContext().getString(R.string.menu_playall)))
			MediaManager.getInstance(getContext()).playTracks(tracks, 0, false);

		if (chosenName.equals(getContext().getString(R.string.menu_shareall))) {
			ArrayList<String> paths = new ArrayList<String>();
			for (Track track : tracks)
				paths.add(track.getDataPath());
			AppUtils.shareFiles(getContext(), paths);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getContext(), ArtistDetailActivity.class);
		// Only the artist id is passed, and the context must be an Activity for the cast below.
		intent.putExtra("com.newwave.musicsquare.ARTIST", artist.getArtistId());
		((Activity) getContext()).startActivityForResult(intent, MusicConstants.Actions.SETTINGS_REQUEST);
	}

	public void setArtist(Artist artist) {
		// A null artist is ignored, and the previous artist stays.
		if (artist != null)
			this.artist = artist;
	}

	public String toString() {
		return super.toString().concat(artist.toString()); 					
	}

}
