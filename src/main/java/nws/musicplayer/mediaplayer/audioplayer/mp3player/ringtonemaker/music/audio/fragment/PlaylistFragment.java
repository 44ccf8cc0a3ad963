/*
 * Shows the user's playlists from a local PlaylistDatabase. onActivityCreated opens the database
 * and starts a PlaylistLoadTask, which queries on a background thread and hands the cursor back to
 * showPlaylists. While a view exists, the fragment is registered with MediaManager for the
 * playlist-update action and forwards those updates to the adapter. onDestroyView removes that
 * registration, closes the adapter's cursor and closes the database, so listener, cursor and
 * database all end with the view.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.adapters.PlaylistAdapter;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnNameSelectedListener;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.database.PlaylistDatabase;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.MediaManager;

public class PlaylistFragment extends MusicFragment implements OnNameSelectedListener {
    /**
     * Null until a load returns at least one row, so updates and cleanup are skipped before that.
     */
    private PlaylistAdapter adapter;
    /**
     * Opened by PlaylistLoadTask; it stays open while the list shows its cursor.
     */
    PlaylistDatabase playlistDb;

    public static MusicFragment newInstance(String name) {
        MusicFragment fragment = new PlaylistFragment();
        Bundle args = new Bundle();
        args.putString("position", name);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each call builds a fresh adapter rather than swapping the cursor. An empty cursor is closed
     * here because no adapter will own it. The message then depends on MediaManager's track count:
     * zero or fewer tracks gives the no-tracks text, otherwise the no-playlists text.
     */
    public void showPlaylists(Cursor cur) {
        View v = getView();
        v.findViewById(R.id.progressBar1).setVisibility(View.GONE);
        if (cur != null && cur.getCount() > 0) {
            ListView listView = (ListView) v.findViewById(R.id.listView_content);
            v.findViewById(R.id.txt_noContent).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter = new PlaylistAdapter(getActivity(), cur, true);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(adapter);
        } else {
            if (cur != null)
                cur.close();
            v.findViewById(R.id.listView_content).setVisibility(View.GONE);
            TextView noContent = (TextView) v.findViewById(R.id.txt_noContent);
            noContent.setVisibility(View.VISIBLE);
            noContent.setTextAppearance(getActivity(), R.style.medium_white_text);
            if (MediaManager.getInstance(getActivity()).getTrackCount() <= 0) {
                noContent.setText(R.string.no_tracks_found);
            } else {
                noContent.setText(R.string.no_playlist_found);
            }
        }
    }

    /**
     * Updates that arrive before a non-empty load are dropped, since no adapter exists yet.
     */
    @Override
    public void onMediaUpdate(String name) {
        if (adapter != null) {
            adapter.onMediaUpdate(name);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The database must exist before the task starts, because the task reads playlistDb on its
        // background thread.
        playlistDb = new PlaylistDatabase(getActivity());
        new PlaylistLoadTask(this).execute();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered once per created view and removed in onDestroyView with the same action
        // string and listener.
        MediaManager.getInstance(getActivity()).addListener("com.newwave.android.musicplayer.action.UPDATE_PLAYLIST", this);
        return inflater.inflate(R.layout.layout_list_fragment, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MediaManager.getInstance(getActivity()).removeListener("com.newwave.android.musicplayer.action.UPDATE_PLAYLIST", this);
        if (adapter != null) {
            // The adapter's own registration is released too, and its cursor closed.
            adapter.unregisterListener();
            adapter.getCursor().close();
        }
        // The database opened in onActivityCreated is closed here whether or not a load ever
        // finished.
        playlistDb.close();
    }
}
