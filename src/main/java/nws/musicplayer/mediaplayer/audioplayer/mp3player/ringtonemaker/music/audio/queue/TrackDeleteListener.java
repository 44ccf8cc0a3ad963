/*
 * Dialog button handler that deletes one track through MediaManager.removeTrack on the positive
 * button and dismisses the dialog on either button.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue;

import android.content.DialogInterface;

class TrackDeleteListener implements DialogInterface.OnClickListener {
  final MediaManager owner;
  final Track track;
  
  TrackDeleteListener(MediaManager owner,Track track){
	this.owner = owner;
	this.track = track;
  }
  
  @Override
  public void onClick(DialogInterface dialogInterface,int id){
	switch(id){
	  // Falls through to the negative case, so the dialog closes after the deletion.
	  case DialogInterface.BUTTON_POSITIVE : owner.removeTrack(track);
	  case DialogInterface.BUTTON_NEGATIVE : dialogInterface.dismiss(); break;
	  default : break;
     }
  }
}
