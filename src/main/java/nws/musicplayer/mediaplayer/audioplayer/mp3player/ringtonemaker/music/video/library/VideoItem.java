/*
 * Holds one video row read from the media store; the constructor takes all five values, but only
 * the display name, path and duration can be read back.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.video.library;

public class VideoItem {

    private int id;
    private String album;
    private String displayName;
    private String path;
    /**
     * Kept as the text the cursor returned, not as a number.
     */
    private String duration;

    public VideoItem(int id, String album, String displayName,
                     String path, String duration) {

        this.id = id;
        this.album = album;
        this.displayName = displayName;
        this.path = path;
        this.duration = duration;
    }

    public String getDisplayName(){
        return  displayName;
    }

    public String getPath() {
        return path;
    }

    public String getDuration() {
        return duration;
    }
}
