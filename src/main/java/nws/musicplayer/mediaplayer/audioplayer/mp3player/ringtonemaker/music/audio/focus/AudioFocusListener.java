/*
 * Callbacks for audio focus gains and losses, with a ducking flag.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.focus;

public interface AudioFocusListener {
    public void onFocusGained();
    public void onFocusLost(boolean canDuck);
}
