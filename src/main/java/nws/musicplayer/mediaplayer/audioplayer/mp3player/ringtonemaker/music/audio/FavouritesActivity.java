/*
 * Shows the songs in PlaylistDatabase's favourites query as a list, with a header that counts
 * them, and lets them be played, shared, queued, deleted or cleared. onCreate calls bindList,
 * which opens the database and cursor and closes the screen when there are no rows. showFavourites
 * binds the cursor to a TrackAdapter and mirrors it into songs, which maps checked list positions
 * back to tracks. A long press enters multi-select mode, swapping the title bar for multiLayout; a
 * back press, onPause or a multi-option action leaves it. While resumed, the activity listens for
 * favourite-list updates, refreshes the count, and finishes once the list is empty.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.AppBaseActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.adapters.TrackAdapter;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnIndexNameListener;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnSongSelectedListener;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.MediaManager;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Track;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.database.PlaylistDatabase;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.AppUtils;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.DebugLog;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.LibraryTab;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views.AppTitleBarLayout;

public class FavouritesActivity extends AppBaseActivity implements
		OnIndexNameListener, OnSongSelectedListener {
	TrackAdapter adapter;
	LinearLayout multiLayout;
	AppTitleBarLayout titleBar;
	ListView listView;
	private MediaManager musicController;
	private ArrayList<Track> songs;
	private PlaylistDatabase database;
	/**
	 * True while the list is in CHOICE_MODE_MULTIPLE. It is set by a long press and cleared by
	 * onBackPressed.
	 */
	boolean multiSelectMode = false;

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addLayoutToContainer(R.layout.activity_explore);
		titleBar = (AppTitleBarLayout) findViewById(R.id.activity_detail_titlebar);
		musicController = MediaManager.getInstance(this);
		// May call finish() when there are no favourites. titleBar must already be set because
		// bindList uses it.
		bindList();
		multiLayout = (LinearLayout) findViewById(R.id.multiLayout);
	}

	@SuppressWarnings("deprecation")
	private void showFavourites(Cursor c) {
		listView = (ListView) findViewById(R.id.detail_listView);
		listView.setVisibility(View.VISIBLE);
		findViewById(R.id.empty_txt_view).setVisibility(View.GONE);

		// The adapter is created once and later reused through changeCursor. Item clicks go to the
		// adapter itself.
		if (adapter == null) {
			adapter = new TrackAdapter(FavouritesActivity.this, c, true,
					LibraryTab.FAVOURITES, this, R.menu.m_favlist_element);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(adapter);
		} else {
			adapter.changeCursor(c);
		}

		// songs is indexed by list row minus header count, so it must be rebuilt whenever the
		// cursor changes.
		songs = AppUtils.getSongsFromCursor(c, true);

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Switches to multiple choice and checks the pressed row. Returning true consumes
				// the long press.
				listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				multiSelectMode = true;
				adapter.setHighlighted(multiSelectMode);
				listView.setItemChecked(position, true);
				multiLayout.setVisibility(View.VISIBLE);
				titleBar.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				return true;
			}
		});
	}

	@SuppressLint("InflateParams")
	private void bindList() {
		// The database is kept in a field so onDestroy can close it. The cursor is closed here
		// only when it is empty.
		Cursor c = (database = new PlaylistDatabase(this)).queryFavourites();
		if (c != null && c.getCount() > 0) {
			titleBar.setupMenu(R.menu.m_fav_activity_menu, this);
			showFavourites(c);
			ViewGroup header = (ViewGroup) getLayoutInflater().inflate(
					R.layout.view_explore_activity_header, null);
			((TextView) header.findViewById(R.id.txt_headerTitle))
					.setText(R.string.favourites);
			((TextView) header.findViewById(R.id.txt_headerSongCount))
					.setText(getResources().getQuantityString(
							R.plurals.numberOfTracks, c.getCount(),
							c.getCount()));
			// The header is added as not selectable, and it shifts every song row down by one.
			// That is why onClickMultiOption subtracts getHeaderViewsCount.
			listView.addHeaderView(header, null, false);
		} else {
			if (c != null)
				c.close();
			Toast.makeText(FavouritesActivity.this, "No favourite song",
					Toast.LENGTH_SHORT).show();
			// onCreate keeps running after this call and still assigns multiLayout.
			finish();
		}
	}

	@Override
	public void onIndexNamePicked(int dialogIndex, String selectedName) {
		// The menu actions work on every row of the cursor, not on the checked selection.
		if (selectedName.equals(getString(R.string.menu_addto_playlist)))
			musicController.showAddToPlaylistDialog(FavouritesActivity.this,
					AppUtils.getSongsFromCursor(adapter.getCursor(), true));
		if (selectedName.equals(getString(R.string.menu_addto_queue)))
			musicController.addToQueue(
					AppUtils.getSongsFromCursor(adapter.getCursor(), true),
					LibraryTab.ALBUMS);
		if (selectedName.equals(getString(R.string.menu_clear_favourites))) {
			musicController.clearFavourites();
			finish();
		}
		if (selectedName.equals(getString(R.string.menu_share))) {
			ArrayList<String> fileToShare = new ArrayList<String>();
			for (Track track : (ArrayList<Track>) AppUtils.getSongsFromCursor(adapter.getCursor(),
					true))
				fileToShare.add(track.getDataPath());
			AppUtils.shareFiles(this, fileToShare);
		}
	}

	@Override
	public void onMediaUpdate(String name) {
		// On a favourites update the cursor is requeried and songs rebuilt from it. The screen
		// closes once no rows remain.
		if (name.equals("com.newwave.android.musicplayer.action.UPDATE_FAVOURITE_LIST")) {
			if (adapter != null) {
				// requery refreshes the same cursor in place, so the adapter needs no new cursor.
				// songs is rebuilt right after to stay aligned with it.
				adapter.getCursor().requery();
				songs = AppUtils.getSongsFromCursor(adapter.getCursor(), true);
				if (adapter.getCount() <= 0) {
					finish();
					return;
				}
				((TextView) findViewById(R.id.txt_headerSongCount)).setText(getResources()
						.getQuantityString(R.plurals.numberOfTracks, adapter.getCount(), adapter.getCount()));
			}
		}
		// The base class receives every update name as well, including this one.
		super.onMediaUpdate(name);
	}

	@Override
	public void onBackPressed() {
		if (multiSelectMode) {
			multiSelectMode = false;
			adapter.setHighlighted(multiSelectMode);
			// The choices are cleared before the mode is set back to NONE. Setting the adapter
			// again rebinds the rows, so their highlighting is redrawn.
			listView.clearChoices();
			listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
			titleBar.setVisibility(View.VISIBLE);
			multiLayout.setVisibility(View.GONE);
			listView.setAdapter(adapter);
		} else
			super.onBackPressed();
	}

	public void onBackPressed(View v) {
		super.onBackPressed();
	}

	public void onClickMultiOption(View v) {
		ArrayList<Track> selectedList = new ArrayList<Track>();
		// The keys are list positions, including the header. With one header, checked position 3
		// maps to songs.get(2). An entry can be false after a row is unchecked, which is why each
		// value is tested.
		SparseBooleanArray checked = listView.getCheckedItemPositions();

		for (int i = 0; i < checked.size(); i++) {
			if (checked.get(checked.keyAt(i)))
				selectedList.add(songs.get(checked.keyAt(i)
						- listView.getHeaderViewsCount()));
		}

		switch (v.getId()) {
			case R.id.playMultiple:
				musicController.playTracks(selectedList, 0, false);
				break;
			case R.id.shareMultiple:
				ArrayList<String> fileToShare = new ArrayList<String>();
				for (Track track : selectedList)
					fileToShare.add(track.getDataPath());
				AppUtils.shareFiles(this, fileToShare);
				break;
			case R.id.deleteMultiple:
				musicController.confirmDeleteTracks(this, selectedList);
				break;
			case R.id.enqueueMultiple:
				musicController.addToQueue(selectedList, LibraryTab.ALBUMS);
				break;
		}
		// Leaves multi-select mode after any action, even when the id matches no case.
		onBackPressed();
	}

	@Override
	public void onSongSelected(int position, Track song) {
		// In multi-select mode a tap only toggles a check. The loop returns as soon as it finds a
		// checked position, and the mode ends only when none is left.
		if (multiSelectMode) {
			SparseBooleanArray checkedPositions = listView
					.getCheckedItemPositions();
			DebugLog.debugLog("" + checkedPositions.size());
			for (int i = 0; i < checkedPositions.size(); i++) {
				if (checkedPositions.get(checkedPositions.keyAt(i)))
					return;
			}
			onBackPressed();
		} else {
			// Plays the whole favourites list, starting at the position the adapter passed, then
			// opens the play screen.
			MediaManager.getInstance(this).playTracks(
					AppUtils.getSongsFromCursor(adapter.getCursor(), true),
					position, false);
			showPlayscreen();
		}
	}

	@Override
	protected void onResume() {
		// The listener is registered here and removed in onPause, so updates sent while the screen
		// is paused are not received.
		musicController
				.addListener("com.newwave.android.musicplayer.action.UPDATE_FAVOURITE_LIST", this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (multiSelectMode) {
			onBackPressed();
		}
		musicController.removeListener("com.newwave.android.musicplayer.action.UPDATE_FAVOURITE_LIST",
				this);
		adapter.unregisterListeners();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The list's cursor and its database stay open while the screen lives.
		if (adapter != null)
			adapter.getCursor().close();
		// The database opened in bindList is closed here, whether or not an adapter was created.
		database.close();
		super.onDestroy();
	}
}
