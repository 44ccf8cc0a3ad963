/*
 * Receives a panel's expanded, collapsed and anchored events, and its slide position while it
 * moves.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views;

import android.view.View;

public interface PanelSlideListener {

    void onPanelExpanded(View panel);

    void onPanelCollapsed(View panel);

    void onPanelAnchored(View panel);

    void onPanelSlide(View panel, float slidePosition);
}
