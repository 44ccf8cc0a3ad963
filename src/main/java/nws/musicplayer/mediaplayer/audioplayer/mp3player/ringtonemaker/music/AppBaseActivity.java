/*
 * Base screen for the player: it starts and binds the playback service, shows the now-playing
 * footer and the slide-up player panel with its queue list, and routes control taps, seek drags
 * and menu picks to the service and to MediaManager. onCreate inflates the layout and caches
 * views. onResume binds the service and subscribes to preference changes and four queue actions,
 * and onPause undoes these and stops progress ticks. Once PlayServiceConnection delivers the
 * service, updateFooter draws the track, art, favourite, repeat, shuffle and play state.
 * ProgressRunnable, posted on the handler, refreshes the times and the seek bar each second while
 * playing.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.adapters.TrackQueueAdapter;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnIndexNameListener;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnNameSelectedListener;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnSongSelectedListener;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Album;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.MediaManager;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.PlaybackQueue;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Track;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.AppUtils;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.DebugLog;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views.CustomFrame;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views.MenuButton;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views.PanelSlideListener;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views.SlidingUpPanelLayout;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.blur.BlurTransformation;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.blur.CircleTransformation;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.pref.SettingActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.services.AudioPlayService;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.services.LocalBinder;

public abstract class AppBaseActivity extends
		AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, OnNameSelectedListener,
		OnSongSelectedListener {

	/**
	 * Package-private, like the other non-private views and state here, so the static nested
	 * listeners can read and set them.
	 */
	MenuButton menuButton;
	private SlidingUpPanelLayout slidingPanel;

	private CustomFrame playscreenBackground;
	private ListView queueList;
	/**
	 * Each screen builds its own, so its row taps reach this screen. bindQueueList builds it only
	 * when it is null, so code that needs it built over the current tracks sets it to null first.
	 */
	private TrackQueueAdapter queueAdapter;
	
	private SharedPreferences prefs;
	
	View playscreenDock;
	protected CoordinatorLayout snackbarLayout;
	
	/**
	 * showNowPlaying shows exactly one of the two footer button groups, and likewise one of
	 * playscreenAudio and queueList.
	 */
	private FrameLayout nowPlayingButtons, queueButtons, playscreenAudio;

	private ImageView albumArt, shuffleButton, repeatButton;
	ImageView footerThumb, shareButton, playToggleButton;
	TextView footerProgress, leftProgress;
	private TextView footerTitle, footerAlbum;
	private ImageView favouriteButton, mediaToggleButton;

	private MediaManager mediaManager;
	SeekBar seekBar;
	private CircleTransformation circleTransform;
	private BlurTransformation blurTransform;

	// Background Processes
	Handler handler = new Handler();
	/**
	 * Posted by startProgressUpdates. It is removed in onPause, on seek-bar touch, and whenever
	 * the play state is neither playing nor preparing.
	 */
	private Runnable progressUpdater = new ProgressRunnable(this);
	/**
	 * Last position read by ProgressRunnable; -1 until the first tick while playing.
	 */
	long savedPosition = -1;

	/**
	 * Set by PlayServiceConnection. onServiceDisconnected clears it, but unbindService in onPause
	 * does not, so it can still point at the service while serviceBound is false.
	 */
	protected AudioPlayService playService;
	boolean serviceBound;
	private ServiceConnection serviceConnection = new PlayServiceConnection(this);
	// Held here, as the queue adapter holds its listener weakly.
	private OnSongSelectedListener queueSongListener = new QueueSongListener(this);
	boolean panelExpanded;

	/**
	 * circleTransform needs no Context, so it is built here; blurTransform takes the activity and
	 * is built in onCreate.
	 */
	public AppBaseActivity() {
		super();
		circleTransform = new CircleTransformation();
	}

	/**
	 * Draws the footer and the player for a track; a null track hides the dock and returns early.
	 * With no album row the album line shows "Unknown Album" and the art path stays null, so the
	 * thumb, the player art and the blurred background all fall back to the default image.
	 */
	private void updateFooter(Track song) {
		
		if (song == null) {
			playscreenDock.setVisibility(View.GONE);
			return;
		}
		playscreenDock.setVisibility(View.VISIBLE);

		footerTitle.setText(song.getTitle());
		footerProgress.setText(AppUtils.formatDuration(song.getDuration()));

		// The album's art path decides between Picasso loads of that path and the default resource
		// in each of the three image steps below.
		Album album = mediaManager.getAlbum(song.getAlbumId());

		String albumArtDataPath = null;
		if (album != null) {
			footerAlbum.setText(album.getTitle());
			albumArtDataPath = album.getArtPath();

			if (TextUtils.isEmpty(albumArtDataPath)) {
				footerThumb.setImageResource(R.drawable.ic_default_albumart);
			} else {
				Picasso.with(this).load(albumArtDataPath)
						.placeholder(R.drawable.ic_default_albumart)
						.error(R.drawable.ic_default_albumart).transform(circleTransform)
						.into(footerThumb);
			}
		} else {
			footerAlbum.setText("Unknown Album");
			footerThumb.setImageResource(R.drawable.ic_default_albumart);
		}

		/*Now playing screen*/
		if (TextUtils.isEmpty(albumArtDataPath))
			albumArt.setImageResource(R.drawable.ic_default_albumart);
		else {
			Picasso.with(this).load(albumArtDataPath).transform(circleTransform)
					.placeholder(R.drawable.ic_default_albumart).fit().centerCrop().into(albumArt);
		}

		/*Set the blurred album art image as the background */
		if (TextUtils.isEmpty(albumArtDataPath)) {
			Picasso.with(this).load(R.drawable.ic_default_albumart).transform(blurTransform)
					.into(playscreenBackground);
		} else {
		Picasso.with(this).load(albumArtDataPath)
				.transform(blurTransform)
				.placeholder(R.drawable.ic_default_albumart)
				.into(playscreenBackground);}
		
		// Red when MediaManager lists the track as a favourite, the album-text colour otherwise;
		// the favourite case in onClick uses the same two colours.
		if (mediaManager.isFavourite(song)) {
			favouriteButton.setColorFilter(ContextCompat.getColor(this,R.color.app_red)
					, PorterDuff.Mode.SRC_IN);
		} else {
			favouriteButton.setColorFilter(ContextCompat.getColor(this,R.color.footer_player_album_txt),
					PorterDuff.Mode.SRC_IN);
		}
		// Reapplies repeat and shuffle from the queue. Each helper also saves playback state and
		// sends a widget update, so every footer redraw does both twice.
		PlaybackQueue queue = mediaManager.getQueue();
		updateRepeatButton(queue.getRepeatStatus());
		updateShuffleButton(queue.getShuffleStatus());

		if (playService != null) {
			// Playing and preparing show the pause icons. Any other state shows play and stops the
			// progress ticks. With no bound service the icons are left as they are.
			if (playService.playerState == AudioPlayService.STATE_PLAYING
					|| playService.playerState == AudioPlayService.STATE_PREPARING) { // trigger button to show pause icon
				mediaToggleButton.setImageResource(R.drawable.ic_media_pause_big);
				playToggleButton.setImageResource(R.drawable.ic_media_pause);
			} else {// trigger button to show play icon
				handler.removeCallbacks(progressUpdater);
				playToggleButton.setImageResource(R.drawable.ic_media_play);
				mediaToggleButton.setImageResource(R.drawable.ic_media_play_big);
			}
		}

	}

	/**
	 * true shows the player art with the now-playing buttons, false shows the queue list with its
	 * buttons. The adapter is notified first so the list reflects queue changes made while it was
	 * hidden.
	 */
	private void showNowPlaying(boolean show) {
		if (queueAdapter != null)
			queueAdapter.notifyDataSetChanged();

		nowPlayingButtons.setVisibility(show ? View.VISIBLE : View.GONE);
		queueButtons.setVisibility(show ? View.GONE : View.VISIBLE);

		if (show) {
			playscreenAudio.setVisibility(View.VISIBLE);
			queueList.setVisibility(View.GONE);
		} else {
			playscreenAudio.setVisibility(View.GONE);
			queueList.setVisibility(View.VISIBLE);
		}
	}

	// Private/internal Methods
	private void updateRepeatButton(int repeatStatus) {
		// Status 0 shows the grey repeat icon, 2 the red repeat icon, and 1 the red repeat-one
		// icon. Any other value leaves the icon unchanged but is still saved and sent to the
		// widget.
		switch (repeatStatus) {
		case 0:
			repeatButton.setImageResource(R.drawable.ic_repeat_black_24dp);
			repeatButton.setColorFilter(ContextCompat.getColor(this, R.color.footer_player_album_txt));
			break;
		case 2:
			repeatButton.setImageResource(R.drawable.ic_repeat_black_24dp);
			repeatButton.setColorFilter(ContextCompat.getColor(this, R.color.app_red));
			break;
		case 1:
			repeatButton.setImageResource(R.drawable.ic_repeat_one_black_24dp);
			repeatButton.setColorFilter(ContextCompat.getColor(this, R.color.app_red));
			break;
		default:
			break;
		}

		// Saves with -1 in the shuffle argument; updateShuffleButton does the mirror, passing -1
		// for repeat. The idle state is saved when no service is bound.
		AppUtils.savePlaybackState(this, null, playService == null ? AudioPlayService.STATE_IDLE :
				playService.playerState, repeatStatus, -1);
		AppUtils.sendWidgetUpdate(this);
	}

	private void updateShuffleButton(int shuffleStatus) {
		// Any non-zero shuffle status counts as on and is tinted red.
		if (shuffleStatus == 0) {
			shuffleButton.setColorFilter(ContextCompat.getColor(this, R.color.footer_player_album_txt)
					, PorterDuff.Mode.SRC_IN);
		} else {
			shuffleButton.setColorFilter(ContextCompat.getColor(this,R.color.app_red)
					, PorterDuff.Mode.SRC_IN);
		}
		AppUtils.savePlaybackState(this, null, playService == null ? AudioPlayService.STATE_IDLE :
				playService.playerState, -1, shuffleStatus);
		AppUtils.sendWidgetUpdate(this);
	}

	/**
	 * Attaches the adapter only when the queue has tracks; with a null or empty queue the list
	 * keeps whatever adapter it had. The adapter is also the list's item click listener and is
	 * given queueSongListener for row taps.
	 */
	private void bindQueueList() {
		PlaybackQueue queue = mediaManager.getQueue();
		if ((queue != null) && (queue.getSize() > 0)) {
			if (queueAdapter == null) queueAdapter = new TrackQueueAdapter(this, -1
					, mediaManager.getQueue().getTracks(), queueSongListener);
			queueList.setAdapter(queueAdapter);
			queueList.setOnItemClickListener(queueAdapter);
			queueAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only delegates, so no new adapter is built unless queueAdapter was set to null first.
	 */
	private void refreshQueue() {
		bindQueueList();
	}

	// Public Methods
	public int applyPercent(int pct, int val) {
		return pct * val / 100;
	}

	/**
	 * Divides in double and truncates toward zero: 45000 of 180000 gives 25, and 179999 of 180000
	 * gives 99. With total 0 the quotient is not finite, and intValue then gives 0 for NaN and an
	 * int limit for infinity.
	 */
	public int calcPercent(long val, long total) {
		return Double.valueOf(((double) val / total) * 100).intValue();
	}

	/**
	 * Inflates with no parent and appends to the container frame, so the inflated root's layout_
	 * attributes from XML are not applied.
	 */
	public void addLayoutToContainer(int layoutId) {
		FrameLayout container = (FrameLayout)findViewById(R.id.container);
		container.addView(LayoutInflater.from(this).inflate(layoutId, null));
	}
	

	/**
	 * Plays that index of the service's queue and switches the panel to the player; it relies on
	 * playService being set.
	 */
	@Override
	public void onSongSelected(int songIdx, Track song) {
		playService.playTrackAt(songIdx);
		showNowPlaying(true);
	}


	/**
	 * Implementation of OnNameSelectedListener Interface methods
	 */
	@Override
	public void onMediaUpdate(String name) {
		// Each action check below stands alone, and a name matching none changes nothing. The
		// first two compare ignoring case, the rest exactly.
		if (name.equalsIgnoreCase(MusicConstants.Actions.RESET_AUDIO_QUEUE_ACTION)) {
			PlaybackQueue queue = mediaManager.getQueue();
			
			if ((queue != null) && (queue.getSize() > 0)) {
				refreshQueue();
				// Plays unless already playing or preparing. A paused service resumes here, and the
				// queue broadcast's playNextOrStop then plays the queue's current track.
				if ((playService != null) && ((playService.playerState != AudioPlayService.STATE_PLAYING)
						&& (playService.playerState != AudioPlayService.STATE_PREPARING))) {
					playService.play();
				}

				if (queueAdapter != null) {
					queueAdapter.notifyDataSetChanged();
				}
			} else {
				// Empty queue: stop playback, collapse the panel if it is open or just hide the
				// dock, and drop the adapter.
				if (playService != null) playService.stop();
				if (panelExpanded) {
					showNowPlaying(true);
					slidingPanel.collapsePanel();
				} else
					playscreenDock.setVisibility(View.GONE);

				if (queueAdapter != null)
					queueAdapter = null;
			}
			AppUtils.sendWidgetUpdate(this);
		}

		// Rebinds the list over the queue's tracks and notifies it, building an adapter first if
		// none exists and the queue has tracks.
		if (name.equalsIgnoreCase(MusicConstants.Actions.UPDATE_AUDIO_QUEUE_ACTION)) {
			refreshQueue();
			if (queueAdapter != null) {
				queueAdapter.notifyDataSetChanged();
			}
			AppUtils.sendWidgetUpdate(this);
		}

		if (name.equals(MusicConstants.Actions.UPDATE_REPEAT_STATUS)) {
			updateRepeatButton(mediaManager.getQueue().getRepeatStatus());
		}

		if (name.equals(MusicConstants.Actions.UPDATE_SHUFFLE_STATUS)) {
			updateShuffleButton(mediaManager.getQueue().getShuffleStatus());
			
			// A built adapter is dropped and rebuilt. With none built, the list is left as it is
			// until the next refresh.
			if (queueAdapter != null) {
				queueAdapter = null;
				refreshQueue();
			}
		}

		if (name.equals(MusicConstants.Actions.UPDATE_FAVOURITE_LIST)) {
			DebugLog.debugLog("i guess it will never be called.");
			refreshQueue();
		}
	}

	public boolean isPanelExpanded() {
		return panelExpanded;
	}

	/**
	 * Initializes and sets up the UI for the activity
	 */

	public void findViews() {

		// Must run after setContentView, as onCreate does. It caches every view this class uses
		// and wires the controls handled in onClick, the seek bar, and the panel and menu
		// listeners.
		shareButton = (ImageView) findViewById(R.id.btn_share);

		nowPlayingButtons = (FrameLayout) findViewById(R.id.now_playing_footer_btns_root);
		queueButtons = (FrameLayout) findViewById(R.id.queue_footer_btns_root);

		footerTitle = (TextView) findViewById(R.id.txt_footerTitle);
		footerProgress = (TextView) findViewById(R.id.txt_Rprogress);
		footerAlbum = (TextView) findViewById(R.id.txt_footerAlbum);

		footerThumb = (ImageView) findViewById(R.id.img_footer_thumb);

		albumArt = (ImageView) findViewById(R.id.imageView_albumart);
		favouriteButton = (ImageView) findViewById(R.id.iBtn_favourite);
		playToggleButton = (ImageView) findViewById(R.id.iBtn_toogle_playback);
		mediaToggleButton = (ImageView) findViewById(R.id.iBtn_mediacontrol_togglePlay);
		leftProgress = (TextView) findViewById(R.id.txt_Lprogress);

		queueList = (ListView) findViewById(R.id.listView_audioQueue);

		playscreenAudio = (FrameLayout) findViewById(R.id.playscreen_audio);

		playscreenBackground = (CustomFrame) findViewById(R.id.playscreen_bg_scr);

		repeatButton = (ImageView) findViewById(R.id.iBtn_repeat);
		shuffleButton = (ImageView) findViewById(R.id.iBtn_shuffle);

		seekBar = (SeekBar) findViewById(R.id.seekBar1);
		// A max of 100 makes the progress a percentage, which applyPercent and calcPercent convert
		// to and from positions.
		seekBar.setMax(100);
		seekBar.setOnSeekBarChangeListener(this);

		snackbarLayout = (CoordinatorLayout) findViewById(R.id.snackbarPosition);
		
		playscreenDock = findViewById(R.id.playscreenDock);
		slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		slidingPanel.setPanelSlideListener(new PanelListener(this));

		findViewById(R.id.iBtn_next).setOnClickListener(this);
		findViewById(R.id.iBtn_pre).setOnClickListener(this);

		mediaToggleButton.setOnClickListener(this);
		repeatButton.setOnClickListener(this);

		shuffleButton.setOnClickListener(this);
		findViewById(R.id.iBtn_equalizer).setOnClickListener(this);
		favouriteButton.setOnClickListener(this);
		findViewById(R.id.iBtn_audioQueue).setOnClickListener(this);
		findViewById(R.id.iBtn_audioQueue_hide).setOnClickListener(this);
		findViewById(R.id.clear_queue).setOnClickListener(this);

		shareButton.setOnClickListener(this);

		playToggleButton.setOnClickListener(this);
		menuButton = (MenuButton) findViewById(R.id.iBtn_audioplayscreen_menu);
		menuButton.setMenuItemClickListener(new IndexNameListener(this));
	}

	/**
	 * Makes a hidden panel visible and switches it to the player rather than the queue.
	 */
	public void showPlayscreen() {
		if (slidingPanel.getVisibility() == View.GONE)
			slidingPanel.setVisibility(View.VISIBLE);
		showNowPlaying(true);
	}

	/**
	 * Posts the first tick one second ahead; ProgressRunnable then reposts itself only while
	 * playing. Without a service nothing is posted.
	 */
	public void startProgressUpdates() {
		if (playService != null)
			handler.postDelayed(progressUpdater, 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on the settings request and only on the two codes below; every other result is
		// ignored. On exit-completely it unbinds first and then stops the service, and both codes
		// pass the result up and finish this screen.
		if (requestCode == MusicConstants.Actions.SETTINGS_REQUEST) {
			//12 => Exit Completely from Application, 13 => Go back to launcher activity previously selected
			if ((resultCode == MusicConstants.Actions.EXIT_COMPLETELY_FROM_APPLICATION)
					|| (resultCode == MusicConstants.Actions.GO_BACK_TO_LAUNCHER_PREVIOUSLY_SELECTED)) {

				if (resultCode == MusicConstants.Actions.EXIT_COMPLETELY_FROM_APPLICATION) {
					if (serviceBound) { //check if the service is bound to current activity
						unbindService(serviceConnection); //and release it first
						serviceBound = false;
					}

					if (playService != null) playService.stopService(); //then stop it
				}

				setResult(resultCode, null); //send back result & finish
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back collapses an open panel first, and only a collapsed panel lets the activity leave.
		if (panelExpanded) {
			slidingPanel.collapsePanel();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Implementation of Interface methods of android.view.View.OnClickListener
	 */
	@Override
	public void onClick(View view) {
		// Every control case that touches playService calls it directly, with no null check.
		switch (view.getId()) {
		case R.id.iBtn_next:
			playService.playNext();
			showNowPlaying(true);
			break;
		case R.id.iBtn_pre:
			playService.playPrevious();
			showNowPlaying(true);
			break;
		case R.id.iBtn_equalizer:
			startActivity(new Intent(AppBaseActivity.this, EqualizerActivity.class));
			break;
		case R.id.iBtn_mediacontrol_togglePlay:
		case R.id.iBtn_toogle_playback:
			// Icons follow the state read right after the toggle, using the same
			// playing-or-preparing rule as updateFooter.
			playService.togglePlayback(true);
			//change play and player icons and related actionables as necessary
			if ((playService.playerState == AudioPlayService.STATE_PLAYING)
					|| (playService.playerState == AudioPlayService.STATE_PREPARING)) {
				mediaToggleButton.setImageResource(R.drawable.ic_media_pause_big);
				playToggleButton.setImageResource(R.drawable.ic_media_pause);
			} else {
				playToggleButton.setImageResource(R.drawable.ic_media_play);
				mediaToggleButton.setImageResource(R.drawable.ic_media_play_big);
			}
			break;
		case R.id.btn_share:
			AppUtils.shareFile(this, playService.getCurrentSong().getDataPath());
			break;
		case R.id.iBtn_shuffle:
			// toggleShuffle and cycleRepeat return the new status, which the button helpers draw,
			// save and send to the widget.
			updateShuffleButton(mediaManager.toggleShuffle());
			break;
		case R.id.iBtn_repeat:
			updateRepeatButton(mediaManager.cycleRepeat());
			break;
		case R.id.iBtn_favourite:
			Track currSong = playService.getCurrentSong();
			boolean isFavourite = mediaManager.isFavourite(currSong);

			// The icon is retinted before the outcome is known. A toast appears only when removal
			// reports a positive count, and adding shows none.
			if (isFavourite) {
				favouriteButton.setColorFilter(ContextCompat.getColor(this, R.color.footer_player_album_txt)
						, PorterDuff.Mode.SRC_IN);

				int success = mediaManager.removeFromFavourites(currSong);

				if (success > 0) {
					Toast.makeText(this
							, "\"" + currSong.getTitle() + "\" removed from favourite"
							, Toast.LENGTH_SHORT).show();
				}
			} else {
				mediaManager.addToFavourites(currSong, true);

				favouriteButton.setColorFilter(ContextCompat.getColor(this, R.color.app_red)
						, PorterDuff.Mode.SRC_IN);
			}
			break;
		case R.id.iBtn_audioQueue:
			showNowPlaying(false);
			break;
		case R.id.clear_queue:
			MediaManager.getInstance(this).clearQueue();
			showNowPlaying(true);
			break;
		case R.id.iBtn_audioQueue_hide:
			showNowPlaying(true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Starts the service before any binding, so it keeps running after onPause unbinds.
		// blurTransform and mediaManager must exist before updateFooter can run, and findViews
		// comes last because it needs the layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);

		blurTransform = new BlurTransformation(this, 25);
		startService(new Intent(this, AudioPlayService.class));
		mediaManager = MediaManager.getInstance(this);
		// Same file that AudioQueueLoader writes audioQueueStatus to.
		prefs = getSharedPreferences("AudioPlayPref_File", MODE_PRIVATE);
		// Volume keys on this screen change the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		findViews();
	}

	@Override
	protected void onPause() {
		// Undoes onResume: the preference listener, the four queue actions, the binding, and then
		// any pending progress ticks.
		super.onPause();
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		
		mediaManager.removeListener(MusicConstants.Actions.RESET_AUDIO_QUEUE_ACTION, this);
		mediaManager.removeListener(MusicConstants.Actions.UPDATE_AUDIO_QUEUE_ACTION, this);
		mediaManager.removeListener(MusicConstants.Actions.UPDATE_SHUFFLE_STATUS, this);
		mediaManager.removeListener(MusicConstants.Actions.UPDATE_REPEAT_STATUS, this);
		
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}

		handler.removeCallbacks(progressUpdater);
	}

	/**
	 * Implementation of Interface methods of
	 * android.widget.SeekBar.OnSeekBarChangeListener
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	protected void onResume() {
		// Binds only when not already bound; the footer is redrawn once the connection reports the
		// service. refreshQueue rebinds the list for the current queue.
		super.onResume();
		if (!serviceBound) {
			bindService(new Intent(this, AudioPlayService.class),
					serviceConnection, Context.BIND_AUTO_CREATE);
		}

		// Register the preference changes to get updates.
		prefs.registerOnSharedPreferenceChangeListener(this);
		
		mediaManager.addListener(MusicConstants.Actions.RESET_AUDIO_QUEUE_ACTION, this);
		mediaManager.addListener(MusicConstants.Actions.UPDATE_AUDIO_QUEUE_ACTION, this);
		mediaManager.addListener(MusicConstants.Actions.UPDATE_SHUFFLE_STATUS, this);
		mediaManager.addListener(MusicConstants.Actions.UPDATE_REPEAT_STATUS, this);
		refreshQueue();
	}

	/**
	 * Implementation of Interface methods of android.content.SharedPreferences.
	 * OnSharedPreferenceChangeListener
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (key.equals("sp_songPlayedDuration")) {
			DebugLog.debugLog("for now, progress is never set from here!!!");
			// The current progress is the default, so a missing value leaves the bar where it is.
			int progress = sharedPreferences.getInt(key, seekBar.getProgress());
			seekBar.setProgress(progress);
		}

		if (key.equals("playstate")) {
			// A missing value reads as 0.
			int state = sharedPreferences.getInt(key, 0);
			// Same rule as updateFooter: playing and preparing mean show pause and run progress
			// updates.
			if ((state == AudioPlayService.STATE_PLAYING)
					|| (state == AudioPlayService.STATE_PREPARING)) {
				mediaToggleButton.setImageResource(R.drawable.ic_media_pause_big);
				playToggleButton.setImageResource(R.drawable.ic_media_pause);
				startProgressUpdates();
				if (playService != null) {
					DebugLog.debugLog("AppBaseActivity.onSharedPreferenceChanged()");
					updateFooter(playService.getCurrentSong());
				}
			} else {
				handler.removeCallbacks(progressUpdater);
				playToggleButton.setImageResource(R.drawable.ic_media_play);
				mediaToggleButton.setImageResource(R.drawable.ic_media_play_big);
			}
		}

	}

	/**
	 * Implementation of Interface methods of android.widget.SeekBar.
	 * OnSeekBarChangeListener
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

		// Pausing and removing the ticks stops ProgressRunnable from moving the thumb while the
		// user drags it.
		playService.pause();
		playService.pauseReason = 2;

		mediaToggleButton.setImageResource(R.drawable.ic_media_play_big);
		playToggleButton.setImageResource(R.drawable.ic_media_play);
		handler.removeCallbacks(progressUpdater);
	}

	@Override
	protected void onStop() {
		// The widget is refreshed before the superclass call.
		AppUtils.sendWidgetUpdate(this);
		super.onStop();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		handler.removeCallbacks(progressUpdater);

		int duration = playService.getDuration();
		// Converts the bar percentage to a position: bar 50 with duration 240000 gives 120000.
		duration = applyPercent(seekBar.getProgress(), duration);

		// Seeks only while playing or paused. In other states the position is not moved, but
		// updates still restart.
		if ((playService.playerState == AudioPlayService.STATE_PLAYING)
				|| (playService.playerState == AudioPlayService.STATE_PAUSED)) {
			playService.seekTo(duration);

			mediaToggleButton.setImageResource(R.drawable.ic_media_pause_big);
			playToggleButton.setImageResource(R.drawable.ic_media_pause);
		}

		startProgressUpdates();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		intent.putExtra("RC", requestCode); //put requestCode in the intent and perform startActivityForResult
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * Tracks whether the panel is open. Anchoring counts as open and collapsing as closed, while
	 * the expanded and slide callbacks do nothing.
	 */
	static class PanelListener implements PanelSlideListener {
	final AppBaseActivity activity;
	
	PanelListener(AppBaseActivity appbaseactivity)
    {
        activity = appbaseactivity;
    }
	
	/**
	 * Open shows share and menu and hides the small play button and the thumb. The thumb is made
	 * INVISIBLE so it keeps its space, while the others use GONE.
	 */
	private void setPanelViewsVisible(boolean expanded)
    {
        activity.playToggleButton.setVisibility(expanded ? View.GONE : View.VISIBLE);
        activity.footerThumb.setVisibility(expanded ? View.INVISIBLE : View.VISIBLE);
        activity.shareButton.setVisibility(expanded ? View.VISIBLE : View.GONE);
        activity.menuButton.setVisibility(!expanded ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPanelAnchored(View view)
    {
        activity.panelExpanded = true;
        setPanelViewsVisible(activity.panelExpanded);
        // Progress ticks start when the panel opens.
        activity.startProgressUpdates();
    }

    @Override
    public void onPanelCollapsed(View view)
    {
        activity.panelExpanded = false;
        setPanelViewsVisible(activity.panelExpanded);
    	// With an empty queue the dock is hidden once the panel closes.
    	if (MediaManager.getInstance(activity).getQueue().getSize() <= 0) {
            activity.playscreenDock.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPanelExpanded(View view)
    {
    }

    @Override
    public void onPanelSlide(View view, float slideOffset)
    {
    }
	}

	/**
	 * Matches the picked name against menu string resources, so menu labels must equal those
	 * strings. Each check is separate, and an unmatched name does nothing.
	 */
	static class IndexNameListener implements OnIndexNameListener {
	final AppBaseActivity activity;
	
	IndexNameListener(AppBaseActivity appbaseactivity)
    {
        activity = appbaseactivity;
    }
	
	@Override
	public void onIndexNamePicked(int index, String name)
    {
        if(name.equals(activity.getString(R.string.menu_setting)))
            activity.startActivity(new Intent(activity, SettingActivity.class));
        if(name.equals(activity.getString(R.string.menu_setas_ringtone)))
            AppUtils.openRingtoneMakerApp( activity);
        if(name.equals(activity.getString(R.string.menu_exit)))
        {
            // Exit broadcasts the stop action, then returns the exit result code to the caller
            // and closes.
            Intent intent = new Intent("com.newwave.musicsquare.action.STOP_PLAYBACK");
            activity.sendBroadcast(intent);
            activity.setResult(MusicConstants.Actions.EXIT_COMPLETELY_FROM_APPLICATION, null);
            activity.finish();
        }
    }
	}

	/**
	 * A tick does work only while playing. In any other state it neither updates nor reposts,
	 * which ends the loop until startProgressUpdates posts again.
	 */
	static class ProgressRunnable implements Runnable {
	final AppBaseActivity activity;
	
	ProgressRunnable(AppBaseActivity appbaseactivity)
    {
        activity = appbaseactivity;
    }

    @Override
    public void run()
    {
        if(activity.playService.playerState == AudioPlayService.STATE_PLAYING)
        {
            // If the service throws IllegalStateException, the duration stays 0 and savedPosition
            // keeps its last value.
            long duration = 0L;
            try {
				duration = activity.playService.getDuration();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

            try {
				activity.savedPosition = activity.playService.getCurrentPosition();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}


            activity.footerProgress.setText(AppUtils.formatDuration(duration));
            activity.leftProgress.setText(AppUtils.formatDuration(activity.savedPosition));

            // Position 60000 of 240000 gives 25.
            int percent = activity.calcPercent(activity.savedPosition, duration);

            // Capped at 98 whenever the position is still below the duration but the percent has
            // reached 100.
            if (activity.savedPosition < duration && percent == 100)
                percent = 98;
            activity.seekBar.setProgress(percent);
            // Reposts itself one second on.
            activity.handler.postDelayed(this, 1000L);
        }
    }
	}

	/**
	 * Queue row taps play that row of the queue, also on screens whose onSongSelected plays their
	 * own list.
	 */
	static class QueueSongListener implements OnSongSelectedListener {
	final AppBaseActivity activity;

	QueueSongListener(AppBaseActivity appbaseactivity)
    {
        activity = appbaseactivity;
    }

    @Override
    public void onSongSelected(int songIdx, Track song)
    {
        activity.playService.playTrackAt(songIdx);
        activity.showNowPlaying(true);
    }
	}

	/**
	 * On connect it casts the binder to LocalBinder, which holds only for a service in this
	 * process, stores the service and redraws the footer. On disconnect it clears both fields.
	 */
	static class PlayServiceConnection implements ServiceConnection {
	final AppBaseActivity activity;
	
	PlayServiceConnection(AppBaseActivity appbaseactivity)
    {
        activity = appbaseactivity;
    }

    @Override
    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        activity.serviceBound = true;
        LocalBinder localbinder = (LocalBinder)ibinder;
        activity.playService = localbinder.getService();
        activity.updateFooter(activity.playService.getCurrentSong());
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname)
    {
        activity.serviceBound = false;
        activity.playService = null;
    }
	}
}
