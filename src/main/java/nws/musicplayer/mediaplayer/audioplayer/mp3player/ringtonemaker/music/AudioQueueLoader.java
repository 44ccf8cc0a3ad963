/*
 * Copies every music track in the device media store, sorted by title, into the TBL_AudioQueue
 * table, then tells the home screen the queue is ready. doInBackground runs the copy off the main
 * thread and publishes one "i/count" message per track, which onProgressUpdate writes into the
 * home screen's loading dialog. onPostExecute runs on the main thread; it marks audioQueueStatus
 * true, dismisses the dialog and calls onAudioQueueLoaded.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.TextView;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Album;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Track;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.database.PlaylistDatabase;

/**
 * Background Asynchronous Task class to handle Audio queue initialization
 */
class AudioQueueLoader extends AsyncTask<Void, String, Void> {

    /**
     * The home screen supplies the loading dialog, the string resources and the completion
     * callback.
     */
    final MusicSquareHome home;
    private Context context;

    public AudioQueueLoader(MusicSquareHome home, Context context) {
        this.home = home;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadQueueInBackground(params);
    }

    /**
     * With a null cursor or no rows nothing is inserted, yet finishQueueLoad still marks the queue
     * as loaded.
     */
    protected Void loadQueueInBackground(Void... params) {
        // Query media store for music
        Cursor musicCursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Track.columns,
                "is_music='1'", null, "title ASC");

		/* If cursor is not null */
        if ((musicCursor != null) && (musicCursor.moveToFirst())) {
			/* Initialize and get a reference to the database */
            PlaylistDatabase playlistDatabase = new PlaylistDatabase(context);
            SQLiteDatabase db = playlistDatabase.getWritableDatabase();

			/* Reused for every inserted row */
            ContentValues contentValues = new ContentValues();

			/* total number of songs, for the progress message */
            int count = musicCursor.getCount();

			/* Insert the songs one by one */
            int i = 0;
            // With three tracks the messages end in 1/3, 2/3 and 3/3. The rows get play_Index and
            // insert_index 0, 1 and 2 in title order, all with isInQueue 0.
            do {

				/* and notify the progress of insertion */
                publishProgress(home.getResources().getString(R.string.loading_msg)
                        + (i + 1) + "/" + count);

                // One album query per track, matched on the track's album id, to copy its art
                // path.
                Cursor albumCursor = context.getContentResolver().query(
                        MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                        Album.columns,
                        "_id='"
                                + musicCursor.getInt(musicCursor.getColumnIndex("album_id"))
                                + "'", null, null);
                if ((albumCursor != null) && (albumCursor.moveToFirst())) {
                    contentValues.put("album_art", albumCursor.getString
                            (albumCursor.getColumnIndexOrThrow("album_art")));
                    albumCursor.close();
                } else {
                    // No album row: no cover, rather than the one the previous track left here.
                    contentValues.putNull("album_art");
                    if (albumCursor != null) albumCursor.close();
                }

                // Every column is put on each pass, so the reused values never carry a previous
                // track's data.
                contentValues.put("track_id", musicCursor.getInt(musicCursor
                        .getColumnIndexOrThrow("_id")));
                contentValues.put("title", musicCursor.getString(musicCursor
                        .getColumnIndex("title")));
                contentValues.put("_data", musicCursor.getString(musicCursor
                        .getColumnIndex("_data")));
                contentValues.put("duration", musicCursor.getInt(musicCursor
                        .getColumnIndex("duration")));
                contentValues.put("play_Index", i);
                contentValues.put("insert_index", i);
                contentValues.put("isInQueue", 0);
                contentValues.put("album_id", musicCursor.getInt(musicCursor
                        .getColumnIndex("album_id")));
                contentValues.put("album", musicCursor.getString(musicCursor
                        .getColumnIndex("album")));
                contentValues.put("artist_id", musicCursor.getInt(musicCursor
                        .getColumnIndex("artist_id")));
                contentValues.put("artist", musicCursor.getString(musicCursor
                        .getColumnIndex("artist")));

				/* Insert into database */
                db.insert("TBL_AudioQueue", null, contentValues);

                i++;
            } while (musicCursor.moveToNext());

			/* Close the cursor and database */
            musicCursor.close();
            db.close();
        } else if (musicCursor != null) {
            musicCursor.close();
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
        finishQueueLoad(result);
    }

    /**
     * commit writes synchronously, so the flag is stored in the file AppBaseActivity reads before
     * the home screen is told the queue is loaded.
     */
    protected void finishQueueLoad(Void result) {
		/* Get and Save result */
        SharedPreferences sharedPreferences = home.getSharedPreferences("AudioPlayPref_File",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("audioQueueStatus", true);
        editor.commit();

		/* Dismiss the progress dialog shown */
        if (home.loadingDialog != null)
            home.loadingDialog.dismiss();

		/* Show the newly loaded items */
        if (context != null)
            home.onAudioQueueLoaded();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        showLoadingProgress(values);
    }

    /**
     * Only the first value is shown; each publish passes a single message.
     */
    protected void showLoadingProgress(String... values) {
		/* Update the progress message */
        if (home.loadingDialog != null)
            ((TextView) home.loadingDialog.findViewById(R.id.txt_loadingProgress))
                    .setText(values[0]);
    }

}
