/*
 * Checks that the track_group labels and the Category values match one to one in the same order,
 * in both directions. Lookup by label ignores case, and an unknown label or null gives ALBUM.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    @Test
    public void labelsFindTheirCategoryInTheOrderTheRearrangeScreenNumbersThem() {
        String[] groups = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.track_group);
        for (int i = 0; i < groups.length; i++) {
            assertEquals(Category.values()[i], Category.fromLabel(groups[i]));
            assertEquals(groups[i], Category.values()[i].getLabel());
        }
        assertEquals(Category.TRACKS, Category.fromLabel("tRACKS"));
        assertEquals(Category.ALBUM, Category.fromLabel("Genres"));
        assertEquals(Category.ALBUM, Category.fromLabel(null));
        // The loop only covers the array, so this check rules out extra Category values.
        assertEquals(groups.length, Category.values().length);
    }
}
