/*
 * Drives the app's video screens end to end under Robolectric, starting from a copy of the sample
 * media so each test can add, break or delete clips without touching the shared copy. Every test
 * starts at the home screen and walks to the folder list, a folder's video list, the search
 * screen, the full-screen player or the floating player service, following each screen's started
 * intents through the helper next. Clips are added by copying the sample clip and inserting a
 * media store row. Clips are broken by deleting the file and making the shadow media player throw.
 * Because loaders and thumbnails finish off the main thread, waitFor polls between steps. The
 * folder, home and application fields are reset for each test by startAtHome.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.video;

import static org.junit.Assert.*;
import static nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.UserSteps.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import mediastore.MediaPlayerSources;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.UserSteps;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.AppHost;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.MusicSquareHome;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.MediaManager;

/** The video jobs from the home screen's video button, on the media folder copied to a temporary one. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    /**
     * A fresh folder for every test, removed afterwards, so files deleted or added by one test
     * never reach another.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private Application app;
    private File media;
    /**
     * Set by startAtHome. Its started-activity queue is emptied there, so the first intent next
     * later reads from it is the one the video button fires.
     */
    private MusicSquareHome home;
    /**
     * Only set once a test has opened the folder list, through openFolder or by hand, and null
     * before that.
     */
    private VideoAlbumActivity folders;

    @Before
    public void startAtHome() throws Exception {
        app = RuntimeEnvironment.getApplication();
        media = AppHost.copySampleMedia(temp.newFolder("media"));
        home = UserSteps.startApp(media);
        // Robolectric queues started intents in order, so this drops whatever the app launched
        // while starting; without it next(home, ...) would read that intent instead of the folder
        // list.
        shadowOf(home).getNextStartedActivity();
    }

    /** Idles the main looper, its clock moving on, until done: loaders and Picasso run on threads. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 20 ms, about 4 s of real time and 4 s of looper clock. It returns
        // quietly on timeout, which is why callers assert the same condition again afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            // The real sleep gives background threads time to post their results, and idleFor then
            // runs those posts on the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Builds the activity that was last started, checking its type. */
    <T extends Activity> T next(Activity from, Class<T> type) {
        // Pops the oldest queued intent. If nothing was started it is null, and the next line
        // fails with a NullPointerException rather than an assertion message.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup carries the activity through create, start, resume and visible, so its views are
        // laid out and ready to be tapped.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void videoButtonListsTheFoldersWithTheirCountsAndAFolderOpensItsVideos() throws Exception {
        // Added before the folder list loads, so both clips are counted: the one folder shows "2
        // Videos".
        addSecondClip();
        ListView videos = (ListView) openFolder().findViewById(R.id.listView_video);
        ListView list = (ListView) folders.findViewById(R.id.listView_video);
        assertEquals(1, list.getCount());
        assertEquals("Videos", text(list.getChildAt(0), R.id.trackList_trackTitle));
        assertEquals("2 Videos", text(list.getChildAt(0), R.id.trackList_artistTitle));
        // Only the Videos folder reaches the manager's ordered cache; the travel folders of later
        // tests do not exist here.
        assertEquals("[Videos]", MediaManager.getInstance(app).getOrderedCache().keySet().toString());
        assertEquals(2, videos.getCount());
        // Second Clip is listed above Sample Clip. addClip stamps its row with a date_added a
        // minute ahead of the current time.
        assertEquals("Second Clip", text(videos.getChildAt(0), R.id.trackList_trackTitle));
        assertEquals("Sample Clip", text(videos.getChildAt(1), R.id.trackList_trackTitle));
        assertEquals("00:02", text(videos.getChildAt(1), R.id.trackList_artistTitle));
    }

    @Test
    public void aFoldersVideoShowsItsThumbnailAndItsMenuPlaysSharesAndDeletes() throws Exception {
        String clip = new File(media, "Videos/Sample Clip.mp4").getAbsolutePath();
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.MAGENTA);
        // Registers size, length and a frame for the clip's path so the shadow retriever has
        // something to hand the thumbnail loader.
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The frame time is in microseconds, so 1000000 places the magenta frame at the 1 s mark
        // of the clip.
        ShadowMediaMetadataRetriever.addFrame(clip, 1000000, frame);
        VideoListActvity videos = openFolder();
        View row = ((ListView) videos.findViewById(R.id.listView_video)).getChildAt(0);
        ImageView thumbnail = (ImageView) row.findViewById(R.id.trackList_aart);
        // Reads the top-left pixel of whatever bitmap the row shows. It equals magenta only once
        // the registered frame has been loaded into the view.
        IntSupplier shown = () -> ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(0, 0);
        waitFor(() -> shown.getAsInt() == Color.MAGENTA);
        assertEquals(Color.MAGENTA, shown.getAsInt());

        // Menu entries by position, as the asserts show: 0 plays, 1 shares, 2 deletes.
        pick(row.findViewById(R.id.tracklist_element_menu), 0);
        Intent play = shadowOf(videos).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // With one clip in the folder the queue holds just that path, and the index starts at its
        // position 0.
        assertArrayEquals(new String[] {clip}, play.getStringArrayExtra(VideoListActvity.queueExtraKey));
        assertEquals(0, play.getIntExtra(VideoListActvity.indexExtraKey, -1));

        pick(row.findViewById(R.id.tracklist_element_menu), 1);
        // The started intent is a chooser. The share intent it offers travels inside it under
        // EXTRA_INTENT, and its stream is the clip's file URI.
        Intent share = shadowOf(videos).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(clip)), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));

        pick(row.findViewById(R.id.tracklist_element_menu), 2);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Do you want to delete video \"Sample Clip\"", shadowOf(ask).getMessage().toString());
        // Confirming removes both the file and its media store row. The store then holds no video
        // rows at all, and the now empty list screen finishes.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(videos::isFinishing);
        assertTrue(videos.isFinishing());
        assertFalse(new File(clip).exists());
        assertEquals(0, app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null).getCount());
    }

    @Test
    public void searchFiltersVideosAndFoldersByNameAndAResultPlaysOrOpensItsFolder() throws Exception {
        UserSteps.tapHome(home, R.id.Homebtn_selectVideo);
        folders = next(home, VideoAlbumActivity.class);
        tap(folders.findViewById(R.id.btn_searchSongs));
        SearchVideoActivity search = next(folders, SearchVideoActivity.class);
        EditText query = (EditText) search.findViewById(R.id.editText_search);
        ViewGroup videos = (ViewGroup) search.findViewById(R.id.search_pane_video1);
        ViewGroup found = (ViewGroup) search.findViewById(R.id.search_pane_album2);

        // Upper-case "CLIP" still matches "Sample Clip.mp4", so the match ignores case. The folder
        // pane hides because "Videos" does not contain "clip".
        query.setText("CLIP");
        assertEquals(View.GONE, found.getVisibility());
        // Search rows show the file name with its extension, unlike the folder list, which shows
        // "Sample Clip".
        assertEquals("Sample Clip.mp4", text(videos.getChildAt(0), R.id.trackList_trackTitle));
        assertEquals("00:02", text(videos.getChildAt(0), R.id.trackList_artistTitle));
        videos.getChildAt(0).performClick();
        Intent play = shadowOf(search).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertArrayEquals(new String[] {new File(media, "Videos/Sample Clip.mp4").getAbsolutePath()},
                play.getStringArrayExtra(VideoListActvity.queueExtraKey));

        // "vid" matches the folder name only, so the video pane hides and the folder pane shows
        // the single folder with its count.
        query.setText("vid");
        assertEquals(View.GONE, videos.getVisibility());
        assertEquals("Videos", text(found.getChildAt(0), R.id.trackList_trackTitle));
        assertEquals("1 Video", text(found.getChildAt(0), R.id.trackList_artistTitle));
        found.getChildAt(0).performClick();
        // Peeked, not popped, so next can still build the list from the queue, while the kept
        // intent is used for its flags and to route the result back.
        Intent open = shadowOf(search).peekNextStartedActivity();
        VideoListActvity list = next(search, VideoListActvity.class);
        waitFor(() -> ((ListView) list.findViewById(R.id.listView_video)).getChildCount() > 0);
        assertEquals(1, ((ListView) list.findViewById(R.id.listView_video)).getChildCount());
        // Go-home closes the list and the search, unless the list opened in a new task: the system
        // then answers the search at once with RESULT_CANCELED.
        tap(list.findViewById(R.id.btn_goHome));
        assertEquals(0, open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // Robolectric does not pass results between activities by itself, so the list's result
        // code is handed to the search by hand.
        shadowOf(search).receiveResult(open, shadowOf(list).getResultCode(), null);
        assertTrue(search.isFinishing());
    }

    @Test
    public void aFolderListKeepsPlayingItsOwnVideosAfterAnotherFolderOpenedFromItsSearch() throws Exception {
        // The order the folder list shows: the added clip first, then the sample clip.
        String[] queue = {addSecondClip(), new File(media, "Videos/Sample Clip.mp4").getAbsolutePath()};
        VideoListActvity clips = openFolder();
        // Added after this list has loaded, so only the search, opened next, sees the new Travel
        // folder.
        addClip("Travel/Train Ride.mp4");
        tap(clips.findViewById(R.id.btn_searchSongs));
        SearchVideoActivity search = next(clips, SearchVideoActivity.class);
        ((EditText) search.findViewById(R.id.editText_search)).setText("travel");
        ((ViewGroup) search.findViewById(R.id.search_pane_album2)).getChildAt(0).performClick();
        VideoListActvity travel = next(search, VideoListActvity.class);
        waitFor(() -> ((ListView) travel.findViewById(R.id.listView_video)).getChildCount() > 0);
        // Backing out of the Travel list and the search returns to the first list, which must not
        // have taken up Travel's queue.
        travel.onBackPressed();
        search.onBackPressed();
        ListView list = (ListView) clips.findViewById(R.id.listView_video);
        // Tapping a row plays the whole folder queue, not only the tapped clip.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertArrayEquals(queue, shadowOf(clips).getNextStartedActivity().getStringArrayExtra(VideoListActvity.queueExtraKey));
        // The menu's play entry on the second row keeps the same queue and starts it at index 1.
        pick(list.getChildAt(1).findViewById(R.id.tracklist_element_menu), 0);
        Intent play = shadowOf(clips).getNextStartedActivity();
        assertArrayEquals(queue, play.getStringArrayExtra(VideoListActvity.queueExtraKey));
        assertEquals(1, play.getIntExtra(VideoListActvity.indexExtraKey, -1));
    }

    @Test
    public void searchListsSameNamedVideosOfTwoFoldersAndEachPlaysItsOwn() throws Exception {
        // Same file name in another folder, so the search shows two rows with equal titles that
        // differ only by path.
        String travel = addClip("Travel/Sample Clip.mp4");
        UserSteps.tapHome(home, R.id.Homebtn_selectVideo);
        folders = next(home, VideoAlbumActivity.class);
        tap(folders.findViewById(R.id.btn_searchSongs));
        SearchVideoActivity search = next(folders, SearchVideoActivity.class);
        ((EditText) search.findViewById(R.id.editText_search)).setText("sample");
        ViewGroup videos = (ViewGroup) search.findViewById(R.id.search_pane_video1);
        List<String> played = new ArrayList<>();
        // Steps by two, reading video rows only from the even child positions of the pane.
        for (int i = 0; i < videos.getChildCount(); i += 2) {
            assertEquals("Sample Clip.mp4", text(videos.getChildAt(i), R.id.trackList_trackTitle));
            videos.getChildAt(i).performClick();
            played.add(shadowOf(search).getNextStartedActivity().getStringArrayExtra(VideoListActvity.queueExtraKey)[0]);
        }
        // Sorting removes any dependence on the order of the pane. ".../media/Travel/..." sorts
        // before ".../media/Videos/..." since T comes before V, matching the expected list.
        played.sort(null);
        assertEquals(Arrays.asList(travel, new File(media, "Videos/Sample Clip.mp4").getAbsolutePath()), played);
    }

    @Test
    public void thePlayerPlaysTheQueueFromThePickedVideoUnderItsController() throws Exception {
        addSecondClip();
        VideoListActvity videos = openFolder();
        ListView list = (ListView) videos.findViewById(R.id.listView_video);
        // Picks the second row, Sample Clip, so the player starts at index 1 of the two-clip
        // queue.
        list.performItemClick(list.getChildAt(1), 1, 1);
        VideoPlayerActivity player = next(videos, VideoPlayerActivity.class);
        // Opening the player first starts a service with the STOP_PLAYBACK action, before the
        // video plays.
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("com.newwave.musicsquare.action.STOP_PLAYBACK", stop.getAction());
        // Lets the shadow player's prepare callbacks run so playback has actually begun.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertEquals(1, player.currentIndex);
        View screen = player.getWindow().getDecorView();
        // The first tap adds the controller and the second removes it from the view tree. The
        // third shows it again so its buttons are attached when tapped.
        tap(screen);
        MediaControllerView controller = find(screen, MediaControllerView.class);
        assertTrue(controller.isShowing());
        tap(screen);
        assertNull(find(screen, MediaControllerView.class));
        tap(screen);
        tap(controller.findViewById(R.id.pause));
        assertFalse(player.isPlaying());
        tap(controller.findViewById(R.id.pause));
        assertTrue(player.isPlaying());
        tap(controller.findViewById(R.id.mediacontroller_progress));
        assertEquals(1000, player.getCurrentPosition());
        // With two clips, next from index 1 wraps round to 0, and prev from 0 goes back to 1.
        tap(controller.findViewById(R.id.next));
        assertEquals(0, player.currentIndex);
        tap(controller.findViewById(R.id.prev));
        assertEquals(1, player.currentIndex);
        // The controller's close button ends the player screen.
        tap(controller.findViewById(R.id.close_window));
        assertTrue(player.isFinishing());
    }

    @Test
    public void fullscreenNeedsTheOverlayPermissionThenFloatsAndItsNotificationReopensThePlayer() throws Exception {
        addSecondClip();
        VideoListActvity videos = openFolder();
        ListView list = (ListView) videos.findViewById(R.id.listView_video);
        list.performItemClick(list.getChildAt(1), 1, 1);
        VideoPlayerActivity player = next(videos, VideoPlayerActivity.class);
        // Lets the player prepare and run for half a second before the controller is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View screen = player.getWindow().getDecorView();
        tap(screen);
        View fullscreen = find(screen, MediaControllerView.class).findViewById(R.id.fullscreen);
        tap(fullscreen);
        // Without the overlay permission, fullscreen only opens the system settings page for this
        // package.
        Intent ask = shadowOf(player).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertEquals("package:" + app.getPackageName(), ask.getDataString());
        // Denying the permission leaves the video playing in place and shows a toast.
        shadowOf(player).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals("Video cannot be resized.", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isPlaying());

        // With the permission granted, fullscreen finishes the screen and starts the floating
        // service with the current position.
        ShadowSettings.setCanDrawOverlays(true);
        int handed = player.getCurrentPosition();
        tap(fullscreen);
        assertTrue(player.isFinishing());
        // Started services are queued only as intents until AppHost.runStartedServices creates and
        // starts them.
        AppHost.runStartedServices(app);
        assertNotNull(floatingWindow());
        assertEquals(handed, FloatingVideoPlayerService.mediaPlayer.getCurrentPosition());
        // Gives the service time to post its notification, which names the clip's file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Sample Clip.mp4", shadowOf(shown).getContentText().toString());

        // Read just before reopening: the clip keeps playing while the notification is sent.
        int floated = FloatingVideoPlayerService.mediaPlayer.getCurrentPosition();
        shown.contentIntent.send();
        VideoPlayerActivity back = next(player, VideoPlayerActivity.class);
        AppHost.runStartedServices(app);
        // Reopening the player from the notification takes the floating window down. The queue,
        // index and position carry back, with 100 ms of leeway for playback that moved on in
        // between.
        assertNull(floatingWindow());
        assertEquals(1, back.currentIndex);
        assertEquals(2, back.videoPaths.length);
        assertEquals(floated, back.getCurrentPosition(), 100);
    }

    @Test
    public void fullscreenHandsOnTheQueueThatPlaysNotTheLastOpenedFolders() throws Exception {
        addSecondClip();
        // Opens a folder whose first clip is Second Clip. The search below then plays Sample Clip,
        // and the notification must name the clip that plays.
        openFolder();
        SearchVideoActivity search = Robolectric.buildActivity(SearchVideoActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.editText_search)).setText("sample");
        ((ViewGroup) search.findViewById(R.id.search_pane_video1)).getChildAt(0).performClick();
        VideoPlayerActivity player = next(search, VideoPlayerActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSettings.setCanDrawOverlays(true);
        tap(player.getWindow().getDecorView());
        tap(find(player.getWindow().getDecorView(), MediaControllerView.class).findViewById(R.id.fullscreen));
        AppHost.runStartedServices(app);
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Sample Clip.mp4", shadowOf(shown).getContentText().toString());
    }

    @Test
    public void atTheEndOfAVideoContinueGoesOnAndLoopWrapsAroundTheQueue() throws Exception {
        String[] queue = {new File(media, "Videos/Sample Clip.mp4").getAbsolutePath(), addSecondClip()};
        // Arguments are loop then continue. Continue alone moves from index 0 to 1 and keeps
        // playing, but finishes after the last clip. Loop with continue wraps index 1 round to 0.
        // Loop without continue finishes.
        VideoPlayerActivity next = playToTheEnd(queue, 0, false, true);
        assertEquals(1, next.currentIndex);
        assertTrue(next.isPlaying());
        assertTrue(playToTheEnd(queue, 1, false, true).isFinishing());
        VideoPlayerActivity wrapped = playToTheEnd(queue, 1, true, true);
        assertEquals(0, wrapped.currentIndex);
        assertTrue(wrapped.isPlaying());
        assertTrue(playToTheEnd(queue, 0, true, false).isFinishing());
    }

    @Test
    public void aVideoThatCannotBeOpenedClosesThePlayerWithAMessage() throws Exception {
        String second = addSecondClip();
        // The second clip is broken before any player exists, so a player whose queue is only that
        // clip fails on its first open.
        cannotOpen(second);
        assertTrue(player(second).get().isFinishing());
        assertEquals("Video cannot be played.", ShadowToast.getTextOfLatestToast());
        // Clears the recorded toasts, so the next check sees a toast from the second player only.
        ShadowToast.reset();
        VideoPlayerActivity player = player(new File(media, "Videos/Sample Clip.mp4").getAbsolutePath(), second).get();
        shadowOf(Looper.getMainLooper()).idle();
        tap(player.getWindow().getDecorView());
        // Moving on to the broken clip closes the player with the same message.
        tap(find(player.getWindow().getDecorView(), MediaControllerView.class).findViewById(R.id.next));
        assertTrue(player.isFinishing());
        assertEquals("Video cannot be played.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingThePlayerPausesItsVideoAndAPlayerRotatedOrDoneIsReleased() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records each media player's shadow in creation order: index 0 is the first screen's
        // player, index 1 the one made after the rotation.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityController<VideoPlayerActivity> screen = player(new File(media, "Videos/Sample Clip.mp4").getAbsolutePath());
        shadowOf(Looper.getMainLooper()).idle();
        // Home, then back to the app; then a rotation, which recreates the screen.
        screen.pause().stop();
        assertFalse(screen.get().isPlaying());
        screen.start().resume();
        assertTrue(screen.get().isPlaying());
        // The rotation must release the old player, leaving it in END. The recreated screen, run
        // 2100 ms to the end of its only clip, has finished.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertTrue(screen.get().isFinishing());
        // Destroying the last screen releases the player it created.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }

    @Test
    public void theFloatingPlayerStopsAndTakesDownItsWindowWhenItsVideoCannotBeOpened() throws Exception {
        String clip = new File(media, "Videos/Sample Clip.mp4").getAbsolutePath(), second = addSecondClip();
        VideoPlayerActivity player = player(clip, second).get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSettings.setCanDrawOverlays(true);
        // Drops the player's STOP_PLAYBACK start, so the next started service read is the one
        // fullscreen hands on.
        shadowOf(app).clearStartedServices();
        tap(player.getWindow().getDecorView());
        tap(find(player.getWindow().getDecorView(), MediaControllerView.class).findViewById(R.id.fullscreen));
        Intent handed = shadowOf(app).getNextStartedService();
        // Broken only after handing on, so the service starts well on the first clip and fails
        // when it moves to the second.
        cannotOpen(second);
        // Run as AppHost runs it, but held here to see it stop itself; the system then destroys it.
        ServiceController<FloatingVideoPlayerService> floating = Robolectric.buildService(
                FloatingVideoPlayerService.class, handed).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // A tap on the floating window shows its own controller, whose next button then tries the
        // broken clip.
        tap(floatingWindow());
        tap(find(floatingWindow(), MediaControllerView.class).findViewById(R.id.next));
        assertTrue(shadowOf(floating.get()).isStoppedBySelf());
        floating.destroy();
        assertNull(floatingWindow());

        // With both clips broken, the same handed-on intent makes a new service stop itself at
        // once. After destroy no window is left and the wake lock is no longer held.
        cannotOpen(clip);
        floating = Robolectric.buildService(FloatingVideoPlayerService.class, handed).create().startCommand(0, 1);
        assertTrue(shadowOf(floating.get()).isStoppedBySelf());
        floating.destroy();
        assertNull(floatingWindow());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** Opens the player on the queue from its first video. */
    private ActivityController<VideoPlayerActivity> player(String... queue) {
        return player(0, queue);
    }

    /** Opens the player on the queue from the video at the index. */
    private ActivityController<VideoPlayerActivity> player(int index, String... queue) {
        // The queue and start index travel as the same extras the video list puts on its play
        // intent.
        return Robolectric.buildActivity(VideoPlayerActivity.class, new Intent(app, VideoPlayerActivity.class)
                .putExtra(VideoListActvity.queueExtraKey, queue).putExtra(VideoListActvity.indexExtraKey, index)).setup();
    }

    /** Deletes the file, which the device's player then fails to open. */
    private static void cannotOpen(String path) {
        // Deleting alone is not enough, because the shadow player does not read files. The
        // registered exception makes opening that path fail with FileNotFoundException.
        new File(path).delete();
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new FileNotFoundException(path));
    }

    /** Plays the queue from the index with the loop and continue settings past the video's end. */
    private VideoPlayerActivity playToTheEnd(String[] queue, int index, boolean loop, boolean next) {
        // commit writes at once, so the preferences are in place before the player reads them on
        // creation.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.prefloopVideoPlayback), loop)
                .putBoolean(app.getString(R.string.prefContinueNextVideo), next).commit();
        VideoPlayerActivity player = player(index, queue).get();
        // 2100 ms runs the clock past the end of the clip, which the lists show as 00:02, so the
        // end-of-video handling has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        return player;
    }

    private static View floatingWindow() {
        // Scans every view added to the window manager and takes the first RelativeLayout as the
        // floating window. It returns null when none is attached.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (window instanceof RelativeLayout) return window;
        return null;
    }

    private String addSecondClip() throws Exception {
        return addClip("Videos/Second Clip.mp4");
    }

    /** Puts a copy of the clip at the path in the media folder and its row in the media store, as the scanner would. */
    private String addClip(String path) throws Exception {
        File copy = new File(media, path);
        copy.getParentFile().mkdirs();
        // Files.copy throws FileAlreadyExistsException when the target exists, so each path can be
        // added only once per test.
        Files.copy(new File(media, "Videos/Sample Clip.mp4").toPath(), copy.toPath());
        ContentValues row = new ContentValues();
        row.put("_data", copy.getAbsolutePath());
        // date_added is in seconds, so milliseconds are divided by 1000; the extra 60 s dates the
        // new row after the sample's.
        row.put("date_added", System.currentTimeMillis() / 1000 + 60);
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        // Runs after the insert, so MediaPlayerSources is given the resolver with the new row
        // already in the store.
        MediaPlayerSources.register(app.getContentResolver());
        return copy.getAbsolutePath();
    }

    /** Opens the first folder from the video button. */
    private VideoListActvity openFolder() throws Exception {
        UserSteps.tapHome(home, R.id.Homebtn_selectVideo);
        folders = next(home, VideoAlbumActivity.class);
        ListView list = (ListView) folders.findViewById(R.id.listView_video);
        // Folders load off the main thread. The adapter count shows the data has arrived before
        // the first row is clicked.
        waitFor(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        VideoListActvity videos = next(folders, VideoListActvity.class);
        ListView vlist = (ListView) videos.findViewById(R.id.listView_video);
        // Waits for laid-out row views, not only adapter data, because callers read and click the
        // list's children.
        waitFor(() -> vlist.getChildCount() > 0);
        return videos;
    }

    /** Opens the item menu under the button and taps its entry at the index. */
    private static void pick(View menuButton, int index) {
        ListView menu = UserSteps.menu(menuButton);
        menu.performItemClick(menu.getChildAt(index), index, index);
        // Lets the chosen entry's action run before the caller reads started intents or dialogs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view where it stands in its window and lets the click run. */
    static void tap(View target) {
        // Passing the root makes the tap land at the view's place in its window, so views that
        // overlap it are hit-tested as on a device.
        UserSteps.tap(target.getRootView(), target);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
