/*
 * Shows the playlist passed in the intent as a track list under a header with its name and track
 * count, and lets the user play, queue, share, rename or delete it from menus or from a long-press
 * multi-select mode. onCreate picks the title-bar menu and calls bindList, which chooses the
 * cursor by playlist id: id 3 comes from MediaManager's recent-music query, and every other id
 * comes from TBL_Playlist_Member in PlaylistDatabase, with id 2 sorted by date_update newest
 * first. That cursor feeds both the TrackAdapter and the tracks list. onResume and onPause add and
 * remove the adapter and the activity as listeners for the playlist-update action, and
 * onMediaUpdate then requeries the cursor. Multi-select state is spread over multiSelect, the
 * list's checked positions and whether multiLayout or titleBar is visible, and onBackPressed
 * resets all of these together.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnNameSelectedListener;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnPlaylistChangeListener;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnSongSelectedListener;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.dialogs.TextInputDialog;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.MediaManager;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Playlist;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Track;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.database.PlaylistDatabase;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.AppUtils;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.DebugLog;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.LibraryTab;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views.AppTitleBarLayout;

public class PlayListDetailActivity extends AppBaseActivity implements
        OnNameSelectedListener, OnPlaylistChangeListener, OnIndexNameListener, OnSongSelectedListener {

    private Playlist playlist;
    TrackAdapter adapter = null;
    private MediaManager playlistManager;
    /**
     * Tracks in cursor order, rebuilt by bindList and onMediaUpdate; onClickMultiOption indexes it
     * by checked list position, so it must stay in step with the cursor rows.
     */
    private ArrayList<Track> tracks;
    ListView listView;
    /**
     * True while long-press selection is active; onSongSelected, onBackPressed and onPause branch
     * on it.
     */
    boolean multiSelect = false;
    AppTitleBarLayout titleBar;
    LinearLayout multiLayout;
    private PlaylistDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addLayoutToContainer(R.layout.activity_explore);

        playlistManager = MediaManager.getInstance(this);

        playlist = (Playlist) getIntent().getSerializableExtra(
                "PLAYLIST_KEY");

        if (playlist != null) {
            titleBar = (AppTitleBarLayout) findViewById(R.id.activity_detail_titlebar);

            // Ids above 3 get the editable playlist menu. Ids 3 and below get the auto-playlist
            // menu. bindList makes the same split when picking the row menu.
            if (playlist.getId() > 3) {
                titleBar.setupMenu(R.menu.m_activity_explore_playlist, this);
            } else {
                titleBar.setupMenu(R.menu.m_activity_explore_auto_playlist,
                        this);
            }

            bindList();
        }

        multiLayout = (LinearLayout) findViewById(R.id.multiLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The adapter stays null when no playlist extra was passed, because bindList is then
        // skipped. The activity itself is still registered for updates.
        if (adapter != null)
            playlistManager
                    .addListener(
                            "com.newwave.android.musicplayer.action.UPDATE_PLAYLIST",
                            adapter);

        playlistManager.addListener(
                "com.newwave.android.musicplayer.action.UPDATE_PLAYLIST", this);
    }

    @Override
    protected void onPause() {
        // Leaving selection mode before pausing clears the checked rows, so the screen comes back
        // in normal mode.
        if (multiSelect)
            onBackPressed();

        playlistManager.removeListener(
                "com.newwave.android.musicplayer.action.UPDATE_PLAYLIST", this);

        playlistManager.removeListener(
                "com.newwave.android.musicplayer.action.UPDATE_PLAYLIST", adapter);

        if (adapter != null)
            adapter.unregisterListeners();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The list's cursor and, for a stored playlist, its database stay open while the screen
        // lives.
        if (adapter != null)
            adapter.getCursor().close();
        if (db != null)
            db.close();
        super.onDestroy();
    }

    private void bindList() {
        listView = (ListView) findViewById(R.id.detail_listView);
        Cursor c;

        LibraryTab currentTab = LibraryTab.PLAYLISTS;

        // Id 3 tracks are built without the true flag that the database cursors get; later
        // rebuilds pass playlist.getId() != 3 to match this.
        if (playlist.getId() == 3) {
            c = playlistManager.queryRecentMusic(this);
            tracks = AppUtils.getSongsFromCursor(c);
            currentTab = LibraryTab.PLAYLISTS_RA;
        } else if (playlist.getId() == 2) {
            // Kept in a field so onDestroy can close it once the adapter's cursor is no longer
            // needed.
            db = new PlaylistDatabase(this);
            SQLiteDatabase database = db.getReadableDatabase();
            // The id is written into the selection as a quoted literal, e.g. id 7 gives
            // playlist_id='7'.
            c = database
                    .query("TBL_Playlist_Member", null, "playlist_id='" + playlist.getId() + "'", null, null, null,
                            "date_update DESC");
            tracks = AppUtils.getSongsFromCursor(c, true);

        } else {
            db = new PlaylistDatabase(this);
            SQLiteDatabase database = db.getReadableDatabase();
            c = database
                    .query("TBL_Playlist_Member", null, "playlist_id='" + playlist.getId() + "'", null, null, null,
                            null);
            tracks = AppUtils.getSongsFromCursor(c, true);
        }

        // Ids above 3 get the PLAYLISTS tab and the member row menu. Other ids get currentTab,
        // which is PLAYLISTS_RA for id 3 and PLAYLISTS otherwise, with the auto-playlist row menu.
        if (playlist.getId() > 3) {
            adapter = new TrackAdapter(
                    this, c, true,
                    LibraryTab.PLAYLISTS, this, R.menu.m_playlist_member_element);
        } else {
            adapter = new TrackAdapter(
                    this, c, true,
                    currentTab, this, R.menu.m_auto_playlist_member_element);
        }
        adapter.setPlaylistId(playlist.getId());

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        // A long press switches the list to multiple choice, checks the pressed row and swaps the
        // title bar for multiLayout. Returning true consumes the press.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                multiSelect = true;
                adapter.setHighlighted(multiSelect);
                listView.setItemChecked(position, true);
                multiLayout.setVisibility(View.VISIBLE);
                titleBar.setVisibility(View.INVISIBLE);
                adapter.notifyDataSetChanged();
                return true;
            }
        });

        // The header is added as non-selectable, so adapter rows start at list position 1, which
        // onClickMultiOption corrects for. Its count comes from the cursor, e.g. 5 rows gives the
        // plural form for 5.
        ViewGroup headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.view_explore_activity_header, null);
        TextView headerTitle = (TextView) headerView.findViewById(R.id.txt_headerTitle);
        headerTitle.setText(playlist.getName());

        TextView numberOfTracks = (TextView) headerView.findViewById(R.id.txt_headerSongCount);

        numberOfTracks.setText(getResources()
                .getQuantityString(R.plurals.numberOfTracks, c.getCount(),
                        c.getCount()));

        listView.addHeaderView(headerView, null, false);
    }

    @Override
    public void onSongSelected(int position, Track item) {
        if (multiSelect) {
            // In selection mode a tap toggles the row's check. The loop returns on the first row
            // still checked, and if none is left, selection mode ends. For example, unchecking the
            // only checked row leaves one false entry, so onBackPressed runs.
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            DebugLog.debugLog("" + checked.size());
            for (int i = 0; i < checked.size(); i++) {
                if (checked.get(checked.keyAt(i)))
                    return;
            }
            PlayListDetailActivity.this.onBackPressed();
            return;
        }
        // Tracks are rebuilt from the adapter's current cursor so a requery after an update is
        // reflected. The flag matches how bindList built the list for id 3.
        playlistManager.playTracks(
                AppUtils.getSongsFromCursor(adapter.getCursor(),
                        playlist.getId() != 3), position, false);
    }

    @Override
    public void onIndexNamePicked(int index, String name) {

        // The picked name is compared with each menu string. The checks are separate ifs, but a
        // name can equal at most one string. Rename opens a TextInputDialog, and onNameEntered
        // applies the result.
        ArrayList<Track> tracks = AppUtils.getSongsFromCursor(
                adapter.getCursor(), playlist.getId() != 3);

        if (name.equals(getString(R.string.menu_playall)))
            MediaManager.getInstance(this).playTracks(tracks, 0, false);
        if (name.equals(getString(R.string.menu_addto_queue)))
            playlistManager.addToQueue(tracks, LibraryTab.ALBUMS);
        if (name.equals(getString(R.string.menu_rename)))
            new TextInputDialog(this, this, "Rename playlist").show();

        if (name.equals(getString(R.string.menu_delete)))
            playlistManager.confirmDeletePlaylist(this, playlist);

        if (name.equals(getString(R.string.menu_shareall))) {
            ArrayList<String> paths = new ArrayList<String>();
            for (Track track : tracks)
                paths.add(track.getDataPath());
            AppUtils.shareFiles(this, paths);
        }
    }

    @Override
    public void onMediaUpdate(String name) {
        // Only the playlist-update action requeries the cursor, rebuilds tracks from it and
        // refreshes the header count. Any other name falls through to the base handling.
        if (name.equals("com.newwave.android.musicplayer.action.UPDATE_PLAYLIST")) {
            if (adapter != null) {
                adapter.getCursor().requery();
                tracks = AppUtils.getSongsFromCursor(adapter.getCursor(), playlist.getId() != 3);
                // The header was inflated once in bindList, so its count view is found by id and
                // updated in place.
                TextView numberOfTracks = (TextView) findViewById(R.id.txt_headerSongCount);
                numberOfTracks.setText(getResources()
                        .getQuantityString(R.plurals.numberOfTracks,
                                adapter.getCursor().getCount(),
                                adapter.getCursor().getCount()));
            }
        } else
            super.onMediaUpdate(name);
    }

    @Override
    public void onNameCancelled(String name) {

    }

    @Override
    public void onNameEntered(String name) {
        // Null, empty or whitespace-only names are refused with a toast, and the playlist stays
        // unchanged.
        if (name == null || name.trim().equals("")) {
            Toast.makeText(this, "Cannot rename playlist: Invalid name",
                    Toast.LENGTH_SHORT).show();
        } else {
            // The title bar and header are updated directly because renaming does not rebuild the
            // header view.
            playlistManager.renamePlaylist(playlist, name);
            titleBar.setTitle(name);
            TextView headerTitle = (TextView) findViewById(R.id.txt_headerTitle);
            headerTitle.setText(name);
        }
    }

    @Override
    public void onBackPressed() {
        // Undoes everything the long-press listener set. Setting the adapter again rebinds every
        // row so the highlight is removed.
        if (multiSelect) {
            multiSelect = false;
            adapter.setHighlighted(multiSelect);
            listView.clearChoices();
            listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            titleBar.setVisibility(View.VISIBLE);
            multiLayout.setVisibility(View.INVISIBLE);
            listView.setAdapter(adapter);
        } else
            super.onBackPressed();
    }

    /**
     * Calls the base back handling directly, so it leaves the screen even while selection mode is
     * active.
     */
    public void onBackPressed(View v) {
        super.onBackPressed();
    }

    public void onClickMultiOption(View v) {

        ArrayList<Track> selected = new ArrayList<Track>();
        // Checked keys are list positions that include the header, e.g. position 3 with one header
        // maps to tracks index 2.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.get(checked.keyAt(i)))
                selected.add(tracks.get(checked.keyAt(i) - listView.getHeaderViewsCount()));
        }

        switch (v.getId()) {
            case R.id.shareMultiple:
                ArrayList<String> paths = new ArrayList<String>();
                for (Track track : selected)
                    paths.add(track.getDataPath());
                AppUtils.shareFiles(this, paths);
                break;
            case R.id.enqueueMultiple:
                playlistManager.addToQueue(selected, LibraryTab.ALBUMS);
                break;
            case R.id.playMultiple:
                playlistManager.playTracks(selected, 0, false);
                break;
            case R.id.deleteMultiple:
                playlistManager.confirmDeleteTracks(this, selected);
                break;
        }

        // Every action ends selection mode afterwards; the delete path only starts a confirmation
        // through the manager.
        onBackPressed();
    }
}
