/*
 * Hosts the music library as a ViewPager of tabs with a title indicator, built only once
 * read-storage permission is present. Each onResume either asks for the permission or calls
 * refreshPager. refreshPager builds the pager and assigns titleBar, pager, multiLayout and
 * musicController. Multi-selection runs on TrackFragment's static selectionMode flag:
 * showSelectionBar swaps the title bar for multiLayout. A back press, a page scroll, onPause or a
 * multi-option action clears the selection in the fragment at currentPage. Menu choices from the
 * title bar arrive through onIndexNamePicked.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Media;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.AppBaseActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.MusicConstants;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnIndexNameListener;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.fragment.TrackFragment;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.MediaManager;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Track;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.AppUtils;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.LibraryTab;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views.AppTitleBarLayout;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.pref.SettingActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.util.ArrayUtils;

public class AudioLibraryActivity extends AppBaseActivity implements
		OnIndexNameListener {

	/**
	 * refreshPager rebuilds the pager only when the stored seqCategory differs from this value,
	 * and then stores it here.
	 */
	String lastSeqCategory = "";
	private ViewPager pager;
	private AppTitleBarLayout titleBar;
	private MediaManager musicController;
	private LinearLayout multiLayout;
	/**
	 * Starts at 1 to match pager.setCurrentItem(1) in refreshPager. onPageSelected keeps it in
	 * step, so onBackPressed and onClickMultiOption reach the fragment on screen.
	 */
	int currentPage = 1;

	/**
	 * Asks for READ_EXTERNAL_STORAGE with request code 10, which onRequestPermissionsResult must
	 * match. The rationale stays until OK is tapped.
	 */
	private void requestStoragePermission() {
		// explain why storage access is needed before asking again
		if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.READ_EXTERNAL_STORAGE)) {
			Snackbar
					.make(snackbarLayout,
							R.string.permission_storage_rationale, Snackbar.LENGTH_INDEFINITE)
					.setAction(R.string.ok, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							ActivityCompat
									.requestPermissions(
											AudioLibraryActivity.this,
											new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
											10);
						}
					}).show();
		} else {
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
					10);
		}
	}

	private void refreshPager() {
		SharedPreferences prefs = getSharedPreferences("AudioPlayPref_File",
				Context.MODE_PRIVATE);
		// "0123" is used when nothing is stored. On the first resume lastSeqCategory is "", so
		// "0123" differs and the pager is built. Later resumes with the same stored value return
		// here and keep the existing pager and fields.
		String seqCategory = prefs.getString("seqCategory", "0123");
		if (TextUtils.equals(seqCategory, lastSeqCategory)) {
			return;
		}
		lastSeqCategory = seqCategory;

		LibraryPagerAdapter pagerAdapter = new LibraryPagerAdapter(this,
				getSupportFragmentManager());

		titleBar = (AppTitleBarLayout) findViewById(R.id.activity_song_library_titleBar);
		titleBar.setupMenu(R.menu.m_activity_audio_library, this);
		pager = (ViewPager) findViewById(R.id.activity_song_library_pager);
		pager.setAdapter(pagerAdapter);

		PageIndicator indicator = (TitlePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);

		// The intent is read again on every rebuild, so a rebuild after a stored-value change
		// shows the play screen again if the intent still carries the extra.
		if (getIntent().getBooleanExtra("OPEN_WITH_PLAYSCREEN", false))
			showPlayscreen();

		// Always opens on page 1, whatever the adapter holds.
		pager.setCurrentItem(1);

		// The listener is set on the indicator, which was bound to the pager just above.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				// Any scroll state change during selection leaves selection mode, so a selection
				// never carries over to another page.
				if (TrackFragment.selectionMode) {
					onBackPressed();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
			}
		});

		// These fields are assigned only here. showSelectionBar and the menu actions need
		// refreshPager to have run first.
		multiLayout = (LinearLayout) findViewById(R.id.multiLayout);
		musicController = MediaManager.getInstance(this);
	}

	@Override
	public void onIndexNamePicked(int index, String selectedName) {
		// The picked label is compared against string resources in separate checks. A label that
		// matches none of them does nothing.
		if (selectedName.equals(getString(R.string.menu_setting))) {
			startActivity(new Intent(this, SettingActivity.class));
		}

		if (selectedName.equals(getString(R.string.menu_playall))) {
			// Queries every external audio row with IS_MUSIC=1, sorted by title ascending, and
			// plays the whole list from index 0.
			musicController.playTracks(
					AppUtils.getSongsFromCursor(getContentResolver().query(
							Media.EXTERNAL_CONTENT_URI, Track.columns,
							Media.IS_MUSIC + "=1", null, Media.TITLE + " ASC")),
					0, false);
		}

		if (selectedName.equals(getString(R.string.menu_exit))) {
			// This result code tells the calling activity to exit the application. No data intent
			// is sent.
			setResult(MusicConstants.Actions.EXIT_COMPLETELY_FROM_APPLICATION, null);
			finish();
		}
	}

	public void showSelectionBar(boolean show) {
		// The two views swap visibility. INVISIBLE rather than GONE keeps each one's layout space,
		// so the screen does not reflow.
		multiLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		titleBar.setVisibility(!show ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onBackPressed() {
		if (TrackFragment.selectionMode) {
			TrackFragment fragment = (TrackFragment) pager.getAdapter()
					.instantiateItem(null, currentPage);
			// The flag is reset before showSelectionBar so that the title bar comes back.
			TrackFragment.selectionMode = false;
			// Passing the flag, now false, hides multiLayout and shows titleBar again.
			showSelectionBar(TrackFragment.selectionMode);
			fragment.clearSelection();
		} else
			super.onBackPressed();
	}

	/**
	 * Skips the selection-mode handling above and goes straight to the base back behaviour.
	 */
	public void onBackPressed(View v) {
		super.onBackPressed();
	}

	public void onClickMultiOption(View v) {
		TrackFragment fragment = (TrackFragment) pager.getAdapter()
				.instantiateItem(null, currentPage);
		// The selection must be read before the switch, because the onBackPressed call at the end
		// clears it.
		ArrayList<Track> selectedList = fragment.getCheckedTracks();
		switch (v.getId()) {
			case R.id.playMultiple:
				musicController.playTracks(selectedList, 0, false);
				break;
			case R.id.shareMultiple:
				ArrayList<String> fileToShare = new ArrayList<String>();
				for (Track track : selectedList)
					fileToShare.add(track.getDataPath());
				AppUtils.shareFiles(AudioLibraryActivity.this, fileToShare);
				break;
			case R.id.deleteMultiple:
				musicController.confirmDeleteTracks(AudioLibraryActivity.this,
						selectedList);
				break;
			case R.id.enqueueMultiple:
				musicController.addToQueue(selectedList, LibraryTab.ALBUMS);
				break;
		}
		// Runs after every action, even for an id the switch does not match, so the screen always
		// leaves selection mode.
		onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only inflates the layout. The pager is built later, in onResume, through refreshPager.
		addLayoutToContainer(R.layout.activity_audio_library);
	}

	@Override
	protected void onPause() {
		if (TrackFragment.selectionMode) {
			// Leaves selection mode before pausing, so the selection bar is not still showing when
			// the screen returns.
			onBackPressed();
		}
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		if (requestCode == 10) {
			// PERMISSION_GRANTED is 0, so an all-zero result array means every requested
			// permission was granted.
			if (ArrayUtils.isAllZero(grantResults)) {
				Snackbar
						.make(snackbarLayout,
								R.string.storage_permission_granted,
								Snackbar.LENGTH_SHORT).show();
				// A grant builds the pager at once. A denial leaves it unbuilt, and the next
				// onResume asks again because the check there still fails.
				refreshPager();
			} else {
				Snackbar.make(snackbarLayout,
						R.string.storage_permission_not_granted,
						Snackbar.LENGTH_SHORT).show();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runtime permissions apply only from API 23. Older devices grant access at install, so
		// refreshPager runs directly.
		if (android.os.Build.VERSION.SDK_INT > 22
				&& ActivityCompat.checkSelfPermission(this,
						Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requestStoragePermission();
		} else {
			refreshPager();
		}
	}
}
