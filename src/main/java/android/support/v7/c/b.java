package android.support.v7.c;

/**
 * Card view color resource ids; each value must match the packaged resources.
 */
public final class b {
    public static final int cardview_dark_background = 2131623966;
    public static final int cardview_light_background = 2131623967;
    public static final int cardview_shadow_end_color = 2131623968;
    public static final int cardview_shadow_start_color = 2131623969;
}
