/*
 * Re-exports four view ids from the generated R.id table as constants holding the same numbers.
 */
package ccc71.resources;

/** View ids, aliases of R.id. */
public final class ViewIds {
    public static final int adView = R.id.adView;
    public static final int frameLayout = R.id.frameLayout;
    public static final int imgAdView = R.id.imgAdView;
    public static final int layoutMain = R.id.layoutMain;
}
