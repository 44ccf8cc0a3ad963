/*
 * Count and title views of an artist cell, cached in the cell's tag.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.adapters;

import android.widget.TextView;

class ArtistViewHolder {
    TextView albumCount;
    TextView artistTitle;
}
