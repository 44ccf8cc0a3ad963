/*
 * Shows every album in the media store. onCreateView starts loader 0, and onCreateLoader queries
 * the albums table with Album.columns sorted by name. onLoadFinished first records each row in
 * MediaManager's album cache and then hands the same cursor to setupList. The adapter lives with
 * the view: setupList builds it once per view and onDestroyView drops it.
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
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.Hashtable;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.adapters.AlbumAdapter;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Album;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.MediaManager;

/**
 * Lists albums from the MediaStore through a loader and fills MediaManager's album cache, keyed by
 * album id, as ArtistFragment does for artists.
 */
public class AlbumFragment extends MusicFragment implements LoaderCallbacks<Cursor> {
    private AlbumAdapter adapter;

    /**
     * Keeps the given name under the "position" argument key.
     */
    public static MusicFragment newInstance(String name) {
        MusicFragment fragment = new AlbumFragment();
        Bundle args = new Bundle();
        args.putString("position", name);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The first non-empty cursor builds the adapter; later ones are swapped in. A null or empty
     * cursor shows the no-album text.
     */
    private void setupList(Cursor cur) {
        // Runs after the cache walk in onLoadFinished, so it receives the cursor positioned past
        // its last row.
        View v = getView();
        if (cur != null && cur.getCount() > 0) {
            if (adapter == null) {
                AbsListView listView = (AbsListView) v.findViewById(R.id.listView_content);
                v.findViewById(R.id.txt_noContent).setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // The adapter also serves as the list's item click and scroll listener.
                adapter = new AlbumAdapter(getActivity(), cur, true);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(adapter);
                listView.setOnScrollListener(adapter);
            } else {
                adapter.swapCursor(cur);
            }
        } else {
            v.findViewById(R.id.listView_content).setVisibility(View.GONE);
            TextView noContent = (TextView) v.findViewById(R.id.txt_noContent);
            noContent.setVisibility(View.VISIBLE);
            noContent.setText("No Albums Found");
            noContent.setTextAppearance(getActivity(), R.style.medium_white_text);
        }
        v.findViewById(R.id.progressBar1).setVisibility(View.GONE);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No selection, so every album row comes back; the columns are Album.columns so that new
        // Album(cur) can read each row.
        return new CursorLoader(getActivity(), MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, Album.columns, null, null, MediaStore.Audio.Albums.ALBUM + " ASC");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A loader that already exists under id 0 is reused, so a recreated view is handed the
        // last cursor again rather than querying anew.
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
        // Keyed by the boxed int id, as MediaManager.getAlbum looks them up.
        Hashtable<Integer, Album> albums = MediaManager.getInstance(getActivity()).getAlbumCache();
        // Entries are only added or replaced by id, never removed, so an album gone from the store
        // stays cached; a null cursor leaves the cache as it was and shows the empty text.
        if (cur != null) {
            while (cur.moveToNext()) {
                Album album = new Album(cur);
                albums.put(album.getAlbumId(), album);
            }
        }
        setupList(cur);
    }
}
