/*
 * Tabs of the library screen, one constant per tab.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util;

public enum LibraryTab {
    ALL_TRACKS,
    ALBUMS,
    ARTISTS,
    PLAYLISTS,
    PLAYLISTS_RA,
    FAVOURITES,
    APP
}
