package ccc71.resources;

/** Drawable ids, aliases of R.drawable. */
public final class DrawableIds {
    public static final int at_ads = R.drawable.at_ads;
    public static final int at_ads_large = R.drawable.at_ads_large;
}
