/*
 * Lists the video folders and opens a chosen folder's list from the shared adapter. onCreate shows
 * the ordered cache from MediaManager at once. The loader started in onStart then queries
 * MediaStore, newest videos first. loadAlbums regroups those rows and installs a fresh adapter.
 * Result code RESULT_OK with request 200 closes this screen, and the title-bar search button opens
 * SearchVideoActivity.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.video;

import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.MediaStore.Video;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.MediaManager;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views.AppTitleBarLayout;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.video.library.VideoItem;

public class VideoAlbumActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks {
    /**
     * Starts as the map returned by getOrderedCache; loadAlbums clears and refills that same map
     * object.
     */
    private LinkedHashMap bucketVideos;
    private ListView listView;
    private VideoAlbumAdapter albumAdapter;
    /**
     * Each column read by createVideoItem or addVideoToBucket must be listed here, or
     * getColumnIndexOrThrow throws.
     */
    private String[] videoProjection = {Video.Media._ID, Video.Media.BUCKET_DISPLAY_NAME, Video.Media.DISPLAY_NAME, Video.Media.TITLE, Video.Media.DATA, Video.Media.DURATION};

    /**
     * Groups the current row by folder name, with null names under "Unknown", and keeps the order
     * in which each folder is first seen.
     */
    private void addVideoToBucket(Cursor cursor) {
        String bucket = cursor.getString(cursor.getColumnIndexOrThrow(Video.Media.BUCKET_DISPLAY_NAME));
        if (bucket == null) {
            bucket = "Unknown";
        }
        if (bucketVideos.containsKey(bucket)) {
            ((ArrayList) bucketVideos.get(bucket)).add(createVideoItem(cursor));
        } else {
            ArrayList videos = new ArrayList();
            videos.add(createVideoItem(cursor));
            bucketVideos.put(bucket, videos);
        }
    }

    /**
     * Builds an item from the current row; the folder name passed here may be null.
     */
    private VideoItem createVideoItem(Cursor cursor) {
        return new VideoItem(cursor.getInt(cursor.getColumnIndexOrThrow(Video.Media._ID)), cursor.getString(cursor.getColumnIndexOrThrow(Video.Media.BUCKET_DISPLAY_NAME)), cursor.getString(cursor.getColumnIndexOrThrow(Video.Media.DISPLAY_NAME)), cursor.getString(cursor.getColumnIndexOrThrow(Video.Media.DATA)), cursor.getString(cursor.getColumnIndexOrThrow(Video.Media.DURATION)));
    }

    /**
     * Rebuilds the folder map from a fresh cursor and gives the list a new adapter. The rows come
     * sorted by date_added DESC, so folders are ordered by their newest video: rows Camera,
     * Downloads, Camera give Camera first. Clearing first keeps a reload from appending
     * duplicates.
     */
    public void loadAlbums(Loader loader, Cursor cursor) {
        this.bucketVideos.clear();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                addVideoToBucket(cursor);
            } while (cursor.moveToNext());
        }
        this.albumAdapter = new VideoAlbumAdapter(this, this, this.bucketVideos);
        this.listView.setAdapter(this.albumAdapter);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The opened folder list asked to go back home
        if (requestCode == 200 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Lets a View click run the normal back behaviour.
     */
    public void onBackPressed(View v) {
        super.onBackPressed();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_library);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.listView = (ListView) findViewById(R.id.listView_video);
        this.bucketVideos = MediaManager.getInstance(this).getOrderedCache();
        this.albumAdapter = new VideoAlbumAdapter(this, this, this.bucketVideos);
        this.listView.setAdapter(this.albumAdapter);
        this.listView.setOnItemClickListener(this.albumAdapter);
        ((AppTitleBarLayout) findViewById(R.id.activity_song_library_titleBar)).hideMenuButton();
        findViewById(R.id.activity_song_library_titleBar).findViewById(R.id.btn_searchSongs).setOnClickListener(new SearchClickListener(this));
    }

    public Loader onCreateLoader(int id, Bundle args) {
        // Queries the same MIME types as the search screen, sorted newest first so that loadAlbums
        // orders folders by recency.
        return new CursorLoader(this, Video.Media.EXTERNAL_CONTENT_URI, this.videoProjection, "mime_type IN('video/3gp','video/3gpp','video/3gpp2','video/mp4','video/mpeg','video/mpeg4','video/webm')", null, "date_added DESC");
    }

    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks type delivers an Object, which the CursorLoader from
        // onCreateLoader makes a Cursor.
        loadAlbums(loader, (Cursor) data);
    }

    public void onLoaderReset(Loader loader) {
        if (this.albumAdapter != null) {
        }
    }

    protected void onStart() {
        super.onStart();
        // Loader id 0 is created on the first start; on later starts initLoader reuses it and
        // redelivers its last cursor, if it has one, to onLoadFinished.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    static class SearchClickListener implements View.OnClickListener {
        final VideoAlbumActivity activity;

        SearchClickListener(VideoAlbumActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            // Opens the video search over this screen with no extras.
            Intent intent = new Intent(activity.getApplicationContext(), SearchVideoActivity.class);
            activity.startActivity(intent);
        }
    }
}
