/*
 * A horizontal list row for one track. A click plays the track, a long click toggles a highlighted
 * checked state, and menu picks become actions through MediaManager. Checking only takes effect
 * after setSelection(true); otherwise setChecked and toggle just clear the background. The menu
 * button reports to an outside listener when one is passed to the constructor, and to this view's
 * onIndexNamePicked otherwise.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.MusicConstants;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.AlbumDetailActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.ArtistDetailActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnIndexNameListener;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Album;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Artist;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.MediaManager;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.PlaybackQueue;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Track;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.AppUtils;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.LibraryTab;

public class TrackItemView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, Checkable, OnIndexNameListener {

    /**
     * Gates checking; while false, checked keeps its value and the highlight is cleared.
     */
    boolean selected = false;

    boolean checked = false;

    private Track track;

    /**
     * Shared manager fetched once in the constructor and used by the click and menu handlers.
     */
    private MediaManager playbackManager;

    /**
     * When non-null it receives menu picks in place of this view.
     */
    private OnIndexNameListener menuListener;

    public TrackItemView(Context context, Track track, int menu) {
        this(context, track, menu, null);
    }

    public TrackItemView(Context context, Track track, int menu, OnIndexNameListener listener) {
        super(context);
        this.track = track;
        this.menuListener = listener;
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(5, 10, 5, 10);

        LayoutInflater.from(getContext()).inflate(R.layout.view_track_list_item, this);
        // setMenuOptions reads menuListener, so the field must be assigned before this call.
        setMenuOptions(menu);
        playbackManager = MediaManager.getInstance(getContext());
    }

    @Override
    public void onClick(View v) {
        playbackManager.playSingleTrack(track);
    }

    @Override
    public void onIndexNamePicked(int option, String menuName) {
        // Each branch compares the picked text with a string resource. The single-track branches
        // wrap the track in a one-element list for manager calls that take lists.
        if (menuName.equals(getContext().getString(R.string.menu_addto_playlist))) {
            ArrayList<Track> tracks = new ArrayList<>();
            tracks.add(track);
            playbackManager.showAddToPlaylistDialog(getContext(), tracks);
        }
        if (menuName.equals(getContext().getString(R.string.menu_addto_queue))) {
            ArrayList<Track> tracks = new ArrayList<>();
            tracks.add(track);
            playbackManager.addToQueue(tracks, LibraryTab.ALL_TRACKS);
        }
        if (menuName.equals(getContext().getString(R.string.menu_delete))) {
            playbackManager.confirmDeleteTrack(getContext(), track, true);
        }
        if (menuName.equals(getContext().getString(R.string.menu_setas_ringtone))) {
            AppUtils.openRingtoneMakerApp(getContext());
        }
        if (menuName.equals(getContext().getString(R.string.menu_share))) {
            AppUtils.shareFile(getContext(), track.getDataPath());
        }

        if (menuName.equals(getContext().getString(R.string.menu_remove_from_favourites))) {
            // The toast appears only when removeFromFavourites returns a count above zero.
            if (playbackManager.removeFromFavourites(track) > 0)
                Toast.makeText(getContext(), "\"" + track.getTitle() + "\" removed from favourite", Toast.LENGTH_SHORT).show();
        }
        if (menuName.equals(getContext().getString(R.string.menu_goto_album))) {
            Album album = playbackManager.getAlbum(track.getAlbumId());
            if (album != null) {
                // The whole Album goes in the extra. The cast requires the view's context to be an
                // Activity, or it throws ClassCastException.
                Intent intent = new Intent(getContext(), AlbumDetailActivity.class);
                intent.putExtra("com.newwave.musicsquare.ALBUM", album);
                ((Activity) getContext()).startActivityForResult(intent, MusicConstants.Actions.SETTINGS_REQUEST);
            }
        }
        if (menuName.equals(getContext().getString(R.string.menu_goto_artist))) {
            Artist artist = playbackManager.getArtist(track.getArtistId());
            if (artist != null) {
                Intent intent = new Intent(getContext(), ArtistDetailActivity.class);
                // Only the artist id is passed here, not the Artist object.
                intent.putExtra("com.newwave.musicsquare.ARTIST", artist.getArtistId());
                ((Activity) getContext()).startActivityForResult(intent, MusicConstants.Actions.SETTINGS_REQUEST);
            }
        }
        if (menuName.equals(getContext().getString(R.string.menu_removefrom_playlist))) {
            int playlistId = track.getPlaylistId();
            // Playlist ids of 0 or less skip the removal.
            if (playlistId > 0) {
                playbackManager.removeTrackFromPlaylist(playlistId, track);
            }
        }
        if (menuName.equals(getContext().getString(R.string.menu_removefrom_queue))) {
            PlaybackQueue queue = playbackManager.getQueue();
            // Both indices are read before removal, so the comparison uses the positions from
            // before the queue shifts.
            int indexToRemove = queue.indexOfTrack(track);
            int currentIndex = queue.getCurrentIndex();

            // E.g. with current index 2, removing the track at 2 broadcasts the position and sends
            // RESET_AUDIO_QUEUE. Removing the track at 4, or a removal that returns false, sends
            // UPDATE_AUDIO_QUEUE.
            if (queue.removeFromQueue(track) && indexToRemove == currentIndex) {
                playbackManager.broadcastQueuePosition();
                playbackManager.notifyListeners("com.newwave.musicsquare.action.RESET_AUDIO_QUEUE");
            } else {
                playbackManager.notifyListeners("com.newwave.android.musicplayer.action.UPDATE_AUDIO_QUEUE");
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long click unconsumed.
        toggle();
        return false;
    }

    @Override
    public void setChecked(boolean check) {
        if (!selected) {
            setBackgroundColor(Color.TRANSPARENT);
            return;
        }
        // Highlights with selector_color when checked and transparent otherwise, then records the
        // state.
        setBackgroundColor(check ? ContextCompat.getColor(getContext(), R.color.selector_color) : Color.TRANSPARENT);
        checked = check;
    }

    /**
     * The listener choice depends on menuListener as set at construction.
     */
    public void setMenuOptions(int menu) {
        MenuButton menuButton = (MenuButton) findViewById(R.id.tracklist_element_menu);
        if (menuListener != null) {
            menuButton.setMenuItemClickListener(menuListener);
        } else {
            menuButton.setMenuItemClickListener(this);
        }
        menuButton.setMenuItem(menu);
    }

    public void setSelection(boolean selection) {
        this.selected = selection;
    }

    public void setTrack(Track track) {
        // Only the field is replaced; nothing here redraws the inflated views.
        this.track = track;
    }

    @Override
    public String toString() {
        return super.toString().concat(track.toString());
    }

    @Override
    public void toggle() {
        if (!selected) {
            setBackgroundColor(Color.TRANSPARENT);
            return;
        }
        // Flips checked first, then paints the background to match the new value.
        checked = !checked;
        setBackgroundColor(checked ? ContextCompat.getColor(getContext(), R.color.selector_color) : Color.TRANSPARENT);
    }
}
