/*
 * Plays a list of video paths in a small overlay window that the user can drag over other apps.
 * onStartCommand does all the setup once: it reads the queue and index from an activity intent
 * carried as an extra, sizes the window from the screen, creates the MediaPlayer and the
 * controller view, adds the overlay, and goes to the foreground with a notification. Each track is
 * prepared asynchronously and starts in onPrepared. Completion, next and prev move currentIndex
 * through the array, wrapping at the ends. The controller drives the player through the
 * MediaControl methods, and the fullscreen button hands the queue, index and position back to the
 * activity intent before the service stops.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.video;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.IOException;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;

public class FloatingVideoPlayerService extends Service
        implements MediaPlayer.OnPreparedListener,
        GestureDetector.OnGestureListener,
        SurfaceHolder.Callback,
        View.OnClickListener,
        View.OnTouchListener,
        MediaControl {

    /**
     * Keys of boolean extras on the intent that starts the service, read once in onStartCommand.
     */
    public static String EXTRA_CONTINUE = "com.newwave.musicsquare.VideoContinue";
    public static String EXTRA_LOOP = "com.newwave.musicsquare.VideoLoop";

    /**
     * EXTRA_INTENT names the activity intent carried as a parcelable; EXTRA_QUEUE and EXTRA_INDEX
     * are read from that inner intent and written back to it, while EXTRA_PROGRESS is read from
     * the start intent and written to the inner one.
     */
    public static String EXTRA_INTENT = "com.newwave.musicsquare.VideoIntent";
    public static String EXTRA_PROGRESS = "com.newwave.musicsquare.VideoProgress";
    public static String EXTRA_QUEUE = "com.newwave.musicsquare.VideoQueue";
    public static String EXTRA_INDEX = "com.newwave.musicsquare.VideoIndex";


    /**
     * Static, so it is reachable without the service instance; releasePlayer sets it to null.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Set in onStartCommand, used by adjustVideoSize as the box to fit the video into, and reset
     * to 0 on release.
     */
    public static int windowHeight;
    public static int windowWidth;

    /**
     * Window position at touch-down; onScroll adds the total finger movement to it instead of
     * adding up small steps.
     */
    private int touchDownX;
    private int touchDownY;
    private GestureDetector gestureDetector;
    private WindowManager windowManager;
    private DisplayMetrics displayMetrics;

    private RelativeLayout containerView;
    private SurfaceView surfaceView;
    private MediaControllerView mediaController;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Serves as the notification's tap target and the fullscreen hand-off, so its queue and index
     * extras are rewritten on every track change.
     */
    private Intent playbackIntent;
    /**
     * Position sought in onPrepared: the start intent's EXTRA_PROGRESS for the first track, 0
     * after any track change.
     */
    private int seekPosition;
    /**
     * Every startForeground call uses this id, so each new notification replaces the previous one.
     */
    private int notificationId = 100;

    String[] videoPaths;
    int currentIndex;
    /**
     * Both are read only by the completion listener to decide whether to stop or advance.
     */
    boolean loopQueue;
    boolean continuePlayback;

    private PowerManager.WakeLock wakeLock;

    private boolean prepared = false;

    final void playNext() {
        // Wraps around: with 3 paths, index 2 goes to 0.
        if (currentIndex < videoPaths.length - 1) {
            currentIndex++;
        } else {
            currentIndex = 0;
        }

        try {
            // The same player object is reused, so the prepared and completion listeners set in
            // onStartCommand also handle the new track.
            mediaPlayer.reset();
            // This stays false until onPrepared, so getDuration returns its placeholder while
            // loading, and does not ask a player whose file failed to open.
            prepared = false;
            mediaPlayer.setDataSource(this, Uri.parse(videoPaths[currentIndex]));
            mediaPlayer.prepareAsync();
            seekPosition = 0;

            playbackIntent.putExtra(EXTRA_QUEUE, videoPaths);
            playbackIntent.putExtra(EXTRA_INDEX, currentIndex);

            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
            // Shows the new file's name in the notification.
            startForeground(notificationId, buildNotification());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A file that cannot be opened leaves nothing to play, so the service stops.
            stopSelf();
        }
        seekPosition = 0;
    }


    /**
     * Scales the surface to fit inside the window box while keeping the video's aspect ratio. In a
     * 648x486 box (ratio 1.33), a 1920x1080 video (ratio 1.78) is wider, so it gets width 648 and
     * height 648/1.78 = 364. A 720x1280 video (ratio 0.5625) gets height 486 and width 0.5625*486
     * = 273. Only the surface changes size; the window keeps its own size.
     */
    private void adjustVideoSize() {

        float videoProportion = (float) mediaPlayer.getVideoWidth() / (float) mediaPlayer.getVideoHeight();
        int screenWidth = windowWidth;
        int screenHeight = windowHeight;
        float screenProportion = (float) screenWidth / (float) screenHeight;

        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();

        if (videoProportion > screenProportion) {
            lp.width = screenWidth;
            lp.height = (int) ((float) screenWidth / videoProportion);
        } else {
            lp.width = (int) (videoProportion * (float) screenHeight);
            lp.height = screenHeight;
        }
        surfaceView.setLayoutParams(lp);
    }

    /**
     * Hides the controller and zeroes the shared sizes. It releases the player only once, because
     * the reference is nulled afterwards. A service that stopped before setup has no controller.
     */
    private void releasePlayer() {
        if (mediaController != null)
            mediaController.hide();
        windowHeight = 0;
        windowWidth = 0;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void seekTo(int pos) {
        mediaPlayer.seekTo(pos);
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        // Before preparation completes, a fixed 1000 is returned so the controller gets a non-zero
        // length.
        int duration;
        if (prepared) {
            duration = mediaPlayer.getDuration();
        } else {
            duration = 1000;
        }
        return duration;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    /**
     * Does nothing; full screen is reached through the fullscreen button in onClick.
     */
    @Override
    public void toggleFullScreen() {
    }

    /**
     * The notification text is the part after the last '/', so "/sdcard/Movies/clip.mp4" shows
     * "clip.mp4", and a path with no '/' shows whole because lastIndexOf returns -1.
     * FLAG_UPDATE_CURRENT with request code 0 makes the pending intent carry the latest extras on
     * playbackIntent.
     */
    public Notification buildNotification() {
        String path = videoPaths[currentIndex];

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle("Music Player")
                .setContentText(path.substring(path.lastIndexOf("/") + 1));
        playbackIntent.putExtra("isNotifier", true);
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
        taskStackBuilder.addNextIntent(playbackIntent);
        builder.setContentIntent(taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
        return builder.build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fullscreen) {
            mediaController.hide();
            playbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Reads the position before releasePlayer, which sets the player to null.
            playbackIntent.putExtra(EXTRA_PROGRESS, mediaPlayer.getCurrentPosition());
            playbackIntent.putExtra(EXTRA_QUEUE, videoPaths);
            playbackIntent.putExtra(EXTRA_INDEX, currentIndex);

            startActivity(playbackIntent);
            releasePlayer();
            stopSelf();
        }

        if (view.getId() == R.id.close_window) {
            mediaController.hide();
            // stopSelf leads to onDestroy, which removes the overlay window.
            releasePlayer();
            stopSelf();
        }

        if (view.getId() == R.id.prev) {

            // Wraps backward: from index 0 it goes to the last path.
            if (currentIndex > 0) {
                currentIndex--;
            } else {
                currentIndex = videoPaths.length - 1;
            }

            try {
                mediaPlayer.reset();
                prepared = false;
                mediaPlayer.setDataSource(this, Uri.parse(videoPaths[currentIndex]));
                mediaPlayer.prepareAsync();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                stopSelf();
            }

            seekPosition = 0;
            mediaController.show();

            playbackIntent.putExtra(EXTRA_QUEUE, videoPaths);
            playbackIntent.putExtra(EXTRA_INDEX, currentIndex);

            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
            startForeground(notificationId, buildNotification());
        }

        if (view.getId() == R.id.next) {
            playNext();
            mediaController.show();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service is its own gesture listener; onTouch passes every touch on the window to
        // this detector.
        gestureDetector = new GestureDetector(this, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
        // Removes the overlay and releases the wake lock taken in onStartCommand.
        if (windowManager != null && containerView != null)
            windowManager.removeView(containerView);

        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returns true so the detector keeps sending the scroll events of this gesture.
        touchDownX = layoutParams.x;
        touchDownY = layoutParams.y;
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public void onPrepared(MediaPlayer player) {
        adjustVideoSize();
        prepared = true;
        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView((FrameLayout) containerView.findViewById(R.id.videoSurfaceContainer));
        // Seeks right after starting: to EXTRA_PROGRESS for the first track, to 0 for later ones.
        mediaPlayer.start();
        mediaPlayer.seekTo(seekPosition);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // With a touch-down position of (0, 0) and a finger moved 120 right and 40 down, the
        // window moves to (120, 40).
        layoutParams.x = (int) (touchDownX + (e2.getRawX() - e1.getRawX()));
        layoutParams.y = (int) (touchDownY + (e2.getRawY() - e1.getRawY()));
        windowManager.updateViewLayout(containerView, layoutParams);
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap toggles the controller, and returning false leaves the tap unconsumed.
        if (mediaController.isShowing()) {
            mediaController.hide();
        } else {
            mediaController.show();
        }
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Setup runs only while containerView is null, so later start commands do nothing but
        // return START_REDELIVER_INTENT.
        if (containerView == null) {
            displayMetrics = new DisplayMetrics();
            containerView = (RelativeLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.video_view, null);
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // A full wake lock keeps the screen on while the service lives; it is taken before the
            // intent checks, and onDestroy releases it.
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "JaagteRaho");
            wakeLock.acquire();

            if (intent == null) {
                stopSelf();
                return START_NOT_STICKY;
            }

            loopQueue = intent.getBooleanExtra(EXTRA_LOOP, false);
            continuePlayback = intent.getBooleanExtra(EXTRA_CONTINUE, false);
            playbackIntent = intent.getParcelableExtra(EXTRA_INTENT);
            videoPaths = playbackIntent.getStringArrayExtra(EXTRA_QUEUE);
            currentIndex = playbackIntent.getIntExtra(EXTRA_INDEX, -1);
            String path = videoPaths[currentIndex];
            seekPosition = intent.getIntExtra(EXTRA_PROGRESS, 0);

            if (path == null || path.length() == 0) {
                stopSelf();
                return START_NOT_STICKY;
            }

            windowManager = ((WindowManager) getSystemService(WINDOW_SERVICE));
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);

            // Window size is based on the smaller screen dimension
            int parentWidth = (displayMetrics.widthPixels < displayMetrics.heightPixels) ? displayMetrics.widthPixels : displayMetrics.heightPixels;
            // A 1080x1920 screen has a smaller side of 1080, giving a window 648 wide and 648*3/4
            // = 486 high, a 4:3 box.
            windowWidth = (int) (0.60 * (double) parentWidth);
            windowHeight = (windowWidth * 3) / 4;

            surfaceView = (SurfaceView) containerView.findViewById(R.id.videoSurface);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceHolder.addCallback(this);
            mediaPlayer = new MediaPlayer();
            mediaController = new MediaControllerView(this);
            mediaController.setListeners(this, this, this, this);

            try {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(this, Uri.parse(path));
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.prepareAsync();
                prepared = false;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // Nothing can play, so the service stops; onDestroy takes down the window added
                // below.
                stopSelf();
            }
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {

                    // With 3 paths: at index 2 without looping, the service stops; with
                    // continuePlayback false, it stops after any track; otherwise playNext moves
                    // on, wrapping from 2 to 0.
                    if (currentIndex == videoPaths.length - 1 && !loopQueue) {
                        stopSelf();
                    } else if (!continuePlayback) {
                        stopSelf();
                    } else {
                        playNext();
                    }
                }
            });
            containerView.setOnTouchListener(this);
            // TYPE_PHONE draws over other apps and needs the draw-over-other-apps permission;
            // FLAG_NOT_FOCUSABLE sends key input to the app underneath.
            layoutParams = new WindowManager.LayoutParams(windowWidth, windowHeight, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            layoutParams.x = 0;
            layoutParams.y = 0;
            windowManager.addView(containerView, layoutParams);
            startForeground(notificationId, buildNotification());
        }

        return START_REDELIVER_INTENT;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // The player gets its display only once the surface reports a size; surfaceCreated and
        // surfaceDestroyed do nothing.
        mediaPlayer.setDisplay(surfaceHolder);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }
    
}
