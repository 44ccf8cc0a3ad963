package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.services.LocalBinder;

/**
 * Connection for AppBaseActivity; refreshes the footer with the current song as soon as the
 * service binds.
 */
class AppBaseActivity$4 implements ServiceConnection {
	final AppBaseActivity activity;
	
	AppBaseActivity$4(AppBaseActivity appbaseactivity)
    {
        activity = appbaseactivity;
    }

    @Override
    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        ((AppBaseActivity) (activity)).serviceBound = true;
        LocalBinder localbinder = (LocalBinder)ibinder;
        activity.playService = localbinder.getService();
        activity.updateFooter(activity.playService.getCurrentSong());
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname)
    {
        ((AppBaseActivity) (activity)).serviceBound = false;
        // Cleared on disconnect; serviceBound false records that the service is gone.
        activity.playService = null;
    }
}
