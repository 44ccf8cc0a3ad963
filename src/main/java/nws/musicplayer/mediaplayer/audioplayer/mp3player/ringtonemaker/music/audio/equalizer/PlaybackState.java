package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.equalizer;

import java.io.Serializable;

public class PlaybackState implements Serializable {
    /**
     * Stays -100 until init copies names.length.
     */
    public static int namesCount = -100;
    public static boolean shuffle;
    public static short repeatMode;
    public static short startIndex;
    public static short endIndex;
    public static short durationLimit;
    public static short[] ids;
    public static int idCount;
    public static String[] titles;
    public static String[] names;
    private static PlaybackState instance = null;

    private PlaybackState() {

    }

    /**
     * Returns null until init has run once.
     */
    public static PlaybackState getInstance() {
        return instance;
    }

    /**
     * Only the first call stores its arguments; later calls return the existing instance and
     * ignore what is passed. The fields are static, so they are shared with every caller. indexes
     * needs at least two entries, start then end.
     */
    public static PlaybackState init(short repeatMode, String[] names, String[] titles, short[] indexes, short[] ids, boolean shuffle) {
        if (instance == null) {
            instance = new PlaybackState();
            PlaybackState.shuffle = shuffle;
            PlaybackState.repeatMode = repeatMode;
            startIndex = indexes[0];
            endIndex = indexes[1];
            idCount = ids.length;
            PlaybackState.titles = titles;
            namesCount = names.length;
            PlaybackState.names = names;
            PlaybackState.ids = ids;
            durationLimit = 1000;
        }
        return instance;
    }
}
