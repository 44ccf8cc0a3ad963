package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music;

import android.view.View;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.MediaManager;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views.PanelSlideListener;

/**
 * Panel listener: swaps footer controls by panel state and starts progress updates when the panel
 * anchors.
 */
class AppBaseActivity$1 implements PanelSlideListener {
	final AppBaseActivity activity;
	
	AppBaseActivity$1(AppBaseActivity appbaseactivity)
    {
        activity = appbaseactivity;
    }
	
	/**
	 * Expanded shows share and menu and hides the play toggle; the thumb turns invisible so it
	 * keeps its space.
	 */
	private void setPanelViewsVisible(boolean flag)
    {
        activity.playToggleButton.setVisibility(flag ? View.GONE : View.VISIBLE);
        activity.footerThumb.setVisibility(flag ? View.INVISIBLE : View.VISIBLE);
        activity.shareButton.setVisibility(flag ? View.VISIBLE : View.GONE);
        activity.menuButton.setVisibility(!flag ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPanelAnchored(View view)
    {
        activity.panelExpanded = true;
        setPanelViewsVisible(activity.panelExpanded);
        activity.startProgressUpdates();
    }

    @Override
    public void onPanelCollapsed(View view)
    {
        activity.panelExpanded = false;
        setPanelViewsVisible(activity.panelExpanded);
    	// The dock hides on collapse only when the queue is empty.
    	if (MediaManager.getInstance(activity).getQueue().getSize() <= 0) {
            (activity).playscreenDock.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPanelExpanded(View view)
    {
    }

    @Override
    public void onPanelSlide(View view, float f)
    {
    }
}
