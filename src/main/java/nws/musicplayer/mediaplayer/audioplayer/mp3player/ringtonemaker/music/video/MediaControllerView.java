/*
 * Attaches itself to the anchor on show and detaches on hide. While attached, progressUpdater
 * reads the player once a second and hider waits to close the controls. The play button and seek
 * bar act on the MediaControl given by setMediaPlayer. Both setMediaPlayer and setAnchorView must
 * be called before show does anything.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.video;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.AppUtils;

/**
 * On-screen video controls shown at the bottom of an anchor view: play/pause, a seek bar with
 * times, and next, prev, fullscreen and close_window buttons whose clicks go to the listeners the
 * player passes in. Shown controls hide themselves after three seconds.
 */
public class MediaControllerView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private static final int TIMEOUT = 3000;
    private MediaControl player;
    private FrameLayout anchor;
    private boolean showing;
    /**
     * Last duration read in setProgress; the seek bar maps its progress through it, so it stays 0
     * until the first update.
     */
    private int duration;
    private final ImageButton pauseButton;
    private final SeekBar seekBar;
    private final TextView currentTime, endTime;

    private final Runnable hider = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Reposts itself; hide removes it, and the showing check stops a run already underway.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            setProgress();
            if (showing)
                postDelayed(this, 1000);
        }
    };

    public MediaControllerView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.media_controller, this);
        pauseButton = (ImageButton) findViewById(R.id.pause);
        pauseButton.setOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.mediacontroller_progress);
        // Progress is in thousandths of the duration.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(this);
        currentTime = (TextView) findViewById(R.id.time_current);
        endTime = (TextView) findViewById(R.id.time);
    }

    public void setListeners(View.OnClickListener next, View.OnClickListener prev,
                             View.OnClickListener fullscreen, View.OnClickListener close) {
        findViewById(R.id.next).setOnClickListener(next);
        findViewById(R.id.prev).setOnClickListener(prev);
        findViewById(R.id.fullscreen).setOnClickListener(fullscreen);
        findViewById(R.id.close_window).setOnClickListener(close);
    }

    public void setMediaPlayer(MediaControl player) {
        this.player = player;
    }

    public void setAnchorView(FrameLayout view) {
        anchor = view;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Does nothing until the player has set its anchor view. Each call restarts the hide timeout.
     */
    public void show() {
        if (anchor == null || player == null)
            return;
        if (!showing) {
            // Full width, its own height, pinned to the anchor's bottom edge.
            anchor.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            showing = true;
            // The first update runs at once, so times and play icon are right before the first
            // second passes.
            post(progressUpdater);
        }
        removeCallbacks(hider);
        postDelayed(hider, TIMEOUT);
    }

    public void hide() {
        removeCallbacks(hider);
        removeCallbacks(progressUpdater);
        if (showing)
            anchor.removeView(this);
        showing = false;
    }

    /**
     * Shows the last duration read from the player. Reads none itself, since
     * VideoPlayerActivity.getDuration calls it.
     */
    public void updateDuration() {
        endTime.setText(AppUtils.formatDuration(duration));
    }

    private void setProgress() {
        int position = player.getCurrentPosition();
        duration = player.getDuration();
        if (duration > 0)
            seekBar.setProgress((int) (1000L * position / duration));
        currentTime.setText(AppUtils.formatDuration(position));
        updateDuration();
        pauseButton.setImageResource(player.isPlaying() ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
    }

    @Override
    public void onClick(View v) {
        if (player.isPlaying()) {
            // A playing player that can't pause is left playing.
            if (player.canPause())
                player.pause();
        } else {
            player.start();
        }
        // Refreshes the icon at once, and show restarts the hide timeout.
        setProgress();
        show();
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser && player.canSeekForward() && player.canSeekBackward()) {
            // Inverse of setProgress: progress 250 of duration 120000 seeks to 30000; seeking
            // needs both directions allowed.
            int position = (int) ((long) duration * progress / 1000);
            player.seekTo(position);
            currentTime.setText(AppUtils.formatDuration(position));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        // The controls stay up while the thumb is held; onStopTrackingTouch restarts the timeout
        // through show.
        removeCallbacks(hider);
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        show();
    }
}
