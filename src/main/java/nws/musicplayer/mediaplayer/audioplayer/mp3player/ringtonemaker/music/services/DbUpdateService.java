/*
 * Applies queue changes to the TBL_AudioQueue table on IntentService's worker thread. A caller
 * sends an intent whose action names one operation, with extras carrying a Track, a serialized
 * list of Tracks, a play index or a table name. onHandleIntent takes the intents one at a time: it
 * opens a writable database, runs the matching branch and closes the database at the end, so no
 * connection stays open between intents. Rows are matched by track_id; isInQueue (1 or 0) marks
 * whether a track is in the queue, play_Index holds the play order, and insert_index holds the
 * order that unshuffling restores.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Track;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.database.PlaylistDatabase;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.DebugLog;

public class DbUpdateService extends IntentService {

    /**
     * Null while closed; openDatabase creates it only when null, and closeDatabase sets it back to
     * null so the next intent reopens it.
     */
    private SQLiteDatabase database;
    private PlaylistDatabase dbHelper;

    public DbUpdateService() {
        super("DBUpdateService");
    }

    /**
     * Returns null when the extra is missing or cannot be cast; the exception is printed and
     * swallowed, and every caller skips its work on null. The elements are cast to Track later, so
     * the list must hold Track objects.
     */
    private ArrayList readTrackList(Intent intent) {
        ArrayList trackList = null;
        try {
            trackList = (ArrayList) intent.getSerializableExtra("TRACK_ARRAY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trackList;
    }


    private void closeDatabase() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * Removes the whole row, not only its queue flag; the database must already be open, which
     * onHandleIntent ensures.
     */
    private void deleteTrackRow(Track track) {
        database.delete("TBL_AudioQueue", "track_id=?", new String[]{String.valueOf(track.getId())});
    }


    /**
     * Its openDatabase call does nothing while the database is open. The logged count is the
     * number of rows changed, so 0 means no row had this track_id.
     */
    private void updatePlayIndex(Track track, int index) {
        openDatabase();
        long updated;
        ContentValues values = new ContentValues();
        values.put("play_Index", index);
        updated = database.update("TBL_AudioQueue", values, "track_id=?", new String[]{String.valueOf(track.getId())});

        DebugLog.debugLog(track.getTitle() +  " insert === " + updated + "///   plyIdx " + index);
    }


    /**
     * A negative playIndex leaves play_Index unchanged: the -1 sent for
     * DB_ACTION_DELETE_FROM_QUEUE_ONLY only sets isInQueue to 0. This is an update, so a track
     * with no row is not inserted.
     */
    private void updateQueueEntry(Track track, int playIndex, int isInQueueColVal) {
        ContentValues values = new ContentValues();
        if (playIndex >= 0) {
            values.put("play_Index", playIndex);
        }
        values.put("isInQueue", isInQueueColVal);

        long update = database.update("TBL_AudioQueue", values, "track_id=?", new String[]{String.valueOf(track.getId())});
        Log.d("DBUpdateService", "row updated " + update);
    }

    /**
     * Only the flag changes; the rows and their play_Index values stay in the table.
     */
    private void clearQueue() {
        ContentValues values = new ContentValues(1);
        values.put("isInQueue", 0);
        long update = database.update("TBL_AudioQueue", values, "isInQueue='1'", null);

        DebugLog.debugLog("clearAqudioQueue > updated " + update);
    }

    private void markAllInQueue() {
        ContentValues values = new ContentValues(1);
        values.put("isInQueue", 1);
        // A null where clause matches every row in the table.
        long update = database.update("TBL_AudioQueue", values, null, null);

        DebugLog.debugLog("clearAqudioQueue > updated " + update);
    }

    private void resetPlayIndexes() {
        openDatabase();
        // Copies each row's insert_index into play_Index, which restores insertion order after a
        // shuffle.
        database.execSQL("UPDATE TBL_AudioQueue SET play_Index = insert_index");
    }


    private void openDatabase() {
        if (database == null) {
            dbHelper = new PlaylistDatabase(DbUpdateService.this);
            database = dbHelper.getWritableDatabase();
        }
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        // A null intent runs no branch, but the database is still closed below.
        if (intent != null) {

            openDatabase();
            String action = intent.getAction();
            Log.d("DBUpdateService", action);

            if (action.equals("DB_ACTION_CLEAN_TABLE")) {
                String tableName = intent.getStringExtra("TABLE");
                openDatabase();
                // Deletes every row of the table named by the TABLE extra.
                database.delete(tableName, null, null);
            }

            if (action.equals("DB_ACTION_SHUFFLE")) {
                ArrayList trackList = readTrackList(intent);
                if (trackList != null) {
                    // Each track's list position becomes its play_Index: the list [B, A, C] gives
                    // B 0, A 1 and C 2.
                    for (int i = 0; i < trackList.size(); i++) {
                        updatePlayIndex((Track) trackList.get(i), i);
                    }
                }
            }

            if (action.equals("DB_ACTION_UNSHUFFLE")) {
                resetPlayIndexes();
            }

            if (action.equals("DB_ACTION_DELETE_TRACK")) {
                Track track = (Track) intent.getSerializableExtra("TRACK");
                if (track != null) {
                    deleteTrackRow(track);
                }
            }

            if (action.equals("DB_ACTION_DELETE_FROM_QUEUE_ONLY")) {
                Track track = (Track) intent.getSerializableExtra("TRACK");
                if (track != null) {
                    updateQueueEntry(track, -1, 0);
                }
            }

            if (action.equals("DB_ACTION_ADD")) {
                Track track = (Track) intent.getSerializableExtra("TRACK");
                // A missing TRACK_PLAYINDEX extra puts the track at play index 0.
                int playIndex = intent.getIntExtra("TRACK_PLAYINDEX", 0);
                if (track != null) {
                    updateQueueEntry(track, playIndex, 1);
                }
            }

            if (action.equals("DB_ACTION_ADD_MULTIPLE")) {
                ArrayList trackList = readTrackList(intent);
                if (trackList != null) {
                    for (int i = 0; i < trackList.size(); i++) {
                        // Positions start at 0 for every call, whatever play indexes queued rows
                        // already have.
                        updateQueueEntry((Track) trackList.get(i), i, 1);
                    }
                }
            }

            if (action.equals("DB_ACTION_RESET")) {
                ArrayList trackList = readTrackList(intent);
                if (trackList != null) {
                    // Clearing first removes tracks that are missing from the new list; the tracks
                    // in the list are then flagged with play indexes 0 to n-1.
                    clearQueue();
                    for (int i = 0; i < trackList.size(); i++) {
                        updateQueueEntry((Track) trackList.get(i), i, 1);
                    }
                }
            }

            if (action.equals("DB_ACTION_CLEAR_QUEUE")) {
                clearQueue();
            }

            // The queue in memory holds every row in insertion order, so play_Index follows it.
            if (action.equals("DB_ACTION_ADD_ALLSONGS_TOQUEUE")) {
                markAllInQueue();
                resetPlayIndexes();
            }
        }

        // Runs after every intent, so each one starts with a fresh connection.
        closeDatabase();
    }
}
