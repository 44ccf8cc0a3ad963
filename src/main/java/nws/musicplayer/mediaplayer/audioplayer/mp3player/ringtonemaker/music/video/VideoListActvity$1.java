package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.video;

import android.content.Intent;
import android.view.View;

/**
 * Opens the search screen without expecting a result.
 */
class VideoListActvity$1 implements View.OnClickListener {
    final VideoListActvity activity;

    VideoListActvity$1(VideoListActvity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Intent intent = new Intent(activity.getApplicationContext(), SearchVideoActivity.class);
        activity.startActivity(intent);
    }
}
