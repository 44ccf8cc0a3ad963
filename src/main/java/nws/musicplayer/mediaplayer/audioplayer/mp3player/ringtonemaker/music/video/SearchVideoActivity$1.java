package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.video;

import android.text.Editable;
import android.text.TextWatcher;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;

class SearchVideoActivity$1 implements TextWatcher {
    final SearchVideoActivity activity;

    SearchVideoActivity$1(SearchVideoActivity activity) {
        this.activity = activity;
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Queries shorter than two characters clear the stored query and hide all four views instead
     * of searching.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 1) {
            activity.searchQuery = s.toString();
            // s is at least two characters long here, so search never falls back to the stored
            // query from this path.
            activity.search(s);
            return;
        }
        activity.searchQuery = "";
        activity.findViewById(R.id.searchpane_header_video).setVisibility(8);
        activity.findViewById(R.id.search_pane_video1).setVisibility(8);
        activity.findViewById(R.id.searchpane_header_folder).setVisibility(8);
        activity.findViewById(R.id.search_pane_album2).setVisibility(8);
    }
}
