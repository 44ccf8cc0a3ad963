/*
 * Plays music as an Android service that owns one MediaPlayer, the audio effects attached to its
 * session, a MediaSessionCompat, a foreground media notification and an optional sleep timer.
 * Commands arrive as intents in onStartCommand from notification actions and widgets, or as direct
 * calls through the binder. Most of them end in playCurrentSong, which prepares the queue's
 * current track asynchronously; onPrepared then marks it playing and hands off to applyAudioFocus,
 * which sets the volume, reattaches effects and starts the player. playerState is shared by nearly
 * every method and moves from IDLE to PREPARING to PLAYING and PAUSED, and back to IDLE on stop or
 * error. After a change the widgets are refreshed from saved state, and once a notification exists
 * it is rebuilt with a Play or Pause action to match.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.IOException;
import java.util.Timer;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.MusicSquareHome;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.focus.AudioFocusListener;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.focus.AudioFocusManager;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.MediaManager;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.PlaybackQueue;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Track;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.equalizer.PlaybackState;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.AppUtils;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.receiver.MediaRemoteControlReceiver;

/**
 * The service is its own listener for preference changes, player completion, errors and
 * preparation, and audio focus, so all those callbacks act on the fields below.
 */
public class AudioPlayService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, AudioFocusListener {

    /**
     * The same id is used by startForeground, notify and cancel, so each rebuild replaces the one
     * notification shown.
     */
    public static final int NOTIFICATION_ID = 10111;
    private LocalBinder binder = new LocalBinder(this);
    private PlaybackQueue queue;
    private Track currentSong;
    private AudioFocusManager audioFocusHelper = null;
    public MediaPlayer mediaPlayer;
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private Notification notification = null;
    /**
     * Holds one of the four STATE_ constants; SleepTimerTask reads it from the timer's thread to
     * choose between cancelling the timer and stopping.
     */
    public int playerState = AudioPlayService.STATE_IDLE;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PAUSED = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_PLAYING = 3;
    /**
     * Starts at 1. A user pause sets 0, playCurrentSong turns 0 back into 1, a PAUSE intent copies
     * its "PauseReason" extra, and seekTo acts on a paused track only when this is 2.
     */
    public int pauseReason = 1;
    /**
     * Starts without focus; if requestAudioFocus is refused, onPrepared reaches applyAudioFocus in
     * this state and the track ends up PAUSED instead of playing.
     */
    private AudioFocus audioFocus = AudioFocus.NoFocusNoDuck;
    /**
     * Private "AudioPlayPref_File" store holding the AUX_Effect keys; the sleep and lockscreen
     * options are read from the default preferences instead.
     */
    private SharedPreferences settings;
    private NotificationManager notificationManager;
    private Bitmap albumArt;
    /**
     * Milliseconds, converted from the stored minutes.
     */
    private long sleepTimerDuration = 0;
    private boolean sleepTimerEnabled;
    /**
     * Package-private, like sleepTimerActive, because SleepTimerTask reads both.
     */
    boolean sleepOnCompletion;
    boolean sleepTimerActive;
    private Timer sleepTimer;
    private MediaSessionCompat mediaSession;
    private boolean lockscreenNative;
    private PlaybackState equalizerSettings;
    private AppBroadcastReceiver controlReceiver;
    private SharedPreferences preferences;

    /**
     * Only rebuilds the notification object; posting it is left to updateNotification (notify) or
     * startForegroundNotification (startForeground). PREPARING counts as playing, so a track still
     * loading shows Pause.
     */
    private void addPlayPauseAction() {
        NotificationCompat.Action action;
        if (playerState == AudioPlayService.STATE_PLAYING || playerState == AudioPlayService.STATE_PREPARING) {
            action = createPlaybackAction(R.drawable.ic_pause_white_24dp, "Pause", "com.newwave.android.musicplayer.action.PAUSE");
        } else {
            action = createPlaybackAction(R.drawable.ic_play_arrow_white_24dp, "Play", "com.newwave.android.musicplayer.action.PLAY");
        }
        showNotification(action);
    }

    private void updateWidgets() {
        AppUtils.savePlaybackState(this, currentSong, playerState, queue.getRepeatStatus(), queue.getShuffleStatus());
        AppUtils.sendWidgetUpdate(this);
    }

    private void refreshWidgets() {
        AppUtils.savePlaybackState(this, currentSong, playerState, queue.getRepeatStatus(), queue.getShuffleStatus());
        AppUtils.sendWidgetUpdate(this);
    }

    private void updateNotification() {
        // A notification exists only after startForegroundNotification has built one, so before
        // the first preparation nothing is posted.
        if (notification == null || currentSong == null) {
            return;
        }
        addPlayPauseAction();
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private void refreshMediaSession() {
        createMediaSession();
    }

    /**
     * Every action uses request code 1 and no flags; the PendingIntents stay distinct because
     * their intents differ by action, and each is delivered to onStartCommand.
     */
    private NotificationCompat.Action createPlaybackAction(int icon, String text, String action) {
        Intent intent;
        PendingIntent pending;
        intent = new Intent(getApplicationContext(), AudioPlayService.class);
        intent.setAction(action);
        pending = PendingIntent.getService(getApplicationContext(), 1, intent, 0);
        return new NotificationCompat.Action.Builder(icon, text, pending).build();
    }

    private void showNotification(NotificationCompat.Action playAction) {
        Intent intent = new Intent(this, MusicSquareHome.class);
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        android.support.v7.app.NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(this);
        builder.setContentIntent(pi);
        // Actions are added as previous (0), play/pause (1), next (2) and stop (3), so
        // setShowActionsInCompactView(1, 2, 3) shows play/pause, next and stop when collapsed.
        // Needs currentSong and mediaSession set.
        notification = builder.setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle(currentSong.getTitle())
                .setContentText(currentSong.getArtistName())
                .setLargeIcon(albumArt == null ? BitmapFactory.decodeResource(getResources(), R.drawable.t) : albumArt)
                .setStyle(new android.support.v7.app.NotificationCompat.MediaStyle().setMediaSession(mediaSession.getSessionToken()).setShowActionsInCompactView(1, 2, 3))
                .addAction(createPlaybackAction(R.drawable.ic_skip_previous_white_24dp, "Previous", "com.newwave.android.musicplayer.action.PREVIOUS"))
                .addAction(playAction)
                .addAction(createPlaybackAction(R.drawable.ic_skip_next_white_24dp, "Next", "com.newwave.android.musicplayer.action.NEXT"))
                .addAction(createPlaybackAction(R.drawable.ic_stop_white_24dp, "Stop", "com.newwave.musicsquare.action.STOP_PLAYBACK"))
                .build();
    }

    /**
     * Called from onCreate and when the lockscreen preference changes. Each call releases and
     * replaces mediaSession, and notifications built afterwards use the new session.
     */
    private void createMediaSession() {
        if (mediaSession != null) {
            mediaSession.release();
        }
        ComponentName mediaButtonReceiverName = new ComponentName(getPackageName(), MediaRemoteControlReceiver.class
                .getName());
        // The component name makes MediaRemoteControlReceiver the session's media-button receiver.
        mediaSession = new MediaSessionCompat(this, "PlayerService", mediaButtonReceiverName, null);

        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setActive(true);
    }

    private void loadPreferences() {
        // loadPreferences also runs from playCurrentSong and applyAudioFocus, so these fields are
        // re-read whenever a track starts.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(this);
        sleepTimerEnabled = preferences.getBoolean(getString(R.string.prefEnableSleepTimer), false);
        sleepOnCompletion = preferences.getBoolean(getString(R.string.prefSleepOnCopletion), false);
        // Stored as minutes with default 1: a stored 30 becomes 30 * 60 * 1000 = 1,800,000 ms.
        sleepTimerDuration = (preferences.getInt(getString(R.string.prefSleepTimerDuration), 1)) * 60 * 1000;
        // True when the stored lockscreen type equals the native option ignoring case; a missing
        // value counts as native.
        lockscreenNative = preferences.getString(getString(R.string.prefUpdateLockscreenType), getString(R.string.lockscreen_native)).equalsIgnoreCase(getString(R.string.lockscreen_native));
    }

    private void startSleepTimer() {
        // Cancelling first means at most one timer is scheduled at a time.
        if (sleepTimer != null) {
            cancelSleepTimer();
        }
        sleepTimerActive = true;
        sleepTimer = new Timer();
        // One-shot: the task runs once after sleepTimerDuration ms, on the Timer's own thread.
        sleepTimer.schedule(new SleepTimerTask(this), sleepTimerDuration);
        // Divides back to whole minutes: 1,800,000 ms shows "30 minutes".
        Toast.makeText(getApplicationContext(), "Sleep timer started " + sleepTimerDuration / (60 * 1000) + " minutes", Toast.LENGTH_SHORT).show();
    }

    /**
     * With no timer this only clears sleepTimerActive; Timer.cancel drops the task if it has not
     * run yet.
     */
    final void cancelSleepTimer() {
        if (sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer = null;
        }
        sleepTimerActive = false;
    }

    private void setupEqualizer() {
        // Without a player there is no session id, so nothing is created and getEqualizer returns
        // null.
        if (mediaPlayer != null) {
            if (equalizer != null) {
                equalizer.release();
            }
            // Initializes the Equalizer to the same session ID used by
            // MediaPlayer
            equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
            // When the stored preset equals PlaybackState.presetCount, band levels come from
            // equalizerSettings.bandLevels, which must hold at least getNumberOfBands() entries. Any
            // other value is the device preset applied.
            if (settings.getInt("AUX_Effect_PRESET", 0) == PlaybackState.presetCount)
                for (short i = 0, count = equalizer.getNumberOfBands(); i < count; i++) {
                    equalizer.setBandLevel(i, equalizerSettings.bandLevels[i]);
                }
            else {
                Equalizer.Settings settings = equalizer.getProperties();
                settings.curPreset = (short) this.settings.getInt("AUX_Effect_PRESET", 0);
                equalizer.setProperties(settings);
            }
            // An existing bass boost is kept on the session it was made for; applyAudioFocus
            // releases it first so a new one follows the current player.
            if (bassBoost == null) {
                bassBoost = new BassBoost(0, mediaPlayer.getAudioSessionId());
            }
            bassBoost.setStrength(equalizerSettings.bassBoostStrength);
        }
    }

    /**
     * Builds the shared equalizer description from a temporary Equalizer on a new player's
     * session, then releases the Equalizer. mediaPlayer keeps that new player, so
     * prepareMediaPlayer later resets it instead of creating one.
     */
    private void createEqualizer() {
        mediaPlayer = new MediaPlayer();
        if (equalizer != null) {
            equalizer.release();
        }

        equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
        short currentPreset = equalizer.getCurrentPreset();
        short[] levelRange = equalizer.getBandLevelRange();
        short count = equalizer.getNumberOfBands();
        String[] bandNames = new String[count];

        for (int i = 0; i < bandNames.length; ++i) {
            // getCenterFreq returns milliHertz, so this gives hertz. Above 1000 Hz the label is
            // rounded up to kilohertz: 3,600,000 becomes 3600 Hz and "4KHz", while 60,000 becomes
            // "60Hz" and exactly 1000 Hz stays "1000Hz".
            int frequency = equalizer.getCenterFreq((short) i) / 1000;
            if (frequency > 1000) {
                bandNames[i] = (int) Math.ceil(frequency / 1000d) + "KHz";
            } else {
                bandNames[i] = frequency + "Hz";
            }
        }
        // One slot more than the device presets: names fill indices 0 to n-1 and "User" takes the
        // last, so with 5 presets "User" is at index 5.
        String[] presetNames = new String[equalizer.getNumberOfPresets() + 1];
        for (int i = 0; i < presetNames.length - 1; ++i) {
            presetNames[i] = equalizer.getPresetName((short) i);
        }
        presetNames[presetNames.length - 1] = "User";

        short[] bandLevels = new short[count];
        for (int i = 0; i < bandLevels.length; ++i) {
            bandLevels[i] = equalizer.getBandLevel((short) i);
        }
        equalizerSettings = PlaybackState.init(currentPreset, presetNames, bandNames, levelRange, bandLevels, settings.getBoolean("AUX_Effect_STATUS", false));
        AppUtils.saveAuxEffect(this, equalizerSettings);
        releaseEqualizer();
    }

    private void releaseEqualizer() {
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
    }

    /**
     * An empty queue stops. Otherwise it acts only while playing, pausing as a user pause and
     * restarting the track at the queue's current index; paused or idle playback is left alone.
     */
    final void playNextOrStop() {
        if (queue.getSize() == 0) {
            stop();
        } else if (playerState == AudioPlayService.STATE_PLAYING) {
            pauseReason = 0;
            pause();
            playTrackAt(queue.getCurrentIndex());
        }
    }

    /**
     * Applies the current focus state. With no focus a playing track is paused, a prepared or
     * resumed one is not started, and the method returns early. Ducking sets volume to 10%, and
     * having focus restores full volume.
     */
    private void applyAudioFocus() {
        // The early return skips effects, start, preference reload and sleep timer. The state
        // becomes PAUSED, and onFocusGained acts only in PLAYING, so regaining focus does not
        // resume this track.
        if (audioFocus == AudioFocus.NoFocusNoDuck) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            playerState = AudioPlayService.STATE_PAUSED;
            updateNotification();
            updateWidgets();
            return;
        } else if (audioFocus == AudioFocus.NoFocusCanDuck) {
            // Ducking plays on at a tenth of full volume on both channels.
            mediaPlayer.setVolume(0.1f, 0.1f);
        } else {
            mediaPlayer.setVolume(1.0f, 1.0f);
        }

        // Audio effects attach to a session id, so while the effects setting is on, or was on when
        // the process started, they are created again on the current player, at the saved preset
        // and strength, and follow the effects setting. A failed creation is only logged.
        boolean effectsOn = settings.getBoolean("AUX_Effect_STATUS", false);
        if (equalizerSettings != null && (equalizerSettings.enabled || effectsOn)) {
            if (bassBoost != null) {
                bassBoost.release();
                bassBoost = null;
            }
            try {
                setupEqualizer();
                equalizer.setEnabled(effectsOn);
                bassBoost.setEnabled(effectsOn);
            } catch (UnsupportedOperationException ex) {
                ex.printStackTrace();
            }
        }

        // Called from onPrepared or from play after a pause, this starts the player; after a focus
        // change it is already playing and only volume and effects change.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            playerState = AudioPlayService.STATE_PLAYING;
            updateNotification();
        }
        updateWidgets();
        // Re-reading here picks up a timer enabled while nothing played; a running countdown is
        // not restarted because only an inactive timer is started.
        loadPreferences();
        if (!sleepTimerActive && sleepTimerEnabled) {
            startSleepTimer();
        }
    }

    @Override
    public void onFocusGained() {
        // Focus is recorded even when not playing, so the next requestAudioFocus makes no new
        // request.
        audioFocus = AudioFocus.Focused;
        if (playerState == STATE_PLAYING) {
            applyAudioFocus();
        }
    }

    /**
     * The track chosen by queue.selectTrack becomes currentSong and is prepared by
     * playCurrentSong.
     */
    public void playTrackAt(int pos) {
        requestAudioFocus();
        currentSong = queue.selectTrack(pos, true);
        updateWidgets();
        playCurrentSong();
    }

    @Override
    public void onFocusLost(boolean canDuck) {
        // Outside playback the new focus value is only stored, and the next applyAudioFocus
        // follows it.
        audioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            applyAudioFocus();
        }
    }

    /**
     * From IDLE this prepares the current track, and sound begins in onPrepared. From PAUSED it
     * resumes directly. In PREPARING or PLAYING only the session state is updated. A track that
     * cannot be read leaves the session as playCurrentSong set it.
     */
    public void play() {
        // If the request is refused, audioFocus keeps its old value and applyAudioFocus later
        // follows it.
        requestAudioFocus();

        if (playerState == STATE_IDLE) {
            currentSong = queue.getCurrentTrack();
            playCurrentSong();

        } else if (playerState == STATE_PAUSED) {
            // PLAYING is set before the notification is built, so it shows Pause; applyAudioFocus
            // then finds the player not playing and starts it.
            playerState = STATE_PLAYING;
            startForegroundNotification();
            applyAudioFocus();
        }
        // actions: play/pause, previous and next
        if (playerState != STATE_IDLE)
            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PLAYING,
                    mediaPlayer.getCurrentPosition(), 1).setActions(560L).build());
    }

    public void seekTo(int progress) {
        // Works only while playing, or while paused with pauseReason 2. A target past the duration
        // is handled as the track ending. A paused seek resumes playback as play does, so the
        // notification, widgets and session say playing.
        if (playerState == AudioPlayService.STATE_PLAYING || (playerState == AudioPlayService.STATE_PAUSED && pauseReason == 2)) {
            // Both values are milliseconds: for a 200,000 ms track a seek to 250,000 runs
            // onCompletion, which plays the next track or stops.
            if (progress > mediaPlayer.getDuration()) {
                onCompletion(mediaPlayer);
            } else {
                mediaPlayer.seekTo(progress);
            }
            // After onCompletion the state may already be IDLE or PREPARING, and then play is not
            // called.
            if (playerState == AudioPlayService.STATE_PAUSED) {
                play();
            }
        }
    }


    public void togglePlayback(final boolean userAction) {
        // PREPARING falls into the pause branch, where pause leaves the player alone because it
        // acts only on PLAYING.
        if (playerState == AudioPlayService.STATE_PAUSED || playerState == AudioPlayService.STATE_IDLE) {
            play();
        } else {
            if (userAction) {
                pauseReason = 0;
            }
            pause();
        }
        updateNotification();
    }

    void prepareMediaPlayer() {
        // A new player gets effects only when the effects setting is on and no equalizer exists;
        // an existing player is reset to idle so a new data source can be set.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            if (settings.getBoolean("AUX_Effect_STATUS", false) && equalizer == null) {
                setupEqualizer();
            }
        } else {
            mediaPlayer.reset();
        }
        // A partial wake lock keeps the CPU running while the player plays with the screen off.
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    /**
     * With force false this does nothing, so callers passing false keep the player and its
     * position. A preparing player cannot be stopped, only released.
     */
    void releaseMediaPlayer(final boolean force) {
        if (force && mediaPlayer != null) {
            // A PREPARING or IDLE player is released without stop, and playerState is then left
            // unchanged.
            if (playerState == AudioPlayService.STATE_PLAYING || playerState == AudioPlayService.STATE_PAUSED) {
                mediaPlayer.stop();
                playerState = AudioPlayService.STATE_IDLE;
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    void requestAudioFocus() {
        // Skipped when focus is already held or no helper exists; a refused request leaves
        // audioFocus as it was.
        if (audioFocus != AudioFocus.Focused && audioFocusHelper != null && audioFocusHelper.requestFocus()) {
            audioFocus = AudioFocus.Focused;
        }
    }

    /**
     * Tears down the player, focus and notification only from PLAYING, PAUSED or PREPARING. Every
     * state ends IDLE with currentSong cleared, so getCurrentSong reloads it from the queue.
     */
    public void stopPlayback(boolean isUserAction) {
        // The player is released before focus is abandoned; stopForeground(true) and cancel both
        // remove the notification.
        if (playerState == STATE_PLAYING || playerState == STATE_PAUSED || playerState == STATE_PREPARING) {
            releaseMediaPlayer(true);
            abandonAudioFocus();
            stopForeground(true);
            notificationManager.cancel(NOTIFICATION_ID);
        }
        playerState = AudioPlayService.STATE_IDLE;
        refreshWidgets();
        updateWidgets();
        // Cleared after the widgets are saved, so the saved state still names the stopped track.
        currentSong = null;
    }

    void startForegroundNotification() {
        addPlayPauseAction();
        startForeground(NOTIFICATION_ID, notification);
    }

    public void playCurrentSong() {
        // Starting from IDLE means a failed setDataSource leaves IDLE, which the catch block
        // relies on.
        playerState = AudioPlayService.STATE_IDLE;
        if (pauseReason == 0) {
            pauseReason = 1;
        }
        if (currentSong == null) {
            currentSong = queue.getCurrentTrack();
        }
        // Passing false keeps the player, and prepareMediaPlayer resets it instead of creating
        // one.
        releaseMediaPlayer(false);
        if (currentSong != null) {
            // Recent list and saved index change before preparation, even if the file then fails
            // to open.
            MediaManager.getInstance(this).addToRecent(currentSong);
            queue.saveCurrentIndex();
        }
        try {
            prepareMediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(currentSong.getDataPath());
            // PREPARING is set only after setDataSource succeeds and before the notification, so
            // it shows Pause while loading.
            playerState = STATE_PREPARING;
            refreshWidgets();
            startForegroundNotification();
            // Clearing first keeps the previous track's art from showing; a path that decodes to
            // null also falls back to the default image.
            albumArt = null;
            String albumArtPath = currentSong.getAlbumArt();
            if (!TextUtils.isEmpty(albumArtPath)) {
                albumArt = BitmapFactory.decodeFile(albumArtPath);
            }
            if (albumArt == null) {
                albumArt = BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_albumart);
            }
            mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currentSong.getArtistName())
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, currentSong.getAlbumName())
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentSong.getTitle())
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, currentSong.getLength())
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt).build());
            // actions: play/pause and next
            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PLAYING, 0, 0).setActions(544L).build());
            // prepareAsync returns at once; onPrepared or onError follows. The state set just
            // before reports position 0 with speed 0, since nothing advances until onPrepared
            // starts the player.
            mediaPlayer.prepareAsync();
            loadPreferences();
            // The sleep countdown starts when preparation begins.
            if (!sleepTimerActive && sleepTimerEnabled) {
                startSleepTimer();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing plays, for example when the file is gone: the state stays IDLE for the
            // widgets, the play screen and the notification, the session says error (actions:
            // play/pause, previous and next), and the user is told.
            refreshWidgets();
            // Reuses the last built notification if one exists; with IDLE its rebuilt action is
            // Play.
            updateNotification();
            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_ERROR, 0, 0).setActions(560L).build());
            Toast.makeText(getApplicationContext(), "\"" + currentSong.getTitle() + "\" cannot be played", Toast.LENGTH_SHORT).show();
        }
    }

    void abandonAudioFocus() {
        if (audioFocus == AudioFocus.Focused && audioFocusHelper != null && audioFocusHelper.abandonFocus()) {
            audioFocus = AudioFocus.NoFocusNoDuck;
        }
    }

    public void pause() {
        if (playerState == STATE_PLAYING) {
            // Only a playing track is paused; in other states just the session, widgets and
            // notification are refreshed.
            playerState = STATE_PAUSED;
            mediaPlayer.pause();
            releaseMediaPlayer(false);
        }
        // actions: play/pause, previous and next. A stopped service has released its player.
        if (mediaSession != null && mediaPlayer != null)
            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PAUSED,
                    mediaPlayer.getCurrentPosition(), 0).setActions(560L).build());
        updateWidgets();
        updateNotification();
    }

    public void playPrevious() {
        requestAudioFocus();
        // With a null result nothing is prepared and currentSong stays null.
        currentSong = queue.previousTrack(true);
        if (currentSong != null) {
            updateWidgets();
            playCurrentSong();
            // IDLE here means playCurrentSong failed and already set the error state, which this
            // does not overwrite.
            if (playerState != STATE_IDLE)
                mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(
                        PlaybackStateCompat.STATE_PLAYING, 0, 1).setActions(560L).build());
        }
    }

    public void playNext() {
        requestAudioFocus();
        currentSong = queue.nextTrack(true);
        if (currentSong != null) {
            playCurrentSong();
            if (playerState != STATE_IDLE)
                mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(
                        PlaybackStateCompat.STATE_PLAYING, 0, 1).setActions(560L).build());
        }
    }

    public void stop() {
        stopPlayback(false);
    }

    public int getDuration() {
        int duration = 0;
        // While playing, the player's duration is used; otherwise the track's stored duration,
        // loading the queue's current track first. With no track the result is 0.
        if (playerState == STATE_PLAYING) {
            duration = mediaPlayer.getDuration();
        } else {
            if (currentSong == null) {
                currentSong = queue.getCurrentTrack();
            }
            if (currentSong != null) {
                duration = currentSong.getDuration();
            }
        }
        return duration;
    }

    public long getCurrentPosition() {
        // Every state but PLAYING reports 0, PAUSED included.
        return (playerState == AudioPlayService.STATE_PLAYING) ? mediaPlayer.getCurrentPosition() : 0;
    }

    public Track getCurrentSong() {
        if (currentSong == null) {
            currentSong = queue.getCurrentTrack();
        }
        return currentSong;
    }

    public Equalizer getEqualizer() {
        if (equalizer == null) {
            setupEqualizer();
        }
        return equalizer;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Read before any branch moves the queue.
        int oldIndex = queue.getCurrentIndex();
        // commit writes at once and fires onSharedPreferenceChanged, which clears
        // sleepTimerEnabled and cancels a running timer before playback stops.
        if (sleepOnCompletion) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(getString(R.string.prefEnableSleepTimer), false);
            editor.commit();
            stop();
        } else if (oldIndex == queue.getSize() - 1
                && queue.getRepeatStatus() == 0) {
            // Last track with repeat off: in a queue of 5 at index 4, playback stops and then
            // queue.getNextIndex(true) is called.
            stop();
            queue.getNextIndex(true);
        } else {
            currentSong = queue.nextTrack(true);
            playCurrentSong();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // loadPreferences reads only the default preferences, so it can run before settings, which
        // createEqualizer below needs.
        loadPreferences();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        settings = getSharedPreferences("AudioPlayPref_File", Context.MODE_PRIVATE);
        queue = MediaManager.getInstance(this).getQueue();
        // The receiver gets sleep, stop, becoming-noisy and queue-reset broadcasts; it is
        // unregistered in onDestroy.
        controlReceiver = new AppBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.newwave.musicsquare.action.SLEEP");
        filter.addAction("com.newwave.musicsquare.action.STOP_PLAYBACK");
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction("com.newwave.musicsquare.action.RESET_AUDIO_QUEUE");
        registerReceiver(controlReceiver, filter);
        audioFocusHelper = new AudioFocusManager(getApplicationContext(), this);
        equalizerSettings = PlaybackState.getInstance();
        // Built only when no shared instance exists; createEqualizer leaves a new MediaPlayer in
        // mediaPlayer.
        if (equalizerSettings == null) {
            createEqualizer();
        }
        createMediaSession();
    }

    @Override
    public void onDestroy() {
        mediaSession.release();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        unregisterReceiver(controlReceiver);
        controlReceiver = null;
        if (equalizer != null) {
            equalizer.release();
        }
        if (bassBoost != null) {
            bassBoost.release();
        }
        // Widgets are told IDLE before the teardown finishes.
        playerState = STATE_IDLE;
        refreshWidgets();
        releaseMediaPlayer(true);
        abandonAudioFocus();
        // Cancelling keeps a pending SleepTimerTask from calling stopPlayback on the destroyed
        // service.
        cancelSleepTimer();
        super.onDestroy();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Setting IDLE first makes releaseMediaPlayer release without stop. Returning true marks
        // the error handled, so MediaPlayer does not go on to call onCompletion.
        playerState = STATE_IDLE;
        refreshWidgets();
        releaseMediaPlayer(true);
        abandonAudioFocus();
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // PLAYING is set before the notification so it shows Pause; applyAudioFocus then starts
        // the player, or pauses it without focus.
        playerState = STATE_PLAYING;
        refreshWidgets();
        startForegroundNotification();
        applyAudioFocus();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A lockscreen change rebuilds the session; when the type is not native,
        // refreshMediaSession rebuilds it a second time.
        if (key.equals(getString(R.string.prefUpdateLockscreenType))) {
            lockscreenNative = preferences
                    .getString(getString(R.string.prefUpdateLockscreenType), getString(R.string.lockscreen_native))
                    .equalsIgnoreCase(getString(R.string.lockscreen_native));
            createMediaSession();
            if (!lockscreenNative) {
                refreshMediaSession();
            }
        } else {
            if (key.equalsIgnoreCase(getString(R.string.prefSleepOnCopletion))) {
                sleepOnCompletion = sharedPreferences.getBoolean(getString(R.string.prefSleepOnCopletion), false);
            }
            if (key.equalsIgnoreCase(getString(R.string.prefEnableSleepTimer))) {
                sleepTimerEnabled = sharedPreferences.getBoolean(getString(R.string.prefEnableSleepTimer), false);
            }
            // Recomputed on any other key with default 95 minutes, 95 * 60,000 = 5,700,000 ms. A
            // running timer keeps its original delay.
            sleepTimerDuration = (sharedPreferences.getInt(getString(R.string.prefSleepTimerDuration), 95)) * 60 * 1000;
            if (sleepTimerEnabled) {
                // Enabling starts a timer only while playing or preparing with none active;
                // otherwise it starts with the next track or focus change. Disabling cancels at
                // once.
                if (playerState == STATE_PLAYING || playerState == STATE_PREPARING) {
                    if (!sleepTimerActive) {
                        startSleepTimer();
                    }
                }
            } else {
                cancelSleepTimer();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Under START_STICKY a restart can deliver a null intent; then only the widget update
        // below runs.
        if (intent != null) {
            String action = intent.getAction();
            // Play needs a queued track, as the queue actions below do.
            if ("com.newwave.android.musicplayer.action.PLAY".equals(action) && queue.getSize() > 0) {
                play();
            }
            if ("com.newwave.android.musicplayer.action.PAUSE".equals(action)) {
                Bundle bundle = intent.getExtras();
                if (null != bundle) {
                    // No extras or no key gives 0, the value a user pause sets.
                    pauseReason = bundle.getInt("PauseReason", 0);
                } else {
                    pauseReason = 0;
                }
                pause();
            }
            if ("com.newwave.android.musicplayer.action.TOGGLE_PLAYBACK".equals(action) && queue.getSize() > 0) {
                togglePlayback(true);
            }
            if ("com.newwave.android.musicplayer.action.TOGGLE_PLAYBACK_WIDGET".equals(action)) {
                // The widget button stops a playing or preparing track, releasing player and
                // notification; from paused or idle it plays when the queue has tracks.
                if (playerState == AudioPlayService.STATE_PLAYING || playerState == AudioPlayService.STATE_PREPARING) {
                    stopPlayback(true);
                } else if (queue.getSize() > 0) {
                    togglePlayback(true);
                }
                updateWidgets();
            }
            if ("com.newwave.musicsquare.action.STOP_PLAYBACK".equals(action)) {
                stopPlayback(true);
            }
            if ("com.newwave.android.musicplayer.action.PREVIOUS".equals(action) && queue.getSize() > 0) {
                playPrevious();
            }
            if ("com.newwave.android.musicplayer.action.NEXT".equals(action) && queue.getSize() > 0) {
                playNext();
            }
            if ("com.newwave.android.musicplayer.action.TOGGLE_REPEAT".equals(action)) {
                // Repeat and shuffle change through MediaManager, and updateWidgets below shows
                // the result.
                MediaManager.getInstance(this).cycleRepeat();
            }
            if ("com.newwave.android.musicplayer.action.TOGGLE_SHUFFLE".equals(action)) {
                MediaManager.getInstance(this).toggleShuffle();
            }
        }
        updateWidgets();
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public BassBoost getBassBoost() {
        // Null until setupEqualizer has created one.
        return bassBoost;
    }

    public void stopService() {
        // stopSelf ends the started service; onDestroy runs once no clients remain bound.
        stopSelf();
    }
}
