/*
 * Converts banner sizes from dp to pixels; auto height is always 50 dp here, not screen-dependent
 * as in the ads SDK.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

// Stand-in for the ads SDK's AdSize: a banner size in dp; FULL_WIDTH is the screen width, AUTO_HEIGHT 50 dp.
public final class AdSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidthInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return width == FULL_WIDTH ? metrics.widthPixels : Math.round(width * metrics.density);
    }

    public int getHeightInPixels(Context context) {
        return Math.round((height == AUTO_HEIGHT ? 50 : height) * context.getResources().getDisplayMetrics().density);
    }
}
