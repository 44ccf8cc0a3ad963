/*
 * Dialog button handler that deletes the given album through MediaManager.removeAlbum on the
 * positive button and closes the dialog on either button.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue;

import android.content.DialogInterface;

class AlbumDeleteListener implements DialogInterface.OnClickListener{
    
   final MediaManager owner;
   final Album album;
	
   AlbumDeleteListener(MediaManager owner,Album album){
	  this.owner = owner;
	  this.album = album;
  }

  @Override
  public void onClick(DialogInterface dialogInterface,int id){
    switch(id){
	   // No break here: after the album is removed, execution falls into the negative case, so the
	   // dialog is dismissed as well.
	   case DialogInterface.BUTTON_POSITIVE: owner.removeAlbum(album);
       case DialogInterface.BUTTON_NEGATIVE : dialogInterface.dismiss(); break;
	   default : break;
  }
 }
}
