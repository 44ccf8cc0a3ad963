/*
 * Column-name lists for playlist queries; other code reads PLAYLIST_PROJECTION entries by
 * position, so their order matters.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.database;

public interface PlaylistColumns {

  /*playlist columns*/
  public static final String[] PLAYLIST_PROJECTION = {
      "_id", "playlist_title","playlist_num_songs" };

  public static final String[] ID_PROJECTION = {
      "_id"
  };
}
