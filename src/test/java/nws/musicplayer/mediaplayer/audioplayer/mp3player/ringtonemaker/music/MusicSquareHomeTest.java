package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.AudioLibraryActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.RearrangeActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.database.PlaylistDatabase;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.fragment.TrackFragment;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Track;

@RunWith(RobolectricTestRunner.class)
public class MusicSquareHomeTest {

    @Test
    public void firstStartFillsTheQueueAndTheMusicButtonOpensTheLibraryOfTheSongs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MusicSquareHome home = UserSteps.startApp(new File("sample-media"));
        Cursor queue = new PlaylistDatabase(app).getReadableDatabase()
                .query("TBL_AudioQueue", new String[] {"title"}, null, null, null, null, "play_Index");
        assertEquals(4, queue.getCount());
        queue.moveToFirst();
        assertEquals("Blue Hour", queue.getString(0));
        Intent intro = shadowOf(home).getNextStartedActivity();
        assertEquals(RearrangeActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals(14, intro.getIntExtra("requestCode", 0));

        UserSteps.tapHome(home, R.id.Homebtn_selectMusic);
        Intent library = shadowOf(home).getNextStartedActivity();
        assertEquals(AudioLibraryActivity.class.getName(), library.getComponent().getClassName());

        AudioLibraryActivity activity = Robolectric.buildActivity(AudioLibraryActivity.class, library).setup().get();
        ListView tracks = null;
        for (int i = 0; i < 100 && (tracks == null || tracks.getAdapter() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof TrackFragment && fragment.getView() != null)
                    tracks = (ListView) fragment.getView().findViewById(R.id.listView_content);
            }
        }
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tracks.getAdapter().getCount(); i++) {
            titles.add(((Track) tracks.getAdapter().getItem(i)).getTitle());
        }
        assertEquals("[Blue Hour, Closing Time, Dawn Chorus, Early Steps]", titles.toString());
    }
}
