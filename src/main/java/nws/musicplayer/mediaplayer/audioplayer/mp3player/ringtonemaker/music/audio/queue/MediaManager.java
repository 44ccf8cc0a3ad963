/*
 * Shares one manager across the app that ties the playback queue, the device media library and the
 * app's own playlist tables together, and tells registered listeners when any of them change.
 * Library lookups go through the MediaStore content provider, and albums and artists are memoized
 * in two tables. Playlists, their members and favourites live in SQLite tables that are opened and
 * closed per operation. Deletions start in the confirm dialogs, pass through the small listener
 * classes and come back into removeTrack, which updates counts, playlist rows, favourites and the
 * queue, and deletes the file last. State changes are followed by notifyListeners with an action
 * string, and queue changes also send an ordered broadcast carrying the current index.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.Marker;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnNameSelectedListener;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.database.PlaylistColumns;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.database.PlaylistDatabase;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.dialogs.PlaylistChooserDialog;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.dialogs.TextInputDialog;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.AppUtils;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.LibraryTab;

public class MediaManager implements Serializable,Marker{

	/**
	 * The single shared instance; it keeps the context passed on the first getInstance call for as
	 * long as the class stays loaded.
	 */
	private static MediaManager instance;
	private static final long recentCutoff;
	/**
	 * Weak, so the manager does not keep an activity alive; calls through get() assume the context
	 * is still there, and only checkDeleteSupported checks for a cleared reference.
	 */
	private final WeakReference<Context> contextRef;
	private LinkedHashMap orderedItems = new LinkedHashMap();
	/**
	 * Maps an action string to an ArrayList of OnNameSelectedListener; addListener fills it and
	 * notifyListeners reads it.
	 */
	private Hashtable listeners = new Hashtable();
	private PlaybackQueue queue = null;
	/**
	 * Zero means the library has not been counted yet; getTrackCount fills it lazily.
	 */
	private int trackCount;
	/**
	 * Keyed by the boxed int id; getAlbum and getArtist fill them on first lookup, and the getters
	 * at the bottom hand them out live.
	 */
	private Hashtable albumCache,artistCache;
	/**
	 * Created on first use by the favourites and recent-track methods, then kept for reuse.
	 */
	private PlaylistDatabase playlistDatabase;
	
	//initalize the recentCutoff(which is a week ago) using the formula ".currentTimeMills/1000-timeStamp(i.e. week ago timestamp)" sets the limit for the files that were added since that date
	static{
		// Divided by 1000 because MediaStore date_added is in seconds; the static block runs once
		// when the class loads, so the seven-day window is measured from that moment rather than
		// from each query.
		recentCutoff = System.currentTimeMillis()/1000 -(60*60*24*7);
	}
	
	/**
	 * Private, so instances come only from getInstance; the queue is built with the same context.
	 */
	private MediaManager(Context context){
		trackCount = 0;
		this.contextRef = new WeakReference<Context>(context);
		albumCache = new Hashtable();
		artistCache = new Hashtable();
		queue =new PlaybackQueue(context);
	}

	//method used to add the tracks to the playlistId specified as a second argument, returns 0 if no tracks added
	public static int addTracksToPlaylist(Context context,long playlistId,ArrayList _songs){
		ArrayList playList =	null;
		int added = 0;
		//first retrieve all the tracks for this playlistId and store that as a result and covert the cursor in to the playlist array.
		PlaylistDatabase memberDb = new PlaylistDatabase(context);
		// Playlist id 3 is read from MediaStore as the tracks added in the last week, id 2 from
		// the member table newest first, and any other id from the member table in stored order.
		Cursor result = playlistId == 3 ?  queryRecentMusic(context) : playlistId ==2 ? memberDb.getReadableDatabase().query("TBL_Playlist_Member", null,"playlist_id="+"'"+playlistId+"'", null, null, null, "date_update DESC") : memberDb.getReadableDatabase().query("TBL_Playlist_Member", null,"playlist_id="+"'"+playlistId+"'", null, null, null, null);
		// The flag passed is false only for id 3, where the cursor comes from MediaStore rather
		// than from the member table.
		playList = AppUtils.getSongsFromCursor(result, playlistId != 3);
		if(result != null)
			result.close();
		memberDb.close();
		SQLiteDatabase db = new PlaylistDatabase(context).getWritableDatabase();
		// Tracks already in the playlist are skipped through ArrayList.contains, so the match
		// rests on Track.equals.
		for(Track _song : (ArrayList<Track>)_songs){
			if(!playList.contains(_song)) 
				added+=insertPlaylistMember(context,playlistId, _song);
		}
		ContentValues values = new ContentValues();
		// The new count is the existing members plus the inserted ones: 5 members and 3 songs
		// passed, 1 of them already present, gives added 2 and a stored count of 7.
		values.put("playlist_num_songs", (playList.size()+added));
		db.update("TBL_Playlist", values, "_id="+"'"+playlistId+"'", null);
		db.close();
		// Returns only the rows actually inserted, which callers show in their toast.
		return added;
	}
	
	/**
	 * Opens its own writable connection for each track and stores date_update as the current time
	 * in milliseconds, which the id 2 query sorts by.
	 */
	private static int insertPlaylistMember(Context context, long playListId, Track song) {
		 SQLiteDatabase db = new PlaylistDatabase(context).getWritableDatabase();
		 int added =0;
		 ContentValues values = new ContentValues(11);
		 values.put("playlist_id", playListId);
		 values.put("track_id", song.getId());
	     values.put("title", song.getTitle());
	     values.put("duration", song.getDuration());
	     values.put("_data", song.getDataPath());
	     values.put("album_id", song.getAlbumId());
	     values.put("artist_id", song.getArtistId());
	     values.put("date_update", System.currentTimeMillis());
	     values.put("artist", song.getArtistName());
	     values.put("album", song.getAlbumName());
	     values.put("album_art", song.getAlbumArt());
	     // SQLiteDatabase.insert returns -1 on failure, so the result is 1 for a stored row and 0
	     // otherwise; addTracksToPlaylist adds these up and createPlaylist ignores them.
	     added = db.insert("TBL_Playlist_Member", null, values) != -1 ? 1 :0 ;
	     db.close();
	     return added;
	}
	
	//method used to return the cursor that points to the music added within a week from the current date
	public static Cursor queryRecentMusic(Context context){
		// Keeps only rows flagged as music whose date_added is later than recentCutoff; the
		// Track.columns projection lets the cursor feed Track construction.
		String restrictions = "is_music=1"+" AND "+"date_added>"+recentCutoff;
		return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Track.columns,restrictions, null,null);
	}
	
	/**
	 * Removes the MediaStore row first, then the file on disk, then rescans the folder, and
	 * finally tells the track list to refresh.
	 */
	private void deleteTrackFile(String filePath,int id){
		File _song = new File(filePath);
		contextRef.get().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id="+"'"+id+"'", null);
		//get the parent of the file to send a notification to the mediascanner service to remove the references of the file from the library
		File parent = _song.getParentFile();
		_song.delete();
		// Scans the parent folder path with a wildcard MIME type and no completion callback.
		MediaScannerConnection.scanFile(contextRef.get(), new String[]{parent.getPath()}, new String[]{"*/*"}, null);
		notifyListeners("com.newwave.android.musicplayer.action.UPDATE_TRACK_LIST");
	}
	
	/**
	 * The loop count comes from a copy; tracks leave the queue first, so an emptied queue is reset
	 * before removeTrack clears counts, playlists, favourites and files for each one.
	 */
	void removeTracks(ArrayList passedSongs){
		ArrayList _songs = new ArrayList(passedSongs);
		removeTracksFromQueue(passedSongs);
		onTracksRemoved(_songs);
		for(int i=0;i<_songs.size();i++)
	      removeTrack((Track)passedSongs.get(i));
	      // The album-list refresh and the toast happen once after the loop, not once per track.
	      notifyListeners("com.newwave.android.musicplayer.action.UPDATE_ALBUM_LIST");
	      Toast.makeText(contextRef.get(), "Deleted selected tracks", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Empty hook, called by removeTracks and removeAlbum with the tracks being removed.
	 */
	private void onTracksRemoved(ArrayList _songs){}
	
	/**
	 * Reached from AlbumDeleteListener; the album's tracks are read fresh from MediaStore by album
	 * id and then deleted one by one with removeTrack, as in removeTracks.
	 */
	void removeAlbum(Album _album){
		final ArrayList _songs = new ArrayList();
		loadAlbumTracks(_album, _songs);
		final ArrayList songClone = new ArrayList(_songs);
		removeTracksFromQueue(_songs);
		onTracksRemoved(songClone);
		for(int i=0;i<songClone.size();i++)
			removeTrack((Track)_songs.get(i));
		notifyListeners("com.newwave.android.musicplayer.action.UPDATE_ALBUM_LIST");
		Toast.makeText(contextRef.get(), "Deleted album:"+" "+"\""+_album.getTitle()+"\"", Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * Lazy creation with no locking; later calls ignore their context argument and return the
	 * first instance.
	 */
	public static MediaManager getInstance(Context context){
		if(null == instance)
		   instance = new MediaManager(context);
		return instance;
	}
	
	void deletePlaylist(Context context, Playlist list) {
		// Ids 3 and below are the built-in playlists and are never deleted here, though listeners
		// are still told the playlists changed.
		if(list.getId()>3){ 
			SQLiteDatabase db = new PlaylistDatabase(context).getWritableDatabase();
			db.delete("TBL_Playlist", "_id="+"'"+list.getId()+"'", null);
			// The playlist's member rows are removed together with its own row.
			db.delete("TBL_Playlist_Member", "playlist_id="+"'"+list.getId()+"'", null);
		    db.close();
		}
		notifyListeners("com.newwave.android.musicplayer.action.UPDATE_PLAYLIST");
	}
	
	private void removeTracksFromQueue(ArrayList<Track> passedSongs){
		for(int i=0;i<passedSongs.size();i++)
			queue.deleteTrack(passedSongs.get(i));
		// Only an emptied queue triggers the position broadcast and the reset notification here.
		if(queue.getSize()==0){
			broadcastQueuePosition();
			notifyListeners("com.newwave.musicsquare.action.RESET_AUDIO_QUEUE");
		}
	}
	
	/**
	 * Does nothing when checkDeleteSupported fails. Cached album and artist counts drop by one,
	 * playlist membership and counts are fixed, favourites and the queue are updated, and the file
	 * is deleted last.
	 */
	final void removeTrack(Track song){
		  if(checkDeleteSupported(true)){
		   int albumId = song.getAlbumId(),artistId= song.getArtistId();
		   Album album =getAlbum(albumId);
		   // Adjusts only the cached Album object; for example an album holding 1 song drops to 0,
		   // which triggers an album-list refresh.
		   int count = album.getNumSongs()-1;
		   album.setNumSongs(count);
		   if(album.getNumSongs()<=0)
			  notifyListeners("com.newwave.android.musicplayer.action.UPDATE_ALBUM_LIST");
		   Artist artist = getArtist(artistId);
		   int songCount = artist.getTrackCount()-1;
		   artist.setTrackCount(songCount);
		   if(artist.getTrackCount()<=0)
			  notifyListeners("com.newwave.android.musicplayer.action.UPDATE_ARTIST_LIST");
		   SQLiteDatabase db = new PlaylistDatabase(contextRef.get()).getWritableDatabase();
		   // Removes the track from every playlist at once, matched by track id.
		   db.delete("TBL_Playlist_Member", "track_id='"+song.getId()+"'", null);
		   // Every playlist row is then visited to recount its members after that deletion.
		   final Cursor results = db.query("TBL_Playlist", PlaylistColumns.ID_PROJECTION, null, null, null, null, null);
		 // check if the track deleted is the last member of any playlists and if this is the case delete the playlist from list of playlist
		   if(results != null && results.getCount()>0)
			 while(results.moveToNext()){
			  int playlistId =  results.getInt(results.getColumnIndexOrThrow("_id"));
			// count the members left in this playlist
			  final Cursor memberCount = db.query("TBL_Playlist_Member", PlaylistColumns.ID_PROJECTION, "playlist_id="+"'"+playlistId+"'", null, null, null, null);
			  // count is reused as the member total for each playlist and starts at 0, so a
			  // playlist with no member rows counts as empty; for example user playlist 7, whose
			  // only member was this track, is deleted, while built-in playlist 2 in the same
			  // state gets playlist_num_songs 0.
			  count = 0;
			  if(memberCount != null && results.getCount()>0){
			    count = memberCount.getCount();
			    memberCount.close();
			  }
			// an emptied playlist is deleted, except the built-in ones (id <= 3), which only get their song count updated
			  if(count<=0 && playlistId > 3){
			    if(playlistId>3)
				  db.delete("TBL_Playlist", "_id="+"'"+playlistId+"'",null);
			  }
			  else{
				ContentValues totalsongs = new ContentValues();
				totalsongs.put("playlist_num_songs", count);
				db.update("TBL_Playlist", totalsongs, "_id="+"'"+playlistId+"'", null);
			  }
			 }
		   if(results != null)
			 results.close();
		   db.close();
	       notifyListeners("com.newwave.android.musicplayer.action.UPDATE_PLAYLIST");
	       // Favourites are cleaned after the playlists.
	       removeFromFavourites(song);
	       notifyListeners("com.newwave.android.musicplayer.action.UPDATE_FAVOURITE_LIST");
	       // The queue is touched only when it is not empty, and the current index is re-broadcast
	       // after the removal.
	       if(queue.getSize()>0){
	         queue.deleteTrack(song);
	         broadcastQueuePosition();
	         notifyListeners("com.newwave.android.musicplayer.action.UPDATE_AUDIO_QUEUE");
	       }
	       // The file goes last, after the database references to the track are gone.
	       deleteTrackFile(song.getDataPath(), song.getId());
		  }
	 }
	 
	 /**
	  * Removes only the membership row for this playlist and track; returns the number of rows
	  * deleted, which is 0 when the track was not in the playlist.
	  */
	 public int removeTrackFromPlaylist(int playlistId,Track song){
		SQLiteDatabase db = new PlaylistDatabase(contextRef.get()).getWritableDatabase();
		int changed = db.delete("TBL_Playlist_Member", "playlist_id="+"'"+playlistId+"'"+" AND "+"track_id="+"'"+song.getId()+"'", null);
		db.close();
		notifyListeners("com.newwave.android.musicplayer.action.UPDATE_PLAYLIST");
		return changed;	 
	 }
	 
	 //This method gets the track as an argument that has to be added to the favourites list
	 public int addToFavourites(Track favTrack,boolean showToast){
		// The playlist database is created on first use and reused afterwards.
		if(null == playlistDatabase)
		  playlistDatabase = new PlaylistDatabase(contextRef.get());
		// A result of 1 is treated as newly added and any other value as already present, as the
		// toast text shows.
		int added = playlistDatabase.addToFavourites(favTrack);
		if(showToast)
		  Toast.makeText(contextRef.get().getApplicationContext(),added == 1 ? "\""+favTrack.getTitle()+"\""+" added to Favourites "  : "\""+favTrack.getTitle()+"\""+" already in Favourites ", Toast.LENGTH_SHORT).show();
		notifyListeners("com.newwave.android.musicplayer.action.UPDATE_FAVOURITE_LIST");
		return added;
	 }

	 //method used to get the album from the cache using the albumId as identifier.
	 public Album getAlbum(int albumId){
		Album album = null;
		//first check if the album currently clicked is repeated again in the list, if so pass it from the cache instead of fetching again from db
		if(albumCache.containsKey(albumId))
		  album = (Album)albumCache.get(albumId);
		else{
		   // On a cache miss, queries MediaStore albums by id; a missing row returns null and is
		   // not cached, so the next call queries again.
		   final Cursor result = contextRef.get().getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, Album.columns, "_id="+"'"+albumId+"'", null, null);
		   if(result != null && result.moveToFirst()){
			  album = new Album(result);
			  albumCache.put(albumId, album);
		 } 
		   if(result != null)
			  result.close();
	   }	
	  return album;
	}
	
	public PlaybackQueue getQueue(){return queue;}
	
	/**
	 * The typed name arrives in PlaylistNameListener.onNameEntered, which creates the playlist or
	 * offers to add to an existing one.
	 */
	protected void promptNewPlaylist(Context context,ArrayList selectedSong){
		 final TextInputDialog creatorDialog =new TextInputDialog(context, new PlaylistNameListener(this,context,selectedSong), context.getString(R.string.create_new_playlist));
		 creatorDialog.show();
	}
	
	public void confirmDeleteAlbum(Context context,Album album){
		// The dialog is not shown at all when deletion is unsupported; one AlbumDeleteListener
		// serves both buttons and acts on the button id.
		if(checkDeleteSupported(true)){
		  final AlertDialog.Builder talkDialog =  new AlertDialog.Builder(context);
		  talkDialog.setMessage("Do you want to delete album"+" "+"\""+album.getTitle()+"\"");
		  final AlbumDeleteListener deleteAction = new AlbumDeleteListener(this, album);
		  talkDialog.setPositiveButton(R.string.yes, deleteAction);
		  talkDialog.setNegativeButton(R.string.cancel, deleteAction);
		  talkDialog.show();
		}
	}
	
	public void confirmDeleteTrack(Context context,Track track,boolean albumList){
		if(checkDeleteSupported(true)){
			// Only album-list callers get a confirmation; otherwise the track is deleted at once.
			if(albumList){
				 final AlertDialog.Builder talkDialog = new AlertDialog.Builder(context);
				 talkDialog.setMessage("Do you want to delete Track"+" "+"\""+track.getTitle()+"\"");
				 final TrackDeleteListener deleteAction = new TrackDeleteListener(this, track);
				 talkDialog.setPositiveButton(R.string.yes, deleteAction);
				 talkDialog.setNegativeButton(R.string.cancel, deleteAction);
				 talkDialog.show();
			}
			else{ removeTrack(track); }
		}
	}
	
	/**
	 * No delete-support check here, since deletePlaylist works only on the app's own tables.
	 */
	public void confirmDeletePlaylist(Context context,Playlist playlist){ 
		final AlertDialog.Builder talkDialog = new  AlertDialog.Builder(context);
    	talkDialog.setMessage("Do you want to delete playlist"+" "+"\""+playlist.getName()+"\"");
    	final PlaylistDeleteListener deleteAction = new PlaylistDeleteListener(this, context, playlist);
    	talkDialog.setPositiveButton(R.string.yes, deleteAction);
    	talkDialog.setNegativeButton(R.string.cancel, deleteAction);
    	talkDialog.show();
    }	 
	
	 //notify all the registered listeners about the changed content 
	 public void notifyListeners(String action){
		ArrayList listener = (ArrayList) listeners.get(action);
		//if the list exists
		if(null != listener){
		  //notify all the listeners about the change
		  for(Object _listener : listener){
		    //check if the object is null or not
			if(null != _listener)
		       ((OnNameSelectedListener)_listener).onMediaUpdate(action);
	      }
	   }
	 }
	 
	//method used to add additional events in the event list
    public void addListener(String action, OnNameSelectedListener _listener){
		final ArrayList listeners_cache = (ArrayList) listeners.get(action);
		ArrayList listenersToRegister = null;
		//check if the previous list exists or not
		if(null==listeners_cache)
	       listenersToRegister = new ArrayList();
		 //retrieve the previous list and check if it already contains
	    else if(listeners_cache.contains(_listener))
		   return;
		  //get the previous list
	    else listenersToRegister = listeners_cache;
		//set the listener to the list
		listenersToRegister.add(_listener);
		listeners.put(action, listenersToRegister);
	}
    
    /**
     * The queue is rebuilt, the new index is broadcast and in-process listeners are told to reset,
     * in that order; then playback state is saved and the widget refreshed.
     */
    public void playTracks(ArrayList songs,int position,boolean addAllSongs){
    	queue.resetQueue(songs, position, addAllSongs);
    	broadcastQueuePosition();
    	notifyListeners("com.newwave.musicsquare.action.RESET_AUDIO_QUEUE");
    	AppUtils.savePlaybackState(contextRef.get(), queue.getCurrentTrack(), -1, queue.getRepeatStatus(), queue.getShuffleStatus());
    	AppUtils.sendWidgetUpdate(contextRef.get());
    }
    
    //add tracks to the playbackqueue
    public void addToQueue(ArrayList _songs,final LibraryTab libtab){
    	// Null or empty input is ignored and shows no toast.
    	if(null!=_songs && _songs.size()>0){
    	  int added = queue.addTracks(_songs);
    	  if(added>0){
    		  // For example 1 added gives "1 song added to Queue " and 3 give "3 songs"; a result
    		  // of 0 shows the already-in-queue toast instead.
    		  Toast.makeText(contextRef.get(), added+(added >1 ?" songs":" song")+" added to Queue ", Toast.LENGTH_SHORT).show();
    		  notifyListeners("com.newwave.android.musicplayer.action.UPDATE_AUDIO_QUEUE");
    	  }
    	  else Toast.makeText(contextRef.get(), "Songs are already in Queue ", Toast.LENGTH_SHORT).show();
    	}
    }
    
  //returns all the tracks of the album that we have selected
    public void loadAlbumTracks(Album album,ArrayList _songs){   	
    	// The caller's list is cleared and filled in place, so it must not be null; removeAlbum
    	// relies on this.
    	_songs.clear();
    	final ContentResolver resolver = contextRef.get().getContentResolver(); 
    	final Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Track.columns,"album_id="+"'"+album.getAlbumId()+"'",null, null);
    	if(null != cursor){
    		while(cursor.moveToNext())
    			_songs.add(new Track(cursor));
    	   cursor.close();
     }
    }
  
    //method used to get all the tracks of the selected artist
   public void loadArtistTracks(Artist artist,ArrayList _songs){
    	if(null==_songs)
   	      _songs = new ArrayList();
    	_songs.clear();
    	final ContentResolver resolver = contextRef.get().getContentResolver();
    	// Matches MediaStore rows on artist_id with no is_music filter, unlike queryRecentMusic
    	// and getTrackCount.
    	final Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Track.columns, "artist_id="+"'"+artist.getArtistId()+"'", null, null);
    	if(null!=cursor){
    	   while(cursor.moveToNext()){
    		  _songs.add(new Track(cursor));
    	   }
    	   cursor.close();
     }
    }
   
    //hands the selected track to the queue and resets the queue
    public void queueAllSongsFrom(Track _selectedSong){    	
    	if(queue.addAllSongs(_selectedSong)){
    		
    	}
    	// Unlike playTracks, listeners are told about the reset before the position broadcast.
    	notifyListeners("com.newwave.musicsquare.action.RESET_AUDIO_QUEUE");
    	broadcastQueuePosition();
    }
    
    //METHOD USED TO CREATE A PLAYLIST FOR THE TRACKS SELECTED AT AN PASSED AS AN AGRUMENT ALONG WITH THE NAME OF THE PLAYLIST
    public boolean createPlaylist(Context context,String playlistName,ArrayList _selectedSongs){
      // -1 matches the value SQLiteDatabase.insert returns on failure.
      long playlistId = -1;
      //get the access for the database in the writable mode 
      SQLiteDatabase db = new PlaylistDatabase(context).getWritableDatabase();
      //create the content for inserting 
      ContentValues values = new ContentValues();
      values.put("playlist_title",playlistName);
      //set the number of songs for the playlist
      values.put("playlist_num_songs", _selectedSongs.size());
      playlistId = db.insert("TBL_Playlist", null, values);
      db.close();
      // Listeners hear about the new playlist before its member rows are written.
      notifyListeners("com.newwave.android.musicplayer.action.UPDATE_PLAYLIST");
      //check if the insetion is successfull or not
      if(playlistId != -1){
    	// Each member goes through insertPlaylistMember, which opens its own connection.
    	for(int i=0;i<_selectedSongs.size();i++)
    		insertPlaylistMember(context,playlistId, (Track)_selectedSongs.get(i));
    	 //notify the user about the playlist creation
    	 Toast.makeText(context, _selectedSongs.size()+" "+"songs added to playlist"+" "+"'"+playlistName+"'", Toast.LENGTH_SHORT).show();
      }
      // True once the playlist row is inserted.
      return playlistId != -1;
    }
    
    /**
     * Title update only, with no duplicate-name check. Returns whether the playlist row was updated.
     */
    public boolean renamePlaylist(Playlist renamePlaylist,String newName){
    	SQLiteDatabase db = new PlaylistDatabase(contextRef.get()).getWritableDatabase();
    	ContentValues values = new ContentValues(); 
    	values.put("playlist_title", newName);
    	int updated = db.update("TBL_Playlist", values, "_id="+"'"+renamePlaylist.getId()+"'", null);
    	db.close();
    	notifyListeners("com.newwave.android.musicplayer.action.UPDATE_PLAYLIST");
   	    return updated > 0;
    }
		
    /**
     * Returns false, and optionally shows a toast, when AppUtils.isKitKat() is true; removeTrack
     * and the track and album confirm methods call it with showToast set.
     */
    public boolean checkDeleteSupported(boolean showToast){
	  boolean succeeded = true;
      if(AppUtils.isKitKat()){
    	succeeded = false;
    	// The toast is skipped when the weak context has been cleared.
    	if(showToast && contextRef.get()!=null)
    	 Toast.makeText(contextRef.get(), "Your device doesn't support delete.", Toast.LENGTH_SHORT).show();
   }
   return succeeded;	
 }
    
    public Artist getArtist(int artistId){
	  Artist artist = null;
	   final String whereClause = "_id="+"'"+artistId+"'";
	   // Caches like getAlbum: a hit returns the cached Artist, a miss queries MediaStore artists,
	   // and a missing row returns null without being cached.
	   if(artistCache.containsKey(artistId))
		  artist = (Artist) artistCache.get(artistId);
	   else{
		  final Cursor result = contextRef.get().getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, Artist.columns, whereClause, null, null);
	      if(result != null && result.moveToFirst()){
	    	 artistCache.put(artistId, artist = new Artist(result));
	    	 artist = (Artist)artistCache.get(artistId);
	      }
	      if(result != null)
	    	 result.close();
	   }
      return artist;
    }
   
    public void broadcastQueuePosition(){
	  // Sent as an ordered broadcast with the same action string as the in-process reset
	  // notification; receivers read the index from the selectedPosition extra.
	  final Intent intent = new Intent("com.newwave.musicsquare.action.RESET_AUDIO_QUEUE");
	  intent.putExtra("selectedPosition", queue.getCurrentIndex());
	 contextRef.get().sendOrderedBroadcast(intent, null);
    }
    
    public void showAddToPlaylistDialog(Context context,ArrayList selectedSongs){
	  // The chooser reports null for the create-new choice, and PlaylistPickListener turns that
	  // into promptNewPlaylist.
	  final PlaylistPickListener listener = new PlaylistPickListener(this,context, selectedSongs);
	  final PlaylistChooserDialog chooser = new PlaylistChooserDialog(context, listener,context.getString(R.string.menu_addto_playlist));
	  chooser.show();
    }

     //method used to remove the listener from the list
     public void removeListener(String action, OnNameSelectedListener listener){
	 // Unknown actions and unregistered listeners are ignored; a list left empty stays in the
	 // table.
	 final  ArrayList listener_cache = (ArrayList)listeners.get(action);
	 if(null!=listener_cache)
	 listener_cache.remove(listener);
     }
	 
	  public boolean isFavourite(Track trackitem){
		if(null == playlistDatabase)
	      playlistDatabase = new PlaylistDatabase(contextRef.get());
	    // Like the other favourites methods, this creates playlistDatabase on first use.
	    return playlistDatabase.isInFavourites(trackitem);
	  }
	  
	  public int removeFromFavourites(Track trackitem){
		 if(null == playlistDatabase)
		   playlistDatabase = new PlaylistDatabase(contextRef.get());
		 // Returns whatever PlaylistDatabase.removeFromFavourites reports, and notifies listeners
		 // even when nothing was removed.
		 int removed = playlistDatabase.removeFromFavourites(trackitem);
		 notifyListeners("com.newwave.android.musicplayer.action.UPDATE_FAVOURITE_LIST");
		 return removed;
	  }
	  
	  public void clearFavourites(){
		 if(null == playlistDatabase)
			playlistDatabase = new PlaylistDatabase(contextRef.get());
		 playlistDatabase.clearFavourites();
		 notifyListeners("com.newwave.android.musicplayer.action.UPDATE_FAVOURITE_LIST");
	 }
	 
	 public void confirmDeleteTracks(Context context,ArrayList _songs){
		 if(checkDeleteSupported(true)){
			 final AlertDialog.Builder talkDialog = new AlertDialog.Builder(context);
			 talkDialog.setMessage("Do you want to delete tracks?");
			 // The positive and negative buttons share one TracksDeleteListener, which acts on the
			 // button id.
			 final TracksDeleteListener deleteAction = new TracksDeleteListener(this, _songs);
			 talkDialog.setPositiveButton("Yes", deleteAction);
			 talkDialog.setNegativeButton("Cancel", deleteAction);
			 talkDialog.show();
		 }
	 }
	 
	  public int toggleShuffle(){
			// The queue returns the new state, and 1 is shown as on while any other value is shown
			// as off; commit writes it synchronously before listeners are told.
			int shuffle = queue.toggleShuffle();
			SharedPreferences settings = contextRef.get().getSharedPreferences("AudioPlayPref_File",Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = settings.edit();
		    editor.putInt("sp_queueShuffleStatus", shuffle);
		    editor.commit();
		    notifyListeners("com.newwave.android.musicplayer.action.UPDATE_SHUFFLE_STATUS");
			String shuffleMode = shuffle == 1 ? "Shuffle on" : "Shuffle off";
			// Saved with no current track, since only the repeat and shuffle statuses change here.
			AppUtils.savePlaybackState(contextRef.get(),null, -1, queue.getRepeatStatus(), queue.getShuffleStatus());
			Toast.makeText(contextRef.get().getApplicationContext(), shuffleMode, Toast.LENGTH_SHORT).show();
			return shuffle;
		 }
		 
	 public void playSingleTrack(Track _song){
		  // A null track is ignored, with no notification.
		  if(_song!=null){
			 queue.playSingleTrack(_song);
			 broadcastQueuePosition();
			 notifyListeners("com.newwave.musicsquare.action.RESET_AUDIO_QUEUE");
			 AppUtils.savePlaybackState(contextRef.get(), queue.getCurrentTrack(), -1, queue.getRepeatStatus(), queue.getShuffleStatus());
			 AppUtils.sendWidgetUpdate(contextRef.get());
		  }
	 }
	  
	 public int cycleRepeat(){
		// Mode 1 is repeat current, 2 is repeat all, and any other value means off; it is stored
		// in the same preferences file as shuffle.
		int repeatMode = queue.cycleRepeatMode();
		SharedPreferences settings = contextRef.get().getSharedPreferences("AudioPlayPref_File",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("sp_queueRepeatStatus", repeatMode);
		editor.commit();
		notifyListeners("com.newwave.android.musicplayer.action.UPDATE_REPEAT_STATUS");
	  	String repeatModeDisplayText;
	  	switch(repeatMode){
	  	  case 1 : repeatModeDisplayText = "Repeat current"; break;
	  	  case 2 : repeatModeDisplayText = "Repeat all"; break;
	  	   default : repeatModeDisplayText = "Repeat off";
	  	   }
	      AppUtils.savePlaybackState(contextRef.get(),null, -1, queue.getRepeatStatus(), queue.getShuffleStatus());
		  Toast.makeText(contextRef.get().getApplicationContext(), repeatModeDisplayText, Toast.LENGTH_SHORT).show();
		  return repeatMode;
	 }
	  
	 public void addToRecent(Track _song){
		 if(null ==playlistDatabase)
		   playlistDatabase = new PlaylistDatabase(contextRef.get());
		  playlistDatabase.addToRecent(_song);
		  // Listeners are notified with the playlist action, not a separate one.
		  notifyListeners("com.newwave.android.musicplayer.action.UPDATE_PLAYLIST");
	 }
	 
	 public void clearQueue(){
		 // Broadcasts and then notifies, in the same order as playTracks, but does not save
		 // playback state.
		 queue.clearQueue();
		 broadcastQueuePosition();
		 notifyListeners("com.newwave.musicsquare.action.RESET_AUDIO_QUEUE");
	 }
	 

	 public  int getTrackCount(){
		// Queries only when the cached value is 0, so an empty library is recounted on every call;
		// nothing in this class lowers the count after deletions.
		if(trackCount == 0){
			final Cursor result = contextRef.get().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "is_music=1", null, null);
			if(result != null){
			  trackCount = result.getCount(); result.close();
		    }
		 }
		 return trackCount;
      } 
	  
	 /**
	  * Returns the live table, not a copy, so callers see and change the same cache that getAlbum
	  * uses.
	  */
	 public Hashtable getAlbumCache(){
		 return albumCache;
	 }
	 
	 public Hashtable getArtistCache(){
		 return artistCache;
	 }
	 
	 public LinkedHashMap getOrderedCache(){
		 return orderedItems;
	 }
	 
}
