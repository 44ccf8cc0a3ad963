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
        intent.addFlags(268435456);
        // Request code 200 lets onActivityResult close the search when the list returns RESULT_OK.
        activity.startActivityForResult(intent, 200);
    }
}
