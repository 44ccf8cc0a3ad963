/*
 * Builds a live search over the device's videos, matching the typed text against video names and
 * folder names. onCreate groups every MediaStore video of the listed MIME types into folder lists
 * once, and it takes the name map from VideoLibrary. QueryWatcher then calls search on each edit,
 * and search rebuilds both result panes from those stored maps without querying again. Tapping a
 * video starts VideoPlayerActivity with a one-item queue. Tapping a folder opens VideoListActvity
 * for a result, so that its go-home button can close this screen as well.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.video;

import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.AppUtils;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views.VideoItemView;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views.VideoTrackItemView;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.video.library.VideoItem;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.video.library.VideoLibrary;

/**
 * Search screen with two result panes. The first lists entries of the static videosByPath map
 * whose names contain the query. The second lists MediaStore folders, grouped once in onCreate.
 */
public class SearchVideoActivity extends AppCompatActivity {

    /**
     * Last query of two or more characters, stored by QueryWatcher; search falls back to it when
     * given an empty query, and a shorter edit resets it to "".
     */
    String searchQuery;
    /**
     * Static, and replaced on each onCreate. Keys are paths, and values are cast to VideoItem,
     * whose names are matched and shown.
     */
    public static LinkedHashMap videosByPath;
    /**
     * Folder name to ArrayList of VideoItem, in cursor row order; a row with a null folder name is
     * grouped under "Unknown".
     */
    private LinkedHashMap bucketVideos;
    /**
     * Live key view of bucketVideos, taken once the grouping in onCreate has finished.
     */
    private Set bucketNames;
    private VideoLibrary videoLibrary;
    private EditText searchEditText;
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Every column that createVideoItem or addVideoToBucket reads must be listed here, since
     * getColumnIndexOrThrow throws IllegalArgumentException for a column the projection lacks.
     */
    private String[] videoProjection = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DURATION
    };

    /**
     * Appends the cursor's current row to its folder's list, creating the list on first sight. For
     * example, rows in folders Camera, null, Camera give {Camera=[row 1, row 3], Unknown=[row 2]}.
     * The key order is the order in which each folder first appears.
     */
    private void addVideoToBucket(Cursor cursor) {
        String bucket = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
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
     * Reads the current row without moving the cursor. The folder name is passed raw, so it may be
     * null even though the map key is "Unknown", and the duration stays a string.
     */
    private VideoItem createVideoItem(Cursor cursor) {
        return new VideoItem(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)), cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)), cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)), cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)), cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
    }

    /**
     * Case-insensitive substring match on the names. The pane is emptied and rebuilt on every call,
     * and no match hides both header and pane.
     */
    private void showMatchingVideos(CharSequence searchQuery) {
        ArrayList matchedVideos = new ArrayList();
        // Scans every entry of the shared map for each call, so the cost grows with library size
        // on every keystroke.
        for (String videoPath : (Set<String>) videosByPath.keySet()) {
            // Both sides are lowercased, so the query "LI" matches a video named "Clip.mp4".
            if (((VideoItem) videosByPath.get(videoPath)).getDisplayName().toLowerCase().contains(searchQuery.toString().toLowerCase())) {
                matchedVideos.add(videosByPath.get(videoPath));
            }
        }
        int matchedVideoCount = matchedVideos.size();
        LinearLayout topResultsPane = (LinearLayout) findViewById(R.id.search_pane_video1);
        // Old result views are cleared before any early return, so a later visible pane never
        // shows stale rows.
        topResultsPane.removeAllViews();
        View header = findViewById(R.id.searchpane_header_video);
        if (matchedVideoCount == 0) {
            header.setVisibility(View.GONE);
            findViewById(R.id.search_pane_video1).setVisibility(View.GONE);
            return;
        }
        header.setVisibility(View.VISIBLE);
        findViewById(R.id.search_pane_video1).setVisibility(View.VISIBLE);
        for (int itemIndex = 0; itemIndex < matchedVideoCount; itemIndex++) {
            VideoItem video = (VideoItem) matchedVideos.get(itemIndex);
            VideoItemView item = new VideoItemView(this, video);
            // The tag carries the file path that PlayVideoListener reads back as the queue entry.
            item.setTag(video.getPath());
            item.setOnClickListener(new PlayVideoListener(this));

            ((TextView) item.findViewById(R.id.trackList_trackTitle)).setText(video.getDisplayName());
            // A null or empty duration is shown as 0; any other value must be a decimal string, or
            // Long.parseLong throws.
            String duration = video.getDuration();
            ((TextView) item.findViewById(R.id.trackList_artistTitle)).setText(AppUtils.formatDuration(Long.parseLong(TextUtils.isEmpty(duration) ? "0" : duration)));
            ((ImageView) item.findViewById(R.id.trackList_aart)).setImageResource(R.drawable.ic_default_albumart);
            topResultsPane.addView(item);

            // 1dp divider below each result
            View v = new View(this);
            // Converts 1 dp to pixels using the metrics filled in onCreate, truncating the result:
            // density 2.0 gives 2 px, and density 1.5 gives 1.5 cast to 1 px.
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, this.displayMetrics)));
            v.setBackgroundColor(getResources().getColor(R.color.footer_player_album_txt));
            topResultsPane.addView(v);
        }
    }

    /**
     * Matches the query against folder names by lowercase substring and lists each match with its
     * video count. Folders with an empty name are never listed, while the "Unknown" group can
     * match a query such as "unk".
     */
    private void showMatchingAlbums(CharSequence searchQuery) {
        LinkedHashMap matchedAlbums = new LinkedHashMap();
        String searchQueryString = searchQuery.toString();
        if (searchQueryString.length() > 0) {
            searchQueryString = searchQueryString.toLowerCase();
        }
        for (String bucketName : (Set<String>) bucketNames) {
            if (!bucketName.equals("") && bucketName.toLowerCase().contains(searchQueryString)) {
                matchedAlbums.put(bucketName, bucketVideos.get(bucketName));
            }
        }
        int matchedAlbumCount = matchedAlbums.size();
        Set albumNames = matchedAlbums.keySet();
        LinearLayout resultsPane = (LinearLayout) findViewById(R.id.search_pane_album2);
        resultsPane.removeAllViews();
        View header = findViewById(R.id.searchpane_header_folder);
        if (matchedAlbumCount == 0) {
            header.setVisibility(View.GONE);
            findViewById(R.id.search_pane_album2).setVisibility(View.GONE);
            return;
        }
        header.setVisibility(View.VISIBLE);
        findViewById(R.id.search_pane_album2).setVisibility(View.VISIBLE);
        for (String albumName : (Set<String>) albumNames) {
            VideoTrackItemView item = new VideoTrackItemView(this);
            // The folder name becomes the album extra in OpenFolderListener, so "Unknown" reaches
            // VideoListActvity, which maps it back to a null-folder filter.
            item.setTag(albumName);
            item.setOnClickListener(new OpenFolderListener(this));

            ((TextView) item.findViewById(R.id.trackList_trackTitle)).setText(albumName);
            ((TextView) item.findViewById(R.id.trackList_artistTitle)).setText(((ArrayList) matchedAlbums.get(albumName)).size() + (((ArrayList) matchedAlbums.get(albumName)).size() > 1 ? " Videos" : " Video"));
            ((ImageView) item.findViewById(R.id.trackList_aart)).setImageResource(R.drawable.ic_defaultvideo);
            resultsPane.addView(item);

            View v = new View(this);
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, this.displayMetrics)));
            v.setBackgroundColor(getResources().getColor(R.color.footer_player_album_txt));
            resultsPane.addView(v);
        }
    }

    /**
     * Runs both panes with the same query. From QueryWatcher the query always has more than one
     * character; an empty query from another caller reuses the stored searchQuery.
     */
    public void search(CharSequence searchQuery) {
        if (searchQuery.length() <= 0) {
            searchQuery = this.searchQuery;
        }
        showMatchingVideos(searchQuery);
        showMatchingAlbums(searchQuery);
    }

    /**
     * Closes the search screen; the View argument is not read.
     */
    public void exitSearch(View v) {
        finish();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The opened folder list asked to go back home
        if (requestCode == 200 && resultCode == RESULT_OK) {
            // Finishing here too means that a go-home from the folder list closes both that list
            // and this search.
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard pans the window instead of resizing it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_search_video);
        // The volume keys change media volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(this.displayMetrics);
        this.searchEditText = (EditText) findViewById(R.id.editText_search);
        this.videoLibrary = VideoLibrary.create(this);
        // Replaces the static map for this and every other holder of videosByPath.
        videosByPath = this.videoLibrary.getItems();
        this.searchEditText.addTextChangedListener(new QueryWatcher(this));
        // Only the listed MIME types are queried, with no sort order, so folders follow the
        // provider's default row order.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, this.videoProjection, "mime_type IN('video/3gp','video/3gpp','video/3gpp2','video/mp4','video/mpeg','video/mpeg4','video/webm')", null, null);
        this.bucketVideos = new LinkedHashMap();
        // A null or empty cursor leaves bucketVideos empty, so no folder result can ever match.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                addVideoToBucket(cursor);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        this.bucketNames = this.bucketVideos.keySet();
    }

    protected void onResume() {
        super.onResume();
        // Focuses the query field on every return to the screen.
        this.searchEditText.requestFocus();
    }

    /**
     * Turns each edit of the query field into a search; the before and after callbacks do nothing.
     */
    static class QueryWatcher implements TextWatcher {
        final SearchVideoActivity activity;

        QueryWatcher(SearchVideoActivity activity) {
            this.activity = activity;
        }

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Searching starts at two characters: "a" hides every pane, while "ab" stores the
            // query and runs search.
            if (s.length() > 1) {
                activity.searchQuery = s.toString();
                activity.search(s);
                return;
            }
            // Clearing the stored query means a later empty search call cannot bring back results
            // for old text.
            activity.searchQuery = "";
            activity.findViewById(R.id.searchpane_header_video).setVisibility(View.GONE);
            activity.findViewById(R.id.search_pane_video1).setVisibility(View.GONE);
            activity.findViewById(R.id.searchpane_header_folder).setVisibility(View.GONE);
            activity.findViewById(R.id.search_pane_album2).setVisibility(View.GONE);
        }
    }

    /**
     * Starts VideoPlayerActivity with the tapped video as a queue of one path, played from index
     * 0.
     */
    static class PlayVideoListener implements View.OnClickListener {
        final SearchVideoActivity activity;

        PlayVideoListener(SearchVideoActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            Intent intent = new Intent(activity.getApplicationContext(), VideoPlayerActivity.class);
            // The tag is the path set in showMatchingVideos.
            intent.putExtra(VideoListActvity.queueExtraKey, new String[]{(String) v.getTag()});
            intent.putExtra(VideoListActvity.indexExtraKey, 0);
            // FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.getApplicationContext().startActivity(intent);
        }
    }

    /**
     * Opens the folder list for the tapped folder, whose name is stored in the view's tag.
     */
    static class OpenFolderListener implements View.OnClickListener {
        final SearchVideoActivity activity;

        OpenFolderListener(SearchVideoActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            Intent intent = new Intent(activity.getApplicationContext(), VideoListActvity.class);
            intent.putExtra(VideoListActvity.albumExtraKey, (String) v.getTag());
            // Request code 200 lets onActivityResult close the search when the list returns RESULT_OK.
            // The list opens in this task, since a start for a result into a new task is answered at
            // once with RESULT_CANCELED.
            activity.startActivityForResult(intent, 200);
        }
    }
}
