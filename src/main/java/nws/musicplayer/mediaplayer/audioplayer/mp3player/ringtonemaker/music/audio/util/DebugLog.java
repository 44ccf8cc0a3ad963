/*
 * Routes debug messages to Logcat under one fixed tag, but only while the debug flag is on.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util;

import android.util.Log;

public class DebugLog {
    /**
     * Starts false, so debugLog writes nothing until the flag is set to true.
     */
    private static boolean debugEnabled = false;
    private static final String TAG = "MusicSquare";

    public static void debugLog(String message) {
        if (debugEnabled) {
            Log.d(TAG, message);
        }
    }
}
