/*
 * Binds track rows from a cursor to TrackItemView cells for one library tab. For each row it
 * builds a Track, stamps it with the playlist id and loads the album art as a circle through
 * Picasso. Favourites, playlists and app tabs build Track with the two-argument constructor.
 * getTrack and bindView must keep the same tab test, so that a clicked track is built like the
 * shown one. The constructor registers for track-list and favourite-list updates, which redraw the
 * rows, until unregisterListeners removes them. Clicks are forwarded, minus list headers, to an
 * OnSongSelectedListener held weakly.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnNameSelectedListener;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnSongSelectedListener;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Album;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.MediaManager;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Track;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.LibraryTab;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views.TrackItemView;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.blur.CircleTransformation;

public class TrackAdapter extends CursorAdapter implements AdapterView.OnItemClickListener, OnNameSelectedListener {
    private MediaManager library;
    /**
     * Applied to every row at bind time. setHighlighted triggers no refresh, so a change shows at
     * the next bind.
     */
    private boolean highlighted = false;
    /**
     * Chooses the Track constructor and whether art is shown; the ALBUMS tab hides the art.
     */
    private LibraryTab listType;
    /**
     * Set by setPlaylistId and stamped on every bound track as its playlist id.
     */
    private int playlistId;
    /**
     * Held weakly, so the adapter does not keep the listener alive; once the listener is
     * collected, clicks do nothing.
     */
    private WeakReference callback;
    /**
     * One transformation instance is shared by every art load.
     */
    private CircleTransformation artTransform = new CircleTransformation();
    /**
     * Menu resource handed to each new TrackItemView.
     */
    private int menuId;

    public TrackAdapter(Context context, Cursor c, boolean autoRequery, LibraryTab listType, OnSongSelectedListener callback, int menuId) {
        super(context, c, autoRequery);
        this.listType = listType;
        this.callback = new WeakReference(callback);
        this.menuId = menuId;
        library = MediaManager.getInstance(context);
        library.addListener("com.newwave.android.musicplayer.action.UPDATE_TRACK_LIST", this);
        // Both actions reach onMediaUpdate; unregisterListeners removes both.
        library.addListener("com.newwave.android.musicplayer.action.UPDATE_FAVOURITE_LIST", this);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        TrackItemView view = new TrackItemView(context, null, menuId);
        TrackViewHolder holder = new TrackViewHolder();
        holder.artistTitle = (TextView) view.findViewById(R.id.trackList_artistTitle);
        holder.trackTitle = (TextView) view.findViewById(R.id.trackList_trackTitle);
        holder.albumArt = (ImageView) view.findViewById(R.id.trackList_aart);
        view.setTag(holder);
        return view;
    }

    public Track getTrack(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        // Same tab test as bindView; if the two differ, a clicked row would be parsed differently
        // from how it is shown.
        return listType == LibraryTab.FAVOURITES || listType == LibraryTab.PLAYLISTS || listType == LibraryTab.APP ? new Track(cursor, true) : new Track(cursor);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TrackItemView) view).setSelection(highlighted);
        Track track;
        if (listType == LibraryTab.FAVOURITES || listType == LibraryTab.PLAYLISTS || listType == LibraryTab.APP)
            track = new Track(cursor, true);
        else
            track = new Track(cursor);
        // Every row gets the same id, 0 until setPlaylistId is called.
        track.setPlaylistId(playlistId);
        ((TrackItemView) view).setTrack(track);
        TrackViewHolder holder = (TrackViewHolder) view.getTag();
        holder.trackTitle.setText(track.getTitle());
        holder.artistTitle.setText(track.getArtistName());
        // On the ALBUMS tab the art view is set GONE, and no other branch changes its visibility.
        if (listType != LibraryTab.ALBUMS) {
            Album album = library.getAlbum(track.getAlbumId());
            // A recycled row may still wait on the art of the track it showed before.
            Picasso.with(context).cancelRequest(holder.albumArt);
            if (album != null) {
                // The path is kept on the holder and tested for empty before a load is started.
                holder.artUrl = album.getArtPath();
                if (!TextUtils.isEmpty(holder.artUrl))
                    Picasso.with(context).load(album.getArtPath()).placeholder(R.drawable.ic_default_albumart).error(R.drawable.ic_default_albumart).transform(artTransform).into(holder.albumArt);
                else
                    holder.albumArt.setImageResource(R.drawable.ic_default_albumart);
            } else
                holder.albumArt.setImageResource(R.drawable.ic_default_albumart);
        } else
            holder.albumArt.setVisibility(View.GONE);
    }

    @Override
    public void onMediaUpdate(String action) {
        // Redraws the rows against the existing cursor without requerying it.
        notifyDataSetChanged();
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setPlaylistId(int playlistId) {
        // Takes effect only for tracks bound after this call.
        this.playlistId = playlistId;
    }

    public void unregisterListeners() {
        library.removeListener("com.newwave.android.musicplayer.action.UPDATE_TRACK_LIST", this);
        library.removeListener("com.newwave.android.musicplayer.action.UPDATE_FAVOURITE_LIST", this);
    }

    @Override
    public Object getItem(int position) {
        return getTrack(position);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Converts the list position to a cursor row: with one header, a tap at position 3 picks
        // row 2.
        int index = position - ((ListView) adapterView).getHeaderViewsCount();
        // Does nothing when no listener was given or it has been collected.
        if (callback != null && callback.get() != null)
            ((OnSongSelectedListener) callback.get()).onSongSelected(index, getTrack(index));
    }
}
