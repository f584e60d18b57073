/*
 * Shows a square image toggle: a click flips the checked flag, and setChecked swaps between a
 * full-color icon for checked and a dimmed copy for unchecked. updateDrawable loads the icon pair
 * lazily and caches it in baseDrawable and tintedDrawable until setType clears both, so changing
 * the mode reloads them. Which icons are used depends on the mode, the icon theme preference and
 * the light theme preference, while the button background follows the buttons style preference.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

import app.prefs.AppPrefs;
import app.model.DrawableRes;
import ccc71.ui.IconDrawables;
import ccc71.ui.UiUtils;

public class lib3c_firewall_check_box extends AppCompatImageView implements Checkable, View.OnClickListener {
    /**
     * CHECK selects the accept icons; any other value, including an unset type, selects the cancel
     * or exclude icons.
     */
    public  enum CheckMode { CHECK, CROSS }
    public interface OnCheckChangeListener {
    }

    /**
     * The constructors leave this null, so the first updateDrawable call loads the cross icons
     * until setType picks a mode.
     */
    public CheckMode type;

    public boolean checked = false;

    /**
     * Shown when checked; once loaded, it stops updateDrawable from loading again until setType
     * resets it.
     */
    public Drawable baseDrawable = null;
    /**
     * Dimmed copy of baseDrawable, shown when unchecked.
     */
    public Drawable tintedDrawable = null;

    public lib3c_firewall_check_box(Context context) {
        this(context, null);
    }

    public lib3c_firewall_check_box(Context context, AttributeSet attrs) {
        super(context, attrs);

        float density = context.getResources().getDisplayMetrics().density;

        if (!isInEditMode()) {
            // A negative style keeps the default background, 0 clears it, and positive values
            // index buttonBackgrounds from 1, so style 1 uses entry 0.
            int style = UiUtils.getButtonsStyle(context);
            if (style == 0) {
                // Calls the superclass directly because this class's own setBackgroundResource
                // ignores every call.
                super.setBackgroundResource(DrawableRes.empty);
            }
            else if (style > 0){
                super.setBackgroundResource(UiUtils.buttonBackgrounds[style-1]);
            }
        }

        updateDrawable(getContext(), isChecked());
        // 10dp on each side, which is 20px at density 2, inside the fixed 42dp square from
        // onMeasure.
        int pad = (int) (10 * density);
        setPadding(pad, pad, pad, pad);

        setOnClickListener(this);

        int style = UiUtils.getButtonsStyle(context);
        if (style >= 0) {
            if (style == 0) {
                // transparent
                setBackgroundColor(Color.TRANSPARENT);
            }
            else {
                // background resources start at 1 (0 is transparent)
                Log.w("3c.ui", "Changing button background to " + (style - 1));
                setBackgroundResource(UiUtils.buttonBackgrounds[style - 1]);

                // Styles 13 and above are also tinted with the usage color by multiplication.
                if (style >= 13) {
                    setSupportBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
                    setSupportBackgroundTintList(ColorStateList.valueOf(AppPrefs.getUsageColor()));
                }
            }
        }
    }

    /**
     * Protect from external local background resource changes
     *
     * @param resId id of the resource to set
     */
    @Override
    public void setBackgroundResource(int resId) {
    }

    // loads the checked drawable once, together with a dimmed copy shown when unchecked
    public final void updateDrawable(Context context, boolean checked) {
        // Icons load only once; later calls only choose which cached drawable to show.
        if (baseDrawable == null) {
            // Edit mode forces the yellow set with its dark variants, since lightTheme is always
            // false there.
            boolean yellow = isInEditMode() || AppPrefs.isIconTheme14();
            boolean lightTheme = !isInEditMode() && AppPrefs.isLightTheme();

            if (type == CheckMode.CHECK) {
                if (yellow) {
                    if (lightTheme)
                        baseDrawable = IconDrawables.loadDrawable(context, DrawableRes.ic_action_accept_light);
                    else
                        baseDrawable = IconDrawables.loadDrawable(context, DrawableRes.ic_action_accept);
                } else {
                    baseDrawable = IconDrawables.loadDrawable(context, DrawableRes.check_active);
                }
            } else {
                if (yellow) {
                    if (lightTheme)
                        baseDrawable = IconDrawables.loadDrawable(context, DrawableRes.navigation_cancel_light);
                    else
                        baseDrawable = IconDrawables.loadDrawable(context, DrawableRes.navigation_cancel);
                } else {
                    baseDrawable = IconDrawables.loadDrawable(context, DrawableRes.exclude_active);
                }
            }

            if (baseDrawable != null) {
                // mutate() may return the same object; in that case a fresh instance from the
                // constant state is mutated, so the dimming filter lands on a separate drawable
                // and baseDrawable keeps its colors.
                tintedDrawable = baseDrawable.mutate();
                if (tintedDrawable == baseDrawable && baseDrawable.getConstantState() != null) {
                    tintedDrawable = baseDrawable.getConstantState().newDrawable(context.getResources()).mutate();
                }
                // Light and dark themes dim the icon with different multiply colors.
                if (lightTheme)
                    tintedDrawable.setColorFilter(0x40444444, PorterDuff.Mode.MULTIPLY);
                else
                    tintedDrawable.setColorFilter(0x80888888, PorterDuff.Mode.MULTIPLY);
            }
        }

        setImageDrawable(checked ? baseDrawable : tintedDrawable);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void onClick(View v) {
        this.toggle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always a 42dp square whatever the parent's specs are, for example 84px at density 2.
        int px = (int) (42 * getContext().getResources().getDisplayMetrics().density);
        setMeasuredDimension(px, px);
    }

    @Override
    public void setChecked(boolean flag) {
        // Redraws only on an actual change; clicks arrive here through toggle.
        if (checked != flag) {
            checked = flag;
            updateDrawable(getContext(), flag);
        }
    }

    public void setType(CheckMode type) {
        if (this.type != type) {
            this.type = type;
            // Both cached drawables are dropped so that the next updateDrawable loads icons for
            // the new mode.
            baseDrawable.setCallback(null);
            baseDrawable = null;
            tintedDrawable.setCallback(null);
            tintedDrawable = null;
            updateDrawable(getContext(), isChecked());
        }
    }

    @Override
    public void toggle() {
        this.setChecked(!checked);
    }

    /**
     * The listener is not used.
     *
     * @param listener listener to set
     */
    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
    }
}
