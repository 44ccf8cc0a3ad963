package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.video;

import android.content.Intent;
import android.view.View;

class SearchVideoActivity$3 implements View.OnClickListener {
    final SearchVideoActivity activity;

    SearchVideoActivity$3(SearchVideoActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // The folder name goes out as the album extra.
        Intent intent = new Intent(activity.getApplicationContext(), VideoListActvity.class);
        intent.putExtra(VideoListActvity.albumExtraKey, (String) v.getTag());
        // Request code 200 lets onActivityResult close the search when the list returns RESULT_OK.
        // The list opens in this task, since a start for a result into a new task is answered at
        // once with RESULT_CANCELED.
        activity.startActivityForResult(intent, 200);
    }
}
