package lib3c.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.prefs.AppPrefs;

/**
 * Bold header label in the usage color, sized from the font size preference.
 */
public class lib3c_label_header extends AppCompatTextView {
    public lib3c_label_header(Context context) {
        this(context, null);
    }

    public lib3c_label_header(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            // set font size from preferences
            super.setTextSize (AppPrefs.getFontSize() * .7f);

            // set header color
            setTextColor(AppPrefs.getUsageColor());
        } else {
            // The layout editor does not read preferences, so a fixed color is shown there.
            setTextColor(0xFF33B5E5);
        }

        // We always want header text to be bold
        setTypeface(Typeface.DEFAULT, Typeface.BOLD);
    }

    /**
     * Ignored to keep the size set at construction.
     */
    @Override
    public void setTextSize(float value) {
        // font size from preferences at construction
    }
}
