/*
 * Constants for feedback messages: the recipient list and a device description header. The header
 * is built once from the Build fields when the interface is first loaded. It ends with a
 * "Message:" heading, so the user's text can be appended after it.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util;

public interface FeedbackConstants {
    public static String[] FEEDBACK_EMAILS = {"feedback@support.example"};
    public static String DEVICE_INFO =
            "SDK Version: " + android.os.Build.VERSION.SDK_INT + "- Release " + android.os
                    .Build.VERSION.RELEASE + "\n"
                    + "Brand: " + android.os.Build.BRAND + "\n"
                    + "Manufacturer: " + android.os.Build.MANUFACTURER + "\n"
                    + "Model: " + android.os.Build.MODEL + "\n\n Message:\n";
}
