package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.util;

public abstract class ArrayUtils {
  /** Determines whether a non-empty array of integers contains only zeros. */
  public static boolean isAllZero(final int[] values) {
    // A null array throws here; only non-empty input gets scanned.
    if (values.length >= 1) {
      for (int i : values) {
        if (i != 0) return false;
      }
      return true;
    }
    // An empty array returns false, never true.
    return false;
  }
}
