package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.video;

import android.content.Intent;
import android.view.View;

class SearchVideoActivity$2 implements View.OnClickListener {
    final SearchVideoActivity activity;

    SearchVideoActivity$2(SearchVideoActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // Plays the tapped video as a one-item queue starting at index 0.
        Intent intent = new Intent(activity.getApplicationContext(), VideoPlayerActivity.class);
        intent.putExtra(VideoListActvity.queueExtraKey, new String[]{(String) v.getTag()});
        intent.putExtra(VideoListActvity.indexExtraKey, 0);
        // This is FLAG_ACTIVITY_NEW_TASK, which is needed because the start goes through the
        // application context.
        intent.addFlags(268435456);
        activity.getApplicationContext().startActivity(intent);
    }
}
