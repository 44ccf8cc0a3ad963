/*
 * Empty interface with no members; it declares no methods and no constants.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks;

public interface Marker {
}
