/*
 * Image view that applies the app's icon theme both to its srcCompat at inflation and to later
 * setImageResource calls. With icon theme 14 the normal image gets a usage-color filter, and
 * otherwise a hue-shifted icon is set. Only srcCompat is read from XML, not android:src.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.prefs.AppPrefs;
import ccc71.ui.HueDrawables;

public class lib3c_image_view extends AppCompatImageView {
    public lib3c_image_view(Context context) {
        this(context, null);
    }
    public lib3c_image_view(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode() && AppPrefs.isIconTheme34() && attrs != null) {
            String res = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "srcCompat");
            if (res != null && res.startsWith("@")) {
                // "@" followed by the decimal resource ID, so "@42" parses to 42.
                int resource = Integer.parseInt(res.substring(1));
                if (AppPrefs.isIconTheme14()) {
                    setImageResource(resource);
                    setColorFilter(AppPrefs.getUsageColor());
                } else {
                    HueDrawables.setHueIcon(context, this, resource, 0);
                }
            }
        }
    }

    @Override
    public void setImageResource(int resId) {
        // Edit mode, theming off, or resId 0 all fall back to the plain behavior, so 0 still
        // clears the image.
        if (isInEditMode() || !AppPrefs.isIconTheme34() || resId == 0) {
            super.setImageResource(resId);
        } else if (AppPrefs.isIconTheme14()) {
            super.setImageResource(resId);
            setColorFilter(AppPrefs.getUsageColor());
        } else {
            HueDrawables.setHueIcon(getContext(), this, resId, 0);
        }
    }
}
