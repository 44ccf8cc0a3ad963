/*
 * Plays a queue of video paths that arrives in its intent, full screen. onCreate asks
 * AudioPlayService to stop playback, reads the loop and continue preferences and picks a start
 * position, from the floating player or from an extra. It then stops the floating player service
 * and prepares a MediaPlayer asynchronously. onPrepared sizes the surface, attaches the
 * controller, starts playback and seeks to the start position; the MediaControl methods pass the
 * controller's calls to the player. Next and previous wrap around the queue, fullscreen hands the
 * queue, index, position and flags to FloatingVideoPlayerService, and releasePlayer is the
 * teardown that these paths share.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.IOException;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.services.AudioPlayService;

public class VideoPlayerActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, View.OnClickListener, MediaControl {
    private MediaControllerView mediaController;
    private MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    /**
     * The queue and the index of the video now playing. Next, previous and completion move the
     * index with wrap-around.
     */
    String[] videoPaths;
    int currentIndex;
    private String currentVideo;
    /**
     * Offset in milliseconds that onPrepared seeks to. It is reset to 0 whenever another video is
     * loaded.
     */
    private int startPosition;
    boolean loopEnabled;
    boolean continueEnabled;

    /**
     * True only from onPrepared until the next reset or release. getDuration depends on it.
     */
    private boolean prepared = false;
    /**
     * Set in onStop, and read in onStart to decide whether to resume.
     */
    private boolean playOnStart;
    /**
     * Keys for extras that the fullscreen button puts on the floating service intent. onCreate
     * also reads extraProgress.
     */
    public static String extraLoop = "com.newwave.musicsquare.VideoLoop";
    public static String extraContinue = "com.newwave.musicsquare.VideoContinue";
    public static String extraProgress = "com.newwave.musicsquare.VideoProgress";

    public static String extraIntent = "com.newwave.musicsquare.VideoIntent";

    @Override
    public void seekTo(int pos) {
        this.mediaPlayer.seekTo(pos);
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
        return this.mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        int duration;
        if (this.prepared) {
            // Once prepared, each duration read also asks the controller to refresh its duration.
            this.mediaController.updateDuration();
            duration = this.mediaPlayer.getDuration();
        } else {
            // Placeholder duration until the player is prepared
            duration = 1000;
        }
        return duration;
    }

    @Override
    public boolean isPlaying() {
        return this.mediaPlayer.isPlaying();
    }

    @Override
    public void pause() {
        this.mediaPlayer.pause();
    }

    @Override
    public void start() {
        this.mediaPlayer.start();
    }

    @Override
    public void showControls() {
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 40 is the request code of the overlay permission screen
        if (requestCode == 40 && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // The overlay permission is checked again when the user comes back from the settings
            // screen, and the result is shown as a toast.
            String toastMsg = Settings.canDrawOverlays(this) ? "Video can be resized." : "Video cannot be resized.";
            Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // The player is released before the screen closes. onDestroy then finds it already null.
        releasePlayer();
        super.onBackPressed();
    }



    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_window:
                releasePlayer();
                finish();
                break;
            case R.id.fullscreen:
                // Above API 22 a floating window needs the overlay permission. Without it, the
                // settings screen opens with request code 40 and the floating player does not
                // start this time.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !Settings.canDrawOverlays(this)) {
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 40);
                    break;
                }
                Intent service = new Intent(getApplicationContext(), FloatingVideoPlayerService.class);
                // This inner intent lets the service reopen this screen at the same queue and
                // index.
                Intent videoIntent = new Intent(getApplicationContext(), VideoPlayerActivity.class);
                videoIntent.putExtra(VideoListActvity.queueExtraKey, videoPaths);
                videoIntent.putExtra(VideoListActvity.indexExtraKey, currentIndex);
                service.putExtra(extraIntent, videoIntent);
                // The position must be read before releasePlayer, which nulls mediaPlayer.
                service.putExtra(extraProgress, this.mediaPlayer.getCurrentPosition());
                service.putExtra(extraLoop, this.loopEnabled);
                service.putExtra(extraContinue, this.continueEnabled);
                releasePlayer();
                startService(service);
                finish();
                break;
            case R.id.next:
                playNext();
                mediaController.show();
                break;
            case R.id.prev:
                // Previous wraps around: with 3 paths, index 0 goes to 2.
                if (currentIndex > 0) {
                    currentIndex--;

                } else {
                    currentIndex = videoPaths.length - 1;
                }
                try {
                    // reset returns the player to idle so that setDataSource is allowed again.
                    // Until onPrepared runs, getDuration returns its placeholder.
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
                    Toast.makeText(this, "Video cannot be played.", Toast.LENGTH_SHORT).show();
                    finish();
                }
                // The new video starts from its beginning when onPrepared seeks.
                startPosition = 0;
                mediaController.show();
                break;
            default:
                break;
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean isNotifier = false;


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        // The volume keys change media volume while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Asks the audio service to stop its playback, so music does not play over the video.
        Intent intent = new Intent(this, AudioPlayService.class);
        intent.setAction("com.newwave.musicsquare.action.STOP_PLAYBACK");
        startService(intent);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Both flags come from the default shared preferences and are false when unset.
        this.loopEnabled = preferences.getBoolean(getString(R.string.prefloopVideoPlayback), false);
        this.continueEnabled = preferences.getBoolean(getString(R.string.prefContinueNextVideo), false);
        // Keeps the display on during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (getIntent().getBooleanExtra("isNotifier", false))
            isNotifier = true;
        // Resume from the floating player's position when opened from its notification
        if (isNotifier && FloatingVideoPlayerService.mediaPlayer != null) {
            // The position is read from the service's static player before that service is stopped
            // just below.
            startPosition = FloatingVideoPlayerService.mediaPlayer.getCurrentPosition();
        }
        else startPosition = getIntent().getIntExtra(extraProgress, 0);
        stopService(new Intent(getApplicationContext(), FloatingVideoPlayerService.class));
        videoPaths = getIntent().getStringArrayExtra(VideoListActvity.queueExtraKey);
        // The index must come with the queue because it indexes videoPaths directly.
        currentIndex = getIntent().getIntExtra(VideoListActvity.indexExtraKey, -1);
        // Without a queue nothing is set up, so mediaPlayer and mediaController stay null;
        // onTouchEvent and releasePlayer check for that.
        if (videoPaths != null) {
            surfaceView = (SurfaceView) findViewById(R.id.videoSurface);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            // surfaceChanged later attaches the player's output to this surface.
            surfaceHolder.addCallback(this);

            mediaPlayer = new MediaPlayer();
            mediaController = new MediaControllerView(this);
            mediaController.setListeners(this, this, this,  this);
            currentVideo = videoPaths[currentIndex];
            if (currentVideo != null) {
                try {
                    // Same music stream as the volume control above.
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource(this, Uri.parse(currentVideo));
                    mediaPlayer.setOnPreparedListener(this);
                    mediaPlayer.prepareAsync();

                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                } catch (SecurityException e1) {
                    e1.printStackTrace();
                } catch (IllegalStateException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    Toast.makeText(this, "Video cannot be played.", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            // The last video without loop finishes the screen. Any video without continue also
            // finishes it. Otherwise playNext wraps around, so with loop and continue on, 3 videos
            // play 0, 1, 2, 0 and on.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (currentIndex == videoPaths.length - 1 && !loopEnabled) {
                        finish();
                    } else if (!continueEnabled) {
                        finish();
                    } else {
                        playNext();
                    }

                }
            });
        }
    }

    /**
     * Advances with wrap-around (with 3 paths, index 2 goes to 0), then reloads the player as
     * previous does. It starts the new video from 0.
     */
    final void playNext() {
        if (currentIndex < videoPaths.length - 1) {
            currentIndex++;
        } else {
            currentIndex = 0;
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
            Toast.makeText(this, "Video cannot be played.", Toast.LENGTH_SHORT).show();
            finish();
        }
        startPosition = 0;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The size is set only here because the video's width and height are known once the player
        // is prepared.
        adjustVideoSize();
        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView((FrameLayout) findViewById(R.id.videoSurfaceContainer));
        this.mediaPlayer.start();
        // Playback starts and then seeks to startPosition, which is 0 for any video after the
        // first.
        this.mediaPlayer.seekTo(startPosition);
        this.prepared = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each completed tap toggles the controls once. Without a queue there are no controls.
        if (event.getAction() == MotionEvent.ACTION_UP && mediaController != null) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
        }
        return true;
    }

    // Fits the video into the screen while keeping its aspect ratio
    private void adjustVideoSize() {
        // Example: a 1920x1080 video has a ratio of about 1.78, and a 1080x1920 screen about 0.56.
        // The video is wider, so the height becomes 1080/1.78, about 607, and the surface is
        // 1080x607.
        float videoAspectRatio = ((float) this.mediaPlayer.getVideoWidth()) / ((float) this.mediaPlayer.getVideoHeight());
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);

        int screenWidth = displayMetrics.widthPixels;

        int screenHeight = displayMetrics.heightPixels;

        if (videoAspectRatio > ((float) screenWidth) / ((float) screenHeight)) {
            screenHeight = (int) (((float) screenWidth) / videoAspectRatio);
        } else {
            screenWidth = (int) (((float) screenHeight) * videoAspectRatio);
        }
        this.surfaceView.getHolder().setFixedSize(screenWidth, screenHeight);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // The display is set again on every surface change, so the player always draws into the
        // current surface.
        this.mediaPlayer.setDisplay(surfaceHolder);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    /**
     * Leaving the screen, by home for example, pauses a playing video, and onStart plays it on.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Resuming is marked only if a video was actually playing when the screen stopped.
        playOnStart = mediaPlayer != null && mediaPlayer.isPlaying();
        if (playOnStart) {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (playOnStart) {
            mediaPlayer.start();
        }
    }

    /**
     * A screen that finished or is recreated, on rotation for example, releases its player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    /**
     * Back, close and fullscreen call this as the screen finishes, and onDestroy after. It releases
     * the player only once, and not at all without a queue, since the reference is nulled.
     */
    private void releasePlayer() {
        if (this.mediaPlayer != null) {
            this.mediaController.hide();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        // The prepared flag is cleared even when there was no player.
        this.prepared = false;
    }
}
