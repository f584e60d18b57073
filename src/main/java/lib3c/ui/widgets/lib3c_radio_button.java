/*
 * Radio button that, on API 21 and later, tints its button drawable with the theme usage color and
 * gray when disabled; it ignores setTextSize(float).
 */
package lib3c.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import ccc71.theme.ThemeSettings;

public class lib3c_radio_button extends AppCompatRadioButton {

    public lib3c_radio_button(Context context)
    {
        this(context, null);
    }

    /**
     * Only this constructor resets the typeface; the three-argument constructor keeps whatever the
     * style set.
     */
    @SuppressLint("PrivateResource")
    public lib3c_radio_button(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // force default font
        this.setTypeface(Typeface.DEFAULT,Typeface.NORMAL);
    }

    @SuppressLint("PrivateResource")
    public lib3c_radio_button(Context context, AttributeSet attrs,
    int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void setButtonDrawable(Drawable drawable) {
        int color;
        // The layout editor has no theme settings, so a fixed color is used for previews.
        if (!isInEditMode())
            color = ThemeSettings.getUsageColor();
        else
            color = 0xFF33B5E5;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The first matching row wins. The first row matches any state without state_enabled
            // and gives gray; the {0} row matches every state and gives the theme color.
            ColorStateList csl = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_enabled},
                            new int[]{0}
                    },
                    new int[]{
                            Color.GRAY,
                            color
                    }
            );

            // setTintList exists from API 21, hence the version guard; older versions get the
            // untinted drawable.
            drawable.setTintList(csl);
        }
        super.setButtonDrawable(drawable);
    }

    /**
     * Empty override, so any text size set through this overload is dropped.
     */
    @Override
    public void setTextSize(float textSize) {
    }
}
