/*
 * Checks that the circle transformation crops a 40 by 20 red bitmap to its centre 20 by 20 square,
 * clears the corners outside the circle, and recycles the source.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.blur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CircleTransformationTest {

    @Test
    public void cropsTheCentreSquareAndLeavesTheCornersTransparent() {
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);

        Bitmap circle = new CircleTransformation().transform(source);

        // The side is the shorter of width and height, here 20.
        assertEquals(20, circle.getWidth());
        assertEquals(20, circle.getHeight());
        // Opposite corners lie outside the circle drawn in the square, so they stay transparent.
        assertEquals(Color.TRANSPARENT, circle.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, circle.getPixel(19, 19));
        // Picasso rejects a transformation that returns a new bitmap without recycling the source.
        assertTrue(source.isRecycled());
    }
}
