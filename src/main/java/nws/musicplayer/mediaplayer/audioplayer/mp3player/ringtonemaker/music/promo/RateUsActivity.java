/*
 * Shows the rate prompt screen. The rate button opens the app's store page and stores IS_RATED_US
 * in the "AudioPlayPref_File" preferences. Any click closes the screen.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.promo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;

public class RateUsActivity extends AppCompatActivity {

    public static int promptThreshold = 3;
    private SharedPreferences prefs;

    public void click(View v) {
        switch (v.getId()) {
            case R.id.rate_btn:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // commit writes the flag synchronously, so it is stored before finish below ends
                // the activity.
                prefs.edit().putBoolean("IS_RATED_US", true).commit();

                break;

            default:
                break;
        }

        // Every click closes the screen, including views other than the rate button, which close
        // it without recording a rating.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rate_us);
        // prefs is assigned here, before any click can arrive, which click relies on.
        prefs = getSharedPreferences("AudioPlayPref_File", MODE_PRIVATE);
    }

}
