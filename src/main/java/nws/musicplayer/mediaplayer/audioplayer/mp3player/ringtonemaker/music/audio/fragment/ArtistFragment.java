/*
 * Shows the device's artists in a list loaded from the MediaStore artists table by a CursorLoader.
 * onCreateView starts the loader, and each finished load goes through onArtistsLoaded, which
 * copies rows into the MediaManager artist cache keyed by artist id. It then either builds the
 * list on the first non-empty load or swaps the new cursor into the existing adapter. A null or
 * empty result hides the list and shows a "no artist" message instead. The adapter field ties
 * loads to the current view and is cleared when that view is destroyed.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Hashtable;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.adapters.ArtistAdapter;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Artist;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.MediaManager;

public class ArtistFragment extends MusicFragment implements LoaderCallbacks<Cursor> {
    /**
     * Null until the first non-empty load for the current view; its presence decides whether a
     * load builds the list or only swaps the cursor.
     */
    private ArtistAdapter adapter;

    /**
     * Only the first non-empty load creates the adapter and makes it the list's click and scroll
     * listener. Later loads move the new cursor to the row the adapter reports as first visible
     * before swapping it in. The progress bar is hidden on every path, including the empty one.
     */
    private View setupList(Cursor cur) {
        View v = getView();
        if (cur != null && cur.getCount() > 0) {
            if (adapter == null) {
                ListView listView = (ListView) v.findViewById(R.id.listView_content);
                v.findViewById(R.id.txt_noContent).setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                adapter = new ArtistAdapter(getActivity(), cur, true);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(adapter);
                listView.setOnScrollListener(adapter);
            } else {
                cur.moveToPosition(adapter.getFirstVisibleItem());
                adapter.swapCursor(cur);
            }
        } else {
            v.findViewById(R.id.listView_content).setVisibility(View.GONE);
            TextView noContent = (TextView) v.findViewById(R.id.txt_noContent);
            noContent.setVisibility(View.VISIBLE);
            noContent.setText(getString(R.string.no_artist));
            noContent.setTextAppearance(getActivity(), R.style.medium_white_text);
        }
        v.findViewById(R.id.progressBar1).setVisibility(View.GONE);
        return v;
    }

    public static MusicFragment newInstance(String name) {
        MusicFragment fragment = new ArtistFragment();
        Bundle args = new Bundle();
        // The category label is stored under the key "position", the same key the other list
        // fragments use.
        args.putString("position", name);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads from the cursor's current position onward, so rows before it are skipped, and leaves
     * the cursor past its last row. put replaces any entry with the same artist id, so a repeated
     * id keeps the last row. A null cursor leaves the map unchanged.
     */
    private void fillArtists(Hashtable<Integer, Artist> artists, Cursor cur) {
        if (cur != null) {
            while (cur.moveToNext()) {
                Artist artist = new Artist(cur);
                artists.put(artist.getArtistId(), artist);
            }
        }
    }

    public void onArtistsLoaded(Loader<Cursor> loader, Cursor cur) {
        Hashtable<Integer, Artist> currentArtists = MediaManager.getInstance(getActivity()).getArtistCache();
        if (adapter != null && adapter.getCursor() != null) {
            // The cache is refilled only when the row count differs from the cache size. For
            // example, 40 rows against 38 cached entries triggers a refill, while 40 against 40
            // skips it even if the artists themselves changed.
            if (cur.getCount() != currentArtists.size()) {
                fillArtists(currentArtists, cur);
            }
            // fillArtists may have moved the cursor past its last row, so it is rewound before the
            // adapter gets it.
            cur.moveToFirst();
            adapter.swapCursor(cur);
        } else {
            fillArtists(currentArtists, cur);
            setupList(cur);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Fetches every artist with Artist.columns, with no selection and the provider's default
        // sort order.
        return new CursorLoader(getActivity(), MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, Artist.columns, null, null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loader id 0: initLoader reuses an existing loader with this id and redelivers its last
        // result to the new view.
        getLoaderManager().initLoader(0, null, this);
        return inflater.inflate(R.layout.layout_list_fragment, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view gets a new adapter from the next load.
        adapter = null;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cur) {
        onArtistsLoaded(loader, cur);
    }
}
