/*
 * Binds artist rows from a cursor to ArtistItemView cells. Each row's _ID is looked up in
 * MediaManager, and the Artist it returns fills the name and a line of album and track counts.
 * newView caches both text views in an ArtistViewHolder tag for bindView. A row click passes only
 * the artist id to the artist detail screen, while getItem returns the full Artist; scroll events
 * store the first visible position.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.MusicConstants;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.ArtistDetailActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Artist;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.MediaManager;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views.ArtistItemView;

public class ArtistAdapter extends CursorAdapter implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private MediaManager library;
    /**
     * Last first-visible index reported by onScroll.
     */
    private int firstVisibleItem;

    public ArtistAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        library = MediaManager.getInstance(context);
    }


    public int getArtistId(int position) {
        Cursor cursor = getCursor();
        // Moves the adapter's shared cursor to the row and returns its _ID as the artist id.
        cursor.moveToPosition(position);
        return cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = new ArtistItemView(context);
        ArtistViewHolder holder = new ArtistViewHolder();
        holder.albumCount = (TextView) view.findViewById(R.id.artistList_numAlbum);
        holder.artistTitle = (TextView) view.findViewById(R.id.artistList_Title);
        // The holder saves bindView from looking the two text views up on each bind.
        view.setTag(holder);
        return view;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visible, int total) {
        firstVisibleItem = firstVisible;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int artistId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
        Artist artist = library.getArtist(artistId);
        // When the id does not resolve, nothing is set, and the cell keeps the text it last
        // showed.
        if (artist != null) {
            ((ArtistItemView) view).setArtist(artist);
            ArtistViewHolder holder = (ArtistViewHolder) view.getTag();
            TextView artistTitle = holder.artistTitle;
            artistTitle.setText(artist.getName());
            TextView albumCount = holder.albumCount;
            // For 3 albums and 25 tracks this joins the two plural strings as "A (T)". Each count
            // both chooses the plural form and fills that form's number.
            albumCount.setText(context.getResources().getQuantityString(R.plurals.numberOfAlbums, artist.getAlbumCount(), artist.getAlbumCount()) + " (" + context.getResources().getQuantityString(R.plurals.numberOfTracks, artist.getTrackCount(), artist.getTrackCount()) + ")");
        }
    }

    public int getFirstVisibleItem() {
        return firstVisibleItem;
    }

    @Override
    public Object getItem(int position) {
        // Same cursor lookup as getArtistId, but it returns the Artist, which is null when the id
        // does not resolve.
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        int artistId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
        return library.getArtist(artistId);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(mContext, ArtistDetailActivity.class);
        // Only the int id is sent. mContext must be an Activity for the cast below.
        intent.putExtra("com.newwave.musicsquare.ARTIST", getArtistId(position));
        ((Activity) mContext).startActivityForResult(intent, MusicConstants.Actions.SETTINGS_REQUEST);
    }
}
