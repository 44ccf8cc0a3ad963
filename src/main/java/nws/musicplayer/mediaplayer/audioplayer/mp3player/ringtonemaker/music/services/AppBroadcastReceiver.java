/*
 * Forwards broadcasts to the AudioPlayService it was built with. A queue-reset action makes the
 * service play the next track or stop, and a stop action stops playback. The audio-becoming-noisy
 * broadcast, sent for example when headphones are unplugged, stops playback only while the
 * headset-detection preference is on. Media-storage and media-scanner broadcasts only show a short
 * toast naming the event. Each action is tested by its own if, so one intent runs every branch
 * whose action matches; the compared strings all differ, so only one branch runs.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;

public class AppBroadcastReceiver extends BroadcastReceiver {

    /**
     * The receiver keeps this service for as long as it lives; each playback branch calls into it.
     */
    final AudioPlayService service;

    public AppBroadcastReceiver(AudioPlayService instance) {
        service = instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action.equals("com.newwave.musicsquare.action.RESET_AUDIO_QUEUE")) {
            service.playNextOrStop();
        }

        if (action.equals("com.newwave.musicsquare.action.STOP_PLAYBACK")) {
            service.stopPlayback(true);
        }

        // A missing preference counts as true, so headset detection is on until the user turns it
        // off.
        if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            if (PreferenceManager.getDefaultSharedPreferences(service).getBoolean(service.getString(R.string.prefDetectHeadset), true))
                service.stopPlayback(true);
        }

        if (intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
            Toast.makeText(context, "AudioPlayService.AppBroadcastReceiver.onReceive()>> Intent.ACTION_MEDIA_BAD_REMOVAL", Toast.LENGTH_SHORT).show();
        }

        if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)) {
            Toast.makeText(context, "AudioPlayService.AppBroadcastReceiver.onReceive()>> Intent.ACTION_MEDIA_EJECTO", Toast.LENGTH_SHORT).show();
        }

        if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
            Toast.makeText(context, "AudioPlayService.AppBroadcastReceiver.onReceive()>> Intent.ACTION_MEDIA_SCANNER_FINISHED", Toast.LENGTH_SHORT).show();
        }

        if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
            Toast.makeText(context, "AudioPlayService.AppBroadcastReceiver.onReceive()>> Intent.ACTION_MEDIA_SCANNER_STARTED", Toast.LENGTH_SHORT).show();
        }

        if (intent.getAction().equals(Intent.ACTION_MEDIA_CHECKING)) {
            Toast.makeText(context, "AudioPlayService.AppBroadcastReceiver.onReceive()>> Intent.ACTION_MEDIA_SCANNER_STARTED", Toast.LENGTH_SHORT).show();
        }
    }
}
