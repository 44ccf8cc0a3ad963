package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.video;

import android.content.Intent;
import android.view.View;

/**
 * Opens the search screen without expecting a result.
 */
class VideoAlbumActivity$1 implements View.OnClickListener {
    final VideoAlbumActivity activity;

    VideoAlbumActivity$1(VideoAlbumActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Intent intent = new Intent(activity.getApplicationContext(), SearchVideoActivity.class);
        activity.startActivity(intent);
    }
}
