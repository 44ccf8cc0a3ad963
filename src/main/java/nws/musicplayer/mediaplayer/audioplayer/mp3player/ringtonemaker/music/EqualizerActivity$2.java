package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music;

import android.widget.SeekBar;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.equalizer.PlaybackState;

/**
 * Band slider listener; any move selects the last spinner entry and sets curPreset to namesCount.
 */
class EqualizerActivity$2 implements SeekBar.OnSeekBarChangeListener {
	final EqualizerActivity activity;
	
	EqualizerActivity$2(EqualizerActivity equalizeractivity)
    {
        activity = equalizeractivity;
    }
	
	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean flag)
    {
        activity.presetSpinner.setSelection(activity.presetNames.length - 1);
        if(activity.playService != null)
        {
            // Fetched again each time; a null equalizer still lets the shared level update.
            activity.equalizer = activity.playService.getEqualizer();
            if(activity.equalizer != null)
                activity.equalizer.setBandLevel(((Short)seekbar.getTag()).shortValue(), (short)(progress + PlaybackState.startIndex));
            if(activity.presets != null)
            {
                PlaybackState.ids[((Short)seekbar.getTag()).shortValue()] = (short)(progress + PlaybackState.startIndex);
                PlaybackState.repeatMode = (short) PlaybackState.namesCount;
                activity.prefEditor.putInt("AUX_Effect_PRESET", activity.presetIndex = PlaybackState.namesCount).commit();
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
