/*
 * Checks that changes made on the settings screen reach the code that reads them. It covers the
 * sleep timer switch and its minutes, and the sleep-after-song option acted on when a song ends.
 * It also checks that the other settings are stored under the keys and types their readers use.
 * The service is built directly and its playerState set by hand, so the effects of each setting
 * show on that field.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.AppHost;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.services.AudioPlayService;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void eachSettingReachesItsReader() {
        AppHost.newProcess();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        EditTextPreference minutes = (EditTextPreference) settings.findPreference(settings.getString(R.string.prefSleepTimerDuration));
        CheckBoxPreference timer = (CheckBoxPreference) settings.findPreference(settings.getString(R.string.prefEnableSleepTimer));
        CheckBoxPreference afterSong = (CheckBoxPreference) settings.findPreference(settings.getString(R.string.prefSleepOnCopletion));

        AudioPlayService service = Robolectric.buildService(AudioPlayService.class).create().get();
        // Set by hand, since no song is loaded; the timer and the song-end handling act on a
        // playing service.
        service.playerState = AudioPlayService.STATE_PLAYING;
        minutes.setText("45");
        timer.setChecked(true);
        // The toast shows that ticking the box started a timer with the minutes entered just
        // before it.
        assertEquals("Sleep timer started 45 minutes", ShadowToast.getTextOfLatestToast());

        // Turning the timer off cancels it, so turning it on again starts a new one.
        timer.setChecked(false);
        minutes.setText("5");
        timer.setChecked(true);
        assertEquals("Sleep timer started 5 minutes", ShadowToast.getTextOfLatestToast());

        // Sleep after the current song: its end stops playback and turns the timer setting off.
        afterSong.setChecked(true);
        // A song end is sent with a null player; with sleep after song on, it stops playback.
        service.onCompletion(null);
        assertEquals(AudioPlayService.STATE_IDLE, service.playerState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        // The default of true means only a stored false can pass this check.
        assertFalse(prefs.getBoolean(settings.getString(R.string.prefEnableSleepTimer), true));

        // The other settings are saved under the keys and types their readers take them by.
        ((ListPreference) settings.findPreference(settings.getString(R.string.prefUpdateLockscreenType))).setValue("Custom");
        String saved = prefs.getString(settings.getString(R.string.prefUpdateLockscreenType), null);
        for (int key : new int[] {R.string.prefDetectHeadset, R.string.prefloopVideoPlayback, R.string.prefContinueNextVideo}) {
            CheckBoxPreference box = (CheckBoxPreference) settings.findPreference(settings.getString(key));
            box.setChecked(!box.isChecked());
            // Each box is read with the opposite of its new value as the default, so a value
            // missing under that key would show up as the wrong word.
            saved += " " + prefs.getBoolean(settings.getString(key), !box.isChecked());
        }
        // After the toggles, headset detection is off and both video options are on, so before
        // them they were on, off and off.
        assertEquals("Custom false true true", saved);
        // Without headset detection, unplugging leaves the music playing.
        service.playerState = AudioPlayService.STATE_PLAYING;
        // With headset detection now off, the noisy broadcast an unplug sends leaves playback
        // alone.
        settings.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioPlayService.STATE_PLAYING, service.playerState);
    }
}
