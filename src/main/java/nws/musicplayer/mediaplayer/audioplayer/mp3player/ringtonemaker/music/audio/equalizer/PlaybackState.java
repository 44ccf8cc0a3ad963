package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.equalizer;

import java.io.Serializable;

public class PlaybackState implements Serializable {
    /**
     * Stays -100 until init copies presetNames.length.
     */
    public static int presetCount = -100;
    public static boolean enabled;
    public static short currentPreset;
    public static short minLevel;
    public static short maxLevel;
    public static short bassBoostStrength;
    public static short[] bandLevels;
    public static int bandCount;
    public static String[] bandNames;
    public static String[] presetNames;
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
     * ignore what is passed. The fields are static, so they are shared with every caller.
     * levelRange needs at least two entries, min then max.
     */
    public static PlaybackState init(short currentPreset, String[] presetNames, String[] bandNames, short[] levelRange, short[] bandLevels, boolean enabled) {
        if (instance == null) {
            instance = new PlaybackState();
            PlaybackState.enabled = enabled;
            PlaybackState.currentPreset = currentPreset;
            minLevel = levelRange[0];
            maxLevel = levelRange[1];
            bandCount = bandLevels.length;
            PlaybackState.bandNames = bandNames;
            presetCount = presetNames.length;
            PlaybackState.presetNames = presetNames;
            PlaybackState.bandLevels = bandLevels;
            bassBoostStrength = 1000;
        }
        return instance;
    }
}
