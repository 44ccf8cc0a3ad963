/*
 * Shows the playback queue, an ArrayList of Track objects, in TrackItemView rows with the art
 * hidden. The row at the queue's current index gets the selected background. The constructor
 * registers with MediaManager for track-list and favourite updates, and each update only redraws
 * the rows. Row clicks go to an OnSongSelectedListener held weakly.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnNameSelectedListener;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnSongSelectedListener;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.MediaManager;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.PlaybackQueue;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Track;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views.TrackItemView;

public class TrackQueueAdapter extends ArrayAdapter implements AdapterView.OnItemClickListener, OnNameSelectedListener {
    private MediaManager library;
    /**
     * Taken once from MediaManager; getView reads its current index on each call.
     */
    private PlaybackQueue queue;
    /**
     * Held weakly, so clicks are dropped once the listener is collected.
     */
    private WeakReference callback;


    public TrackQueueAdapter(Context context, int textViewResourceId, ArrayList objects, OnSongSelectedListener callback) {
        super(context, textViewResourceId, objects);
        this.callback = new WeakReference(callback);
        library = MediaManager.getInstance(context);
        // Both actions reach onMediaUpdate, which only redraws the rows.
        library.addListener("com.newwave.android.musicplayer.action.UPDATE_TRACK_LIST", this);
        library.addListener("com.newwave.android.musicplayer.action.UPDATE_FAVOURITE_LIST", this);
        queue = library.getQueue();
    }

    @Override
    public void onMediaUpdate(String name) {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            // The art is hidden only when a view is created; reused views were created here and so
            // already have it hidden.
            view = new TrackItemView(getContext(), (Track) getItem(position), R.menu.m_audioqueue_element);
            view.findViewById(R.id.trackList_aart).setVisibility(View.GONE);
        } else {
            view = convertView;
        }
        Track track = (Track) getItem(position);
        ((TrackItemView) view).setTrack(track);
        ((TextView) view.findViewById(R.id.trackList_trackTitle)).setText(track.getTitle());
        ((TextView) view.findViewById(R.id.trackList_artistTitle)).setText(track.getArtistName());
        // Both branches set the background because a reused view may still carry the selected
        // colour; with current index 4, only row 4 is marked.
        if (position == queue.getCurrentIndex())
            view.setBackgroundResource(R.color.audio_queue_list_item_selected);
        else
            view.setBackgroundResource(R.color.audio_queue_list_item_bg);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position is passed as is, with no header adjustment.
        if (callback != null && callback.get() != null)
            ((OnSongSelectedListener) callback.get()).onSongSelected(position, (Track) getItem(position));
    }
}
