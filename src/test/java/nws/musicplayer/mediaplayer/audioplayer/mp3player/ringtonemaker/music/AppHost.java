/*
 * Stands in for the system around the app under Robolectric. scanMedia and audioService first pass
 * through startProcess, so a test that switches to a new application starts with the app's
 * singletons cleared before anything is built for it. Services are kept in static fields: one
 * AudioPlayService bound per application and at most one FloatingVideoPlayerService.
 * runStartedServices replays the start and stop intents that Robolectric only records.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Stream;

import mediastore.MediaPlayerSources;
import mediastore.MediaStoreStandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.equalizer.PlaybackState;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.fragment.TrackFragment;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.MediaManager;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.promo.PromoAdManager;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.services.AudioPlayService;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.video.FloatingVideoPlayerService;

/**
 * What the Android system does for the app and Robolectric leaves to its callers: the media store
 * filled from a folder, the launcher start, and the app's services created, bound and handed the
 * intents that the app starts them with (FloatingVideoPlayerService is created on its first start
 * and destroyed when the app stops it).
 */
public final class AppHost {
    /**
     * Built once per application; audioServiceApp records which one.
     */
    private static AudioPlayService audioService;
    private static Application audioServiceApp;
    private static Application processApp;
    /**
     * Null until a start intent for the floating player arrives, and null again after a stop
     * intent destroys it.
     */
    private static ServiceController<FloatingVideoPlayerService> floatingService;

    private AppHost() {
    }

    /** Registers the media store stand-in over the folder, as the device's media scanner would. */
    public static void scanMedia(Application app, File folder) {
        startProcess(app);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        MediaStoreStandIn.scan(app.getContentResolver(), folder);
        // Needs the rows the scan just added, so it comes last.
        MediaPlayerSources.register(app.getContentResolver());
    }

    /** Copies sample-media into the folder, for tests whose deletes remove the files, and returns it. */
    public static File copySampleMedia(File folder) throws IOException {
        Path from = Paths.get("sample-media");
        // The walk is relative to the working directory and visits folders before their contents,
        // so each subfolder is made, empty, before its files are copied in; the root itself maps
        // to folder, which exists.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = folder.toPath().resolve(from.relativize(file).toString());
                // Files already present are kept, not overwritten.
                if (!Files.exists(copy)) Files.copy(file, copy);
            }
        }
        return folder;
    }

    /** Starts the launcher activity and lets a first run's queue loader finish. */
    public static MusicSquareHome startHome() throws InterruptedException {
        MusicSquareHome home = Robolectric.buildActivity(MusicSquareHome.class).setup().get();
        // Waits at most 200 rounds of 20 ms, about four seconds, idling the main looper so the
        // loader's completion can run; a slower load returns the activity still loading.
        for (int i = 0; i < 200 && home.loadingDialog != null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return home;
    }

    /** Creates AudioPlayService once an application and lets bindService calls reach it. */
    public static AudioPlayService audioService(Application app) {
        if (audioServiceApp != app) {
            audioServiceApp = app;
            startProcess(app);
            audioService = Robolectric.buildService(AudioPlayService.class).create().get();
            // bindService for AudioPlayService then delivers this binder, so every binding shares
            // the one instance.
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, AudioPlayService.class), audioService.onBind(null));
        }
        return audioService;
    }

    /**
     * Ends the services the app stopped, hands every intent the app started a service with to that
     * service, then idles.
     */
    public static void runStartedServices(Application app) throws Exception {
        Intent intent;
        // Stops first, as the app stops FloatingVideoPlayerService before it starts it again; a
        // stopped one is destroyed, as the system does.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            if (floatingService != null && intent.getComponent().getClassName()
                    .equals(FloatingVideoPlayerService.class.getName())) {
                floatingService.destroy();
                floatingService = null;
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (type == AudioPlayService.class) {
                // Every start reuses the bound instance with flags 0 and start id 1.
                audioService(app).onStartCommand(intent, 0, 1);
            } else if (type == FloatingVideoPlayerService.class) {
                // A floating player from an earlier application is replaced rather than reused.
                if (floatingService == null || floatingService.get().getApplication() != app)
                    floatingService = Robolectric.buildService(FloatingVideoPlayerService.class).create();
                floatingService.get().onStartCommand(intent, 0, 1);
            } else {
                // Any other service must be an IntentService; asSubclass throws ClassCastException
                // otherwise.
                IntentService service = (IntentService) Robolectric.buildService(
                        type.asSubclass(IntentService.class), intent).create().startCommand(0, 1).get();
                // The service's worker looper is idled so onHandleIntent has run before this
                // returns.
                shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
            }
        }
        // Runs whatever the services posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Forgets the app's process-wide singletons, as a new process of the app starts without them.
     * Library loads an earlier test left running land first, in the old screens, so that none of
     * them makes a singleton for the old application after this.
     */
    public static void newProcess() {
        // The support library's loaders run on this pool; it is polled every 10 ms until no task
        // runs or waits.
        ThreadPoolExecutor loads = ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(
                AppHost.class.getClassLoader(), "android.support.v4.content.ModernAsyncTask"), "THREAD_POOL_EXECUTOR");
        while (loads.getActiveCount() > 0 || !loads.getQueue().isEmpty()) LockSupport.parkNanos(10_000_000);
        shadowOf(Looper.getMainLooper()).idle();
        ReflectionHelpers.setStaticField(MediaManager.class, "instance", null);
        ReflectionHelpers.setStaticField(PlaybackState.class, "instance", null);
        ReflectionHelpers.setStaticField(PromoAdManager.class, "instance", null);
        // TrackFragment.selectionMode is static, so it too outlives a test unless reset here.
        TrackFragment.selectionMode = false;
    }

    /** A new application is a new process: the first call for it forgets the old singletons. */
    private static void startProcess(Application app) {
        // Compared by identity, so only the first call with each new Application resets anything.
        if (processApp != app) {
            processApp = app;
            newProcess();
        }
    }
}
