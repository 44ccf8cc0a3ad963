package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music;

import android.widget.SeekBar;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.equalizer.PlaybackState;

/**
 * Bass boost listener. Strength reaches the effect only while effects are on and the service is
 * bound; the shared strength updates only once presets are loaded.
 */
class EqualizerActivity$1 implements SeekBar.OnSeekBarChangeListener {
	final EqualizerActivity activity;
	
	EqualizerActivity$1(EqualizerActivity equalizeractivity)
    {
        activity = equalizeractivity;
    }
	
	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean flag)
    {
        if(activity.effectEnabled && activity.playService != null)
        {
            // Fetched again each time so the current service's effect is used.
            activity.bassBoost = ((EqualizerActivity) (activity)).playService.getBassBoost();
            if(activity.bassBoost != null)
            {
                activity.bassBoost.setStrength((short)progress);
                if(activity.presets != null)
                    PlaybackState.durationLimit = (short)progress;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
