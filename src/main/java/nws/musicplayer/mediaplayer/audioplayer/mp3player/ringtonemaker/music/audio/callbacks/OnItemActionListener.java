/*
 * Callback for a click on an album name and for a cleared selection.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views.AlbumItemView;

/**
 * Listens to item actions.
 */
public interface OnItemActionListener {
    /**
     * Gets the item view that was clicked and the album id it stands for.
     */
    void onAlbumNameClicked(AlbumItemView albumItemView, int albumId);
    void onSelectionCleared ();
}
