/*
 * Turns a name typed into the new-playlist dialog into either a new playlist or an offer to add
 * the tracks to an existing one. onNameEntered looks the name up in TBL_Playlist. A match with id
 * above 3 shows a confirmation whose buttons come from AppUtils.createAddToPlaylistListener;
 * otherwise MediaManager.createPlaylist inserts a fresh playlist holding the tracks.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.Toast;

import java.util.ArrayList;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnPlaylistChangeListener;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.database.PlaylistColumns;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.database.PlaylistDatabase;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.AppUtils;

/**
 * Receives the name typed in the new-playlist dialog. The work happens in onNameEntered;
 * onNameCancelled is empty.
 */
class PlaylistNameListener implements OnPlaylistChangeListener {
	  final MediaManager owner;
	  final Context context;
	  /**
	   * The tracks picked before the dialog opened, to be added once a name is accepted.
	   */
	  final ArrayList tracks;
	  
	   PlaylistNameListener(MediaManager owner,Context context,ArrayList tracks){
		  this.owner = owner;
		  this.context =context;
		  this.tracks = tracks;
	  }
	  @Override
	  public void onNameCancelled(String playlistName){ }
	  
	  @Override
	  public void onNameEntered(String playlistName){
		 // Null, empty or whitespace-only names are rejected with the toast at the end; accepted
		 // names are used untrimmed, so " Rock" and "Rock" are different titles.
		 if(playlistName!=null && !playlistName.trim().equals("")){
		    //check if the playlist with same name exist in the playlist
		    final PlaylistDatabase db = new PlaylistDatabase(context);
		    // Exact title match through a bound argument; only the first matching row is used.
		    final Cursor cursor =db.getWritableDatabase().query("TBL_Playlist", PlaylistColumns.PLAYLIST_PROJECTION, "playlist_title=?",new String[]{playlistName},null,null,null);
		    // If the query returns no cursor, nothing more happens and no toast is shown.
		    if(cursor!=null){
			  int playlistId = -1;
			  if(cursor.getCount()>0){
			     cursor.moveToFirst();
			     playlistId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
			     //listener if the playlist exists we have to decide weather to add the selected songs to that playlist or not
		     }
		     cursor.close();
		     db.close();
		     // A name that matches a built-in playlist (id 3 or lower) gets no merge offer; it
		     // falls to the else branch, where a new playlist with the same title is created.
		     if(playlistId !=-1 && playlistId>3){
		       AlertDialog.Builder builder = new AlertDialog.Builder(context);
		       DialogInterface.OnClickListener action = AppUtils.createAddToPlaylistListener(context,playlistId,playlistName,tracks);
		       builder.setMessage("A playlist with same name"+playlistName+" "+"exists. Do you want to add song to that playlist");
		       builder.setPositiveButton("Add", action);
		       builder.setNegativeButton(R.string.cancel, action);
		       builder.show();   
		    }
		    else{ if(owner.createPlaylist(context,playlistName,tracks))
		          Toast.makeText(context, tracks.size()+(tracks.size()>1 ?" songs": " song")+""+" added to playlist"+" "+playlistName, Toast.LENGTH_SHORT).show(); }
		  }
		}
	  else Toast.makeText(context, "PlayList can not be created: Invalid Name", Toast.LENGTH_SHORT).show();
	  }
	 
}
