/*
 * Drives the equalizer screen end to end. Each test starts the app on the sample media and plays a
 * song, so that AudioPlayService holds a live Equalizer and BassBoost. It then opens
 * EqualizerActivity from a player screen and checks that the preset spinner, the band and bass
 * sliders and the toggle reach the service's current effects, the static PlaybackState and the
 * "AudioPlayPref_File" preferences. Some tests write AUX_Effect_STATUS and AUX_Effect_PRESET
 * before the app starts, so effects are already on. Songs change through the library's next button
 * or the notification's Next action. idle() follows each step so that posted main-thread work runs
 * before the asserts.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music;

import static nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.UserSteps.idle;
import static nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.UserSteps.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.AudioLibraryActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.AudioLibraryJobsTest;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.PlayListActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.PlayListDetailActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.equalizer.PlaybackState;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.fragment.TrackFragment;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.services.AudioPlayService;

@RunWith(RobolectricTestRunner.class)
public class EqualizerActivityTest {

    @Test
    public void theEqualizerScreenSetsThePlayingSessionsEffectsAndKeepsThem() throws Exception {
        MusicSquareHome home = UserSteps.startApp(new File("sample-media"));
        AudioPlayService service = AppHost.audioService(RuntimeEnvironment.getApplication());
        // The first start launched the intro screen. Taking that intent off the queue lets
        // opened() read the playlists screen that the next tap starts.
        shadowOf(home).getNextStartedActivity();
        home.findViewById(R.id.btn_playlists).performClick();
        ListView lists = (ListView) opened(home, PlayListActivity.class).findViewById(R.id.detail_listView);
        // Opens the playlist at position 1; tapping its row at position 1 then starts a song,
        // which gives the service effects to work on.
        lists.performItemClick(lists.getChildAt(1), 1, 3);
        PlayListDetailActivity recent = opened((PlayListActivity) lists.getContext(), PlayListDetailActivity.class);
        ListView tracks = (ListView) recent.findViewById(R.id.detail_listView);
        tracks.performItemClick(tracks.getChildAt(1), 1, 0);
        idle();
        assertEquals(AudioPlayService.STATE_PLAYING, service.playerState);

        recent.findViewById(R.id.iBtn_equalizer).performClick();
        EqualizerActivity screen = opened(recent, EqualizerActivity.class);
        Spinner presets = (Spinner) screen.findViewById(R.id.spinner1);
        LinearLayout bands = (LinearLayout) screen.findViewById(R.id.layout_eqControls);
        StringBuilder shown = new StringBuilder();
        // The preset names come first, then the label of each band row, joined with spaces, so one
        // string checks both the presets and the five band labels.
        for (int i = 0; i < presets.getCount(); i++) shown.append(presets.getItemAtPosition(i)).append(' ');
        for (int i = 0; i < bands.getChildCount(); i++) {
            shown.append(((TextView) bands.getChildAt(i).findViewById(R.id.txt_bandlevel)).getText()).append(' ');
        }
        assertEquals("Normal Rock Jazz User 60Hz 240Hz 960Hz 4KHz 16KHz", shown.toString().trim());
        // With nothing saved yet, the spinner starts on User, its last entry.
        assertEquals("User", presets.getSelectedItem());

        screen.findViewById(R.id.btn_toggleEqualizer).performClick();
        Equalizer equalizer = service.getEqualizer();
        assertTrue(equalizer.getEnabled() && service.getBassBoost().getEnabled());
        // Picking position 1 (Rock) must reach the service's Equalizer as curPreset 1 once the
        // posted selection has run.
        presets.setSelection(1);
        idle();
        assertEquals(1, equalizer.getProperties().curPreset);
        // Moving a band slider switches to User; its level is the slider's place plus the range's floor.
        ((SeekBar) bands.getChildAt(0).findViewById(R.id.seek_band)).setProgress(2000);
        ((SeekBar) screen.findViewById(R.id.seek_bass_boost)).setProgress(600);
        assertEquals("User", presets.getSelectedItem());
        // Progress 2000 gives level 500, so the range's floor on this equalizer is -1500 (2000 +
        // -1500 = 500).
        assertEquals(500, equalizer.getBandLevel((short) 0));
        assertEquals(600, service.getBassBoost().getRoundedStrength());
        // The static PlaybackState keeps the levels, preset number 4 and the strength of 600. The
        // same 4 is later found saved as AUX_Effect_PRESET.
        assertEquals("[500, 0, 0, 0, 0] 4 600", Arrays.toString(PlaybackState.bandLevels) + " "
                + PlaybackState.currentPreset + " " + PlaybackState.bassBoostStrength);

        screen.findViewById(R.id.btn_toggleEqualizer).performClick();
        // One toggle turns off both the equalizer and the bass boost.
        assertFalse(equalizer.getEnabled() || service.getBassBoost().getEnabled());
        SharedPreferences prefs = screen.getSharedPreferences("AudioPlayPref_File", 0);
        // Turning the effects off saves the off state together with the current preset number.
        assertEquals("false 4", prefs.getBoolean("AUX_Effect_STATUS", true) + " " + prefs.getInt("AUX_Effect_PRESET", 0));
        // Turned on again, the kept User levels and the bass boost as now shown are applied.
        ((SeekBar) screen.findViewById(R.id.seek_bass_boost)).setProgress(800);
        // The bass slider moved while the effects were off. On turning them back on, that value is
        // applied as 800, and the kept band 0 level of 500 stays.
        screen.findViewById(R.id.btn_toggleEqualizer).performClick();
        assertEquals("true 500 800", equalizer.getEnabled() + " " + equalizer.getBandLevel((short) 0) + " "
                + service.getBassBoost().getRoundedStrength());
    }

    @Test
    public void effectsLeftOnPlayAtTheSavedPresetInANewProcess() throws Exception {
        // commit() writes the preferences at once, before the app's new process reads them on
        // start.
        RuntimeEnvironment.getApplication().getSharedPreferences("AudioPlayPref_File", 0).edit()
                .putBoolean("AUX_Effect_STATUS", true).putInt("AUX_Effect_PRESET", 1).commit();
        AudioLibraryActivity library = playFirstTrack();
        AudioPlayService service = AppHost.audioService(RuntimeEnvironment.getApplication());
        // Runs twice, for the first song and for the one that follows Next. Each new song must
        // come up with both effects on, at the saved preset 1 and a strength of 1000.
        for (int song = 0; song < 2; song++) {
            assertEquals(AudioPlayService.STATE_PLAYING, service.playerState);
            assertTrue(service.getEqualizer().getEnabled() && service.getBassBoost().getEnabled());
            assertEquals("1 1000", service.getEqualizer().getProperties().curPreset + " " + service.getBassBoost().getRoundedStrength());
            library.findViewById(R.id.iBtn_next).performClick();
            idle();
        }
    }

    /** Starts the app from the launcher, opens the music library and plays its first track. */
    private static AudioLibraryActivity playFirstTrack() throws Exception {
        MusicSquareHome home = UserSteps.startApp(new File("sample-media"));
        AudioLibraryActivity library = AudioLibraryJobsTest.openLibrary(home).get();
        // list() waits for the tracks tab's loader, so row 0 exists before it is tapped.
        ListView tracks = AudioLibraryJobsTest.list(library, TrackFragment.class);
        tracks.performItemClick(tracks.getChildAt(0), 0, 0);
        idle();
        return library;
    }

    /** Taps the playback notification's Next, as the shade would while the equalizer is in front. */
    private static void notificationNext(AudioPlayService service) throws Exception {
        // Sends the PendingIntent of the action titled "Next" from the last foreground
        // notification. If there is no such action, nothing is sent.
        for (Notification.Action action : shadowOf(service).getLastForegroundNotification().actions) {
            if (action.title.equals("Next")) action.actionIntent.send();
        }
        // AppHost.runStartedServices is called so that what the sent intent started is handled
        // before the caller's asserts.
        AppHost.runStartedServices(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theScreenActsOnEachSongsNewEffectsAndTheNextSongPlaysAtWhatItShows() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("AudioPlayPref_File", 0).edit()
                .putBoolean("AUX_Effect_STATUS", true).putInt("AUX_Effect_PRESET", 1).commit();
        AudioLibraryActivity library = playFirstTrack();
        AudioPlayService service = AppHost.audioService(RuntimeEnvironment.getApplication());
        library.findViewById(R.id.iBtn_equalizer).performClick();
        EqualizerActivity screen = opened(library, EqualizerActivity.class);
        Spinner presets = (Spinner) screen.findViewById(R.id.spinner1);
        // Jazz is position 2. After Next, both the spinner and the new song's Equalizer must still
        // show it.
        presets.setSelection(2);
        idle();
        notificationNext(service);
        assertEquals("Jazz 2", presets.getSelectedItem() + " " + service.getEqualizer().getProperties().curPreset);
        // The effects the screen got first are released by now; a pick and a band move reach the new ones.
        presets.setSelection(0);
        idle();
        assertEquals(0, service.getEqualizer().getProperties().curPreset);
        LinearLayout bands = (LinearLayout) screen.findViewById(R.id.layout_eqControls);
        ((SeekBar) bands.getChildAt(0).findViewById(R.id.seek_band)).setProgress(2000);
        // The band move switched the screen to User. The next song must start with band 0 at the
        // same 500.
        notificationNext(service);
        assertEquals("User 500", presets.getSelectedItem() + " " + service.getEqualizer().getBandLevel((short) 0));

        // Turns the effects off. The bass slider is then moved to 300 while they are off, and the
        // song changes before they are turned on again. The new song's effects must be on at 300.
        screen.findViewById(R.id.btn_toggleEqualizer).performClick();
        assertFalse(service.getEqualizer().getEnabled() || service.getBassBoost().getEnabled());
        ((SeekBar) screen.findViewById(R.id.seek_bass_boost)).setProgress(300);
        notificationNext(service);
        screen.findViewById(R.id.btn_toggleEqualizer).performClick();
        assertEquals("true true 300", service.getEqualizer().getEnabled() + " " + service.getBassBoost().getEnabled()
                + " " + service.getBassBoost().getRoundedStrength());
    }

    @Test
    public void effectsTurnedOnLaterFollowTheNewPlayerAfterAStop() throws Exception {
        AudioLibraryActivity library = playFirstTrack();
        AudioPlayService service = AppHost.audioService(RuntimeEnvironment.getApplication());
        ListView tracks = AudioLibraryJobsTest.list(library, TrackFragment.class);
        library.findViewById(R.id.iBtn_equalizer).performClick();
        opened(library, EqualizerActivity.class).findViewById(R.id.btn_toggleEqualizer).performClick();
        // Keeps the effect objects of the first player, so they can be compared after the player
        // is replaced.
        AudioEffect[] before = {service.getEqualizer(), service.getBassBoost()};

        // Unplugging the headphones releases the player; the next song plays on a new one, with
        // effects made for its session.
        library.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertEquals(AudioPlayService.STATE_IDLE, service.playerState);
        tracks.performItemClick(tracks.getChildAt(1), 1, 0);
        idle();
        AudioEffect[] now = {service.getEqualizer(), service.getBassBoost()};
        for (int i = 0; i < now.length; i++) {
            // Each effect must be a new object, not the one kept in before, and it must be
            // enabled. This shows the on state carried over to the new session.
            assertTrue(now[i] != before[i] && now[i].getEnabled());
        }
    }
}
