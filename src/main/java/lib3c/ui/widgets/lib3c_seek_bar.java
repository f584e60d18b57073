/*
 * Seek bar that, on API 21 and later, tints both its progress drawable and its thumb with the
 * theme usage color. In the layout editor it uses a fixed color instead.
 */
package lib3c.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import ccc71.theme.ThemeSettings;

public class lib3c_seek_bar extends AppCompatSeekBar {

    public lib3c_seek_bar(Context context)
    {
        this(context, null);
    }

    public lib3c_seek_bar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    @SuppressLint("InlinedApi")
    public void setProgressDrawable(final Drawable drawable) {
        // Change the color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color;
            if (!isInEditMode())
                color = ThemeSettings.getUsageColor();
            else
                color = 0xFF33B5E5;

            // setTint exists from API 21, hence the guard; on older versions the drawable passes
            // through unchanged.
            drawable.setTint(color);
        }
        super.setProgressDrawable(drawable);
    }
    @Override
    public void setThumb(final Drawable thumb) {
        // Change the color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color;
            if (!isInEditMode())
                color = ThemeSettings.getUsageColor();
            else
                color = 0xFF33B5E5;

            // The thumb takes its color from the same source as the track, read again at the time
            // of each call.
            thumb.setTint(color);
        }
        super.setThumb(thumb);
    }
}
