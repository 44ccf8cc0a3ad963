package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.services;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.TimerTask;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;

class SleepTimerTask extends TimerTask {
    final AudioPlayService service;

    SleepTimerTask(AudioPlayService service) {
        this.service = service;
    }

    /**
     * While a track plays and sleep-on-completion is set, only the timer is
     * cancelled; otherwise the timer preference is turned off and playback stops.
     */
    @Override
    public void run() {
        // Runs once on the Timer's background thread and calls into the service from there.
        if (service.playerState == AudioPlayService.STATE_PLAYING && service.sleepOnCompletion) {
            service.cancelSleepTimer();
        } else {
            // The preference is cleared only if the timer was not cancelled meanwhile. Playback
            // stops either way.
            if (service.sleepTimerActive) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(service);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(service.getString(R.string.prefEnableSleepTimer), false);
                editor.commit();
            }
            service.stopPlayback(true);
        }
    }
}
