/*
 * Keeps favourites and recently played tracks in a local SQLite database, together with playlist
 * rows that hold each list's title and song count. onCreate builds the tables and seeds three
 * built-in playlists, which get ids 1, 2 and 3 on a new table. The public methods refer to
 * favourites as playlist 1 and recent as playlist 2 by those literal ids. Each public method first
 * makes sure the shared connection is writable, then queries or changes TBL_Playlist_Member and
 * writes a matching playlist_num_songs value back to TBL_Playlist. Cursors returned by
 * queryFavourites are left for the caller to close.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.MediaStore;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Track;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.DebugLog;

public class PlaylistDatabase extends SQLiteOpenHelper implements PlaylistColumns {

  /**
   * Connection opened on first use and shared by all methods; each method reopens it through
   * getWritableDatabase when it is null or read-only.
   */
  private SQLiteDatabase database;


  public PlaylistDatabase(Context context) {
    // Version 1 of MusicPlayer.db; raising this number makes onUpgrade drop and rebuild every
    // table.
    super(context, "MusicPlayer.db", null, 1);
  }

  /**
   * Returns 1 after inserting the track into favourites, or 0 without writing anything when a
   * favourite row with the same track id already exists.
   */
  public int addToFavourites(Track track) {

    if (database == null || database.isReadOnly()) {
      database = getWritableDatabase();
    }

    int added = 0;

    Cursor cursor =
        database.query("TBL_Playlist_Member", ID_PROJECTION, "track_id='" + track.getId() + "' AND playlist_id='1'",
            null, null, null, null);
    int count = 0;

    /*song already exit in playlist*/
    if (cursor != null && cursor.getCount() > 0) {
      cursor.close();
      return added;
    }

    cursor = database.query("TBL_Playlist", PLAYLIST_PROJECTION , "_id='1'" , null, null, null, null);

    if(cursor != null && cursor.moveToNext())
      count = cursor.getInt(cursor.getColumnIndexOrThrow(PlaylistColumns.PLAYLIST_PROJECTION[2]));

    closeCursor(cursor);

    DebugLog.debugLog(track.toString());

    // Capacity 11 matches the eleven columns put below; playlist_id 1 marks the row as a
    // favourite, and date_update records the insert time in milliseconds.
    ContentValues values = new ContentValues(11);
    values.put("playlist_id", 1);
    values.put("track_id", track.getId());
    values.put(MediaStore.Audio.Media.TITLE, track.getTitle());
    values.put(MediaStore.Audio.Media.DATA, track.getDataPath());
    values.put("date_update", System.currentTimeMillis());
    values.put(MediaStore.Audio.Media.DURATION, track.getDuration());
    values.put(MediaStore.Audio.Media.ARTIST_ID, track.getArtistId());
    values.put(MediaStore.Audio.Media.ARTIST, track.getArtistName());
    values.put(MediaStore.Audio.Media.ALBUM_ID, track.getAlbumId());
    values.put(MediaStore.Audio.Media.ALBUM, track.getAlbumName());
    values.put(MediaStore.Audio.Albums.ALBUM_ART, track.getAlbumArt());

    database.insert("TBL_Playlist_Member", null, values);

    values = new ContentValues(1);
    // The new count is the stored value plus one rather than a row count, e.g. a stored 4 becomes
    // 5; if the playlist row was not found, count stays 0 and 1 is written.
    values.put("playlist_num_songs", ++count);
    database.update("TBL_Playlist", values , "_id='1'" , null);

    added = 1;

    return added;
  }

  /**
   * Returns every column of all favourite rows with no ordering clause; the cursor stays open
   * until the caller closes it.
   */
  public Cursor queryFavourites() {

    if (database == null || database.isReadOnly()) {
      database = getWritableDatabase();
    }

    return database.query("TBL_Playlist_Member", null,
        "playlist_id='1'", null, null, null, null);
  }

  /**
   * The member rows are deleted and the stored count set to 0.
   */
  public void clearFavourites() {
    if (database == null || database.isReadOnly()) {
      database = getWritableDatabase();
    }

    database.delete("TBL_Playlist_Member", "playlist_id='1'", null);
    ContentValues values = new ContentValues(1);
    values.put("playlist_num_songs", 0);
    database.update("TBL_Playlist", values, "_id='1'", null);

  }

  /**
   * True when at least one favourite row has this track id; the cursor is closed on both paths.
   */
  public boolean isInFavourites(Track track) {

    if (database == null || database.isReadOnly()) {
      database = getWritableDatabase();
    }

    Cursor cursor =
        database.query("TBL_Playlist_Member", ID_PROJECTION, "track_id='" +
            track.getId() + "'" + " AND playlist_id='1'", null, null, null, null);

    if (cursor != null && cursor.getCount() > 0) {
      closeCursor(cursor);
      return true;
    } else {
      closeCursor(cursor);
      return false;
    }
  }

  /**
   * Marks a track as just played: an existing row only gets a fresh date_update, a new track is
   * inserted, and the list is held at 20 entries by first deleting the row or rows with the oldest
   * date_update.
   */
  public void addToRecent(Track track) {
    if (database == null || database.isReadOnly()) {
      database = getWritableDatabase();
    }

    Cursor cursor = database.query("TBL_Playlist_Member", null,
        "playlist_id='2' AND " + "track_id='" + track.getId() + "'", null,
        null, null, null, null);
    int update = 0;

    if (cursor != null && cursor.moveToFirst()) {
      // update holds the number of matching rows; zero means the track is not yet in the recent
      // list.
      update = cursor.getCount();
    }

    closeCursor(cursor);

    // Counted from rows rather than read from the stored value, so the count written at the end
    // matches the table.
    int count = countPlaylistMembers(2);

    if (update <= 0) {

      // Example: with 20 members the oldest is deleted, count drops to 19, and the insert brings
      // it back to 20; rows sharing the minimum timestamp are all deleted and each is subtracted.
      if (count >= 20) {
        int delete =
            database.delete(
                "TBL_Playlist_Member",
                "playlist_id='2' AND date_update= (SELECT Min(date_update) FROM TBL_Playlist_Member WHERE playlist_id='2')",
                null);

        DebugLog.debugLog("delete " + delete);

        count = count - delete;
      }

      ContentValues values = new ContentValues(11);
      values.put("playlist_id", 2);
      values.put("track_id", track.getId());
      values.put(MediaStore.Audio.Media.TITLE, track.getTitle());
      values.put(MediaStore.Audio.Media.DATA, track.getDataPath());
      values.put("date_update", System.currentTimeMillis());
      values.put(MediaStore.Audio.Media.DURATION, track.getDuration());
      values.put(MediaStore.Audio.Media.ALBUM_ID, track.getAlbumId());
      values.put(MediaStore.Audio.Media.ALBUM, track.getAlbumName());

      String albumArt = track.getAlbumArt();

      DebugLog.debugLog("albumArt " + albumArt);

      // When there is no album art the column is left unset, so SQLite stores null there.
      if (albumArt != null) values.put(MediaStore.Audio.Albums.ALBUM_ART, albumArt);
      values.put(MediaStore.Audio.Media.ARTIST_ID, track.getArtistId());
      values.put(MediaStore.Audio.Media.ARTIST, track.getArtistName());

      long id = database.insert("TBL_Playlist_Member", null, values);

      DebugLog.debugLog("added to recent " + id);

      count++;
    } else {
      // For a repeat play only the timestamp changes, making the track the newest, and count stays
      // as counted.
      ContentValues values = new ContentValues(1);
      values.put("date_update", System.currentTimeMillis());

      update =
          database.update("TBL_Playlist_Member", values,
              "playlist_id='2' AND " + "track_id='" + track.getId() + "'",
              null);

      DebugLog.debugLog("updated to recent " + update);
    }

    // Written on both paths so the playlist row's count follows the member rows.
    ContentValues values = new ContentValues(1);
    values.put("playlist_num_songs", count);
    database.update("TBL_Playlist", values, "_id='2'", null);
  }

  /**
   * Returns the number of rows deleted, 0 when the track was not a favourite. The stored count is
   * set to the members left.
   */
  public int removeFromFavourites(Track track) {
    if (database == null || database.isReadOnly()) {
      database = getWritableDatabase();
    }

    int removed =
        database.delete("TBL_Playlist_Member", "playlist_id='1' AND " +
            "track_id='" + track.getId() + "'", null);
    ContentValues values = new ContentValues(1);
    values.put("playlist_num_songs", countPlaylistMembers(1));
    database.update("TBL_Playlist", values, "_id='1'", null);
    return removed;
  }



  /**
   * Creates the queue, playlist and playlist member tables, then seeds the built-in playlists;
   * member rows carry a copy of the track metadata, and their nullable date_update drives
   * recent-list ordering and eviction.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("create table TBL_AudioQueue(_id integer primary key autoincrement, " +
        "track_id integer not null, " +
        "insert_index integer not null, " +
        "play_Index integer not null, " +
        "title text not null," +
        "_data text not null, " +
        "duration integer not null, " +
        "isInQueue integer not null, " +
        "artist_id integer, " +
        "artist text," +
        "album_id integer, " +
        "album text," +
        "album_art text " +
        ");");

    db.execSQL("create table TBL_Playlist" +
        "(_id integer primary key autoincrement, " +
        "playlist_num_songs integer not null, " +
        "playlist_title text not null " +
        ");");

    db.execSQL("create table TBL_Playlist_Member" +
        "(_id integer primary key autoincrement, " +
        "playlist_id integer not null, " +
        "track_id integer not null, " +
        "title text not null, " +
        "_data text not null, date_update integer, " +
        "duration integer not null, " +
        "artist_id integer not null, " +
        "artist text," +
        "album_id integer not null, " +
        "album text ," +
        "album_art text" +
        ");");

    insertDefaultPlaylists(db);
  }

  /**
   * Inserts Favourites, Recently Played and Recently Added in that order, so a new autoincrement
   * table gives them ids 1, 2 and 3, which the methods above and the chooser's _id>3 filter rely
   * on. Capacity is projection length minus one because SQLite assigns _id.
   */
  private void insertDefaultPlaylists(SQLiteDatabase db) {

    ContentValues values = new ContentValues(PlaylistColumns.PLAYLIST_PROJECTION.length - 1);
    values.put(PlaylistColumns.PLAYLIST_PROJECTION[1], "Favourites");
    values.put(PlaylistColumns.PLAYLIST_PROJECTION[2], 0);

    db.insert("TBL_Playlist", null, values);

    values = new ContentValues(PlaylistColumns.PLAYLIST_PROJECTION.length - 1);
    values.put(PlaylistColumns.PLAYLIST_PROJECTION[1], "Recently Played");
    values.put(PlaylistColumns.PLAYLIST_PROJECTION[2], 0);

    db.insert("TBL_Playlist", null, values);

    values = new ContentValues(PlaylistColumns.PLAYLIST_PROJECTION.length - 1);
    values.put(PlaylistColumns.PLAYLIST_PROJECTION[1], "Recently Added");
    values.put(PlaylistColumns.PLAYLIST_PROJECTION[2], 0);

    db.insert("TBL_Playlist", null, values);
  }

  /**
   * Drops all three tables and recreates them, so every playlist and queue row is lost on any
   * version change.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    db.execSQL("DROP TABLE IF EXISTS " + "TBL_AudioQueue");
    db.execSQL("DROP TABLE IF EXISTS " + "TBL_Playlist");
    db.execSQL("DROP TABLE IF EXISTS " + "TBL_Playlist_Member");

    onCreate(db);

  }

  /**
   * Returns the number of member rows for the given playlist id, or 0 when none match or the
   * cursor is null.
   */
  private int countPlaylistMembers(int playlistId) {
    if (database == null || database.isReadOnly()) {
      database = getWritableDatabase();
    }

    Cursor cursor =
        database.query("TBL_Playlist_Member", ID_PROJECTION, "playlist_id='" + playlistId + "'",
            null, null, null, null);

    int count = 0;
    if (cursor != null && cursor.moveToFirst()) {
      count = cursor.getCount();
      closeCursor(cursor);
    } else {
      closeCursor(cursor);
    }

    return count;
  }

  /**
   * Close that accepts null, used after the internal queries.
   */
  private void closeCursor(Cursor cursor) {
    if (cursor != null) {
      cursor.close();
    }
  }
}
