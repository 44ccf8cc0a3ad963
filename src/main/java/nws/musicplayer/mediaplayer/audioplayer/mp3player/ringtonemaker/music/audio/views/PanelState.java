/*
 * The three resting states DragHelperCallback records once a drag settles.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views;

enum PanelState {
    EXPANDED,
    COLLAPSED,
    ANCHORED
}
