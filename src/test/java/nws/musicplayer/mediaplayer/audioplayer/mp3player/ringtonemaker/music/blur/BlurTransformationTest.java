/*
 * Blurs a 20 by 10 bitmap, black on its left half and white on its right. The size must be kept,
 * and the pixel at x = 9 beside the edge must become a grey between the two. The far columns, x =
 * 0 and x = 19, must keep pure black and pure white.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.blur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlurTransformationTest {

    @Test
    public void blurSoftensASharpEdgeAndKeepsTheSize() {
        Bitmap source = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 10; y++) {
                source.setPixel(x, y, x < 10 ? Color.BLACK : Color.WHITE);
            }
        }

        Bitmap result = new BlurTransformation(RuntimeEnvironment.getApplication(), 3).transform(source);

        assertEquals(20, result.getWidth());
        assertEquals(10, result.getHeight());
        // The red channel is enough, since black, white and any mix of them are greys.
        int nearEdge = Color.red(result.getPixel(9, 5));
        assertTrue("pixel next to the edge is " + nearEdge, nearEdge > 0 && nearEdge < 255);
        assertEquals(Color.BLACK, result.getPixel(0, 5));
        assertEquals(Color.WHITE, result.getPixel(19, 5));
    }
}
