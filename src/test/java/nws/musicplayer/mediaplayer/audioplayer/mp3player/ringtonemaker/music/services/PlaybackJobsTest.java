/*
 * Drives playback end to end as a user would. setUp starts the app over the sample-media folder,
 * opens the library, moves to the tracks tab and taps Dawn Chorus, so each test begins with the
 * four sample songs queued in title order and Dawn Chorus playing. Tests act through the dock and
 * play screen, the queue list, notification actions, media buttons, widgets, settings and audio
 * focus, then read the service, the stored queue, preferences, the media session and the views.
 * tap(), press(), notificationAction() and tapWidget() run the main looper or the started services
 * after acting, because the app answers through posted work and service starts. The timings rely
 * on the sample songs lasting about a second.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.services;

import static nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.AudioLibraryJobsTest.list;
import static nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.AudioLibraryJobsTest.queueTitles;
import static nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.AudioLibraryJobsTest.row;
import static nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.AudioLibraryJobsTest.texts;
import static nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.UserSteps.idle;
import static nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.UserSteps.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.MusicSquareHome;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.UserSteps;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.AppHost;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.AlbumDetailActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.AudioLibraryActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.AudioLibraryJobsTest;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.fragment.AlbumFragment;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.fragment.TrackFragment;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.MediaManager;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Track;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views.SlidingUpPanelLayout;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.widget.LargeNowPlayingProvider;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.widget.SmallNowPlayingProvider;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.receiver.MediaRemoteControlReceiver;

@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {
    private Application app;
    /**
     * The running service, read for its playerState and current song.
     */
    private AudioPlayService service;
    /**
     * Library screen built in setUp; the dock, play screen and queue views are all found in it.
     */
    private AudioLibraryActivity library;

    /** The user opens the library, swipes to the tracks tab and taps Dawn Chorus. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MusicSquareHome home = UserSteps.startApp(new File("sample-media"));
        service = AppHost.audioService(app);
        library = AudioLibraryJobsTest.openLibrary(home).get();
        ((ViewPager) library.findViewById(R.id.activity_song_library_pager)).setCurrentItem(2);
        // Page 2, set just above, is the tracks tab in the default order Artist, Album, Tracks,
        // Playlists.
        ListView tracks = list(library, TrackFragment.class);
        View dawnChorus = row(tracks, "Dawn Chorus");
        // performItemClick needs the row's view and its position, so the row is looked up by its
        // text first.
        tracks.performItemClick(dawnChorus, tracks.indexOfChild(dawnChorus), 0);
        // Runs posted work, so the service has the queue and has started the song before any test
        // reads them.
        idle();
    }

    private void tap(int id) {
        library.findViewById(id).performClick();
        // Much of the app's answer to a click is posted, so every tap runs the looper before the
        // test reads results.
        idle();
    }

    private String playing() {
        // Needs a current song; after a stop or a clear, the tests read playerState alone.
        return service.playerState + " " + service.getCurrentSong().getTitle();
    }

    /** The drawable and tint a play screen button shows. */
    private String look(int id, PorterDuff.Mode mode) {
        ImageView button = (ImageView) library.findViewById(id);
        // Red means the button's filter equals app_red in the given mode; any other filter, or
        // none, counts as grey.
        String tint = new PorterDuffColorFilter(ContextCompat.getColor(app, R.color.app_red), mode).equals(button.getColorFilter()) ? "red" : "grey";
        // The drawable's resource entry name, such as ic_shuffle, is compared rather than the
        // image itself.
        return app.getResources().getResourceEntryName(shadowOf(button.getDrawable()).getCreatedFromResId()) + " " + tint;
    }

    private static void touch(View view, int action, long after, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event time is the given milliseconds past the down time, which sets the speed a drag
        // is measured at.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + after, action, x, y, 0));
    }

    /** Lets the panel's drag helper settle, as frames would. */
    private static void settle(SlidingUpPanelLayout panel) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        panel.computeScroll();
        idle();
    }

    @Test
    public void aPickedSongPlaysAndThePlayScreenControlsIt() throws Exception {
        // Tapping one song queues all four in title order, with the tapped song current.
        assertEquals("[Blue Hour, Closing Time, Dawn Chorus, Early Steps]", queueTitles(app).toString());
        assertEquals(AudioPlayService.STATE_PLAYING + " Dawn Chorus", playing());
        View dock = library.findViewById(R.id.playscreenDock);
        // The dock shows the song's title and its album.
        assertEquals("[Dawn Chorus, Morning Light]", texts(dock).toString());
        assertEquals("00:01", texts(library.findViewById(R.id.txt_Rprogress)).get(0));
        tap(R.id.iBtn_toogle_playback);
        assertEquals(AudioPlayService.STATE_PAUSED + " Dawn Chorus", playing());
        // Paused, the dock's toggle offers play.
        assertEquals("ic_media_play", app.getResources().getResourceEntryName(shadowOf(
                ((ImageView) library.findViewById(R.id.iBtn_toogle_playback)).getDrawable()).getCreatedFromResId()));

        // A slow drag up from the dock opens the play screen at the anchor.
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) library.findViewById(R.id.sliding_layout);
        // The dock is the top part of the panel's second child, so half its height below that
        // child's top is the dock's middle.
        float x = panel.getWidth() / 2f, dockY = dock.getHeight() / 2f + panel.getChildAt(1).getTop();
        touch(panel, MotionEvent.ACTION_DOWN, 0, x, dockY);
        touch(panel, MotionEvent.ACTION_MOVE, 5000, x, dockY - panel.getHeight() / 3f);
        // A third of the panel's height over five seconds is too slow to fling, so the panel
        // settles at the anchor, which the library counts as expanded.
        touch(panel, MotionEvent.ACTION_UP, 10000, x, dockY - panel.getHeight() / 3f);
        settle(panel);
        assertTrue(library.isPanelExpanded());
        assertTrue(library.findViewById(R.id.btn_share).isShown());
        // With the play screen open, its share button shows and the dock's toggle is hidden.
        assertFalse(library.findViewById(R.id.iBtn_toogle_playback).isShown());

        // The play screen's own play button resumes the paused song.
        tap(R.id.iBtn_mediacontrol_togglePlay);
        assertEquals(AudioPlayService.STATE_PLAYING + " Dawn Chorus", playing());
        tap(R.id.iBtn_next);
        // Next goes to the song after Dawn Chorus in the queue, and previous comes back to it.
        assertEquals(AudioPlayService.STATE_PLAYING + " Early Steps", playing());
        tap(R.id.iBtn_pre);
        assertEquals(AudioPlayService.STATE_PLAYING + " Dawn Chorus", playing());

        // Dragging the seek bar to its middle seeks to half the song.
        SeekBar seekBar = (SeekBar) library.findViewById(R.id.seekBar1);
        // The track runs between the paddings, so its middle is the left padding plus half the
        // width left over.
        float left = seekBar.getPaddingLeft(), middle = left + (seekBar.getWidth() - left - seekBar.getPaddingRight()) / 2f;
        touch(seekBar, MotionEvent.ACTION_DOWN, 0, left, seekBar.getHeight() / 2f);
        touch(seekBar, MotionEvent.ACTION_MOVE, 100, middle, seekBar.getHeight() / 2f);
        touch(seekBar, MotionEvent.ACTION_UP, 200, middle, seekBar.getHeight() / 2f);
        idle();
        // 500 ms at the middle fits a 1000 ms song; the seek leaves it playing.
        assertEquals(500, service.getCurrentPosition());
        assertEquals(AudioPlayService.STATE_PLAYING, service.playerState);
        // Resumed after the seek, the notification, a widget and the media session say playing.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(AudioPlayService.NOTIFICATION_ID);
        // The second action is play/pause, and it says Pause while playing.
        assertEquals("Pause", shown.actions[1].title);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int small = widgets.createWidget(SmallNowPlayingProvider.class, R.layout.widget_layout_small);
        // A widget created now takes the current state and shows the pause icon.
        assertEquals("ic_media_pause", widgetIcon(widgets, small, R.id.iBtn_widget_togglePlay));
        // The state the session hands its controllers.
        PlaybackStateCompat state = ReflectionHelpers.getField(ReflectionHelpers.getField(
                ReflectionHelpers.getField(service, "mediaSession"), "mImpl"), "mPlaybackState");
        // The state is read through the session's private fields, mediaSession, then mImpl, then
        // mPlaybackState; the file-gone test uses the same chain.
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state.getState());
        // Playing on past its end moves on to the next song.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // From 500 ms, another 600 ms passes the end of the song, and the next song plays.
        assertEquals(AudioPlayService.STATE_PLAYING + " Early Steps", playing());

        tap(R.id.iBtn_shuffle);
        assertEquals("ic_shuffle red", look(R.id.iBtn_shuffle, PorterDuff.Mode.SRC_IN));
        // Turning shuffle on puts the current song, Early Steps, first in the queue.
        assertEquals("Early Steps", queueTitles(app).get(0));
        // The shuffle status is saved as 1 in the app's own preferences file.
        assertEquals(1, app.getSharedPreferences("AudioPlayPref_File", 0).getInt("sp_queueShuffleStatus", 0));
        tap(R.id.iBtn_shuffle);
        // With shuffle off again, the queue is back in title order.
        assertEquals("[Blue Hour, Closing Time, Dawn Chorus, Early Steps]", queueTitles(app).toString());
        assertEquals("ic_shuffle grey", look(R.id.iBtn_shuffle, PorterDuff.Mode.SRC_IN));
        // Three taps cycle repeat all, repeat one and off; the repeat button is tinted with
        // SRC_ATOP, while shuffle and favourite use SRC_IN.
        String[] repeats = {"ic_repeat_black_24dp red", "ic_repeat_one_black_24dp red", "ic_repeat_black_24dp grey"};
        for (String repeat : repeats) {
            tap(R.id.iBtn_repeat);
            assertEquals(repeat, look(R.id.iBtn_repeat, PorterDuff.Mode.SRC_ATOP));
        }

        tap(R.id.iBtn_favourite);
        // The star adds the current song, Early Steps, to favourites, and a second tap takes it
        // out; the icon stays the same and only its tint changes.
        assertTrue(MediaManager.getInstance(app).isFavourite(service.getCurrentSong()));
        assertEquals("btn_star_big_on red", look(R.id.iBtn_favourite, PorterDuff.Mode.SRC_IN));
        tap(R.id.iBtn_favourite);
        assertFalse(MediaManager.getInstance(app).isFavourite(service.getCurrentSong()));
        assertEquals("btn_star_big_on grey", look(R.id.iBtn_favourite, PorterDuff.Mode.SRC_IN));
        tap(R.id.btn_share);
        // Share starts a chooser whose EXTRA_INTENT holds the send intent, and that intent's
        // stream points at the current song's file.
        Intent share = shadowOf(library).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath().endsWith("Early Steps.wav"));

        tap(R.id.iBtn_audioQueue);
        ListView queue = (ListView) library.findViewById(R.id.listView_audioQueue);
        // The queue list fills from posted work, so the looper runs again before the list is read.
        idle();
        assertTrue(queue.isShown());
        assertEquals(4, queue.getAdapter().getCount());
        // Blue Hour is not the current song, so taking it out leaves Early Steps current.
        pick(row(queue, "Blue Hour").findViewById(R.id.tracklist_element_menu), "Remove from queue");
        assertEquals("[Closing Time, Dawn Chorus, Early Steps]", queueTitles(app).toString());
        idle();
        // The open list follows the shorter queue once the looper has run.
        assertEquals(3, queue.getAdapter().getCount());
        // The playing song stays current, so previous plays the song before it.
        tap(R.id.iBtn_pre);
        assertEquals(AudioPlayService.STATE_PLAYING + " Dawn Chorus", playing());
        // Tapping the row plays Early Steps, which is taken out below while it is current.
        queue.performItemClick(row(queue, "Early Steps"), queue.indexOfChild(row(queue, "Early Steps")), 0);
        idle();
        // The playing song taken out, the next one plays, here the first after the last.
        pick(row(queue, "Early Steps").findViewById(R.id.tracklist_element_menu), "Remove from queue");
        // Early Steps was last and Blue Hour is already gone, so the song after it is Closing
        // Time.
        assertEquals(AudioPlayService.STATE_PLAYING + " Closing Time", playing());
        tap(R.id.clear_queue);
        assertEquals("[]", queueTitles(app).toString());
        // Clearing the queue also stops playback.
        assertEquals(AudioPlayService.STATE_IDLE, service.playerState);
        // Emptied, the play screen closes and the dock goes with it.
        settle(panel);
        assertFalse(library.isPanelExpanded());
        assertFalse(dock.isShown());
    }

    @Test
    public void aSongTappedAfterAClearAndANewStartQueuesEverySongAgain() throws Exception {
        tap(R.id.clear_queue);
        AppHost.newProcess();
        ListView tracks = list(library, TrackFragment.class);
        // The queue was cleared before this tap.
        tracks.performItemClick(row(tracks, "Closing Time"), tracks.indexOfChild(row(tracks, "Closing Time")), 0);
        idle();
        // A song tapped on an empty queue queues the whole track list again, all four in title
        // order, with that song current.
        assertEquals("[Blue Hour, Closing Time, Dawn Chorus, Early Steps]", queueTitles(app).toString());
        assertEquals("Closing Time", MediaManager.getInstance(app).getQueue().getCurrentTrack().getTitle());
    }

    @Test
    public void aSongPickedWhilePausedPlays() throws Exception {
        // Paused first; picking another song still plays it rather than loading it paused.
        tap(R.id.iBtn_toogle_playback);
        ListView tracks = list(library, TrackFragment.class);
        View blueHour = row(tracks, "Blue Hour");
        tracks.performItemClick(blueHour, tracks.indexOfChild(blueHour), 0);
        idle();
        assertEquals(AudioPlayService.STATE_PLAYING + " Blue Hour", playing());
    }

    @Test
    public void aQueueRowTappedOnAnAlbumScreenPlaysThatRowThere() throws Exception {
        ListView albums = list(library, AlbumFragment.class);
        // Opens the Night Roads album screen, whose own queue button and list act on the same
        // queue.
        albums.performItemClick(row(albums, "Night Roads"), albums.indexOfChild(row(albums, "Night Roads")), 0);
        AlbumDetailActivity album = UserSteps.opened(library, AlbumDetailActivity.class);
        album.findViewById(R.id.iBtn_audioQueue).performClick();
        ListView queue = (ListView) album.findViewById(R.id.listView_audioQueue);
        idle();
        queue.performItemClick(row(queue, "Early Steps"), queue.indexOfChild(row(queue, "Early Steps")), 0);
        idle();
        assertEquals(AudioPlayService.STATE_PLAYING + " Early Steps", playing());
        // Picking a row also closes the queue list.
        assertFalse(queue.isShown());
    }

    @Test
    public void withoutAudioFocusPlayAndTheNextSongWaitPaused() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Another app takes the focus, and a call keeps it from this one.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // After the loss, the next focus request this app makes is answered with a failure.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        tap(R.id.iBtn_toogle_playback);
        // Without focus, play leaves the song paused.
        assertEquals(AudioPlayService.STATE_PAUSED + " Dawn Chorus", playing());
        tap(R.id.iBtn_next);
        // Next still moves to Early Steps but loads it paused, and the toggle keeps offering play.
        assertEquals(AudioPlayService.STATE_PAUSED + " Early Steps", playing());
        assertEquals("ic_media_play", app.getResources().getResourceEntryName(shadowOf(
                ((ImageView) library.findViewById(R.id.iBtn_toogle_playback)).getDrawable()).getCreatedFromResId()));
    }

    @Test
    public void aSongWhoseFileIsGoneIsNotShownPlaying() throws Exception {
        // Index 3 of the title-ordered queue is Early Steps, the song after Dawn Chorus.
        Track earlySteps = (Track) MediaManager.getInstance(app).getQueue().getTracks().get(3);
        // The shadow player throws FileNotFoundException when it is given this song's path.
        ShadowMediaPlayer.addException(DataSource.toDataSource(earlySteps.getDataPath()), new FileNotFoundException());
        tap(R.id.iBtn_next);
        // The song becomes current, but the service goes idle instead of playing.
        assertEquals(AudioPlayService.STATE_IDLE + " Early Steps", playing());
        assertEquals("\"Early Steps\" cannot be played", ShadowToast.getTextOfLatestToast());
        assertEquals("ic_media_play", app.getResources().getResourceEntryName(shadowOf(
                ((ImageView) library.findViewById(R.id.iBtn_toogle_playback)).getDrawable()).getCreatedFromResId()));
        PlaybackStateCompat state = ReflectionHelpers.getField(ReflectionHelpers.getField(
                ReflectionHelpers.getField(service, "mediaSession"), "mImpl"), "mPlaybackState");
        // The media session reports an error state to its controllers.
        assertEquals(PlaybackStateCompat.STATE_ERROR, state.getState());
    }

    @Test
    public void theEndOfASongFollowsTheRepeatStatus() {
        tap(R.id.iBtn_repeat);
        // Two taps from off go to repeat all and then to repeat one.
        tap(R.id.iBtn_repeat);
        // Repeat one plays the song again and again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // 2.5 s spans more than two ends of the one-second song, and each end starts it again.
        assertEquals(AudioPlayService.STATE_PLAYING + " Dawn Chorus", playing());
        // Repeat off moves on, and stops after the last song with the first one next.
        tap(R.id.iBtn_repeat);
        // With repeat off, the rest of Dawn Chorus runs out within 600 ms and Early Steps plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(AudioPlayService.STATE_PLAYING + " Early Steps", playing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // When Early Steps, the last song, ends, playback stops with Blue Hour, the first, made
        // current.
        assertEquals(AudioPlayService.STATE_IDLE + " Blue Hour", playing());
        // Repeat all goes from the last song round to the first.
        tap(R.id.iBtn_repeat);
        // With repeat all, previous from the first song wraps to the last.
        tap(R.id.iBtn_pre);
        assertEquals(AudioPlayService.STATE_PLAYING + " Early Steps", playing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // The end of the last song wraps round to the first, which keeps playing.
        assertEquals(AudioPlayService.STATE_PLAYING + " Blue Hour", playing());
    }

    @Test
    public void theSleepTimerStopsPlaybackAfterItsMinutesOrAfterTheSong() throws Exception {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
        String timerOn = app.getString(R.string.prefEnableSleepTimer);
        // Zero minutes, so that the timer runs out at once, on its own thread.
        settings.edit().putInt(app.getString(R.string.prefSleepTimerDuration), 0).commit();
        // Turning the setting on starts the timer, and with zero minutes it runs out at once.
        settings.edit().putBoolean(timerOn, true).commit();
        // The timer's thread clears the song last, once the service says stopped.
        for (int i = 0; i < 200 && ReflectionHelpers.getField(service, "currentSong") != null; i++) Thread.sleep(10);
        // Work the thread posted then runs on the main looper.
        idle();
        assertEquals(AudioPlayService.STATE_IDLE, service.playerState);
        // Running out also turns the timer setting off.
        assertFalse(settings.getBoolean(timerOn, true));

        // After the current song: the timer running out lets the song play to its end.
        tap(R.id.iBtn_toogle_playback);
        // Play after the stop starts Dawn Chorus again.
        assertEquals(AudioPlayService.STATE_PLAYING + " Dawn Chorus", playing());
        settings.edit().putBoolean(app.getString(R.string.prefSleepOnCopletion), true).commit();
        settings.edit().putBoolean(timerOn, true).commit();
        // Waits, for up to two seconds, until the timer is no longer active.
        for (int i = 0; i < 200 && service.sleepTimerActive; i++) Thread.sleep(10);
        idle();
        // The timer has run out, yet the song keeps playing because sleep after song is on.
        assertEquals(AudioPlayService.STATE_PLAYING + " Dawn Chorus", playing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second later the song has ended, and playback stops instead of moving on; the setting
        // is turned off too.
        assertEquals(AudioPlayService.STATE_IDLE, service.playerState);
        assertFalse(settings.getBoolean(timerOn, true));
    }

    private void press(int keyCode) throws Exception {
        // The media button goes as an explicit broadcast to the receiver and carries a key-down
        // event.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(app, MediaRemoteControlReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        idle();
        // The receiver's answer reaches the service as a service start, so the started services
        // run after the looper.
        AppHost.runStartedServices(app);
    }

    /** Taps the action of the playback notification with that title, as the shade would. */
    private void notificationAction(String title) throws Exception {
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(AudioPlayService.NOTIFICATION_ID);
        // If nothing is posted under NOTIFICATION_ID, the notification the service put in the
        // foreground is used.
        if (shown == null) shown = shadowOf(service).getLastForegroundNotification();
        for (Notification.Action action : shown.actions) {
            // Titles are compared exactly; a title that matches no action sends nothing.
            if (action.title.equals(title)) action.actionIntent.send();
        }
        // The pending intents start the service, so the started services run for the action to
        // take effect.
        AppHost.runStartedServices(app);
    }

    @Test
    public void notificationMediaButtonsUnpluggingAndTheStopBroadcastReachTheService() throws Exception {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Dawn Chorus", shadowOf(notification).getContentTitle());
        List<String> actions = new ArrayList<>();
        for (Notification.Action action : notification.actions) actions.add(action.title.toString());
        // While playing, the notification has these four actions, with Pause second.
        assertEquals("[Previous, Pause, Next, Stop]", actions.toString());
        notificationAction("Pause");
        assertEquals(AudioPlayService.STATE_PAUSED + " Dawn Chorus", playing());
        notificationAction("Play");
        // Play resumes, and Next then moves on; only the song after Next is checked.
        notificationAction("Next");
        assertEquals(AudioPlayService.STATE_PLAYING + " Early Steps", playing());
        notificationAction("Previous");
        assertEquals(AudioPlayService.STATE_PLAYING + " Dawn Chorus", playing());
        notificationAction("Stop");
        // Stop goes idle; the song is not checked here.
        assertEquals(AudioPlayService.STATE_IDLE, service.playerState);

        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        // A play key after a stop plays the current song again.
        assertEquals(AudioPlayService.STATE_PLAYING + " Dawn Chorus", playing());
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertEquals(AudioPlayService.STATE_PAUSED + " Dawn Chorus", playing());
        // One click of a headset's button toggles playback, two skip to the next song.
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        // The wait lets a single press count as one click before the service is run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        AppHost.runStartedServices(app);
        assertEquals(AudioPlayService.STATE_PLAYING + " Dawn Chorus", playing());
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        // Two presses in a row, with no wait between them, skip to the next song.
        assertEquals(AudioPlayService.STATE_PLAYING + " Early Steps", playing());

        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        // Headset detection is on by default, so an unplug stops playback to idle.
        assertEquals(AudioPlayService.STATE_IDLE, service.playerState);
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // Play/pause from idle starts playback again.
        assertEquals(AudioPlayService.STATE_PLAYING, service.playerState);
        // The play screen's Exit sends the stop broadcast.
        pick(library.findViewById(R.id.iBtn_audioplayscreen_menu), "Exit");
        assertEquals(AudioPlayService.STATE_IDLE, service.playerState);
        // Exit also finishes the library with result code 12.
        assertEquals(12, shadowOf(library).getResultCode());
        // Stopped, or with nothing queued, a pause or play press changes nothing.
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        tap(R.id.clear_queue);
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        // Neither press started playback, before or after the clear.
        assertEquals(AudioPlayService.STATE_IDLE, service.playerState);
    }

    /** Taps a home-screen widget's button, whose pending intent starts the service. */
    private void tapWidget(ShadowAppWidgetManager widgets, int widget, int button) throws Exception {
        // performClick on the widget's view fires its pending intent, and running the started
        // services then lets the service act on it.
        widgets.getViewFor(widget).findViewById(button).performClick();
        AppHost.runStartedServices(app);
    }

    private String widgetIcon(ShadowAppWidgetManager widgets, int widget, int button) {
        ImageView view = (ImageView) widgets.getViewFor(widget).findViewById(button);
        return app.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void bothWidgetsShowTheSongAndTheirButtonsSendTheServiceActions() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int small = widgets.createWidget(SmallNowPlayingProvider.class, R.layout.widget_layout_small);
        int large = widgets.createWidget(LargeNowPlayingProvider.class, R.layout.widget_layout_large);
        // The small widget shows only the title; the large one shows the artist too.
        assertEquals("[Dawn Chorus]", texts(widgets.getViewFor(small)).toString());
        assertEquals("[Dawn Chorus, Alder Quartet]", texts(widgets.getViewFor(large)).toString());
        assertEquals("ic_media_pause", widgetIcon(widgets, small, R.id.iBtn_widget_togglePlay));

        tapWidget(widgets, small, R.id.iBtn_widget_togglePlay);
        // The small widget's toggle takes playback to idle here, not to paused, and the large
        // widget's icon follows.
        assertEquals(AudioPlayService.STATE_IDLE, service.playerState);
        assertEquals("ic_media_play", widgetIcon(widgets, large, R.id.iBtn_widget_togglePlay));
        tapWidget(widgets, small, R.id.iBtn_widget_next);
        // Next from idle plays the following song, and the small widget shows it.
        assertEquals(AudioPlayService.STATE_PLAYING + " Early Steps", playing());
        assertEquals("[Early Steps]", texts(widgets.getViewFor(small)).toString());
        tapWidget(widgets, large, R.id.iBtn_widget_pre);
        assertEquals(AudioPlayService.STATE_PLAYING + " Dawn Chorus", playing());
        assertEquals("[Dawn Chorus, Alder Quartet]", texts(widgets.getViewFor(large)).toString());
        tapWidget(widgets, large, R.id.iBtn_widget_togglePlay);
        tapWidget(widgets, large, R.id.iBtn_widget_togglePlay);
        // Two toggles in a row leave the song playing again.
        assertEquals(AudioPlayService.STATE_PLAYING + " Dawn Chorus", playing());

        tapWidget(widgets, large, R.id.iBtn_widget_repeat);
        tapWidget(widgets, large, R.id.iBtn_widget_repeat);
        // Two repeat taps from off give status 1, shown with the repeat-one icon.
        assertEquals(1, MediaManager.getInstance(app).getQueue().getRepeatStatus());
        assertEquals("ic_repeat_one_black_24dp", widgetIcon(widgets, large, R.id.iBtn_widget_repeat));
        tapWidget(widgets, large, R.id.iBtn_widget_shuffle);
        assertEquals(1, MediaManager.getInstance(app).getQueue().getShuffleStatus());
        PorterDuffColorFilter red = new PorterDuffColorFilter(ContextCompat.getColor(app, R.color.app_red), PorterDuff.Mode.SRC_ATOP);
        // Shuffle on tints the large widget's shuffle button app_red with SRC_ATOP.
        assertEquals(red, ((ImageView) widgets.getViewFor(large).findViewById(R.id.iBtn_widget_shuffle)).getColorFilter());
        // Play or pause tapped while the next song still loads stops it, and it does not start.
        widgets.getViewFor(small).findViewById(R.id.iBtn_widget_next).performClick();
        // The next click just above was not followed by running the services, so this run delivers
        // both the next and the toggle.
        tapWidget(widgets, small, R.id.iBtn_widget_togglePlay);
        assertEquals(AudioPlayService.STATE_IDLE, service.playerState);
    }
}
