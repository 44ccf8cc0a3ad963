/*
 * Shows the app's settings screen: it sets a custom layout, loads the audio preferences from XML,
 * makes the volume keys control music, and configures a custom title bar. The back arrow in that
 * layout closes the screen through a view-click handler.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.pref;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views.AppTitleBarLayout;

public class SettingActivity extends DelegatingPreferenceActivity{

    /**
     * Takes a View, so it is a click handler, not an override of Activity.onBackPressed(). Only
     * the back arrow id finishes the activity, and any other view is ignored.
     */
    public void onBackPressed(View view){
        switch (view.getId()){
            case R.id.back_arrow:
                finish();
                break;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set before the preferences are added, so the preference list has a layout
        // to fill.
        setContentView(R.layout.activity_settings);
        // This method is deprecated on PreferenceActivity, which is what the annotation above
        // silences.
        addPreferencesFromResource(R.xml.audio_settings);
        // While this screen is shown, the hardware volume keys change the music stream rather than
        // the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AppTitleBarLayout titleBarLayout = (AppTitleBarLayout)findViewById(R.id
                .settings_titlebar);

        titleBarLayout.setTitle(getString(R.string.settings));
        // The settings screen hides the menu, search and home buttons, leaving the title and back
        // arrow.
        titleBarLayout.hideMenuButton();
        titleBarLayout.findViewById(R.id.btn_searchSongs).setVisibility(View.GONE);
        titleBarLayout.findViewById(R.id.btn_goHome).setVisibility(View.GONE);
    }


}
