package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks;

/**
 * Listens to name selection
 */
public interface OnNameSelectedListener {
    /**
     * Called with the chosen name as a plain string.
     */
    void onNameSelected(String name);
}
