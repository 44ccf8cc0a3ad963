/*
 * Turns media button broadcasts into action intents for AudioPlayService. Only key-down events are
 * acted on, so a press and its release send one command, not two. The single headset button is
 * split into a single click and a double click with a static flag and a delayed Handler callback.
 * Key codes not listed in the switch send nothing.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.services.AudioPlayService;

public class MediaRemoteControlReceiver extends BroadcastReceiver {

    /**
     * Static so that it is shared across receiver instances and the delayed callback. It is true
     * between a first hook press and either a second press or the 300 ms timeout.
     */
    static boolean headsetClickPending = false;

    @Override
    public void onReceive(final Context context, Intent intent) {
        final Intent serviceIntent = new Intent(context, AudioPlayService.class);

        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // Key-up events are dropped so each press is handled once.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        serviceIntent.setAction("com.newwave.android.musicplayer.action.PAUSE");
                        context.startService(serviceIntent);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        serviceIntent.setAction("com.newwave.android.musicplayer.action.PLAY");
                        context.startService(serviceIntent);
                        break;
                    case KeyEvent.KEYCODE_HEADSETHOOK: // play/pause button on single headset
                        // a second click within 300 ms skips to the next track, a single click toggles playback
                        if (headsetClickPending) {
                            serviceIntent.setAction("com.newwave.android.musicplayer.action.NEXT");
                            context.startService(serviceIntent);
                            headsetClickPending = false;
                        } else {
                            // Trace: a press at 0 ms sets the flag and schedules the callback. A
                            // press at 200 ms sees the flag, sends NEXT and clears it. At 300 ms
                            // the callback finds the flag false and does nothing. With no second
                            // press, the callback sends TOGGLE_PLAYBACK instead.
                            headsetClickPending = true;

                            // The Handler is bound to the looper of the thread that runs
                            // onReceive, so the callback runs later on that same thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again because a second press within 300 ms may
                                    // already have cleared the flag and sent NEXT.
                                    if (headsetClickPending) {
                                        headsetClickPending = false;
                                        serviceIntent.setAction("com.newwave.android.musicplayer.action.TOGGLE_PLAYBACK");
                                        context.startService(serviceIntent);
                                    }
                                }
                            }, 300);
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        serviceIntent.setAction("com.newwave.android.musicplayer.action.TOGGLE_PLAYBACK");
                        context.startService(serviceIntent);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        serviceIntent.setAction("com.newwave.android.musicplayer.action.NEXT");
                        context.startService(serviceIntent);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        serviceIntent.setAction("com.newwave.android.musicplayer.action.PREVIOUS");
                        context.startService(serviceIntent);
                        break;
                }
            }
        }
    }

}
