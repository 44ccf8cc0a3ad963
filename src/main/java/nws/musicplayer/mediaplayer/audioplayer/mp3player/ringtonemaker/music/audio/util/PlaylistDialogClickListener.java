/*
 * Dialog click handler that adds a fixed list of tracks to one playlist. On the positive button it
 * adds the tracks through MediaManager, then notifies listeners with the playlist update action
 * even when no track was added. A toast reports the count only when at least one track was added.
 * Any button, positive or not, then dismisses the dialog.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.util.ArrayList;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.MediaManager;

final class PlaylistDialogClickListener implements DialogInterface.OnClickListener{
    final Context context;
    final int playlistId;
    final ArrayList tracks;
    final String playlistName;

    PlaylistDialogClickListener(Context context, int playlistId, ArrayList tracks, String playlistName) {
        this.context = context;
        this.playlistId = playlistId;
        this.tracks = tracks;
        this.playlistName = playlistName;
    }

    @Override
    public void onClick( DialogInterface dialog, int which ) {
        switch (which )
        {
            case DialogInterface.BUTTON_POSITIVE:
                // addTracksToPlaylist returns how many tracks were added, and that count drives
                // the toast below.
                int songsAdded = MediaManager.getInstance(context).addTracksToPlaylist(context, playlistId, tracks);
                MediaManager.getInstance(context).notifyListeners("com.newwave.android.musicplayer.action.UPDATE_PLAYLIST");
                if (songsAdded > 0) {
                    // Chooses singular or plural: 1 gives "1 song added to playlist X" and 3 gives
                    // "3 songs added to playlist X".
                    Toast.makeText(context, songsAdded + (songsAdded > 1 ? " songs" : " song") +
                            " added to playlist " + playlistName, Toast.LENGTH_SHORT).show();
                }

                break;

            default:
                break;
        }
        // Runs for every button, so the dialog always closes after a click.
        dialog.dismiss();
    }
}
