/*
 * Queries the external video media store and keeps each matching row as a VideoItem, in
 * display-name order. The constructor runs the query, limited to a fixed set of video MIME types
 * and sorted ascending by display name, passes the cursor to loadItems, then closes it. Each
 * create call re-queries and replaces the static instance. Callers read results through getItems,
 * which returns the map itself.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.video.library;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.LinkedHashMap;

public class VideoLibrary {

    private static VideoLibrary instance = null;
    private final String[] columns = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.ALBUM
    };
    /**
     * Raw map from file path to VideoItem. A repeated path overwrites the earlier item but keeps
     * that item's first position in iteration order.
     */
    private LinkedHashMap items = new LinkedHashMap();

    private VideoLibrary(Context context) {
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                columns,
                MediaStore.Video.Media.MIME_TYPE + " IN(" + "'video/3gp',"
                        + "'video/3gpp',"
                        + "'video/3gpp2',"
                        + "'video/mp4',"
                        + "'video/mpeg',"
                        + "'video/mpeg4',"
                        + "'video/webm'" + ")",
                null, MediaStore.Video.Media.DISPLAY_NAME + " ASC"
        );
        loadItems(cursor);
        if (cursor != null) {
            cursor.close();
        }
    }

    public static VideoLibrary create(Context context){
        instance = new VideoLibrary(context);
        return instance;
    }

    // Items are keyed by path.
    private void loadItems(Cursor cursor) {
        // A null cursor or an empty result leaves the map empty.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
                String display = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                String duration = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                VideoItem item = new VideoItem(id, album, display, data, duration);
                items.put(item.getPath(), item);
            } while (cursor.moveToNext());
        }
    }

    public LinkedHashMap getItems() {
        return items;
    }


}
