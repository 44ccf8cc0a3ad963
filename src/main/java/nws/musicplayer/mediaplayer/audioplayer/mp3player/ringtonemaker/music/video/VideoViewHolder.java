/*
 * Keeps one video row's title, duration and thumbnail views, so bindView can fill them without
 * lookups, along with the owning adapter.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.video;

import android.widget.ImageView;
import android.widget.TextView;

class VideoViewHolder {
    TextView durationView;
    ImageView thumbnailView;
    TextView titleView;
    final VideoListAdapter adapter;

    VideoViewHolder(VideoListAdapter videoListAdapter) {
        this.adapter = videoListAdapter;
    }
}
