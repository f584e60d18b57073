/*
 * Image button that restyles itself from app preferences. At inflation it reads the src or
 * srcCompat reference and swaps in a tinted or hue-shifted icon when icon theming is on. Unless
 * the background is "#0", it also applies the configured button background, padding and margins.
 * Disabled state is shown with a multiply color filter. Long clicks always come to this class,
 * which first runs a user listener stored separately and then falls back to a toast of the content
 * description.
 */
package lib3c.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;

import app.prefs.AppPrefs;
import ccc71.ui.HueDrawables;
import ccc71.ui.IconDrawables;
import ccc71.ui.UiUtils;

@SuppressLint("AppCompatCustomView")
public class lib3c_image_button extends AppCompatImageButton implements View.OnLongClickListener {
    /**
     * Holds listeners passed to setOnLongClickListener. The framework only ever sees this button
     * itself as its long-click listener.
     */
    public View.OnLongClickListener userLongClickListener;

    public lib3c_image_button(Context context) {
        this(context, null);
    }

    public lib3c_image_button(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            boolean usetheme = true;
            if (AppPrefs.isIconTheme34() && attrs != null) {
                String res = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "src");
                if (res == null) {
                    res = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "srcCompat");
                }
                if (res != null && res.startsWith("@"))  {
                    // Inflated references read as "@" followed by the decimal resource ID, so
                    // "@123" parses to 123. A reference that is not numeric would throw here.
                    int resource = Integer.parseInt(res.substring(1));
                    if (AppPrefs.isIconTheme14()) {
                        setImageDrawable(IconDrawables.getTintedBitmapDrawable(context, resource));
                    } else {
                        HueDrawables.setHueIcon(context, this, resource, 0);
                        if (!isEnabled()) {
                            // dim the icon while disabled
                            setColorFilter(0x80FFFFFF, PorterDuff.Mode.MULTIPLY);
                        }
                    }
                }

                res = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background");
                // A background of "#0" opts the button out of the themed background and padding
                // below.
                if (res != null && res.equals("#0")) {
                    usetheme = false;
                }
            }
            if (usetheme) {
                int style = UiUtils.getButtonsStyle(context);
                // Style 0 makes the background transparent. Positive styles index
                // buttonBackgrounds from 1, so style 1 uses entry 0, and they apply only when a
                // background already exists. Negative styles change nothing.
                if (style == 0) {
                    setBackgroundColor(Color.TRANSPARENT);
                } else if (style > 0 && getBackground() != null) {
                    final float scale = getContext().getResources().getDisplayMetrics().density;

                    // set background and padding
                    setBackgroundResource(UiUtils.buttonBackgrounds[style-1]);
                    // 5dp converted to pixels, for example 10px at density 2.0.
                    int pad = (int)(5 * scale);
                    setPadding(pad, pad, pad, pad);
                    // Styles 13 and above also tint the background with the usage color using
                    // multiply.
                    if (style >= 13) {
                        setSupportBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
                        setSupportBackgroundTintList(ColorStateList.valueOf(AppPrefs.getUsageColor()));
                    }
                    // Margins are set only if layout params are already attached and support
                    // margins, which during construction may not be the case.
                    ViewGroup.LayoutParams params = getLayoutParams();
                    if (params instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
                        int pad2 = (int)(1 * scale);
                        mlp.setMargins(pad2, pad2, pad2, pad2);
                    }
                }
            }
        }

        setOnLongClickListener(this);
    }

    @SuppressLint("InlinedApi")
    public final boolean showDescriptionToast() {
        CharSequence description = getContentDescription();
        if (description != null) {
            String text = description.toString();
            if (text.length() != 0) {
                int[] location = new int[2];
                getLocationInWindow(location);
                Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
                // Gravity.TOP | Gravity.START
                toast.setGravity(Gravity.TOP | Gravity.START, location[0] - (text.length()/2)*12, location[1] - 128);
                toast.show();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        if (userLongClickListener != null) {
            if (!userLongClickListener.onLongClick(v)) {
                return showDescriptionToast();
            }
            return true;
        }
        return showDescriptionToast();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            setColorFilter(null);
        } else {
            // Multiplying by 0x80FFFFFF keeps the icon's colors and roughly halves its opacity.
            // Enabling clears the filter completely.
            setColorFilter(0x80FFFFFF, PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void setImageResource(int resid) {
        // Uses the same branches as the constructor, but the hue path pads 10dp instead of 5dp.
        // Because the drawable is replaced, the disabled dimming is applied again.
        if (AppPrefs.isIconTheme34()) {
            if (AppPrefs.isIconTheme14()) {
                setImageDrawable(IconDrawables.getTintedBitmapDrawable(getContext(), resid));
                return;
            }
            HueDrawables.setHueIcon(getContext(), this, resid, 0);
            final float scale = getContext().getResources().getDisplayMetrics().density;
            int pad = (int)(10 * scale);
            setPadding(pad, pad, pad, pad);
            if (!isEnabled()) {
                // dim the icon while disabled
                setColorFilter(0x80FFFFFF, PorterDuff.Mode.MULTIPLY);
            }
        } else {
            super.setImageResource(resid);
        }
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        // Passing null stores null, which leaves only the description toast on long click.
        if (listener == this) {
            super.setOnLongClickListener(listener);
        } else {
            userLongClickListener = listener;
        }
    }


}
