/*
 * Requests and releases music-stream audio focus through the system AudioManager and turns each
 * focus change the system reports into a call on one AudioFocusListener. The same instance is
 * passed to both the request and the abandon call, so abandonFocus releases the request this
 * object made.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.focus;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {
    private AudioManager audioManager;
    private AudioFocusListener listener;

    public AudioFocusManager(Context context, AudioFocusListener listener) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    public boolean requestFocus() {
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        // True only when the system granted focus; any other result code gives false.
        return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result);
    }

    public boolean abandonFocus() {
        int result = audioManager.abandonAudioFocus(this);
        return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // A null listener makes every change a no-op, and change codes not listed below are
        // dropped.
        if(listener != null) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    listener.onFocusGained();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    listener.onFocusLost(false);
                    break;
                // Only the can-duck loss passes true; permanent and plain transient losses both
                // pass false, so the listener cannot tell them apart.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    listener.onFocusLost(true);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    listener.onFocusLost(false);
                    break;
            }
        }
    }
}
