package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music;

import android.content.Intent;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnIndexNameListener;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.AppUtils;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.pref.SettingActivity;

/**
 * Menu handler; picked names are compared with localized strings, so labels must match these
 * resources exactly.
 */
class AppBaseActivity$2 implements OnIndexNameListener {
	final AppBaseActivity activity;
	
	AppBaseActivity$2(AppBaseActivity appbaseactivity)
    {
        activity = appbaseactivity;
    }
	
	@Override
	public void onIndexNamePicked(int index, String name)
    {
        if(name.equals(activity.getString(R.string.menu_setting)))
            (activity).startActivity(new Intent(activity, SettingActivity.class));
        if(name.equals(activity.getString(R.string.menu_setas_ringtone)))
            AppUtils.openRingtoneMakerApp( activity);
        if(name.equals(activity.getString(R.string.menu_exit)))
        {
            // Exit broadcasts the stop action, then returns result code 12 to the caller and
            // closes.
            Intent intent = new Intent("com.newwave.musicsquare.action.STOP_PLAYBACK");
            activity.sendBroadcast(intent);
            activity.setResult(12, null);
            activity.finish();
        }
    }
}
