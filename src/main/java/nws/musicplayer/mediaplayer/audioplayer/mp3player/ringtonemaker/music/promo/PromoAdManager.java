/*
 * Picks which other app to promote and remembers the choice in the "Pref_Ads_File" preferences, so
 * the rotation carries over between launches. getInstance builds one shared instance from the
 * saved index and show count, and then runs rotateKey on every call. onAdShown counts one more
 * showing and rotates again. getPackageName and getImageResId read the parallel arrays at the
 * current index. Callers should check isAllBlocked first.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.promo;

import android.content.Context;
import android.content.SharedPreferences;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.AppUtils;

public class PromoAdManager {
	/**
	 * The three arrays are parallel: index i in each one describes the same app, so their lengths
	 * and order must match.
	 */
	private static final String[] appNames = {"Knock Lock", "Animated Smiley", "Ringtone Maker", "Media Lock", "Gesture Lock", "Hindi Dictionary", "Finger Slash", "Poker Online Offline"};
	private static final String[] packageNames = {"com.breakout.knocklockapps", "com.futureprints.smiley", "com.newwave.ringtonemaker", "nws.hide.photo.media.gallery.picture.app.lock", "nws.picture.gesture.password.pattern.screen.app.lock.free", "com.breakout.hindidictionary", "com.breakout.fingerslash", "com.breakout.poker"};
	private static final int[] imageResIds = {R.drawable.image12824, R.drawable.image19548, R.drawable.image19550, R.drawable.image19552, R.drawable.image19554, R.drawable.image19556, R.drawable.image19558, R.drawable.image19560};

	private static PromoAdManager instance;
	private int keyIndex;
	private int shownCount;
	private Context context;
	private SharedPreferences prefs;
	/**
	 * Set to true once rotation finds every listed package installed; nothing in this class sets
	 * it back to false.
	 */
	private boolean allBlocked = false;

	private PromoAdManager(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("Pref_Ads_File", Context.MODE_PRIVATE);
		keyIndex = prefs.getInt("AdKeyIndex", 0);
		shownCount = prefs.getInt("AdKeyShownTime", 0);
	}

	public static PromoAdManager getInstance(Context context) {
		if (instance == null) {
			instance = new PromoAdManager(context);
		}
		// Rotation runs on every call, not only on creation, so an app the user installed since
		// the last call is skipped straight away.
		instance.rotateKey();
		return instance;
	}

	private void rotateKey(){
		SharedPreferences.Editor editor = prefs.edit();
		// Advances after three showings or when the current app is already installed. For example,
		// keyIndex 7 with shownCount 3 moves to index 0 by the modulo below, if that package is
		// absent.
		if (shownCount >= 3 || AppUtils.isPackageInstalled(context, packageNames[keyIndex])) {
			shownCount = 0;
			int startKeyIndex = keyIndex;
			int size = packageNames.length;
			for (int i = 0 ; i < size; i++) {
				keyIndex = (keyIndex + 1) % size;
				if (!AppUtils.isPackageInstalled(context, packageNames[keyIndex])) {
					break;
				}
			}
			// The loop takes at most size steps, so it ends back at the start only when no other
			// package was free. If the start app itself is absent, it stays selected with its
			// count reset.
			if (startKeyIndex == keyIndex && AppUtils.isPackageInstalled(context, packageNames[keyIndex])) {
				// every promoted app is already installed
				keyIndex = 0;
				allBlocked = true;
			}
			editor.putInt("AdKeyIndex", keyIndex);
		}
		// The count is written even when no rotation happens, so the increment from onAdShown
		// persists.
		editor.putInt("AdKeyShownTime", shownCount);
		editor.commit();
	}

	public boolean isAllBlocked() {
		return allBlocked;
	}

	public void onAdShown() {
		shownCount++;
		rotateKey();
	}

	public String getPackageName() {
		return packageNames[keyIndex];
	}

	public int getImageResId() {
		return imageResIds[keyIndex];
	}
}
