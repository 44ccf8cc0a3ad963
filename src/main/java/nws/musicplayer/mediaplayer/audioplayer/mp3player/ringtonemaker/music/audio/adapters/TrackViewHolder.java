/*
 * Cached views of a track row and the art path from its last bind.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class TrackViewHolder {
    TextView trackTitle;
    TextView artistTitle;
    ImageView albumArt;
    /**
     * Set only when the row's album resolves, and read in the same bind to decide whether to load.
     */
    String artUrl;
}
