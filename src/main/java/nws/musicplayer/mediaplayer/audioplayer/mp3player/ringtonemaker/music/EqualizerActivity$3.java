package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.services.LocalBinder;

/**
 * Connection for EqualizerActivity; stores playService and caches both effects from it.
 */
class EqualizerActivity$3 implements ServiceConnection {
	final EqualizerActivity activity;
	
	EqualizerActivity$3(EqualizerActivity equalizeractivity)
    {
        activity = equalizeractivity;
    }

    @Override
    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        activity.serviceBound = true;
        LocalBinder localbinder = (LocalBinder)ibinder;
        ((EqualizerActivity) (activity)).playService = localbinder.getService();
        // Either effect may be null here; later code fetches both again before it uses them.
        activity.equalizer = activity.playService.getEqualizer();
        activity.bassBoost = activity.playService.getBassBoost();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname)
    {
        // With serviceBound false, onStop will not unbind.
        activity.serviceBound = false;
        ((EqualizerActivity) (activity)).playService = null;
    }
}
