/*
 * Keeps the ordered list of tracks to play and the position of the current one, loading it from
 * the TBL_AudioQueue table at construction and mirroring each change by starting DbUpdateService
 * with an action string and a copy of the list. The current index, shuffle and repeat modes and
 * the all-tracks flag are read from shared preferences, but only the index and the all-tracks flag
 * are written back here. Shuffle reorders the in-memory list with the current track moved first,
 * and unshuffle rebuilds the order from the table.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.database.PlaylistDatabase;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.services.DbUpdateService;

public class PlaybackQueue {
    private Context context;
    private ArrayList tracks;
    /**
     * Position of the current track in tracks; reloadQueue and removeTrack put it back to 0 when
     * it points past the end.
     */
    private int currentIndex;
    /**
     * Set once addAllSongs has loaded the whole stored table; any reset to a hand-picked list
     * clears it.
     */
    private boolean allTracks;
    private SharedPreferences prefs;
    private PlaylistDatabase dbHelper;
    /**
     * Reopened for each query and closed right after it.
     */
    private SQLiteDatabase database;
    private Dialog dialog;

    /**
     * Only 1 changes navigation, by keeping the current index; 0 and 2 both step through the list.
     */
    private int repeatStatus;
    /**
     * While this is 1, adding tracks or resetting the queue reshuffles it.
     */
    private int shuffleStatus;

    public PlaybackQueue(Context cxt) {
        context = cxt;
        tracks = new ArrayList();
        dbHelper = new PlaylistDatabase(cxt);
        prefs = cxt.getSharedPreferences("AudioPlayPref_File", Context.MODE_PRIVATE);
        currentIndex = prefs.getInt("sp_songIndexInQueue", 0);
        shuffleStatus = prefs.getInt("sp_queueShuffleStatus", 0);
        repeatStatus = prefs.getInt("sp_queueRepeatStatus", 0);
        allTracks = prefs.getBoolean("sp_allTracks", false);
        // Preferences are read first because reloadQueue checks currentIndex against the loaded
        // size.
        reloadQueue();
        dialog = new Dialog(cxt, android.R.style.Theme_Translucent_NoTitleBar);
    }

    /**
     * Each send starts DbUpdateService with the action name; startService returns before the
     * service has run, so the table lags the in-memory list.
     */
    private void sendAction(String actionStr) {
        Intent intent = new Intent(context, DbUpdateService.class);
        intent.setAction(actionStr);
        context.startService(intent);
    }
    private void sendActionWithList(String actionStr, ArrayList tracks) {
        Intent intent = new Intent(context, DbUpdateService.class);
        intent.setAction(actionStr);
        intent.putExtra("TRACK_ARRAY", tracks);
        context.startService(intent);
    }

    /**
     * Both callers here pass a play index of 0.
     */
    private void sendTrackAction(String actionStr, Track track, int playIndex) {
        Intent intent = new Intent(context, DbUpdateService.class);
        intent.setAction(actionStr);
        intent.putExtra("TRACK", track);
        intent.putExtra("TRACK_PLAYINDEX", playIndex);
        context.startService(intent);
    }

    /**
     * commit writes synchronously, so the flag is stored when this returns.
     */
    private void saveAllTracks(boolean value) {
        allTracks = value;
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("sp_allTracks", allTracks);
        edit.commit();
    }

    private void reloadQueue() {
        if(tracks != null && tracks.size() > 0) tracks.clear();

        openDatabase();
        // Only rows marked isInQueue='1' form the queue, sorted by play_Index, which restores the
        // saved play order.
        Cursor musicCursor = database.query("TBL_AudioQueue", null, "isInQueue='1'", null, null, null,
                "play_Index ASC");
        // iterate through results
        if(musicCursor != null && musicCursor.getCount() > 0) {
            // The list is replaced by one sized to the row count; with no rows the cleared list
            // stays.
            tracks = new ArrayList(musicCursor.getCount());
            while(musicCursor.moveToNext()){
                tracks.add(new Track(musicCursor, true));
            }
        }
        if(musicCursor != null) musicCursor.close();
        database.close();
        // With an empty queue this always resets to 0; a saved index from a longer queue is also
        // reset and saved.
        if(currentIndex >= tracks.size()) {
            currentIndex = 0;
            saveCurrentIndex();
        }
    }

    private void openDatabase() {
        // Closes any handle left open before getting a fresh writable one.
        if(database != null && database.isOpen()) database.close();
        database = dbHelper.getWritableDatabase();
    }

    private void unshuffle() {
        // Restores the insertion order that TBL_AudioQueue holds, which tracks read from the media
        // store do not carry, and the current track keeps its place as current.
        Object current = getCurrentTrack();
        ArrayList queued = new ArrayList(tracks);
        loadQueueFromDb();
        // retainAll drops table rows that were not in the queue, leaving queued tracks in insert
        // order.
        tracks.retainAll(queued);
        // Queued tracks the table has no row for are appended in their present order.
        for (Object track : queued) if (!tracks.contains(track)) tracks.add(track);
        // With no current track the index is left as it was.
        if (current != null) currentIndex = tracks.indexOf(current);
        sendActionWithList("DB_ACTION_UNSHUFFLE", new ArrayList(tracks));
    }

    /**
     * With three or more tracks the current one is taken out, the rest shuffled, and it is put
     * back first; e.g. [A,B,C,D] with current C becomes C followed by A, B, D in random order, and
     * currentIndex becomes 0. Two or fewer tracks keep their order, but the list is still sent.
     */
    private void shuffle() {
        if(tracks.size() > 2) {
            ArrayList tmp = new ArrayList(tracks);
            tmp.remove(currentIndex);
            Collections.shuffle(tmp);
            tmp.add(0, tracks.get(currentIndex));
            tracks.clear();
            tracks.addAll(tmp);
            currentIndex = 0;
        }
        sendActionWithList("DB_ACTION_SHUFFLE", new ArrayList(tracks));
    }

    /**
     * Reads every row of TBL_AudioQueue, queued or not, by insert_index and replaces the list with
     * them; currentIndex is not touched, so callers set it afterwards.
     */
    private void loadQueueFromDb() {
        ArrayList dbTracks = new ArrayList();
        openDatabase();

        Cursor musicCursor = database.query("TBL_AudioQueue", null, null, null, null, null,
                "insert_index ASC");
        if(musicCursor != null && musicCursor.getCount() > 0) {
            while(musicCursor.moveToNext()){
                dbTracks.add(new Track(musicCursor, true));
            }
        }
        if(musicCursor != null) musicCursor.close();
        database.close();
        if(tracks != null && tracks.size() > 0) this.tracks.clear();
        tracks.addAll(dbTracks);
        dbTracks.clear();
    }

    public int getSize() {
        return tracks.size();
    }

    /**
     * Appends each track not already present by id and returns how many were added; adding [A,B]
     * to [B,C] adds 1 and gives [B,C,A]. The whole queue, not just the new tracks, is sent.
     */
    public int addTracks(ArrayList trackList) {
        int result = 0;
        for(int i=0; i<trackList.size(); i++){
            if(!tracks.contains(trackList.get(i))) {
                tracks.add(trackList.get(i));
                result ++;
            }
        }
        if(this.shuffleStatus == 1) this.shuffle();

        sendActionWithList("DB_ACTION_ADD_MULTIPLE", new ArrayList(tracks));
        return result;
    }

    /**
     * With updateIdx false this only peeks; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public Track selectTrack(int idx, boolean updateIdx) {
        if(updateIdx) this.currentIndex = idx;
        return (Track) tracks.get(idx);
    }

    /**
     * currentIndex moves only when completed is true, inside getNextIndex.
     */
    public Track nextTrack(boolean completed) {
        return (Track) tracks.get(this.getNextIndex(completed));
    }

    /**
     * currentIndex is set first because shuffle reads it to keep the chosen track. With addAllSong
     * the given list only supplies the track at idx, the queue is filled from the stored table
     * unless it already was, and the index moves to that track's place there.
     */
    public void resetQueue(ArrayList tracks, int idx, boolean addAllSong) {
        this.currentIndex = idx;
        if(addAllSong) {
            this.addAllSongs((Track) tracks.get(idx));
        } else {
            this.tracks.clear();
            this.tracks.addAll(tracks);
            this.saveAllTracks(false);
            if(this.shuffleStatus == 1) this.shuffle();
        }
        // Sent in both branches, after any shuffle.
        sendActionWithList("DB_ACTION_RESET", new ArrayList(this.tracks));
    }

    public void playSingleTrack(Track track) {
        currentIndex = 0;
        tracks.clear();
        tracks.add(track);
        this.saveAllTracks(false);

        sendActionWithList("DB_ACTION_RESET", new ArrayList(tracks));
    }

    public Track previousTrack(boolean completed) {
        return (Track) tracks.get(getPreviousIndex(completed));
    }

    /**
     * The list is replaced rather than cleared, so a list got earlier from getTracks keeps the old
     * tracks.
     */
    public void clearQueue() {
        tracks = new ArrayList();
        this.saveAllTracks(false);
        sendActionWithList("DB_ACTION_CLEAR_QUEUE", tracks);
    }

    /**
     * DB_ACTION_DELETE_TRACK goes to the service while the track is dropped locally.
     */
    public boolean deleteTrack(Track track) {
        sendTrackAction("DB_ACTION_DELETE_TRACK", track, 0);
        this.saveAllTracks(false);
        return removeTrack(track);
    }

    /**
     * Removal matches by track id. The current song stays current; when it is the one removed, the
     * song that takes its place becomes current, the first one when it was the last.
     */
    private boolean removeTrack(Track track) {
        int index = tracks.indexOf(track);
        // Example: queue [A,B,C,D] with current C at 2; removing A shifts C to 1, so the index
        // drops to 1.
        if (index >= 0 && index < currentIndex) currentIndex--;
        boolean removed = tracks.remove(track);
        // Removing the last entry while it is current wraps to 0, and an empty list also gives 0.
        if (currentIndex >= tracks.size()) currentIndex = 0;
        saveCurrentIndex();
        return removed;
    }

    /**
     * With repeatStatus 1 this returns the current index and never moves; otherwise it returns the
     * following index, wrapping from the end to 0 (size 4, current 3 gives 0), and stores it only
     * when completed is true.
     */
    public int getNextIndex(boolean completed) {
        int nextIdx;
        if(repeatStatus == 1)
            nextIdx = currentIndex;
        else {
            nextIdx = currentIndex + 1;
            if(nextIdx >= tracks.size())
                nextIdx = 0;
            if(completed)
                this.currentIndex = nextIdx;
        }
        return nextIdx;
    }

    /**
     * Gives null for an empty queue or an index past the end rather than throwing.
     */
    public Track getCurrentTrack() {
        return tracks.size() > 0 && tracks.size() > this.currentIndex ?
                (Track) tracks.get(this.currentIndex) : null;
    }

    /**
     * Sends DB_ACTION_DELETE_FROM_QUEUE_ONLY, then drops the track locally with the same index
     * rules as deleteTrack.
     */
    public boolean removeFromQueue(Track track) {
        sendTrackAction("DB_ACTION_DELETE_FROM_QUEUE_ONLY", track, 0);
        this.saveAllTracks(false);
        return removeTrack(track);

    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    /**
     * Mirrors getNextIndex backwards: size 4 with current 0 gives 3, and an empty list gives -1.
     */
    public int getPreviousIndex(boolean completed) {
        int previousIdx;
        if(repeatStatus == 1) previousIdx = currentIndex;
        else {
            previousIdx = currentIndex - 1;
            if(previousIdx < 0) previousIdx = tracks.size() -1;
            if(completed) {
                this.currentIndex = previousIdx;
            }
        }
        return previousIdx;
    }

    /**
     * Loads the whole stored table only when the flag is clear, saves the flag and returns true
     * then; later calls keep the list. Either way the index goes to firstTrack's position.
     */
    public boolean addAllSongs(Track firstTrack) {
        boolean added = false;
        if(!allTracks) {
            this.loadQueueFromDb();
            allTracks = true;
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("sp_allTracks", allTracks);
            edit.commit();
            added = true;
        }
        // A song that the stored queue lacks, e.g. one the device got after the first start, joins
        // it at the end.
        if(!tracks.contains(firstTrack)) tracks.add(firstTrack);
        currentIndex = tracks.indexOf(firstTrack);
        if(added) {
            // The service is told only when a load happened.
            sendAction("DB_ACTION_ADD_ALLSONGS_TOQUEUE");
        }
        return added;
    }

    /**
     * Flips between 0 and 1 and returns the new value; the status is not saved to preferences
     * here.
     */
    public int toggleShuffle() {
        if(shuffleStatus == 0) {
            this.shuffle();
            shuffleStatus = 1;
        } else {
            this.unshuffle();
            shuffleStatus = 0;
        }
        return shuffleStatus;
    }

    public int indexOfTrack(Track track) {
        return tracks.indexOf(track);
    }

    public int cycleRepeatMode() {
        // cycles 0 -> 2 -> 1 -> 0
        switch(repeatStatus) {
            case 0:
                repeatStatus = 2;
                break;
            case 1:
                repeatStatus = 0;
                break;
            case 2:
                repeatStatus = 1;
                break;
        }
        return repeatStatus;
    }

    public int getRepeatStatus() {
        return repeatStatus;
    }

    public int getShuffleStatus() {
        return shuffleStatus;
    }

    /**
     * Returns the live list, not a copy; changes made through it send nothing to the service.
     */
    public ArrayList getTracks() {
        return tracks;
    }

    /**
     * Navigation moves currentIndex without saving it; this writes it with commit, so it is stored
     * on return.
     */
    public void saveCurrentIndex() {
        prefs.edit().putInt("sp_songIndexInQueue", currentIndex).commit();
    }
}
