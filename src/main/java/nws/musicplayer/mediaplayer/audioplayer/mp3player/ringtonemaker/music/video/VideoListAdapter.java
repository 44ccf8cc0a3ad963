/*
 * Binds a cursor of video rows to list rows, reading the _data, title, duration and _id columns.
 * Each row shows a title, a formatted duration and a thumbnail. Thumbnails are loaded by a Picasso
 * instance that belongs to this adapter and uses VideoThumbnailHandler as a request handler;
 * shutdown stops that instance. A row tap, or Play in the row's menu, opens VideoPlayerActivity
 * with the list screen's path array and the row position. Share and Delete act on the cursor row
 * at the menu's position, and Delete removes the MediaStore entry only after the user confirms in
 * a dialog.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.video;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnIndexNameListener;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.MediaManager;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.AppUtils;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views.MenuButton;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.blur.CircleTransformation;

class VideoListAdapter extends CursorAdapter implements AdapterView.OnItemClickListener, OnIndexNameListener {
    final VideoListActvity activity;
    private CircleTransformation circleTransformation = new CircleTransformation();
    private Picasso picasso;
    /**
     * This same handler object is registered with Picasso and supplies the scheme in
     * bindThumbnail, so requests built with that scheme reach it.
     */
    private VideoThumbnailHandler thumbnailHandler = new VideoThumbnailHandler();

    public VideoListAdapter(VideoListActvity videoListActvity, Context context, Cursor c, int flags) {
        super(context, c, flags);
        this.activity = videoListActvity;
        // Each adapter builds its own Picasso on the application context, with the thumbnail
        // handler added, and shutdown releases it.
        this.picasso = new Picasso.Builder(context.getApplicationContext()).addRequestHandler(this.thumbnailHandler).build();
    }

    /**
     * Stops this adapter's Picasso threads and drops its cache, when the list screen is destroyed.
     */
    void shutdown() {
        this.picasso.shutdown();
    }

    // Thumbnails are loaded through the custom request handler's scheme
    private void bindThumbnail(Cursor cursor, VideoViewHolder videoViewHolder) {
        // The request string is the handler's scheme, a colon, then the file path from _data. The
        // placeholder and the error image are both the default video icon.
        this.picasso.load(this.thumbnailHandler.scheme + ":" + cursor.getString(cursor.getColumnIndexOrThrow("_data"))).placeholder(R.drawable.ic_defaultvideo).error(R.drawable.ic_defaultvideo).into(videoViewHolder.thumbnailView);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LinearLayout ll = new LinearLayout(this.mContext);
        // Inflating with a root attaches the layout and returns that root. So rowView, ll and the
        // returned view are the same LinearLayout, which carries the holder tag that bindView
        // reads.
        View rowView = LayoutInflater.from(this.mContext).inflate(R.layout.video_list_item, ll);
        VideoViewHolder videoViewHolder = new VideoViewHolder(this);
        videoViewHolder.titleView = (TextView) rowView.findViewById(R.id.trackList_trackTitle);
        // Titles may wrap to at most five lines.
        videoViewHolder.titleView.setMaxLines(5);
        videoViewHolder.durationView = (TextView) rowView.findViewById(R.id.trackList_artistTitle);
        videoViewHolder.thumbnailView = (ImageView) rowView.findViewById(R.id.trackList_aart);
        rowView.setTag(videoViewHolder);
        // The menu is configured only once for each new row, and this adapter receives its picks.
        // The position it reports is the one bindView sets.
        MenuButton menuButton = (MenuButton) ll.findViewById(R.id.tracklist_element_menu);
        menuButton.setMenuItem(R.menu.m_video_playscreen);
        menuButton.setMenuItemClickListener(this);
        return ll;
    }


    @Override
    public void onIndexNamePicked(int pos, String title) {
        // Picks are matched against localized menu titles. Play uses the list's queue, so pos must
        // index both that queue and the cursor.
        if (title.equals(this.mContext.getString(R.string.menu_play))) {
            Intent videoIntent = new Intent(this.mContext, VideoPlayerActivity.class);
            videoIntent.putExtra(VideoListActvity.queueExtraKey, activity.videoPaths);
            videoIntent.putExtra(VideoListActvity.indexExtraKey, pos);
            mContext.startActivity(videoIntent);
        }
        if (title.equals(this.mContext.getString(R.string.menu_share))) {
            Cursor videosCursor = getCursor();
            videosCursor.moveToPosition(pos);
            ArrayList<String> files = new ArrayList<>();
            files.add(videosCursor.getString(videosCursor.getColumnIndexOrThrow("_data")));
            AppUtils.shareFiles(this.mContext, files);
        }
        // Delete acts only when MediaManager reports that deletion is supported, and confirmDelete
        // checks this again. The dialog appears only if the file at _data still exists.
        if (title.equals(this.mContext.getString(R.string.menu_delete)) && (MediaManager.getInstance(this.mContext).checkDeleteSupported(true))) {
            Cursor videosCursor = getCursor();
            videosCursor.moveToPosition(pos);
            String videoTitle = videosCursor.getString(videosCursor.getColumnIndexOrThrow("title"));
            long id = videosCursor.getLong(videosCursor.getColumnIndexOrThrow("_id"));
            if (new File(videosCursor.getString(videosCursor.getColumnIndexOrThrow("_data"))).exists())
                confirmDelete(videoTitle, id);
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        VideoViewHolder videoViewHolder = (VideoViewHolder) view.getTag();
        videoViewHolder.titleView.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        String durationString = cursor.getString(cursor.getColumnIndexOrThrow("duration"));
        String duration;
        // An empty or missing duration shows 00:00. Any other value is parsed as a long and
        // formatted by AppUtils.
        duration = !TextUtils.isEmpty(durationString) ? AppUtils.formatDuration(Long.parseLong(durationString)) : "00:00";
        videoViewHolder.durationView.setText(duration);
        bindThumbnail(cursor, videoViewHolder);
        MenuButton menuButton = (MenuButton) view.findViewById(R.id.tracklist_element_menu);
        // The position is refreshed on every bind because a recycled row can show a different
        // cursor row. onIndexNamePicked receives this position.
        menuButton.setPos(cursor.getPosition());
    }

    /**
     * Shows a Yes/Cancel dialog for the given title. Only Yes deletes the MediaStore row with
     * videoId.
     */
    public void confirmDelete(String title, final long videoId) {
        if (MediaManager.getInstance(this.mContext).checkDeleteSupported(true)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
            builder.setMessage("Do you want to delete video \"" + title + "\"");
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        // Both dismiss the dialog; any other button returns without doing
                        // anything.
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            return;
                        case DialogInterface.BUTTON_POSITIVE:
                            deleteVideo(videoId);
                            break;
                        default:
                            return;
                    }
                    dialog.dismiss();
                }

                private void deleteVideo(long id) {
                    // The id is appended to the external video collection URI, so the delete
                    // targets that single row without a selection.
                    Uri videoUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                    mContext.getContentResolver().delete(videoUri, null, null);
                }
            };
            builder.setPositiveButton("Yes", onClickListener);
            builder.setNegativeButton("Cancel", onClickListener);
            builder.show();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
        Cursor videosCursor = getCursor();
        videosCursor.moveToPosition(position);
        Intent videoIntent = new Intent(this.mContext, VideoPlayerActivity.class);
        // The list position is used as the queue index, so the list's path array must be in cursor
        // order.
        videoIntent.putExtra(VideoListActvity.queueExtraKey, activity.videoPaths);
        videoIntent.putExtra(VideoListActvity.indexExtraKey, position);
        mContext.startActivity(videoIntent);
    }


}
