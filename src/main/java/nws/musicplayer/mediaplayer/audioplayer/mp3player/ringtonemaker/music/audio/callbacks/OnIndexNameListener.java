package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks;

/**
 * Listens to name picking action
 */
public interface OnIndexNameListener {
    /**
     * Delivers the picked name together with an integer id.
     */
    void onIndexNamePicked(int id, String picked);
}
