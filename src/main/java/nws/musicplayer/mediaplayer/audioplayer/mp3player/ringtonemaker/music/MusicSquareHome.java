/*
 * Runs the launcher screen. onCreate wires the home button layout to onButtonSelected, shows a
 * promo image, then branches on the audioQueueStatus preference. While that flag is false, it
 * blocks the screen with a non-cancelable dialog and starts AudioQueueLoader, whose completion
 * comes back through onAudioQueueLoaded. Otherwise it counts launches toward the rate-us prompt.
 * Any child screen started for a result can close the app by returning
 * EXIT_COMPLETELY_FROM_APPLICATION.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.AudioLibraryActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.FavouritesActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.PlayListActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.RearrangeActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnButtonSelectedListener;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.AppUtils;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views.HomeButtonLayout1;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.promo.PromoAdManager;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.promo.RateUsActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.video.VideoAlbumActivity;

/**
 * Launcher screen: the circle of home buttons. On first run it fills TBL_AudioQueue from the media
 * store behind a progress dialog, then opens the category arrangement screen as the intro.
 */
public class MusicSquareHome extends AppCompatActivity implements OnButtonSelectedListener {
    /**
     * Package-private so AppHost.startHome can poll it; null means no first-run load is pending.
     */
    Dialog loadingDialog;
    private SharedPreferences prefs;
    private PromoAdManager promoAdManager;
    private String promoPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The layout holds this listener weakly; the activity itself is the strong reference.
        ((HomeButtonLayout1) findViewById(R.id.home_buttons)).setBtnClickListener(this);
        showPromo();

        prefs = getSharedPreferences("AudioPlayPref_File", MODE_PRIVATE);
        // The queue loads on every create that finds the flag false, and such a create never
        // counts a launch.
        if (!prefs.getBoolean("audioQueueStatus", false)) {
            loadingDialog = new Dialog(this);
            loadingDialog.setContentView(R.layout.dialog_loading);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            new AudioQueueLoader(this, this).execute();
        } else if (savedInstanceState == null) {
            // Counted only when savedInstanceState is null, so a recreated screen adds nothing;
            // the stored count starts at 0, so the first counted launch stores 1.
            int launches = prefs.getInt("launchCount", 0) + 1;
            if (launches >= RateUsActivity.promptThreshold && !prefs.getBoolean("IS_RATED_US", false)) {
                // Resetting to 0 when the prompt opens makes it return every promptThreshold
                // launches until IS_RATED_US is true; once rated, the count keeps rising and is
                // never reset.
                launches = 0;
                startActivity(new Intent(this, RateUsActivity.class));
            }
            prefs.edit().putInt("launchCount", launches).commit();
        }
    }

    /** Called by AudioQueueLoader once the queue table is filled. */
    void onAudioQueueLoaded() {
        // Clearing the field is what AppHost.startHome waits for.
        loadingDialog = null;
        // The code 14 goes both in the extra and as the request code; the result reaches
        // onActivityResult, which acts only on the exit code.
        startActivityForResult(new Intent(this, RearrangeActivity.class).putExtra("requestCode", 14), 14);
    }

    /**
     * When every promo is blocked, the image is hidden, promoPackage stays null and onAdShown is
     * not called.
     */
    private void showPromo() {
        promoAdManager = PromoAdManager.getInstance(this);
        ImageView promo = (ImageView) findViewById(R.id.img_promo);
        if (promoAdManager.isAllBlocked()) {
            promo.setVisibility(View.GONE);
        } else {
            promo.setImageResource(promoAdManager.getImageResId());
            promoPackage = promoAdManager.getPackageName();
            promoAdManager.onAdShown();
        }
    }

    /**
     * Public with one View parameter, the form an XML onClick attribute needs; opens the store
     * page for the promo chosen at create.
     */
    public void onClickPromo(View v) {
        AppUtils.openStoreForPackage(this, promoPackage);
    }

    public void onClickPlaylists(View v) {
        startActivityForResult(new Intent(this, PlayListActivity.class), MusicConstants.Actions.SETTINGS_REQUEST);
    }

    /**
     * Library and favourites are started for a result so their exit code reaches onActivityResult;
     * video is started plainly, and the extractor button leaves for another app. Ids not listed do
     * nothing.
     */
    @Override
    public void onButtonSelected(View view) {
        switch (view.getId()) {
            case R.id.Homebtn_selectMusic:
                startActivityForResult(new Intent(this, AudioLibraryActivity.class), MusicConstants.Actions.SETTINGS_REQUEST);
                break;
            case R.id.Homebtn_selectVideo:
                startActivity(new Intent(this, VideoAlbumActivity.class));
                break;
            case R.id.Homebtn_selectFavourite:
                startActivityForResult(new Intent(this, FavouritesActivity.class), MusicConstants.Actions.SETTINGS_REQUEST);
                break;
            case R.id.Homebtn_selectExtractor:
                AppUtils.openRingtoneMakerApp(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 13 asks for this screen, which is already showing; 12 leaves the app.
        if (resultCode == MusicConstants.Actions.EXIT_COMPLETELY_FROM_APPLICATION) finish();
    }
}
