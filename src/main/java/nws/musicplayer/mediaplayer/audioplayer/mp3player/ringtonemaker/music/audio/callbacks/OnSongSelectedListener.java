/*
 * Callback that gets a chosen track along with its adapter position.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Track;

/**
 * Listens to track action
 */
public interface OnSongSelectedListener {
    /**
     * adapterPosition is the list row of the track.
     */
    void onSongSelected(int adapterPosition, Track track);
}
