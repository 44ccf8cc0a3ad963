/*
 * A horizontal list row for a video item. It reuses the track row layout with the menu button
 * hidden, and attaches no click or menu handling. The VideoItem is kept only so toString can
 * append it.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.video.library.VideoItem;

public class VideoItemView extends LinearLayout {
    private VideoItem video;

    public VideoItemView(Context context, VideoItem videoItem) {
        super(context);

        this.video = videoItem;
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(5, 10, 5, 10);

        LayoutInflater.from(getContext()).inflate(R.layout.view_track_list_item, this);
        // GONE hides the track row's menu button and also takes it out of the layout, so it
        // occupies no space.
        findViewById(R.id.tracklist_element_menu).setVisibility(GONE);
    }

    @Override
    public String toString() {
        return super.toString().concat(video.toString());
    }
}
