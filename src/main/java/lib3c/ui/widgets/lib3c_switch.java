/*
 * A Switch styled from app preferences when it is built, with a thumb tinted in the usage colour,
 * smaller text and extra vertical padding.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Switch;

import app.prefs.AppPrefs;

public class lib3c_switch extends Switch {
    public lib3c_switch(Context context) {
        this(context, null);
    }

    public lib3c_switch(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            // Thumb tinting is only applied from API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setThumbTintList(ColorStateList.valueOf(AppPrefs.getUsageColor()));
            }
            // setTextSize(float) uses sp, so a font size of 20 gives 14sp text.
            setTextSize(AppPrefs.getFontSize() * 0.7f);
            int padding = 0;
            if (attrs != null) {
                // android:padding is a dimension, already applied by the View constructor.
                padding = getPaddingTop();
            }
            // 15dp plus the inherited padding: at density 3 with a padding of 6 px this is 51 px
            // top and bottom. Horizontal padding keeps the inherited value, or 0 without
            // attributes.
            int verticalPadding = (int) (15 * getContext().getResources().getDisplayMetrics().density) + padding;
            setPadding(padding, verticalPadding, padding, verticalPadding);
        }
    }
}
