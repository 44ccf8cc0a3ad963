package android.support.v7.c;

/**
 * Card view inset, elevation and radius resource ids; must match the packaged resources.
 */
public final class c {
    public static final int cardview_compat_inset_shadow = 2131361882;
    public static final int cardview_default_elevation = 2131361883;
    public static final int cardview_default_radius = 2131361884;
}
