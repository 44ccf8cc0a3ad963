/*
 * A horizontal list row inflated from the video track layout with the menu button hidden. It holds
 * no data and attaches no listeners.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;

public class VideoTrackItemView extends LinearLayout {
    public VideoTrackItemView(Context context) {
        super(context);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(5, 10, 5, 10);

        LayoutInflater.from(getContext()).inflate(R.layout.video_track_list_item, this);
        // GONE keeps the hidden menu button from taking up space in the row.
        findViewById(R.id.tracklist_element_menu).setVisibility(GONE);
    }
}
