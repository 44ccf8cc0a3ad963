/*
 * Margin layout parameters for the panel's children, carrying per-child flags. DragHelperCallback
 * casts each child's params to this type and reads slideable to decide whether the child can be
 * captured.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class LayoutParams extends ViewGroup.MarginLayoutParams {
    private static final int[] LAYOUT_WEIGHT_ATTRS = {
            android.R.attr.layout_weight
    };

    /**
     * Must be true for a child to be draggable; it defaults to false.
     */
    boolean slideable;

    boolean anchored;

    public LayoutParams() {
        // Without explicit sizes, a child fills its parent in both directions.
        super(MATCH_PARENT, MATCH_PARENT);
    }

    public LayoutParams(Context c, AttributeSet attrs) {
        super(c, attrs);

        TypedArray ta = c.obtainStyledAttributes(attrs, LAYOUT_WEIGHT_ATTRS);
        ta.recycle();
    }

    public LayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }

    public LayoutParams(ViewGroup.MarginLayoutParams source) {
        super(source);
    }
}
