package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks;

/**
 * Receives the text typed in a TextInputDialog: onNameEntered for OK, onNameCancelled for any
 * other button.
 */
public interface OnPlaylistChangeListener {
    void onNameCancelled(String name);
    void onNameEntered(String name);
}
