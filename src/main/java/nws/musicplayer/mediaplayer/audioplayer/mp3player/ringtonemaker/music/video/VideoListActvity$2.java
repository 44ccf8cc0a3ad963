package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.video;

import android.view.View;

class VideoListActvity$2 implements View.OnClickListener {
    final VideoListActvity activity;

    VideoListActvity$2(VideoListActvity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // RESULT_OK (-1) makes a caller that used request code 200 finish as well.
        activity.setResult(-1);
        activity.finish();
    }
}
