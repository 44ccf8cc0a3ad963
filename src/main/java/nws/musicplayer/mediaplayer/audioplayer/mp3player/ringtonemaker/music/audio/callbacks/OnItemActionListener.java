package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views.AlbumItemView;

/**
 * Listens to item actions.
 */
public interface OnItemActionListener {
    void onItemClick2(AlbumItemView albumItemView, int adapterPosition);
    /**
     * Called when the selection is cleared; nothing is passed.
     */
    void onSelectionCleared ();
}
