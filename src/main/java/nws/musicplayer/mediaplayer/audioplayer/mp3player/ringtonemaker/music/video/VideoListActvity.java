/*
 * Shows the videos of one folder, named by the album extra, newest first. onCreate turns the
 * folder name into an SQL condition and starts a CursorLoader. Each load swaps the cursor into
 * VideoListAdapter and collects the file paths into videoPaths. An empty result closes the screen.
 * Go-home returns RESULT_OK, which the album and search screens read as a request to close as
 * well.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.video;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.MediaStore.Video.Media;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views.AppTitleBarLayout;

public class VideoListActvity extends AppCompatActivity implements LoaderManager.LoaderCallbacks {
    /**
     * Overwritten by every load of this list. Holds the DATA paths of its folder in row order.
     */
    public String[] videoPaths;
    /**
     * Extra keys shared with SearchVideoActivity: the folder name, a String[] queue of paths and
     * the start index in that queue.
     */
    public static String albumExtraKey = "com.newwave.musicsquare.VideoAlbum";
    public static String queueExtraKey = "com.newwave.musicsquare.VideoQueue";
    public static String indexExtraKey = "com.newwave.musicsquare.VideoIndex";
    private String bucketFilter;
    private VideoListAdapter videoAdapter;
    private String[] projection = {Media._ID, Media.BUCKET_DISPLAY_NAME, Media.DISPLAY_NAME, Media.TITLE, Media.DATA, Media.DURATION};

    /**
     * Installs each loaded cursor and records its paths. A cursor with no rows finishes the
     * activity, for example when the folder's last video is gone.
     */
    public void loadVideoPaths(Loader loader, Cursor cursor) {
        if (cursor.getCount() <= 0) {
            finish();
            return;
        }
        this.videoAdapter.swapCursor(cursor);
        // Keep the file paths of the folder so the player can queue them
        if (cursor != null && cursor.moveToFirst()) {
            // Sized to the row count, so index stays in range while the loop walks every row once.
            videoPaths = new String[cursor.getCount()];
            int index = 0;
            do {
                videoPaths[index] = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));
                index++;
            } while (cursor.moveToNext());
        }
    }

    public void onBackPressed(View v) {
        super.onBackPressed();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_library);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.bucketFilter = getIntent().getStringExtra(albumExtraKey);
        // "Unknown" stands for videos without a bucket name
        this.bucketFilter = this.bucketFilter.equals("Unknown") ? " IS NULL" : "=" + DatabaseUtils.sqlEscapeString(this.bucketFilter);
        getSupportLoaderManager().initLoader(0, null, this);
        // The adapter starts without a cursor; FLAG_REGISTER_CONTENT_OBSERVER has it watch the
        // cursor it is given for content changes.
        this.videoAdapter = new VideoListAdapter(this, this, null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        ListView videoList = (ListView) findViewById(R.id.listView_video);
        videoList.setAdapter(this.videoAdapter);
        videoList.setOnItemClickListener(this.videoAdapter);
        ((AppTitleBarLayout) findViewById(R.id.activity_song_library_titleBar)).hideMenuButton();
        findViewById(R.id.activity_song_library_titleBar).findViewById(R.id.btn_searchSongs).setOnClickListener(new SearchClickListener(this));
        findViewById(R.id.activity_song_library_titleBar).findViewById(R.id.btn_goHome).setOnClickListener(new GoHomeListener(this));
    }

    protected void onDestroy() {
        super.onDestroy();
        // Releases whatever the adapter holds once the screen is destroyed.
        this.videoAdapter.shutdown();
    }

    public Loader onCreateLoader(int id, Bundle args) {
        // Joins the folder condition with the MIME filter, for example
        // bucket_display_name='Camera' AND mime_type IN(...), with rows sorted newest first.
        return new CursorLoader(this, Media.EXTERNAL_CONTENT_URI, this.projection, "bucket_display_name" + this.bucketFilter + " AND mime_type IN('video/3gp','video/3gpp','video/3gpp2','video/mp4','video/mpeg','video/mpeg4','video/webm')", null, "date_added DESC");
    }

    public void onLoadFinished(Loader loader, Object data) {
        loadVideoPaths(loader, (Cursor) data);
    }

    public void onLoaderReset(Loader loader) {
        if (this.videoAdapter != null) {
            // Drops the adapter's cursor when the loader resets, so the list never reads a cursor
            // the loader is closing.
            this.videoAdapter.swapCursor(null);
        }
    }

    static class SearchClickListener implements View.OnClickListener {
        final VideoListActvity activity;

        SearchClickListener(VideoListActvity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            Intent intent = new Intent(activity.getApplicationContext(), SearchVideoActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Closes this list and reports RESULT_OK, which the callers that used request code 200 answer
     * by finishing too.
     */
    static class GoHomeListener implements View.OnClickListener {
        final VideoListActvity activity;

        GoHomeListener(VideoListActvity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            activity.setResult(RESULT_OK);
            activity.finish();
        }
    }
}
