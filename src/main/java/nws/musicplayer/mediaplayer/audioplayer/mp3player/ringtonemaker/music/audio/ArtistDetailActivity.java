/*
 * Shows every track by one artist, found from an int id in the launching intent, under a header
 * with the artist name and track count. MediaManager fills the tracks list, and a MediaStore
 * cursor filtered by artist id feeds the TrackAdapter that draws the rows. A tap plays from that
 * row. A long press enters multi-select, which hides the title bar and shows the multi-option bar
 * until onBackPressed leaves the mode. The menu offers playlist, queue, play-all and share-all
 * actions on the full list. Library updates are listened for between onResume and onPause; each
 * one reloads tracks and closes the screen when none remain.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.AppBaseActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.adapters.TrackAdapter;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnIndexNameListener;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnSongSelectedListener;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Artist;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.MediaManager;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Track;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.AppUtils;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.LibraryTab;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views.AppTitleBarLayout;

public class ArtistDetailActivity extends AppBaseActivity implements OnIndexNameListener, OnSongSelectedListener {

	private MediaManager musicController;
	LinearLayout multiOptionLayout;
	AppTitleBarLayout titleBar;

	// ArrayList of tracks by this artist
	private ArrayList tracks = new ArrayList();
	// Cursor Adapter for the artist's tracks
	TrackAdapter adapter;

	private String artistName;
	private Artist artist;
	/**
	 * Shared by the long-press listener, onSongSelected, onBackPressed and onPause to tell
	 * multi-select mode from normal mode.
	 */
	boolean inMultiSelect = false;
	ListView listView;

	// Bind the artist tracks to the media manager and a ListView tied to
	// our adapter
	private void bindList() {

		// The tracks, list view and adapter are built only when no adapter exists yet. The code
		// below that sets the adapter, listeners and header runs on every call.
		if (adapter == null) {

			// Get the list of tracks by the artist and hand them over to the
			// media manager
			musicController.loadArtistTracks(artist, tracks);

			listView = (ListView) findViewById(R.id.detail_listView);
			ContentResolver contentResolver = getContentResolver();
			// Selects only rows whose ARTIST_ID equals this artist's id, passed as a bound
			// argument. The adapter then owns the cursor until onDestroy.
			Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Track.columns,
					MediaStore.Audio.Media.ARTIST_ID + "=?", new String[] { String.valueOf(artist.getArtistId()) }, null);

			// Hand over to our track Adapter and bind to the ListView
			adapter = new TrackAdapter(this, cursor, true, LibraryTab.ARTISTS, this, R.menu.m_tracklist_element);
		}

		listView.setAdapter(adapter);

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// multi select
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {

				// Multiple-choice mode is set before setItemChecked so the pressed row is
				// recorded. Returning true stops a click from following the long press.
				listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				inMultiSelect = true;
				adapter.setHighlighted(inMultiSelect);
				listView.setItemChecked(position, true);
				multiOptionLayout.setVisibility(View.VISIBLE);
				// GONE frees the title bar's space while the multi-option bar is shown.
				titleBar.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();

				return true;
			}
		});
		listView.setOnItemClickListener(adapter);

		// Create the header with the artist name and track count, then
		// add to the list and make non selectable
		ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.view_explore_activity_header, null);

		((TextView) header.findViewById(R.id.txt_headerTitle)).setText(artistName);
		((TextView) header.findViewById(R.id.txt_headerSongCount)).setText((getResources().getQuantityString(
				R.plurals.numberOfTracks, adapter.getCursor().getCount(), adapter.getCursor().getCount())));
		// The header is not selectable but still takes list position 0, which onClickMultiOption
		// subtracts.
		listView.addHeaderView(header, null, false);

	}
	@Override
	public void onIndexNamePicked(int index, String name) {
		// The picked menu entry is matched by its localized text, and the index is ignored. Each
		// action uses the full tracks list.
		if (name.equals(getString(R.string.menu_addto_playlist))) {
			musicController.showAddToPlaylistDialog(this, tracks);
		}
		if (name.equals(getString(R.string.menu_addto_queue))) {
			musicController.addToQueue(tracks, LibraryTab.ARTISTS);
		}
		if (name.equals(getString(R.string.menu_playall))) {
			musicController.playTracks(tracks, 0, false);
		}
		if (name.equals(getString(R.string.menu_shareall))) {
			ArrayList<String> paths = new ArrayList<String>();
			for (Track track : (ArrayList<Track>) tracks) paths.add(track.getDataPath());

			AppUtils.shareFiles(this, paths);
		}

	}
	@Override
	public void onSongSelected(int position, Track song) {
		// A tap here only toggles a check. If any position still holds true, the mode stays.
		// Unchecking the last checked row leaves only false values, so the mode is left.
		if (inMultiSelect) {
			SparseBooleanArray checked = listView.getCheckedItemPositions();
			for (int i = 0; i < checked.size(); i++) {
				if (checked.get(checked.keyAt(i))) return;
			}
			onBackPressed();
			return;
		}
		musicController.playTracks(tracks, position, false);
		showPlayscreen();

	}

	@Override
	public void onMediaUpdate(String name) {
		super.onMediaUpdate(name);
		// Reloads the artist's tracks in place. If the list is empty the screen finishes;
		// otherwise the rows are redrawn.
		musicController.loadArtistTracks(artist, tracks);
		if (tracks.size() <= 0) finish();
		else adapter.notifyDataSetChanged();
	}
	@Override
	public void onBackPressed() {
		// Back first leaves multi-select. Setting the adapter again redraws the rows without the
		// highlight.
		if (inMultiSelect) {
			inMultiSelect = false;
			adapter.setHighlighted(inMultiSelect);
			listView.clearChoices();
			listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
			titleBar.setVisibility(View.VISIBLE);
			multiOptionLayout.setVisibility(View.GONE);
			listView.setAdapter(adapter);
		} else super.onBackPressed();
	}
	/**
	 * View-taking variant for a layout click. It leaves the screen directly, skipping the
	 * multi-select reset.
	 */
	public void onBackPressed(View view) {
		super.onBackPressed();
	}
	public void onClickMultiOption(View v) {
		ArrayList<Track> selected = new ArrayList<Track>();
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; i < checked.size(); i++) {
			// The checked list position minus the header count is the tracks index. With one
			// header, position 2 maps to tracks.get(1).
			if (checked.get(checked.keyAt(i))) selected.add((Track) tracks.get(checked.keyAt(i) - listView.getHeaderViewsCount()));
		}
		switch (v.getId()) {
		case R.id.playMultiple:
			musicController.playTracks(selected, 0, false);
			break;
		case R.id.shareMultiple:
			ArrayList<String> paths = new ArrayList<String>();
			for (Track track : selected) paths.add(track.getDataPath());

			AppUtils.shareFiles(this, paths);
			break;
		case R.id.deleteMultiple:
			musicController.confirmDeleteTracks(this, selected);
			break;

		case R.id.enqueueMultiple:
			musicController.addToQueue(selected,LibraryTab.ARTISTS);
			break;
		}
		// Multi-select is always left after the chosen action.
		onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addLayoutToContainer(R.layout.activity_explore);
		musicController = MediaManager.getInstance(this);
		// -1 is returned when the extra is absent. In that case artist and artistName stay null.
		int artistId = getIntent().getIntExtra("com.newwave.musicsquare.ARTIST", -1);
		if (artistId != -1) {
			artist = musicController.getArtist(artistId);
			artistName = artist.getName();
		}

		titleBar = (AppTitleBarLayout) findViewById(R.id.activity_detail_titlebar);
		// The title bar's menu reports picks to onIndexNamePicked through this activity.
		titleBar.setupMenu(R.menu.m_activity_explore_artist, this);
		multiOptionLayout = (LinearLayout) findViewById(R.id.multiLayout);

		bindList();

	}
	
	@Override
	protected void onDestroy() {
		// The adapter's cursor is closed when the activity goes away.
		adapter.changeCursor(null);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Leaves multi-select before pausing so the screen comes back in normal mode.
		if (inMultiSelect) {
			onBackPressed();
		}
		musicController.removeListener("com.newwave.android.musicplayer.action.UPDATE_ARTIST_LIST", this);
		musicController.removeListener("com.newwave.android.musicplayer.action.UPDATE_TRACK_LIST", this);
		adapter.unregisterListeners();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listen for library updates
		musicController.addListener("com.newwave.android.musicplayer.action.UPDATE_ARTIST_LIST", this);
		// Registered after super.onResume and removed in onPause, so artist-list and track-list
		// updates are only handled while the screen is in the foreground.
		musicController.addListener("com.newwave.android.musicplayer.action.UPDATE_TRACK_LIST", this);
	}

}
