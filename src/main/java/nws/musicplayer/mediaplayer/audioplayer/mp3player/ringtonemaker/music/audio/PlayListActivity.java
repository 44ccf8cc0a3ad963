/*
 * Lists the playlists from PlaylistDatabase's TBL_Playlist table under a fixed title, with the
 * menu button hidden. onCreate sets up the title bar and then calls bindList. bindList opens the
 * database, queries the rows whose _id is above 1, and binds them to a PlaylistAdapter that also
 * handles item clicks. onDestroy releases the adapter's listener, then the cursor, then the
 * database.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.AppBaseActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.adapters.PlaylistAdapter;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.MediaManager;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Playlist;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.database.PlaylistDatabase;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views.AppTitleBarLayout;

public class PlayListActivity extends AppBaseActivity {
	private PlaylistAdapter playlistAdapter;
	private PlaylistDatabase playlistDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addLayoutToContainer(R.layout.activity_explore);
		MediaManager.getInstance(this);
		AppTitleBarLayout titleBar = (AppTitleBarLayout) findViewById(R.id.activity_detail_titlebar);
		titleBar.setTitle(getString(R.string.playlists));
		titleBar.hideMenuButton();

		bindList();
	}

	@SuppressWarnings("deprecation")
	private void bindList() {
		ListView listView = (ListView) findViewById(R.id.detail_listView);
		// "_id>1" leaves out the rows with _id 0 or 1; a row with _id 2 is the first one listed.
		// The database is kept in a field so onDestroy can close it.
		Cursor cursor = (playlistDb = new PlaylistDatabase(this)).getReadableDatabase()
				.query("TBL_Playlist", Playlist.columns, "_id>1", null, null,
						null, null);
		playlistAdapter = new PlaylistAdapter(this, cursor, true);
		listView.setAdapter(playlistAdapter);
		listView.setOnItemClickListener(playlistAdapter);
	}

	/**
	 * Goes straight to the base back behaviour.
	 */
	public void onBackPressed(View v) {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the adapter created in onCreate. It relies on bindList having run.
		playlistAdapter.unregisterListener();
		playlistAdapter.getCursor().close();
		playlistDb.close();
		super.onDestroy();
	}
}
