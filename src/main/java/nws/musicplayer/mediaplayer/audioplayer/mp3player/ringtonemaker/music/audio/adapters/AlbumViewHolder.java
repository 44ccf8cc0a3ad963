/*
 * Art and name views of an album cell, cached in the cell's tag.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class AlbumViewHolder {
    ImageView albumArt;
    TextView albumName;
}
