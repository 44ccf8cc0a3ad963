/*
 * Keeps every row in one in-memory SQLite files table, which the audio and video views split by
 * media_type 2 or 3. Insert fills in the derived columns and finds or creates the album and artist
 * ids. Query and delete turn an item URI into an _id condition, and each change notifies its URI
 * and, for audio, the albums and artists URIs.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Stand-in for the platform's media store provider (MediaStore, authority "media"), which
 * Robolectric does not have. Rows come in as the media scanner puts them, by insert or by
 * {@link #scan}; the audio albums and artists views are grouped from them with SQL.
 */
public class MediaStoreStandIn extends ContentProvider {

    // Even codes are collections, odd codes an item of the table or view at code / 2.
    private static final String[] TABLES = {"audio", "albums", "artists", "video"};
    private static final String[] DEFAULT_SORT = {"title", "album", "artist", "_display_name"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String[] paths = {"audio/media", "audio/albums", "audio/artists", "video/media"};
        for (int i = 0; i < paths.length; i++) {
            MATCHER.addURI("media", "*/" + paths[i], 2 * i);
            MATCHER.addURI("media", "*/" + paths[i] + "/#", 2 * i + 1);
        }
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type INTEGER,"
                + " _data TEXT, _display_name TEXT, title TEXT, mime_type TEXT, size INTEGER,"
                + " duration INTEGER, date_added INTEGER, date_modified INTEGER, is_music INTEGER,"
                + " album TEXT, album_id INTEGER, artist TEXT, artist_id INTEGER,"
                + " bucket_id INTEGER, bucket_display_name TEXT)");
        db.execSQL("CREATE VIEW audio AS SELECT * FROM files WHERE media_type=2");
        db.execSQL("CREATE VIEW video AS SELECT * FROM files WHERE media_type=3");
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, MIN(artist) AS artist,"
                + " artist_id, COUNT(*) AS numsongs, NULL AS album_art FROM audio GROUP BY album_id");
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist,"
                + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                + " FROM audio GROUP BY artist_id");
        return true;
    }

    /** Inserts every audio and video file under root, read as Artist/Album/Title.ext. */
    public static int scan(ContentResolver resolver, File root) {
        // Artist and album come from folder names here, while the platform's media scanner reads
        // them from the file's own tags.
        return scan(resolver, root, root);
    }

    private static int scan(ContentResolver resolver, File root, File dir) {
        File[] files = dir.listFiles();
        if (files == null) return 0;
        Arrays.sort(files);
        int count = 0;
        for (File file : files) {
            if (file.isDirectory()) {
                count += scan(resolver, root, file);
                continue;
            }
            String mime = String.valueOf(mimeType(file));
            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            if (mime.startsWith("audio/")) {
                File album = file.getParentFile(), artist = album.getParentFile();
                if (!album.equals(root) && !artist.equals(root)) {
                    values.put("album", album.getName());
                    values.put("artist", artist.getName());
                }
                resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            } else if (mime.startsWith("video/")) {
                resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                continue;
            }
            count++;
        }
        return count;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int code = match(uri);
        if (code % 2 == 1) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                    new String[]{uri.getLastPathSegment()});
        }
        Cursor cursor = db.query(TABLES[code / 2], projection, selection, selectionArgs, null, null,
                sortOrder == null ? DEFAULT_SORT[code / 2] : sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** Fills the columns the scanner derives from the file: names, type, size, duration, ids. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        if (code != 0 && code != 6) throw new UnsupportedOperationException("insert " + uri);
        boolean audio = code == 0;
        values = new ContentValues(values);
        File file = new File(values.getAsString("_data"));
        String name = file.getName();
        String parent = file.getParentFile() == null ? "" : file.getParentFile().getName();
        int dot = name.lastIndexOf('.');
        putIfMissing(values, "_display_name", name);
        putIfMissing(values, "title", dot > 0 ? name.substring(0, dot) : name);
        putIfMissing(values, "mime_type", mimeType(file));
        putIfMissing(values, "size", file.length());
        putIfMissing(values, "date_added", System.currentTimeMillis() / 1000);
        putIfMissing(values, "date_modified", file.lastModified() / 1000);
        putIfMissing(values, "bucket_id", file.getParent() == null ? 0
                : file.getParent().toLowerCase().hashCode());
        putIfMissing(values, "bucket_display_name", parent);
        putIfMissing(values, "album", parent);
        if (!values.containsKey("duration")) {
            long duration = Math.max(wavDuration(file), mp4Duration(file));
            if (duration >= 0) values.put("duration", duration);
        }
        values.put("media_type", audio ? 2 : 3);
        if (audio) {
            putIfMissing(values, "is_music", 1);
            putIfMissing(values, "artist", "<unknown>");
            // One album per album name and artist, one artist per name, as the scanner keys them.
            putIfMissing(values, "album_id", idFor("album_id", "album=? AND artist=?",
                    values.getAsString("album"), values.getAsString("artist")));
            putIfMissing(values, "artist_id", idFor("artist_id", "artist=?",
                    values.getAsString("artist")));
        }
        long id = db.insert("files", null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        if (audio) notifyAlbumsAndArtists(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    /** Deletes the rows and, as the platform does, their files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        if (code / 2 == 1 || code / 2 == 2) throw new UnsupportedOperationException("delete " + uri);
        if (code % 2 == 1) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                    new String[]{uri.getLastPathSegment()});
        }
        String where = DatabaseUtils.concatenateWhere(selection, "media_type=" + (code < 4 ? 2 : 3));
        Cursor rows = db.query("files", new String[]{"_data"}, where, selectionArgs, null, null, null);
        while (rows.moveToNext()) new File(rows.getString(0)).delete();
        rows.close();
        int count = db.delete("files", where, selectionArgs);
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        if (count > 0 && code < 4) notifyAlbumsAndArtists(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // This always throws here, while the platform's media provider accepts updates to media
        // rows.
        throw new UnsupportedOperationException("update " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // This returns null for every URI here, while the platform's provider reports a MIME type
        // for its media URIs.
        return null;
    }

    /** The albums and artists views are grouped from the audio rows, so they change with them. */
    private void notifyAlbumsAndArtists(Uri audioUri) {
        String volume = audioUri.getPathSegments().get(0);
        getContext().getContentResolver().notifyChange(MediaStore.Audio.Albums.getContentUri(volume), null);
        getContext().getContentResolver().notifyChange(MediaStore.Audio.Artists.getContentUri(volume), null);
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code < 0) throw new IllegalArgumentException("Unknown URI " + uri);
        return code;
    }

    private static void putIfMissing(ContentValues values, String key, Object value) {
        if (values.containsKey(key)) return;
        if (value instanceof String) values.put(key, (String) value);
        else if (value instanceof Long) values.put(key, (Long) value);
        else if (value instanceof Integer) values.put(key, (Integer) value);
    }

    private long idFor(String column, String where, String... args) {
        Cursor c = db.rawQuery("SELECT IFNULL((SELECT " + column + " FROM audio WHERE " + where
                + " LIMIT 1), (SELECT IFNULL(MAX(" + column + "), 0) + 1 FROM files))", args);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    private static String mimeType(File file) {
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }

    /** Data chunk size over byte rate from a RIFF/WAVE header, or -1. */
    private static long wavDuration(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] head = new byte[12];
            in.readFully(head);
            if (!new String(head, 0, 4, "US-ASCII").equals("RIFF")
                    || !new String(head, 8, 4, "US-ASCII").equals("WAVE")) return -1;
            long byteRate = 0;
            while (in.getFilePointer() + 8 <= in.length()) {
                byte[] type = new byte[4];
                in.readFully(type);
                long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                long next = in.getFilePointer() + size + (size & 1);
                String chunk = new String(type, "US-ASCII");
                if (chunk.equals("fmt ")) {
                    in.skipBytes(8);
                    byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                } else if (chunk.equals("data") && byteRate > 0) {
                    return size * 1000 / byteRate;
                }
                in.seek(next);
            }
        } catch (IOException e) {
            // not a readable WAV file
        }
        return -1;
    }

    /** Duration from the movie header box (moov/mvhd) of an MP4 or 3GP file, or -1. */
    private static long mp4Duration(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long end = in.length();
            while (in.getFilePointer() + 8 <= end) {
                long start = in.getFilePointer();
                long size = in.readInt() & 0xffffffffL;
                byte[] type = new byte[4];
                in.readFully(type);
                String box = new String(type, "US-ASCII");
                if (size == 1) size = in.readLong();
                if (size < 8) return -1;
                if (box.equals("moov")) {
                    end = start + size;
                } else if (box.equals("mvhd")) {
                    int version = in.readUnsignedByte();
                    in.skipBytes(3 + (version == 1 ? 16 : 8));
                    long timescale = in.readInt() & 0xffffffffL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    return timescale == 0 ? -1 : duration * 1000 / timescale;
                } else {
                    in.seek(start + size);
                }
            }
        } catch (IOException e) {
            // not a readable MP4 file
        }
        return -1;
    }
}
