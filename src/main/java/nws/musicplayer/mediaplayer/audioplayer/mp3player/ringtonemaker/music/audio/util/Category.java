/*
 * Four library categories, each tied to a display label; labels can be mapped back to categories.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util;

public enum Category {
    ARTIST("Artist"),
    ALBUM("Album"),
    TRACKS("Tracks"),
    PLAYLISTS("Playlists");

    private final String label;

    Category(String label) {
        this.label = label;
    }

    /**
     * Compares labels ignoring case, so "tracks" gives TRACKS. An unknown or null label falls back
     * to ALBUM.
     */
    public static Category fromLabel(String label) {
        for (Category value : Category.values()) {
            if (value.getLabel().equalsIgnoreCase(label)) {
                return value;
            }
        }
        return ALBUM;
    }

    public String getLabel() {
        return label;
    }
}
