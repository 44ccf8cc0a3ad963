/*
 * Dialog button handler for the delete-playlist confirmation: the positive button deletes the
 * playlist through MediaManager.deletePlaylist, and both buttons dismiss the dialog.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue;

import android.content.Context;
import android.content.DialogInterface;

class PlaylistDeleteListener  implements DialogInterface.OnClickListener  {
		
	final MediaManager owner;
	final Context context;
	final Playlist playlist;
	
	PlaylistDeleteListener(MediaManager owner,Context context,Playlist playlist){
		this.owner = owner;
		this.context = context; 
		this.playlist = playlist;
    }
	
	@Override
	public void onClick(DialogInterface dialogInterface,int id){
		switch(id){
		  // Falls through to the dismiss below; deletePlaylist itself skips built-in playlists
		  // with id 3 or lower.
		  case DialogInterface.BUTTON_POSITIVE : owner.deletePlaylist(context,playlist);
		  case DialogInterface.BUTTON_NEGATIVE: dialogInterface.dismiss(); break;
		  default : break;
	  }
	}
}
