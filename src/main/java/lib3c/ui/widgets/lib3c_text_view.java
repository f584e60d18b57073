/*
 * A text view that, in every constructor, resets the typeface to the default normal style and,
 * outside the layout editor, sets the text size from the app's font-size preference.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import app.prefs.AppPrefs;

public class lib3c_text_view extends AppCompatTextView {
    public lib3c_text_view(Context context) {
        super(context);
        setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        if (!isInEditMode())
            super.setTextSize(AppPrefs.getFontSize());
    }

    public lib3c_text_view(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        if (!isInEditMode())
            super.setTextSize(AppPrefs.getFontSize());
    }

    /**
     * Sets the size through the superclass method directly, the same call the constructors make.
     */
    public void setTextSizeInternal(float size) {
        super.setTextSize(size);
    }

    public lib3c_text_view(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        if (!isInEditMode())
            super.setTextSize(AppPrefs.getFontSize());
    }
}
