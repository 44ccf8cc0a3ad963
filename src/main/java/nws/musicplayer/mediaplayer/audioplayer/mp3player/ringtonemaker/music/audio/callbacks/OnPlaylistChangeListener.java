package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks;

/**
 * Playlists are reported by name only, both when added and when removed.
 */
public interface OnPlaylistChangeListener {
    void onPlaylistAdded(String name);
    void onPlaylistRemoved(String name);
}
