/*
 * At app start, registers a MediaStoreObserver on the external audio table, with callbacks run on
 * the main thread's Handler.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music;

import android.app.Application;
import android.os.Handler;
import android.provider.MediaStore;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.MediaStoreObserver;

public class MusicSquareApplication extends Application{
    @Override
    public void onCreate() {
        super.onCreate();

        Handler handler = new Handler();
        // Passing false means changes reported only on a descendant URI are not delivered.
        getContentResolver().registerContentObserver(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                false, new MediaStoreObserver(handler));

    }
}
