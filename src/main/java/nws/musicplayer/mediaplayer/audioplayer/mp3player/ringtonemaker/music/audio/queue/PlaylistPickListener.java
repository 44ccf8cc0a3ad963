/*
 * Handles the choice made in the playlist chooser: a null choice opens the new-playlist name
 * prompt, and any other choice appends the tracks to that playlist.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.dialogs.PlaylistSelectListener;

class PlaylistPickListener implements PlaylistSelectListener {
  final MediaManager owner;
  final Context context;
  final ArrayList tracks;
  
  PlaylistPickListener(MediaManager owner,Context context,ArrayList tracks){
	this.owner = owner;
	this.context = context;
    this.tracks =tracks;
  }
	 
  @Override	 
  public void onPlaylistSelected(Playlist playlist){
	  // Null stands for the create-new entry; the tracks go to promptNewPlaylist and then on to
	  // PlaylistNameListener.
	  if(null == playlist){
	    owner.promptNewPlaylist(context,tracks);
	  }
	  else{
	    // addTracksToPlaylist skips tracks already in the playlist, so added can be lower than
	    // tracks.size(); picking 2 tracks with 1 already present gives "1 song added".
	    int added = MediaManager.addTracksToPlaylist(context,playlist.getId(),tracks);
	    owner.notifyListeners("com.newwave.android.musicplayer.action.UPDATE_PLAYLIST");
	    Toast.makeText(context, added +(added > 1 ? " songs" : " song")+" "+"added to playlist"+ " " + playlist.getName(), Toast.LENGTH_SHORT).show();
	  }
  }
}
