/*
 * Lists all music tracks from MediaStore sorted by title, with a multi-selection mode. A
 * CursorLoader started in onCreateView delivers cursors to setupList, which builds the
 * TrackAdapter once per view and swaps cursors after that. A long press switches the list to
 * multiple choice, sets the static selectionMode flag and shows the activity's selection bar.
 * getCheckedTracks turns the checked positions back into Track objects, and clearSelection returns
 * the list to no-choice mode. Outside selection mode a tap queues songs starting from that track
 * and opens the play screen.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.AppBaseActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.AudioLibraryActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.adapters.TrackAdapter;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnSongSelectedListener;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.MediaManager;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Track;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.LibraryTab;

public class TrackFragment extends MusicFragment implements LoaderCallbacks<Cursor>, OnSongSelectedListener, AbsListView.OnScrollListener {
    /**
     * Static, so it is shared by every instance and outlives view recreation. A long press sets it
     * to true; clearSelection reads it but does not change it.
     */
    public static boolean selectionMode = false;
    /**
     * Assigned in onCreateView; every method that touches it needs the view to have been created.
     */
    ListView listView;
    TrackAdapter adapter;

    /**
     * The first non-empty load creates the adapter and sets the fragment, not the adapter, as
     * scroll listener; later loads only swap the cursor. A null or empty cursor hides the list and
     * shows a fixed text.
     */
    private View setupList(View v, Cursor cur) {
        if (cur != null && cur.getCount() > 0) {
            if (adapter == null) {
                adapter = new TrackAdapter(getActivity(), cur, true, LibraryTab.ALL_TRACKS, this, R.menu.m_tracklist_element);
                v.findViewById(R.id.txt_noContent).setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(adapter);
                listView.setOnScrollListener(this);
            } else {
                adapter.swapCursor(cur);
            }
        } else {
            listView.setVisibility(View.GONE);
            TextView noContent = (TextView) v.findViewById(R.id.txt_noContent);
            noContent.setVisibility(View.VISIBLE);
            noContent.setText("No Tracks Found \n\nAdd Songs to your Device");
            noContent.setTextAppearance(getActivity(), R.style.medium_white_text);
        }

        v.findViewById(R.id.progressBar1).setVisibility(View.GONE);
        return v;
    }

    public static MusicFragment newInstance(String name) {
        MusicFragment fragment = new TrackFragment();
        Bundle args = new Bundle();
        args.putString("position", name);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The checked-position array can hold entries whose value is false, so each is tested.
     * Positions count header views, so they are shifted to adapter indexes: with one header, list
     * position 3 maps to track 2. The returned list holds Track objects.
     */
    public ArrayList getCheckedTracks() {
        ArrayList<Track> tracks = new ArrayList<>();
        SparseBooleanArray positions = listView.getCheckedItemPositions();
        for (int i = 0; i < positions.size(); i++) {
            if (positions.get(positions.keyAt(i))) {
                tracks.add(adapter.getTrack(positions.keyAt(i) - listView.getHeaderViewsCount()));
            }
        }
        return tracks;

    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visible, int total) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * In selection mode, the method returns as soon as one checked position is found. Only when no
     * item is left checked does it call the activity's onBackPressed.
     */
    @Override
    public void onSongSelected(int position, Track track) {
        if (selectionMode) {
            SparseBooleanArray positions = listView.getCheckedItemPositions();
            for (int i = 0; i < positions.size(); i++) {
                if (positions.get(positions.keyAt(i))) {
                    return;
                }
            }

            getActivity().onBackPressed();
        } else {
            // Outside selection mode the tapped track is passed to queueAllSongsFrom and the play
            // screen opens.
            MediaManager.getInstance(getActivity()).queueAllSongsFrom(track);
            ((AppBaseActivity) getActivity()).showPlayscreen();
        }
    }

    public void onTracksLoaded(Loader<Cursor> loader, Cursor cur) {
        setupList(getView(), cur);
    }

    /**
     * The highlight follows selectionMode as it stands at call time. Setting the adapter again
     * makes the list rebuild its rows without the cleared checks.
     */
    public void clearSelection() {
        adapter.setHighlighted(selectionMode);
        listView.clearChoices();
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        listView.setAdapter(adapter);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only rows flagged IS_MUSIC=1, sorted by title in ascending order.
        return new CursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Track.columns, MediaStore.Audio.Media.IS_MUSIC + "=1", null, MediaStore.Audio.Media.TITLE + " ASC");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getLoaderManager().initLoader(0, null, this);
        View v = inflater.inflate(R.layout.layout_list_fragment, null);
        listView = (ListView) v.findViewById(R.id.listView_content);
        // Multiple choice must be set before setItemChecked, because a ListView in no-choice mode
        // ignores checks. Returning true consumes the long press so no click follows it. The host
        // activity is cast to AudioLibraryActivity, so this fragment needs that host.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                selectionMode = true;
                adapter.setHighlighted(selectionMode);
                listView.setItemChecked(position, true);
                ((AudioLibraryActivity) getActivity()).showSelectionBar(selectionMode);
                adapter.notifyDataSetChanged();
                return true;
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter's listeners are released before the reference is dropped, so the old adapter
        // no longer receives updates.
        if (adapter != null) {
            adapter.unregisterListeners();
        }
        // A new view gets a new adapter from the next load.
        adapter = null;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cur) {
        // Every finished load, including later reloads, goes to setupList with the current view.
        onTracksLoaded(loader, cur);
    }


}
