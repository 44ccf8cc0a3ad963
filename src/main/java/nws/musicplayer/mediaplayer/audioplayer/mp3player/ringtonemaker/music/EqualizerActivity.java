/*
 * Shows a preset spinner, one vertical slider per equalizer band and a bass boost slider, and
 * pushes the user's changes to the Equalizer and BassBoost effects that a bound playback service
 * holds. The layout is built in onCreate from the static values in PlaybackState. The service
 * connects asynchronously, so the handlers check playService and fetch the effects again each
 * time. The on/off flag and preset index are read from and written to a SharedPreferences file
 * whose editor is created in onResume. Moving a band slider selects the last spinner entry and
 * stores presetCount as the preset index.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.equalizer.PlaybackState;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views.VerticalSeekBar;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.services.AudioPlayService;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.services.LocalBinder;

public class EqualizerActivity extends AppCompatActivity
        implements AdapterView.OnItemSelectedListener {

    /**
     * Filled once in onCreate; the init methods use it for the spinner item layout, the slider
     * height and the slider padding.
     */
    private DisplayMetrics displayMetrics;
    Equalizer equalizer;
    BassBoost bassBoost;

    PlaybackState equalizerSettings;
    String[] presetNames;
    int presetIndex;

    Spinner presetSpinner;

    private LinearLayout controlsLayout;

    AudioPlayService playService;
    /**
     * serviceBound is set only by the connection callbacks; effectEnabled mirrors the
     * "AUX_Effect_STATUS" preference loaded in onResume.
     */
    boolean serviceBound, effectEnabled;

    /**
     * Null until onResume creates it; onPause commits whatever is still pending.
     */
    SharedPreferences.Editor prefEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pixel size is read before any layout, because initPresetSpinner and initBandSliders
        // depend on it.
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
        android.view.Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        setContentView(R.layout.activity_equalizer);

        // The hardware volume keys change the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Bind the service
        Intent intent = new Intent(this, AudioPlayService.class);
        // The connection callback runs later, so playService is still null for the rest of
        // onCreate and during the init methods.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        controlsLayout = (LinearLayout) findViewById(R.id.layout_eqControls);
        controlsLayout.setOrientation(LinearLayout.HORIZONTAL);

        // effectEnabled still has its default false here, so updateControlsEnabled disables
        // everything; onResume then sets the real state.
        initEqualizer();
    }

    private void updateControlsEnabled() {
        findViewById(R.id.seek_bass_boost).setEnabled(effectEnabled);
        findViewById(R.id.spinner1).setEnabled(effectEnabled);

        // Every child is a band view inflated by initBandSliders, so each one contains a seek_band
        // slider.
        for (int i = 0; i < controlsLayout.getChildCount(); i++) {
            View band = controlsLayout.getChildAt(i);
            View seekBar = band.findViewById(R.id.seek_band);
            seekBar.setEnabled(effectEnabled);
        }
    }

    /**
     * Does nothing while effects are off. Fetches the service's current effects each time, as the
     * service makes new ones for each song, so the service must be connected by then.
     */
    private void applyEqualizerSettings() {
        if (effectEnabled) {
            equalizer = playService.getEqualizer();
            bassBoost = playService.getBassBoost();
            if (equalizer != null) {
                try {

                    // The "User" index, PlaybackState.presetCount as the band sliders save it, applies
                    // the saved per-band levels instead of a built-in preset
                    if (presetIndex == PlaybackState.presetCount) {
                        PlaybackState.getInstance();
                        short[] equalizerValues = PlaybackState.bandLevels;
                        // The loop is bounded by the live equalizer's band count and reads the
                        // saved level at the same index.
                        for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
                            equalizer.setBandLevel(i, equalizerValues[i]);
                        }
                    } else {
                        // Only curPreset is replaced; the other fields are written back as they
                        // were read.
                        Equalizer.Settings settings = equalizer.getProperties();
                        settings.curPreset = (short) presetIndex;
                        equalizer.setProperties(settings);
                    }

                    // The strength comes from the slider's progress, which initBassBoost limits to
                    // 0–1000.
                    bassBoost.setStrength(((short) ((SeekBar) findViewById(R.id.seek_bass_boost))
                            .getProgress()));
                } catch (IllegalArgumentException | UnsupportedOperationException |
                        IllegalStateException ex) {
                    // A failing effect call only prints the trace, and the rest of the try block
                    // is skipped; for example, a band error leaves the bass strength unset.
                    ex.printStackTrace();
                }
            }
        }
    }

    private void initEqualizer() {

        // Listeners write to PlaybackState only while this is non-null. Then the spinner, sliders
        // and bass boost are built, and last their enabled state is set.
        equalizerSettings = PlaybackState.getInstance();

        initPresetSpinner();

        initBandSliders();

        initBassBoost();

        updateControlsEnabled();
    }

    private void initPresetSpinner() {
        presetNames = PlaybackState.presetNames;
        presetSpinner = (Spinner) findViewById(R.id.spinner1);

        ArrayAdapter<String> adapter;

        // Screens narrower than 300 pixels use the app's own compact item layout.
        if (displayMetrics.widthPixels < 300) {
            adapter =
                    new ArrayAdapter<String>(this, R.layout.spinner_itm,
                            presetNames);
        } else {

            adapter =
                    new ArrayAdapter<String>(this,
                            android.R.layout.simple_list_item_1, presetNames);

        }
        presetSpinner.setAdapter(adapter);

        // onResume later replaces this with the saved "AUX_Effect_PRESET" value.
        presetIndex = PlaybackState.currentPreset;

        // The spinner always starts on its last entry, which onItemSelected ignores, so this
        // selection applies no preset.
        presetSpinner.setSelection(adapter.getCount() - 1);
        presetSpinner.setOnItemSelectedListener(this);
    }

    private void initBassBoost() {
        short bassBoostStrength = PlaybackState.bassBoostStrength;
        SeekBar bassBoost = (SeekBar) findViewById(R.id.seek_bass_boost);
        // 1000 is the top of BassBoost's strength range, so progress maps straight to strength.
        bassBoost.setMax(1000);
        bassBoost.setProgress(bassBoostStrength);
        bassBoost.setOnSeekBarChangeListener(new BassBoostListener(this));
    }

    /**
     * This runs again after each preset pick, so the sliders show the levels that preset produced.
     */
    private void initBandSliders() {
        controlsLayout.removeAllViews();

        // All bands share this one params object: equal width through weight 1 and half the screen
        // height.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                displayMetrics.heightPixels * 50 / 100);
        layoutParam.weight = 1.0f;
        layoutParam.gravity = Gravity.CENTER_VERTICAL;

        int bandCount = PlaybackState.bandCount;
        short minLevel = PlaybackState.minLevel;
        short maxLevel = PlaybackState.maxLevel;

        // 15 dp converted to pixels; for example, 30 px at density 2.
        int horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, displayMetrics);

        for (short index = 0; index < bandCount; index++) {
            LinearLayout band =
                    (LinearLayout) getLayoutInflater().inflate(R.layout.view_eq_vertical_seekbar, null);

            band.setLayoutParams(layoutParam);
            TextView textView = (TextView) band.findViewById(R.id.txt_bandlevel);
            textView.setText(PlaybackState.bandNames[index]);

            VerticalSeekBar seekBar = (VerticalSeekBar) band.findViewById(R.id.seek_band);

            seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.audio_progress));
            // Progress p stands for level p + minLevel, so the track runs from 0 to maxLevel −
            // minLevel.
            seekBar.setMax(maxLevel - minLevel);
            seekBar.setSecondaryProgress(seekBar.getMax());
            // The band index is boxed as a Short; BandLevelListener casts it back to know which
            // band to set.
            seekBar.setTag(index);
            seekBar.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            // E.g. lower -1500: level 0 shows at progress 1500, the middle of a 3000 track.
            seekBar.setProgress(PlaybackState.bandLevels[index] - minLevel);

            // The listener is attached after setProgress, so the starting position does not
            // trigger BandLevelListener and switch to the last spinner entry.
            seekBar.setOnSeekBarChangeListener(new BandLevelListener(this));
            controlsLayout.addView(band);
        }
    }

    /**
     * Created during field initialization, so it already exists when onCreate passes it to
     * bindService.
     */
    ServiceConnection serviceConnection = new PlayServiceConnection(this);

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int index,
                               long id) {

        // The last spinner entry is skipped; band sliders select it when moved by hand. A pick
        // before the service has connected is skipped too.
        if (presetNames != null && index < (presetNames.length - 1) && playService != null) {
            equalizer = playService.getEqualizer();
            if (equalizer == null) {
                Toast.makeText(getApplicationContext(),
                        "Equalizer not Supported", Toast.LENGTH_SHORT).show();
            } else {

                // The chosen preset is applied to the live equalizer by rewriting only curPreset
                // in its current settings.
                Equalizer.Settings settings = equalizer.getProperties();
                settings.curPreset = (short) index;
                equalizer.setProperties(settings);

                PlaybackState.currentPreset = (short) index;
                presetIndex = index;

                // The resulting levels are read back from the engine, so PlaybackState and the
                // rebuilt sliders hold the preset's actual values.
                short[] newLevels = new short[equalizer.getNumberOfBands()];
                for (short i = 0; i < newLevels.length; i++) {
                    newLevels[i] = equalizer.getBandLevel(i);
                }

                PlaybackState.bandLevels = newLevels;
                initBandSliders();
                // Committed at once, so a song that starts now plays at this preset.
                prefEditor.putInt("AUX_Effect_PRESET", index).commit();
                // With effects on, this applies the preset again from presetIndex and also sets
                // the bass strength from its slider.
                applyEqualizerSettings();
            }
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void onPause() {
        // Commits edits left pending by the listeners and toggles before the screen leaves the
        // foreground.
        prefEditor.commit();
        super.onPause();
    }

    @Override
    protected void onResume() {
        SharedPreferences pref = getSharedPreferences(
                "AudioPlayPref_File", MODE_PRIVATE);
        // A fresh editor is created on each resume and is shared by every writer in this class.
        prefEditor = pref.edit();

        // Effects count as off until the preference has been saved as on.
        effectEnabled = pref.getBoolean("AUX_Effect_STATUS", false);
        updateControlsEnabled();

        ImageButton imageButton = (ImageButton) findViewById(R.id.btn_toggleEqualizer);
        imageButton.setImageResource(effectEnabled ? R.drawable.ic_toggle_on : R.drawable.ic_toggle_off);

        // Defaults to 0 and replaces the value that initPresetSpinner took from PlaybackState.
        presetIndex = pref.getInt("AUX_Effect_PRESET", 0);
        super.onResume();
    }

    @Override
    protected void onStop() {
        // The unbind happens only after onServiceConnected has set the flag; unbinding a
        // connection that was never made would throw.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onStop();
    }

    /**
     * Turning on reapplies settings only when playerState is nonzero. The flag flips first, since
     * applyEqualizerSettings does nothing while effects are off, and the engines follow it. A tap
     * before the service has connected changes nothing.
     */
    public void toggleEqStatus(View v) {
        if (playService == null) return;
        effectEnabled = !effectEnabled;
        if (!effectEnabled) {
            ((ImageButton) v).setImageResource(R.drawable.ic_toggle_off);
            // The bass slider is turned off at once; updateControlsEnabled below disables the
            // other controls.
            findViewById(R.id.seek_bass_boost).setEnabled(false);
        } else {
            ((ImageButton) v).setImageResource(R.drawable.ic_toggle_on);
            if (playService.playerState != 0)
                applyEqualizerSettings();
        }
        updateControlsEnabled();
        prefEditor.putBoolean("AUX_Effect_STATUS", effectEnabled);
        prefEditor.commit();
        // The effects are fetched again, and both are switched to the new flag only when an
        // equalizer exists.
        equalizer = playService.getEqualizer();
        bassBoost = playService.getBassBoost();
        if (equalizer != null) {
            bassBoost.setEnabled(effectEnabled);
            equalizer.setEnabled(effectEnabled);
        }
    }

    /**
     * Bass boost listener. Strength reaches the effect only while effects are on and the service is
     * bound; the shared strength updates only once the settings are loaded.
     */
    static class BassBoostListener implements SeekBar.OnSeekBarChangeListener {
        final EqualizerActivity activity;

        BassBoostListener(EqualizerActivity equalizeractivity)
        {
            activity = equalizeractivity;
        }

        @Override
        public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
        {
            // fromUser is ignored, so changes made in code also reach the effect whenever effects
            // are on and the service is present.
            if(activity.effectEnabled && activity.playService != null)
            {
                activity.bassBoost = activity.playService.getBassBoost();
                if(activity.bassBoost != null)
                {
                    // Progress is at most 1000, so the short cast keeps its value.
                    activity.bassBoost.setStrength((short)progress);
                    if(activity.equalizerSettings != null)
                        PlaybackState.bassBoostStrength = (short)progress;
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekbar)
        {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekbar)
        {
        }
    }

    /**
     * Band slider listener; any move selects the last spinner entry and sets curPreset to presetCount.
     */
    static class BandLevelListener implements SeekBar.OnSeekBarChangeListener {
        final EqualizerActivity activity;

        BandLevelListener(EqualizerActivity equalizeractivity)
        {
            activity = equalizeractivity;
        }

        @Override
        public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
        {
            // This runs on every change, including ones made in code. onItemSelected skips the
            // last index, so this selection never applies a built-in preset.
            activity.presetSpinner.setSelection(activity.presetNames.length - 1);
            if(activity.playService != null)
            {
                activity.equalizer = activity.playService.getEqualizer();
                if(activity.equalizer != null)
                    activity.equalizer.setBandLevel(((Short)seekbar.getTag()).shortValue(), (short)(progress + PlaybackState.minLevel));
                if(activity.equalizerSettings != null)
                {
                    PlaybackState.bandLevels[((Short)seekbar.getTag()).shortValue()] = (short)(progress + PlaybackState.minLevel);
                    PlaybackState.currentPreset = (short) PlaybackState.presetCount;
                    // The assignment inside the call sets presetIndex to presetCount, and that
                    // same value is saved and committed.
                    activity.prefEditor.putInt("AUX_Effect_PRESET", activity.presetIndex = PlaybackState.presetCount).commit();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekbar)
        {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekbar)
        {
        }
    }

    static class PlayServiceConnection implements ServiceConnection {
        final EqualizerActivity activity;

        PlayServiceConnection(EqualizerActivity equalizeractivity)
        {
            activity = equalizeractivity;
        }

        @Override
        public void onServiceConnected(ComponentName componentname, IBinder ibinder)
        {
            activity.serviceBound = true;
            // The cast holds only when the binder comes from AudioPlayService's own LocalBinder.
            LocalBinder localbinder = (LocalBinder)ibinder;
            activity.playService = localbinder.getService();
            // Either effect may be null here; later code fetches both again before it uses them.
            activity.equalizer = activity.playService.getEqualizer();
            activity.bassBoost = activity.playService.getBassBoost();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentname)
        {
            // Android calls this only when the connection is lost unexpectedly; after that every
            // handler skips its work because playService is null.
            activity.serviceBound = false;
            activity.playService = null;
        }
    }
}
