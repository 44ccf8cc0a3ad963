/*
 * Dialog button handler for deleting several tracks at once: the positive button passes the list
 * to MediaManager.removeTracks, and both buttons dismiss the dialog.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue;

import android.content.DialogInterface;

import java.util.ArrayList;

class TracksDeleteListener implements DialogInterface.OnClickListener{
	
	final MediaManager owner;
	final ArrayList tracks;
	
	TracksDeleteListener(MediaManager owner,ArrayList tracks){
		 this.owner = owner;
	 	 this.tracks = tracks;
	  }
	
	@Override
	public void onClick(DialogInterface dialogInterface,int id){
	   switch(id){
		 // No break here, so execution continues into the dismiss once removeTracks returns.
		 case DialogInterface.BUTTON_POSITIVE : owner.removeTracks(tracks);
	     case DialogInterface.BUTTON_NEGATIVE : dialogInterface.dismiss(); break;
		 default : break;
	 }
  }
}
