/*
 * Shows one album's tracks, taken from a serialized Album in the launching intent, under a header
 * with its art, title and track count. MediaManager fills the tracks list, and a MediaStore cursor
 * filtered by album id feeds the TrackAdapter that draws the rows. A tap plays from that row. A
 * long press enters multi-select, where the title bar is swapped for the multi-option bar until
 * onBackPressed leaves the mode. onCreate must set musicController, album, titleBar, headerView
 * and multiOptionLayout before bindList, because bindList and its long-press listener use them.
 * Library updates are listened for between onResume and onPause; each one reloads tracks and
 * closes the screen if none are left.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.AppBaseActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.adapters.TrackAdapter;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnIndexNameListener;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnSongSelectedListener;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Album;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.MediaManager;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Track;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.AppUtils;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.DebugLog;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.LibraryTab;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views.AppTitleBarLayout;

public class AlbumDetailActivity extends AppBaseActivity implements OnIndexNameListener, OnSongSelectedListener {

	/**
	 * Inflated in onCreate and added in bindList as a non-selectable header, so every list
	 * position is one past its track index.
	 */
	private ViewGroup headerView;
	ListView listView;
	LinearLayout multiOptionLayout;
	AppTitleBarLayout titleBar;

	// ArrayList of tracks in this album
	private ArrayList tracks = new ArrayList();
	// Media manager that is providing the playback
	private MediaManager musicController;

	// Cursor Adapter for the album's tracks
	TrackAdapter adapter;

	/**
	 * Shared by the long-press listener, onSongSelected, onBackPressed and onPause to tell
	 * multi-select mode from normal mode.
	 */
	boolean inMultiSelect = false;


	
	private String albumTitle;
	private Album album;

	// Bind the album tracks to the media manager and a ListView tied to
	// our adapter

	private void bindList() {
		// Get the list of tracks in the album and hand them over to the
		// media manager
		musicController.loadAlbumTracks(album, tracks);

		listView = (ListView) findViewById(R.id.detail_listView);

		ContentResolver contentResolver = getContentResolver();
		// Selects only rows whose ALBUM_ID equals this album's id, passed as a bound argument. The
		// adapter owns this cursor, and its count also fills the header.
		Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Track.columns,
				MediaStore.Audio.Media.ALBUM_ID + "=?", new String[] { String.valueOf(album.getAlbumId()) }, null);
		// Hand over to our track Adapter and bind to the ListView
		adapter = new TrackAdapter(this, cursor, true, LibraryTab.ALBUMS, this, R.menu.m_tracklist_element);

		listView.setAdapter(adapter);

		// Row taps go to the adapter, which was given this activity as a listener in its
		// constructor.
		listView.setOnItemClickListener(adapter);

		// multi select
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View selectedView, int position, long id) {

				// The choice mode is switched to multiple before setItemChecked, so the list
				// records the long-pressed row as checked. Returning true consumes the long press
				// so no click follows it.
				listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				inMultiSelect = true;
				adapter.setHighlighted(inMultiSelect);
				listView.setItemChecked(position, true);
				multiOptionLayout.setVisibility(View.VISIBLE);
				// INVISIBLE keeps the title bar's space while the multi-option bar is shown.
				titleBar.setVisibility(View.INVISIBLE);
				adapter.notifyDataSetChanged();
				return true;
			}
		});

		// Fill in the header's title and track count, then
		// add to the list and make non selectable

		((TextView) headerView.findViewById(R.id.txt_headerTitle)).setText(albumTitle);
		((TextView) headerView.findViewById(R.id.txt_headerSongCount)).setText(getResources().getQuantityString(
				R.plurals.numberOfTracks, cursor.getCount(), cursor.getCount()));

		// Passing false for selectable means the header cannot be clicked or checked, yet it still
		// takes list position 0.
		listView.addHeaderView(headerView, null, false);
	}

	@Override
	public void onIndexNamePicked(int index, String name) {
		// The picked menu entry is matched by its localized text, and the index is ignored. Each
		// check is separate, so only the entry whose text matches acts.
		if (name.equals(getString(R.string.menu_addto_playlist))) {
			musicController.showAddToPlaylistDialog(this, tracks);
		}
		if (name.equals(getString(R.string.menu_addto_queue))) {
			musicController.addToQueue(tracks, LibraryTab.ALBUMS);
		}
		if (name.equals(getString(R.string.menu_delete_all))) {

			MediaManager.getInstance(this).confirmDeleteAlbum(this, album);
		}
		if (name.equals(getString(R.string.menu_playall))) {

			MediaManager.getInstance(this).playTracks(tracks, 0, false);
			
		}
		if (name.equals(getString(R.string.menu_shareall))) {
			ArrayList<String> paths = new ArrayList<String>();
			for (Track track : (ArrayList<Track>) tracks) paths.add(track.getDataPath());

			AppUtils.shareFiles(this, paths);
		}
	}

	@Override
	public void onSongSelected(int position, Track song) {

		// In multi-select a tap only toggles a check. The checked array can keep entries whose
		// value is false, so each value is tested. For example, unchecking the only checked row
		// leaves one entry set to false, and the mode is then left.
		if (inMultiSelect) {
			SparseBooleanArray checked = listView.getCheckedItemPositions();
			DebugLog.debugLog("" + checked.size());
			for (int i = 0; i < checked.size(); i++) {
				if (checked.get(checked.keyAt(i))) return;
			}
			onBackPressed();
			return;
		}

		// Starts playback of the whole album list at the tapped position, then opens the play
		// screen.
		musicController.playTracks(tracks, position, false);
		showPlayscreen();

	}
	@Override
	public void onMediaUpdate(String name) {

		super.onMediaUpdate(name);
		// The tracks list is reloaded in place. If it ends up empty, for example after the whole
		// album was deleted, the screen closes; otherwise the rows are redrawn.
		musicController.loadAlbumTracks(album, tracks);
		if (tracks.size() <= 0) finish();
		else adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// Back first leaves multi-select. Setting the adapter again makes every row redraw without
		// the highlight.
		if (inMultiSelect) {
			inMultiSelect = false;
			adapter.setHighlighted(inMultiSelect);
			listView.clearChoices();
			listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
			titleBar.setVisibility(View.VISIBLE);
			multiOptionLayout.setVisibility(View.INVISIBLE);
			listView.setAdapter(adapter);
		} else super.onBackPressed();
	}
	/**
	 * View-taking variant for a layout click. It always leaves the screen, even in multi-select.
	 */
	public void onBackPressed(View view) {
		super.onBackPressed();
	}
	public void onClickMultiOption(View v) {
		ArrayList<Track> selected = new ArrayList<Track>();
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; i < checked.size(); i++) {
			// A checked list position minus the header count gives the tracks index. With one
			// header, checked position 3 picks tracks.get(2).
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
			musicController.addToQueue(selected,LibraryTab.ALBUMS);
			break;
		}
		// Multi-select is always left after an action, including delete, which only shows a
		// confirmation.
		onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addLayoutToContainer(R.layout.activity_explore);

		musicController = MediaManager.getInstance(this);

		// The album read here supplies the header title and art path, and later the id used by the
		// cursor query.
		album = (Album) getIntent().getSerializableExtra("com.newwave.musicsquare.ALBUM");

		albumTitle = album.getTitle();
		// Title
		
		titleBar = (AppTitleBarLayout)findViewById(R.id.activity_detail_titlebar);
		titleBar.setupMenu(R.menu.m_activity_explore_album, this);
		
		
		String artPath = album.getArtPath();
		headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.view_explore_activity_header, null);

		ImageView image = (ImageView) headerView.findViewById(R.id.img_header_albumImage);
		// An empty or null art path shows the default header image. Otherwise the same image is
		// the placeholder and the error fallback, and the art is fitted and center-cropped.
		if (TextUtils.isEmpty(artPath)) Picasso.with(this).load(R.drawable.default_details_header).into(image);
		else
			Picasso.with(this).load(artPath).placeholder(R.drawable.default_details_header).error(R.drawable.default_details_header).fit().centerCrop()
					.into(image);
		

		// Looked up before bindList so the long-press listener can show it.
		multiOptionLayout = (LinearLayout) findViewById(R.id.multiLayout);
		bindList();
	}

	@Override
	protected void onDestroy() {
		// The track list is emptied and the adapter's cursor closed when the activity goes away.
		tracks.clear();
		adapter.changeCursor(null);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Leaves multi-select before pausing so the screen comes back in normal mode.
		if (inMultiSelect) {
			onBackPressed();
		}
		musicController.removeListener("com.newwave.android.musicplayer.action.UPDATE_ALBUM_LIST", this);
		musicController.removeListener("com.newwave.android.musicplayer.action.UPDATE_TRACK_LIST", this);
		adapter.unregisterListeners();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Listen for library updates
		musicController.addListener("com.newwave.android.musicplayer.action.UPDATE_ALBUM_LIST", this);
		// Both album-list and track-list update actions are registered here and removed in
		// onPause, so updates are only handled while the screen is in the foreground.
		musicController.addListener("com.newwave.android.musicplayer.action.UPDATE_TRACK_LIST", this);
		super.onResume();
	}

	



}
