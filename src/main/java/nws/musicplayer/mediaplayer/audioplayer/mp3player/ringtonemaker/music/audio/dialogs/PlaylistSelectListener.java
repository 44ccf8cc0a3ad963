/*
 * Receives the playlist chosen in the chooser dialog, or null when a new playlist was requested.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.dialogs;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Playlist;

/**
 * 
 * Callback from dialogs
 * 
 *
 */
public interface PlaylistSelectListener {
	
    public void onPlaylistSelected(Playlist playlist);

}
