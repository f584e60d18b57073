package lib3c.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.prefs.AppPrefs;
import app.model.StyleableRes;

/**
 * Text view whose size comes from the font size preference and whose color dims when disabled.
 */
public class lib3c_label extends AppCompatTextView {
    public lib3c_label(Context context) {
        this(context, null);
    }
    @SuppressLint("PrivateResource")
    public lib3c_label(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            // set font size from preferences
            super.setTextSize (AppPrefs.getFontSize() * .7f);

            int col = 0;
            // First we get the text color from the layout
            if (attrs != null) {
                TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.TextAppearance, 0, 0);
                // A color of 0 means none was given, so the theme fallback below is used.
                col = typedArray.getInt(StyleableRes.TextAppearance_android_textColor, 0);
                // Recycle TypedArray
                typedArray.recycle();
            }

            // Now we apply the new colors
            int[][] states = new int[][] {
                    new int[] { -android.R.attr.state_enabled}, // disabled
                    new int[] {0}, // enabled
            };

            // A missing layout color falls back to black on a light theme and white otherwise.
            int[] colors = new int[] {
                    0x80808080, // grey, disabled
                    col == 0 ? (AppPrefs.isLightTheme() ? Color.BLACK : Color.WHITE) : col, // black or white, enabled
            };

            // ColorStateList takes the first entry whose states match, so the disabled entry must
            // stay first.
            setTextColor(new ColorStateList(states, colors));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

    }

    /**
     * Ignored so that neither layouts nor callers can override the size set at construction.
     */
    @Override
    public void setTextSize(float value) {
        // font size from preferences at construction
    }
}
