package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks;

/**
 * Listens to the update actions MediaManager.notifyListeners sends
 */
public interface OnNameSelectedListener {
    /**
     * Called with the notified action as a plain string.
     */
    void onMediaUpdate(String action);
}
