/*
 * Reads the path and duration of each audio and video row and registers them with
 * ShadowMediaPlayer, so a MediaPlayer given that path reports that duration.
 */
package mediastore;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Tells Robolectric's MediaPlayer shadow the duration of every file in the media store. */
public final class MediaPlayerSources {

    private MediaPlayerSources() {
    }

    public static void register(ContentResolver resolver) {
        // Needs the store already filled; AppHost.scanMedia calls it after the scan.
        for (Uri uri : new Uri[]{MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI}) {
            Cursor rows = resolver.query(uri, new String[]{"_data", "duration"}, null, null, null);
            while (rows.moveToNext()) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rows.getString(0)),
                        new ShadowMediaPlayer.MediaInfo(rows.getInt(1), 0));
            }
            rows.close();
        }
    }
}
