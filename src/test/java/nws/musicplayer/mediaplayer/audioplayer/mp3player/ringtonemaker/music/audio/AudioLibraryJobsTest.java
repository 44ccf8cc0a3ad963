/*
 * Exercises the music library and its album and artist screens on a copy of the sample media in a
 * temporary folder, so deletes remove real files that go away with the test. setUp starts the app
 * on that copy and fetches the playback service. Tests open the library through the home button
 * and wait for tab loaders with list(). They act through row menus, the selection bar and confirm
 * dialogs. Then they read the queue back from TBL_AudioQueue (rows with isInQueue=1, in play_Index
 * order) and compare the service's state and current song. openLibrary and list are also used by
 * EqualizerActivityTest to reach a playing track.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.UserSteps.idle;
import static nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.UserSteps.pick;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.UserSteps;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.AppHost;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.MusicSquareHome;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.database.PlaylistDatabase;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.dialogs.PlaylistChooserDialog;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.fragment.AlbumFragment;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.fragment.ArtistFragment;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.fragment.TrackFragment;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Album;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.MediaManager;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.pref.SettingActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.services.AudioPlayService;

@RunWith(RobolectricTestRunner.class)
public class AudioLibraryJobsTest {
    /**
     * A new folder is made for each test and deleted after it, so files deleted in one test are
     * back for the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private AudioPlayService service;
    private MusicSquareHome home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app scans the copy rather than the shared sample folder, so the deletes below leave
        // the samples whole.
        home = UserSteps.startApp(AppHost.copySampleMedia(folder.getRoot()));
        service = AppHost.audioService(app);
    }

    /** Taps the home screen's music button and starts the library screen it asks for. */
    public static ActivityController<AudioLibraryActivity> openLibrary(MusicSquareHome home) {
        // Clears earlier starts, such as the intro from the first run, so the next started intent
        // is the library's.
        shadowOf(home).clearNextStartedActivities();
        UserSteps.tapHome(home, R.id.Homebtn_selectMusic);
        return Robolectric.buildActivity(AudioLibraryActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    /** Waits for the loader of the library tab of the given type and returns that tab's list. */
    public static ListView list(FragmentActivity activity, Class<? extends Fragment> tab) throws InterruptedException {
        // Polls for up to 200 rounds of 20 ms (about four seconds). A tab counts as loaded only
        // once its list shows rows, so a tab left empty ends in "did not load".
        for (int i = 0; i < 200; i++) {
            idle();
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                ListView list = tab.isInstance(fragment) && fragment.getView() != null
                        ? (ListView) fragment.getView().findViewById(R.id.listView_content) : null;
                if (list != null && list.getChildCount() > 0) return list;
            }
            Thread.sleep(20);
        }
        throw new AssertionError(tab.getSimpleName() + " did not load");
    }

    /** The list row (or grid cell) that shows the given text. */
    public static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // The row's texts must contain a string equal to the given text, not merely one that
            // includes it. The first such row wins.
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not listed");
    }

    /** The texts a user sees in a view and its children. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view drops its whole subtree, so option rows that are not shown add nothing.
        // The view's own text comes before its children's, in tree order.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Titles of the play queue as TBL_AudioQueue holds it, in play order. */
    public static List<String> queueTitles(Application app) throws Exception {
        // Runs the service work that was started first, so the queue it writes is in the table
        // before it is read.
        AppHost.runStartedServices(app);
        List<String> titles = new ArrayList<>();
        try (Cursor rows = new PlaylistDatabase(app).getReadableDatabase().query("TBL_AudioQueue",
                new String[] {"title"}, "isInQueue=1", null, null, null, "play_Index")) {
            while (rows.moveToNext()) titles.add(rows.getString(0));
        }
        return titles;
    }

    private List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads only the rows on screen. Every row must have a trackList_trackTitle view.
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.trackList_trackTitle)).getText().toString());
        }
        return titles;
    }

    private void select(ListView tracks, int first, int... more) {
        // Lets pending list updates finish before rows are looked up by index. The long press
        // starts selection with the first row, and each later tap adds a row.
        idle();
        tracks.getChildAt(first).performLongClick();
        for (int i : more) tracks.performItemClick(tracks.getChildAt(i), i, 0);
    }

    private Intent shared(android.app.Activity activity) {
        // A share is wrapped in a chooser; the wrapped intent is what the asserts check.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void libraryAsksForStorageThenShowsTheTabsInTheSavedOrderAndActsOnSelectedSongs() throws Exception {
        // The saved seqCategory "1203" must give the tab order asserted below.
        app.getSharedPreferences("AudioPlayPref_File", 0).edit().putString("seqCategory", "1203").commit();
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE);
        ActivityController<AudioLibraryActivity> controller = openLibrary(home);
        AudioLibraryActivity library = controller.get();
        View screen = library.getWindow().getDecorView();
        String[] storage = {READ_EXTERNAL_STORAGE};
        // With read access refused, opening the library asks for it with request code 10.
        assertEquals(10, shadowOf(library).getLastRequestedPermission().requestCode);

        // Refused once, the next visit explains why before asking again.
        library.onRequestPermissionsResult(10, storage, new int[] {PackageManager.PERMISSION_DENIED});
        // After the first refusal and five seconds of main-looper time, a pause and resume makes
        // the screen ask again. Because the rationale flag is set, it first shows the rationale
        // snackbar, and the snackbar's action asks once more with the same code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(texts(screen).contains(library.getString(R.string.permission_storage_rationale)));
        library.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(10, shadowOf(library).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        // Only once access is granted do the tabs load.
        library.onRequestPermissionsResult(10, storage, new int[] {PackageManager.PERMISSION_GRANTED});

        ViewPager pager = (ViewPager) library.findViewById(R.id.activity_song_library_pager);
        List<CharSequence> tabs = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) tabs.add(pager.getAdapter().getPageTitle(i));
        assertEquals("[Tracks, Artist, Album, Playlists]", tabs.toString());

        View menu = library.findViewById(R.id.btn_titleBar_menu);
        // Play all replaces the queue with the four songs in title order and starts the first.
        pick(menu, "Play all");
        assertEquals("[Blue Hour, Closing Time, Dawn Chorus, Early Steps]", queueTitles(app).toString());
        assertEquals(AudioPlayService.STATE_PLAYING, service.playerState);
        assertEquals("Blue Hour", service.getCurrentSong().getTitle());

        // The user swipes to the tracks tab and long-presses to select.
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView tracks = list(library, TrackFragment.class);
        assertEquals("[Blue Hour, Closing Time, Dawn Chorus, Early Steps]", titles(tracks).toString());
        // Selecting rows 0 and 2 (Blue Hour and Dawn Chorus) and pressing play makes those two the
        // whole queue.
        select(tracks, 0, 2);
        library.findViewById(R.id.playMultiple).performClick();
        assertEquals("[Blue Hour, Dawn Chorus]", queueTitles(app).toString());
        assertEquals("Blue Hour", service.getCurrentSong().getTitle());

        // Enqueue appends the selection after the current queue and shows a toast that ends with a
        // space.
        select(tracks, 1);
        library.findViewById(R.id.enqueueMultiple).performClick();
        assertEquals("1 song added to Queue ", ShadowToast.getTextOfLatestToast());
        assertEquals("[Blue Hour, Dawn Chorus, Closing Time]", queueTitles(app).toString());

        // Two selected rows are shared as one ACTION_SEND_MULTIPLE intent with two stream Uris.
        select(tracks, 0, 1);
        library.findViewById(R.id.shareMultiple).performClick();
        Intent share = shared(library);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        File dawnChorus = new File(folder.getRoot(), "Alder Quartet/Morning Light/Dawn Chorus.wav");
        // Deleting row 2 after the confirm removes Dawn Chorus's file and its queue entry. It also
        // leaves selection mode, so the title bar shows again, and the reloaded tab lists three
        // songs.
        select(tracks, 2);
        library.findViewById(R.id.deleteMultiple).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dawnChorus.exists());
        assertEquals("[Blue Hour, Closing Time]", queueTitles(app).toString());
        assertTrue(library.findViewById(R.id.activity_song_library_titleBar).isShown());
        idle();
        assertEquals("[Blue Hour, Closing Time, Early Steps]", titles(list(library, TrackFragment.class)).toString());

        pick(menu, "Settings");
        assertEquals(SettingActivity.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());
        // Exit finishes the library with result code 12.
        pick(menu, "Exit");
        assertEquals(12, shadowOf(library).getResultCode());
        assertTrue(library.isFinishing());
    }

    @Test
    public void trackAlbumAndArtistMenusActOnTheirSongs() throws Exception {
        AudioLibraryActivity library = openLibrary(home).get();
        View closingTime = row(list(library, TrackFragment.class), "Closing Time");
        View menu = closingTime.findViewById(R.id.tracklist_element_menu);
        // After this, the queue as queueTitles reads it holds only this song.
        pick(menu, "Add to queue");
        assertEquals("1 song added to Queue ", ShadowToast.getTextOfLatestToast());
        assertEquals("[Closing Time]", queueTitles(app).toString());

        pick(menu, "Go to album");
        Intent album = shadowOf(library).getNextStartedActivity();
        assertEquals(AlbumDetailActivity.class.getName(), album.getComponent().getClassName());
        // The album screen gets a serialized Album extra. The artist screen gets an int id, which
        // MediaManager turns back into the artist.
        assertEquals("Night Roads", ((Album) album.getSerializableExtra("com.newwave.musicsquare.ALBUM")).getTitle());
        pick(menu, "Go to artist");
        Intent artist = shadowOf(library).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals("Birch Band", MediaManager.getInstance(app)
                .getArtist(artist.getIntExtra("com.newwave.musicsquare.ARTIST", -1)).getName());
        pick(menu, "Share");
        Intent share = shared(library);
        assertTrue(share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath().endsWith("Night Roads/Closing Time.wav"));
        pick(menu, "Add to playlist");
        assertTrue(ShadowDialog.getLatestDialog() instanceof PlaylistChooserDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Set as ringtone opens the ringtone maker's store page, or the app once it is installed.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        install(new ComponentName("browser", "browser.Main"), web);
        pick(menu, "Set as ringtone");
        assertEquals("https://play.google.com/store/apps/details?id=com.newwave.ringtonemaker",
                shadowOf(library).getNextStartedActivity().getDataString());
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName maker = install(new ComponentName("com.newwave.ringtonemaker", "com.newwave.ringtonemaker.Main"), launcher);
        pick(menu, "Set as ringtone");
        assertEquals(maker, shadowOf(library).getNextStartedActivity().getComponent());

        pick(menu, "Delete");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(folder.getRoot(), "Birch Band/Night Roads/Closing Time.wav").exists());
        assertEquals("[]", queueTitles(app).toString());

        ListView albums = list(library, AlbumFragment.class);
        View morningLight = row(albums, "Morning Light");
        // Tapping the album name shows its options row, and its play-all queues and plays the
        // album's two songs.
        morningLight.findViewById(R.id.txt_albumName).performClick();
        assertTrue(morningLight.findViewById(R.id.txt_albumOption_playall).isShown());
        morningLight.findViewById(R.id.txt_albumOption_playall).performClick();
        assertEquals("[Dawn Chorus, Early Steps]", queueTitles(app).toString());
        assertEquals(AudioPlayService.STATE_PLAYING, service.playerState);
        assertEquals("Dawn Chorus", service.getCurrentSong().getTitle());

        // Birch Band's other song was deleted above, so only Blue Hour is appended.
        pick(row(list(library, ArtistFragment.class), "Birch Band").findViewById(R.id.artistlist_element_menu), "Add to queue");
        assertEquals("[Dawn Chorus, Early Steps, Blue Hour]", queueTitles(app).toString());
    }

    @Test
    public void albumAndArtistScreensListTheirSongsAndPlayThem() throws Exception {
        AudioLibraryActivity library = openLibrary(home).get();
        ListView albums = list(library, AlbumFragment.class);
        // The row's child index is used as its position, which holds while the list is scrolled to
        // the top.
        albums.performItemClick(row(albums, "Night Roads"), albums.indexOfChild(row(albums, "Night Roads")), 0);
        AlbumDetailActivity album = Robolectric.buildActivity(AlbumDetailActivity.class,
                shadowOf(library).getNextStartedActivity()).setup().get();
        ListView songs = (ListView) album.findViewById(R.id.detail_listView);
        idle();
        // The header shows the album and its count; after it, each song row gives title then
        // artist.
        assertEquals("[Night Roads, 2 tracks, Blue Hour, Birch Band, Closing Time, Birch Band]", texts(songs).toString());
        pick(album.findViewById(R.id.btn_titleBar_menu), "Play all");
        assertEquals("[Blue Hour, Closing Time]", queueTitles(app).toString());
        assertEquals("Blue Hour", service.getCurrentSong().getTitle());
        // Deleting a song before the playing one leaves that one playing.
        songs.performItemClick(songs.getChildAt(2), 2, 0);
        select(songs, 1);
        album.findViewById(R.id.deleteMultiple).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[Closing Time]", queueTitles(app).toString());
        assertEquals(AudioPlayService.STATE_PLAYING + " Closing Time", service.playerState + " " + service.getCurrentSong().getTitle());

        ListView artists = list(library, ArtistFragment.class);
        artists.performItemClick(row(artists, "Alder Quartet"), artists.indexOfChild(row(artists, "Alder Quartet")), 0);
        ArtistDetailActivity artist = Robolectric.buildActivity(ArtistDetailActivity.class,
                shadowOf(library).getNextStartedActivity()).setup().get();
        songs = (ListView) artist.findViewById(R.id.detail_listView);
        idle();
        assertEquals("[Alder Quartet, 2 tracks, Dawn Chorus, Alder Quartet, Early Steps, Alder Quartet]", texts(songs).toString());
        // Tapping Early Steps queues the artist's two songs, plays it and shows it in the footer.
        songs.performItemClick(songs.getChildAt(2), 2, 0);
        assertEquals("[Dawn Chorus, Early Steps]", queueTitles(app).toString());
        assertEquals("Early Steps", service.getCurrentSong().getTitle());
        assertEquals("Early Steps", ((TextView) artist.findViewById(R.id.txt_footerTitle)).getText());
    }

    @Test
    public void aSongTappedAfterAddToQueueQueuesEverySongInTheOrderANewStartReads() throws Exception {
        ListView tracks = list(openLibrary(home).get(), TrackFragment.class);
        pick(row(tracks, "Early Steps").findViewById(R.id.tracklist_element_menu), "Add to queue");
        // Tapping a song after one was added to the queue still queues every song in library
        // order. A new process then resumes at the tapped song.
        tracks.performItemClick(row(tracks, "Closing Time"), tracks.indexOfChild(row(tracks, "Closing Time")), 0);
        idle();
        assertEquals("[Blue Hour, Closing Time, Dawn Chorus, Early Steps]", queueTitles(app).toString());
        AppHost.newProcess();
        assertEquals("Closing Time", MediaManager.getInstance(app).getQueue().getCurrentTrack().getTitle());
    }

    @Test
    public void aSongTheDeviceGotAfterTheFirstStartPlaysWhenTapped() throws Exception {
        // The media scanner adds a song that the queue stored at the first start lacks.
        File song = new File(folder.getRoot(), "Above Clouds.wav");
        // A copy of a sample file under a new name is added to the MediaStore after the first
        // start. MediaPlayerSources is registered on the content resolver before the song is
        // played. Its row sorts before Blue Hour, so position 0 matches it.
        Files.copy(new File(folder.getRoot(), "Birch Band/Night Roads/Blue Hour.wav").toPath(), song.toPath());
        ContentValues values = new ContentValues();
        values.put("_data", song.getAbsolutePath());
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        MediaPlayerSources.register(app.getContentResolver());
        ListView tracks = list(openLibrary(home).get(), TrackFragment.class);
        tracks.performItemClick(row(tracks, "Above Clouds"), 0, 0);
        idle();
        assertEquals(AudioPlayService.STATE_PLAYING + " Above Clouds", service.playerState + " " + service.getCurrentSong().getTitle());
        // A new start reads the stored queue, which still lacks it, and begins at its first song.
        AppHost.runStartedServices(app);
        AppHost.newProcess();
        assertEquals("Blue Hour", MediaManager.getInstance(app).getQueue().getCurrentTrack().getTitle());
    }

    /**
     * Adds the activity with the filter, so intents that match resolve to it, and returns the
     * component for comparison.
     */
    private ComponentName install(ComponentName activity, IntentFilter filter) throws Exception {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
        return activity;
    }

    @Test
    public void anAlbumsDeleteAllTakesItAndItsArtistOffTheAlbumsAndArtistsTabs() throws Exception {
        AudioLibraryActivity library = openLibrary(home).get();
        View nightRoads = row(list(library, AlbumFragment.class), "Night Roads");
        nightRoads.findViewById(R.id.txt_albumName).performClick();
        // Delete all on Night Roads takes away the only Birch Band album, so both the album and
        // the artist disappear.
        nightRoads.findViewById(R.id.txt_albumOption_deleteAll).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String left = "[Morning Light] [Alder Quartet, 1 album (2 tracks)]", tabs = "";
        // Both tabs reload through loaders, so they are polled for up to 100 rounds of 20 ms until
        // they match the expected texts.
        for (int i = 0; i < 100 && !tabs.equals(left); i++) {
            Thread.sleep(20);
            tabs = texts(list(library, AlbumFragment.class)) + " " + texts(list(library, ArtistFragment.class));
        }
        assertEquals(left, tabs);
    }
}
