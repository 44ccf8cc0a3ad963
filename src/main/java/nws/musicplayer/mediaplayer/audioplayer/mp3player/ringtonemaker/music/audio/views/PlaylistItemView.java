/*
 * A horizontal list row for one playlist that turns menu picks into actions: play all, add to
 * queue, rename, delete and share all. setPlaylist stores the playlist and wires the row's menu
 * button to this view, so it must run before any pick arrives. Picks are matched by their
 * displayed text against string resources. Rename opens a text dialog whose result comes back
 * through onNameEntered, which hands it to MediaManager.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnIndexNameListener;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnPlaylistChangeListener;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.dialogs.TextInputDialog;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.MediaManager;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Playlist;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Track;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.AppUtils;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.LibraryTab;

public class PlaylistItemView extends LinearLayout implements OnPlaylistChangeListener, OnIndexNameListener {
    /**
     * Set by setPlaylist; every menu action reads it.
     */
    private Playlist playlist;

    public PlaylistItemView(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(5, 10, 5, 10);

        LayoutInflater.from(getContext()).inflate(R.layout.view_playlist_item, this);
    }

    @Override
    public void onIndexNamePicked(int index, String name) {
        // Play all starts at index 0 and passes false through to playTracks.
        if (name.equals(getContext().getString(R.string.menu_playall))) {
            ArrayList<Track> tracks = playlist.loadTracks(getContext());
            if (tracks.size() > 0) {
                MediaManager.getInstance(getContext()).playTracks(tracks, 0, false);
            } else {
                Toast.makeText(getContext(), "No song in playlist", Toast.LENGTH_SHORT).show();
                // On an empty playlist the early return skips every later check.
                return;
            }
        }
        if (name.equals(getContext().getString(R.string.menu_addto_queue))) {
            ArrayList<Track> tracks = playlist.loadTracks(getContext());
            if (tracks.size() > 0) {
                MediaManager.getInstance(getContext()).addToQueue(tracks, LibraryTab.PLAYLISTS);
            } else {
                Toast.makeText(getContext(), "No song in playlist", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (name.equals(getContext().getString(R.string.menu_rename))) {
            // This view is the dialog's listener, so the typed name arrives in onNameEntered or
            // onNameCancelled.
            TextInputDialog d = new TextInputDialog(getContext(), this, getContext().getString(R.string.rename_playlist));
            d.show();
        }
        if (name.equals(getContext().getString(R.string.menu_delete))) {
            MediaManager.getInstance(getContext()).confirmDeletePlaylist(getContext(), playlist);
        }

        // Gathers each track's data path in playlist order and shares them in one call.
        if (name.equals(getContext().getString(R.string.menu_shareall))) {
            ArrayList<String> paths = new ArrayList<>();
            ArrayList<Track> tracks = playlist.loadTracks(getContext());
            if (tracks.size() > 0) {
                for (Track t : tracks) {
                    paths.add(t.getDataPath());
                }
                AppUtils.shareFiles(getContext(), paths);
            } else {
                Toast.makeText(getContext(), R.string.no_song_in_playlist, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Cancelling leaves the playlist as it was.
     */
    @Override
    public void onNameCancelled(String playlistName) {

    }

    @Override
    public void onNameEntered(String playlistName) {

        // Rejects null and whitespace-only names; e.g. "   " trims to "" and shows the error
        // toast.
        if (playlistName == null || playlistName.trim().equals("")) {
            Toast.makeText(getContext(), "PlayList can not be renamed: Invalid Name", Toast.LENGTH_LONG).show();
            return;
        }

        MediaManager manager = MediaManager.getInstance(getContext());
        // No message is shown when renamePlaylist returns false.
        if (manager.renamePlaylist(playlist, playlistName)) {
            Toast.makeText(getContext(), "renamed playlist to >> " + playlistName, Toast.LENGTH_SHORT).show();
        }
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        MenuButton btnListMenu = (MenuButton) findViewById(R.id.btn_playlist_menu);
        // Ids of 3 or below get the m_activity_explore_auto_playlist menu; higher ids get
        // m_playlist_element.
        if (playlist.getId() > 3) {
            btnListMenu.setMenuItem(R.menu.m_playlist_element);
        } else {
            btnListMenu.setMenuItem(R.menu.m_activity_explore_auto_playlist);
        }
        // Picks from either menu come back to onIndexNamePicked.
        btnListMenu.setMenuItemClickListener(this);
    }
}
