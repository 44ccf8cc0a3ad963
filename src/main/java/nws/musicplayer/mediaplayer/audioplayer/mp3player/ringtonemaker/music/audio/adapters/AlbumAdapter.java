/*
 * Binds album rows from a cursor to list cells. Each row's _ID is looked up in the shared
 * MediaManager, and the Album it returns supplies the title and the art. newView caches the cell's
 * views in an AlbumViewHolder tag, and bindView reuses it. The adapter also receives the cells'
 * name clicks: they toggle an options panel, and at most one cell has it open, tracked by
 * selectedAlbumId and selectedView. A row click opens the album detail screen, and onScroll
 * records the first visible position for callers.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.MusicConstants;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.AlbumDetailActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnItemActionListener;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Album;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.MediaManager;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views.AlbumItemView;

public class AlbumAdapter extends CursorAdapter implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, OnItemActionListener {
    private MediaManager library;
    /**
     * Id of the album whose options are open, or -1 when none is; bindView compares each row
     * against it.
     */
    private int selectedAlbumId = -1;
    /**
     * Cell currently showing options; it is hidden before another opens, and it is null when
     * nothing is selected.
     */
    private AlbumItemView selectedView;
    private int firstVisibleItem;


    public AlbumAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        library = MediaManager.getInstance(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        AlbumItemView view = new AlbumItemView(mContext, this, this);
        AlbumViewHolder holder = new AlbumViewHolder();
        holder.albumArt = (ImageView) view.findViewById(R.id.photo_albumart);
        holder.albumName = (TextView) view.findViewById(R.id.txt_albumName);
        // The holder spares bindView a findViewById lookup on each bind.
        view.setTag(holder);
        return view;
    }

    public Album getAlbum(int position) {
        Cursor cursor = getCursor();
        // Moves the adapter's shared cursor and takes that row's _ID as the album id for
        // MediaManager.getAlbum.
        cursor.moveToPosition(position);
        int albumId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
        return library.getAlbum(albumId);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visible, int total) {
        // Only the first visible index is kept; getFirstVisibleItem returns it.
        firstVisibleItem = firstVisible;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int albumId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
        // The result is used below without a null check, so every _ID in the cursor must resolve
        // to an Album.
        Album album = library.getAlbum(albumId);
        ((AlbumItemView) view).setAlbum(album);
        AlbumViewHolder holder = (AlbumViewHolder) view.getTag();
        ImageView albumArt = holder.albumArt;
        TextView albumName = holder.albumName;
        albumName.setText(album.getTitle());
        // Views are recycled, so options left open on a reused view are hidden unless this row
        // matches selectedAlbumId.
        if (albumId != selectedAlbumId) ((AlbumItemView) view).setOptionsVisible(false);
        // Picasso shows the grid placeholder while loading and also when the load fails.
        if (!TextUtils.isEmpty(album.getArtPath())) {
            Picasso.with(context).load(album.getArtPath()).placeholder(R.drawable.ic_default_albumart_grid).error(R.drawable.ic_default_albumart_grid).into(albumArt);
        } else {
            // A recycled cell may still wait on the art of the album it showed before.
            Picasso.with(context).cancelRequest(albumArt);
            albumArt.setImageResource(R.drawable.ic_default_albumart_grid);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(mContext, AlbumDetailActivity.class);
        // The Album travels under this key, so the receiving screen must read the same string.
        // mContext is cast to Activity, so the adapter must be built with an Activity context.
        intent.putExtra("com.newwave.musicsquare.ALBUM", getAlbum(position));
        ((Activity) mContext).startActivityForResult(intent, MusicConstants.Actions.SETTINGS_REQUEST);
    }

    @Override
    public void onAlbumNameClicked(AlbumItemView item, int albumId) {
        // The open cell is always closed first. With album 5 open, clicking 5 again leaves it
        // closed and clears the selection; clicking 7 closes 5 and opens 7. selectedView takes the
        // return value of setOptionsVisible.
        if (selectedView != null)
            selectedView = selectedView.setOptionsVisible(false);
        if (albumId == selectedAlbumId) {
            onSelectionCleared();
        } else {
            selectedAlbumId = albumId;
            selectedView = item.setOptionsVisible(true);
        }
    }

    @Override
    public void onSelectionCleared() {
        // Resets to the -1 value that bindView reads as no open row.
        selectedAlbumId = -1;
        selectedView = null;
    }

    public int getFirstVisibleItem() {
        return firstVisibleItem;
    }

    @Override
    public Object getItem(int position) {
        // Callers of getItem receive an Album looked up for the row, not the cursor.
        return getAlbum(position);
    }

}
