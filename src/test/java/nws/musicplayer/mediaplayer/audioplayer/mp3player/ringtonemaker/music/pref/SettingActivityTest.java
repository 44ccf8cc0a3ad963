package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.services.AudioPlayService;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void sleepTimerSettingsReachThePlayService() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        for (int key : new int[] {R.string.prefUpdateLockscreenType, R.string.prefDetectHeadset,
                R.string.prefloopVideoPlayback, R.string.prefContinueNextVideo}) {
            assertNotNull(settings.findPreference(settings.getString(key)));
        }
        EditTextPreference minutes = (EditTextPreference) settings.findPreference(settings.getString(R.string.prefSleepTimerDuration));
        CheckBoxPreference timer = (CheckBoxPreference) settings.findPreference(settings.getString(R.string.prefEnableSleepTimer));
        CheckBoxPreference afterSong = (CheckBoxPreference) settings.findPreference(settings.getString(R.string.prefSleepOnCopletion));

        AudioPlayService service = Robolectric.buildService(AudioPlayService.class).create().get();
        service.playerState = AudioPlayService.STATE_PLAYING;
        minutes.setText("45");
        timer.setChecked(true);
        assertEquals("Sleep timer started 45 minutes", ShadowToast.getTextOfLatestToast());

        // Turning the timer off cancels it, so turning it on again starts a new one.
        timer.setChecked(false);
        minutes.setText("5");
        timer.setChecked(true);
        assertEquals("Sleep timer started 5 minutes", ShadowToast.getTextOfLatestToast());

        // Sleep after the current song: its end stops playback and turns the timer setting off.
        afterSong.setChecked(true);
        service.onCompletion(null);
        assertEquals(AudioPlayService.STATE_IDLE, service.playerState);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings)
                .getBoolean(settings.getString(R.string.prefEnableSleepTimer), true));
    }
}
