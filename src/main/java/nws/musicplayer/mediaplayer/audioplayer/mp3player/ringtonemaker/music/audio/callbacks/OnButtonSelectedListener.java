/*
 * Callback that gets the view of the button that was selected.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks;

import android.view.View;

/**
 * Listens to button selection
 */
public interface OnButtonSelectedListener {
    void onButtonSelected(View view);
}
