/*
 * Binder given to clients in the same process, so they can call the AudioPlayService instance
 * directly.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.services;

import android.os.Binder;

public class LocalBinder extends Binder {
    final AudioPlayService service;

    public LocalBinder(AudioPlayService instance) {
        service = instance;
    }

    public AudioPlayService getService() {
        return service;
    }
}
