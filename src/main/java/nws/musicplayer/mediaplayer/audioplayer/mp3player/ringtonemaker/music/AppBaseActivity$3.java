package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.AppUtils;

/**
 * Progress ticker: reschedules itself every second only while playerState is 3, so any other state
 * ends the loop.
 */
class AppBaseActivity$3 implements Runnable {
	final AppBaseActivity activity;
	
	AppBaseActivity$3(AppBaseActivity appbaseactivity)
    {
        activity = appbaseactivity;
    }

    @Override
    public void run()
    {
        if(activity.playService.playerState == 3)
        {
            // Duration stays 0 if the player throws.
            long l = 0L;
            try {
				l = activity.playService.getDuration();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

            try {
				activity.savedPosition = activity.playService.getCurrentPosition();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}


            ((AppBaseActivity) (activity)).footerProgress.setText(AppUtils.formatDuration(l));
            (activity).leftProgress.setText(AppUtils.formatDuration(activity.savedPosition));

            int i = (activity).calcPercent(activity.savedPosition, l);

            // Keeps the bar below 100 until the position reaches the duration.
            if (activity.savedPosition < l && i == 100)
                i = 98;
            (activity).seekBar.setProgress(i);
            activity.handler.postDelayed(this, 1000L);
        }
    }
}
