package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.DebugLog;

/**
 * Both callbacks only write debug logs, which DebugLog drops unless it is enabled.
 */
public class MediaStoreObserver extends ContentObserver {
    /**
     * Creates a content observer.
     *
     * @param handler The handler to run {@link #onChange} on, or null if none.
     */
    public MediaStoreObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        DebugLog.debugLog("Hakuna-matata" + selfChange);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Only the exact external media root URI is logged, compared case-insensitively. Changes
        // to nested URIs are ignored.
        if (uri.toString().equalsIgnoreCase("content://media/external")) {
            DebugLog.debugLog("CoooOOOOOOOOOOOOoOoLl" + uri.toString() +selfChange);
        }
    }
}
