/*
 * A swipe-to-refresh layout that takes its spinner and shadow colours from the app's theme
 * preference and usage colour when it is built; it adds no other behaviour.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prefs.AppPrefs;

public class lib3c_swipe_refresh extends SwipeRefreshLayout {

    public lib3c_swipe_refresh(@NonNull Context context) {
        this(context, null);
    }

    public lib3c_swipe_refresh(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor, where AppPrefs is not read.
        if (!isInEditMode()) {
            boolean isLight = AppPrefs.isLightTheme();
            int color = AppPrefs.getUsageColor();
            // The spinner cycles through the usage colour, a contrast colour (black on the light
            // theme, white otherwise) and the usage colour again.
            setColorSchemeColors(color, isLight ? Color.BLACK : Color.WHITE, color);
            // Masking with 0x80FFFFFF keeps the RGB and caps alpha at 0x80, so an opaque colour
            // becomes about half transparent.
            setProgressBackgroundColorSchemeColor(color & 0x80FFFFFF);
            // Shadow colours need API 28. Masked black gives 0x80000000 for the ambient shadow and
            // 0x40000000 for the spot shadow, half and quarter opacity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                setOutlineAmbientShadowColor(isLight ? Color.BLACK & 0x80FFFFFF : Color.GREEN);
                setOutlineSpotShadowColor(isLight ? Color.BLACK & 0x40FFFFFF : Color.BLUE);
            }
        }
    }
}
