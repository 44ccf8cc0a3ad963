/*
 * Lists what MediaControllerView calls on its player: start and pause from the play button,
 * position and duration for the seek bar in the unit seekTo takes, and the canPause and canSeek
 * checks that gate them.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.video;

/**
 * The player a MediaControllerView drives: VideoPlayerActivity or FloatingVideoPlayerService.
 */
public interface MediaControl {
    void start();

    void pause();

    int getDuration();

    int getCurrentPosition();

    void seekTo(int pos);

    boolean isPlaying();

    boolean canPause();

    boolean canSeekBackward();

    boolean canSeekForward();

    /** Only VideoPlayerActivity implements this; it does nothing by default. */
    default void showControls() {
    }

    /** Only FloatingVideoPlayerService implements this; it does nothing by default. */
    default void toggleFullScreen() {
    }
}
