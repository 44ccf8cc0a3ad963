package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.services;

/**
 * Represents the various Audio Focus states.
 */
enum AudioFocus {
    // We don't have audio focus, and can't duck.
    NoFocusNoDuck,
    // We don't have focus, but can play at a low volume ("ducking").
    NoFocusCanDuck,
    // We have full audio focus.
    Focused
}
