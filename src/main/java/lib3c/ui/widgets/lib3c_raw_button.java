/*
 * Button that loads its compound drawables itself so it can tint them. Layout attributes are read
 * as raw resource ids, and the int-id setters load each drawable, tinted when themeColor is
 * nonzero. Every drawable setter then reapplies an enabled or disabled color filter. Text colors
 * are rewritten into lists that turn gray when disabled, and the typeface is forced to the
 * default. drawableIds keeps the last ids so setThemeColor can reload them, and relativeDrawables
 * records which setter family was used so setEnabled refilters the matching slots.
 */
package lib3c.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import ccc71.drawables.DrawableUtils;
import ccc71.drawables.HueDrawableUtils;
import ccc71.theme.ThemeSettings;

public class lib3c_raw_button extends AppCompatButton {

    /**
     * No attributes are passed here, so drawableIds stays null until an int-id setter runs;
     * setThemeColor reads it and needs it set.
     */
    public lib3c_raw_button(Context context)
    {
        super(context);
        initAttributes(null);
    }
    
    /**
     * Nonzero only when set by setThemeColor, or outside the layout editor when isIconTheme34
     * holds at construction. 0 means drawables load untinted.
     */
    public int themeColor;
    /**
     * Slots are start-or-left, top, end-or-right, bottom; a 0 means no drawable in that slot.
     */
    public int[] drawableIds;

    // True while the drawables were last set through a start/end (relative) setter.
    private boolean relativeDrawables;

    public final void initAttributes(AttributeSet attrs)
    {
        if (!isInEditMode()) {
            if (ThemeSettings.isIconTheme34()) {
                themeColor = ThemeSettings.getUsageColor();
            }
        }
        
        // Only raw "@<number>" attribute values are parsed. Anything else, or a failed parse,
        // leaves the slot at 0, meaning no drawable.
        // Becomes true once a start or end id is parsed, which selects the relative setter.
        boolean relative = false;
        // Without attributes no drawables are set here, only the text color and typeface below.
        if (attrs != null) {
            drawableIds = new int [4];
            // getAttributeValue returns the raw value, so "@123" parses to id 123. A value without
            // "@" is skipped, and "@" followed by a non-number throws and is caught.
            String str = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "drawableStart");
            if (str != null && str.startsWith("@")) {
                try {
                    drawableIds[0] = Integer.parseInt(str.substring(1));
                    relative = true;
                }
                catch (NumberFormatException e) {
                    // invalid id
                }
            }
            str = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "drawableTop");
            if (str != null && str.startsWith("@")) {
                try {
                    drawableIds[1] = Integer.parseInt(str.substring(1));
                }
                catch (NumberFormatException e) {
                    // invalid id
                }
            }
            str = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "drawableEnd");
            if (str != null && str.startsWith("@")) {
                try {
                    drawableIds[2] = Integer.parseInt(str.substring(1));
                    relative = true;
                }
                catch (NumberFormatException e) {
                    // invalid id
                }
            }
            str = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "drawableBottom");
            if (str != null && str.startsWith("@")) {
                try {
                    drawableIds[3] = Integer.parseInt(str.substring(1));
                }
                catch (NumberFormatException e) {
                    // invalid id
                }
            }
            // Do we have relative drawables?
            if (drawableIds[0] == 0 && drawableIds[2] == 0) {
                // Left and right are read only when neither start nor end produced an id, and they
                // fill the same slots 0 and 2.
                str = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "drawableLeft");
                if (str != null && str.startsWith("@")) {
                    try {
                        drawableIds[0] = Integer.parseInt(str.substring(1));
                    }
                    catch (NumberFormatException e) {
                        // invalid id
                    }
                }
                str = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "drawableRight");
                if (str != null && str.startsWith("@")) {
                    try {
                        drawableIds[2] = Integer.parseInt(str.substring(1));
                    }
                    catch (NumberFormatException e) {
                        // invalid id
                    }
                }
                // The reset is needed because "@0" for start or end sets relative to true while
                // leaving both slots at 0; with only left/right ids the absolute setter must run.
                relative = false;
            }
            if (relative) {
                // Both calls reach the int overloads below, which load, tint and record the ids.
                setCompoundDrawablesRelativeWithIntrinsicBounds(drawableIds[0], drawableIds[1], drawableIds[2], drawableIds[3]);
            }
            else {
                setCompoundDrawablesWithIntrinsicBounds(drawableIds[0], drawableIds[1], drawableIds[2], drawableIds[3]);
            }
        }
        
        // Keeps the color the attributes resolved to as the enabled color.
        int color = getTextColors().getDefaultColor();
        
        // The first matching row wins. A state set without state_enabled gives gray, and the {0}
        // row matches every state, so for example a disabled button shows gray text.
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

        // This passes a ColorStateList, so the int setTextColor override below is not involved.
        setTextColor(csl);

        // force default font
        this.setTypeface(Typeface.DEFAULT,Typeface.NORMAL);

        // Applies the gray filter now in case the button was inflated disabled. Relative drawables
        // were tinted by their setter, and the absolute setter would discard them.
        if (!relative)
            updateTint(this.isEnabled());
        
    }
    
    /**
     * Recolors the start, top, end and bottom drawables for the given enabled state, then sets
     * them back.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1) 
    public void updateRelativeTint(boolean enabled) {
        Drawable drawables[] = getCompoundDrawablesRelative();
        for (int i = 0; i < drawables.length; i++) {
            Drawable dr = drawables[i];
            if (dr != null) {
                // mutate gives this drawable its own state, so the filter does not spread to other
                // users of the same resource.
                Drawable wrap = dr.mutate();
                if (enabled) {
                    // When enabled with a theme color, SRC_IN paints every visible pixel in
                    // themeColor and keeps its alpha. Without a theme color the filter is cleared.
                    if (themeColor != 0) {
                        wrap.setColorFilter(themeColor,
                                PorterDuff.Mode.SRC_IN);
                    } else {
                        wrap.setColorFilter(null);
                    }
                } else {
                    // When disabled, SRC_ATOP flattens the icon to gray on a light theme with icon
                    // theme 14; otherwise MULTIPLY darkens the existing colors by gray.
                    wrap.setColorFilter(Color.GRAY,
                            ThemeSettings.isLightTheme() && ThemeSettings.isIconTheme14() ? PorterDuff.Mode.SRC_ATOP
                                                                  : PorterDuff.Mode.MULTIPLY);
                }
                drawables[i] = wrap;
            }
        }
        // Calls the superclass directly, because the override would call this method again and
        // recurse without end.
        super.setCompoundDrawablesRelative(drawables[0], drawables[1],
                drawables[2], drawables[3]);
    }

    public lib3c_raw_button(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initAttributes(attrs);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void finalize() throws Throwable {
        // Drops the drawable references through the superclass, skipping the filter pass the
        // override would run.
        super.finalize();
        super.setCompoundDrawables(null, null, null, null);
    }
    
    /**
     * Marks the slots as left/right based and reapplies the filter for the current enabled state.
     */
    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        relativeDrawables = false;
        updateTint(this.isEnabled());
    }
    
    /**
     * Marks the slots as start/end based, so later setEnabled calls refilter them through
     * updateRelativeTint.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1) 
    public void setCompoundDrawablesRelative(Drawable start, Drawable top, Drawable end, Drawable bottom) {
        super.setCompoundDrawablesRelative(start, top, end, bottom);
        relativeDrawables = true;
        updateRelativeTint(this.isEnabled());
    }
    
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1) 
    public void setCompoundDrawablesRelativeWithIntrinsicBounds(int start, int top, int end, int bottom) {
        // The ids are recorded before loading so that setThemeColor can reload the same ids later.
        // A zero id leaves its slot null.
        drawableIds = new int[] { start, top, end, bottom };
        if (themeColor != 0) {
            Drawable resDrawable[] = new Drawable[4];
            // Icon theme 14 loads through DrawableUtils.tintBitmapDrawable; other themes load
            // through HueDrawableUtils.getHueDrawable. Both receive themeColor.
            if (ThemeSettings.isIconTheme14()) {
                if (start != 0) {
                    resDrawable[0] = DrawableUtils.tintBitmapDrawable(getContext(), start, themeColor);
                }
                if (top != 0) {
                    resDrawable[1] = DrawableUtils.tintBitmapDrawable(getContext(), top, themeColor);
                }
                if (end != 0) {
                    resDrawable[2] = DrawableUtils.tintBitmapDrawable(getContext(), end, themeColor);
                }
                if (bottom != 0) {
                    resDrawable[3] = DrawableUtils.tintBitmapDrawable(getContext(), bottom, themeColor);
                }
            }
            else {
                if (start != 0) {
                    resDrawable[0] = HueDrawableUtils.getHueDrawable(getContext(), start, themeColor);
                }
                if (top != 0) {
                    resDrawable[1] = HueDrawableUtils.getHueDrawable(getContext(), top, themeColor);
                }
                if (end != 0) {
                    resDrawable[2] = HueDrawableUtils.getHueDrawable(getContext(), end, themeColor);
                }
                if (bottom != 0) {
                    resDrawable[3] = HueDrawableUtils.getHueDrawable(getContext(), bottom, themeColor);
                }
            }
            super.setCompoundDrawablesRelativeWithIntrinsicBounds(resDrawable[0], resDrawable[1], resDrawable[2], resDrawable[3]);
        }
        else {
            // With no theme color, the drawables load as they are.
            Drawable resDrawable[] = new Drawable[4];
            if (start != 0) {
                resDrawable[0] = DrawableUtils.loadDrawable(getContext(), start);
            }
            if (top != 0) {
                resDrawable[1] = DrawableUtils.loadDrawable(getContext(), top);
            }
            if (end != 0) {
                resDrawable[2] = DrawableUtils.loadDrawable(getContext(), end);
            }
            if (bottom != 0) {
                resDrawable[3] = DrawableUtils.loadDrawable(getContext(), bottom);
            }
            super.setCompoundDrawablesRelativeWithIntrinsicBounds(resDrawable[0], resDrawable[1], resDrawable[2], resDrawable[3]);
        }
        // Applies the enabled or disabled filter. With a theme color, SRC_IN repaints the already
        // tinted drawables in themeColor when the button is enabled.
        updateRelativeTint(this.isEnabled());
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {
        this.drawableIds = new int[] { left, top, right, bottom };

        Drawable[] resDrawable = new Drawable[4];

        // Unlike the relative overload, this one skips tinting in the layout editor even if
        // themeColor is set.
        if (! isInEditMode() && themeColor != 0) {
            if (ThemeSettings.isIconTheme14()) {
                if (left != 0) {
                    resDrawable[0] = DrawableUtils.tintBitmapDrawable(getContext(), left, themeColor);
                }
                if (top != 0) {
                    resDrawable[1] = DrawableUtils.tintBitmapDrawable(getContext(), top, themeColor);
                }
                if (right != 0) {
                    resDrawable[2] = DrawableUtils.tintBitmapDrawable(getContext(), right, themeColor);
                }
                if (bottom != 0) {
                    resDrawable[3] = DrawableUtils.tintBitmapDrawable(getContext(), bottom, themeColor);
                }
            }
            else {
                if (left != 0) {
                    resDrawable[0] = HueDrawableUtils.getHueDrawable(getContext(), left, themeColor);
                }
                if (top != 0) {
                    resDrawable[1] = HueDrawableUtils.getHueDrawable(getContext(), top, themeColor);
                }
                if (right != 0) {
                    resDrawable[2] = HueDrawableUtils.getHueDrawable(getContext(), right, themeColor);
                }
                if (bottom != 0) {
                    resDrawable[3] = HueDrawableUtils.getHueDrawable(getContext(), bottom, themeColor);
                }
            }
            super.setCompoundDrawablesWithIntrinsicBounds(resDrawable[0], resDrawable[1], resDrawable[2], resDrawable[3]);
        }
        else {
            if (left != 0) {
                resDrawable[0] = DrawableUtils.loadDrawable(getContext(), left);
            }
            if (top != 0) {
                resDrawable[1] = DrawableUtils.loadDrawable(getContext(), top);
            }
            if (right != 0) {
                resDrawable[2] = DrawableUtils.loadDrawable(getContext(), right);
            }
            if (bottom != 0) {
                resDrawable[3] = DrawableUtils.loadDrawable(getContext(), bottom);
            }
            super.setCompoundDrawablesWithIntrinsicBounds(resDrawable[0], resDrawable[1], resDrawable[2], resDrawable[3]);
        }

        // updateTint never applies themeColor, so on this path any theme coloring comes only from
        // the drawables loaded above.
        updateTint(this.isEnabled());
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The flag picks the filter method that matches the setter family used last, so start/end
        // drawables are refiltered through the relative slots.
        super.setEnabled(enabled);
        if (relativeDrawables)
            updateRelativeTint(enabled);
        else
            updateTint(enabled);
    }

    @Override
    public void setTextColor(int color) {
        // Any single color becomes a list that shows gray while disabled, so callers cannot set a
        // different disabled text color through this overload.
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

        super.setTextColor(csl);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void setCompoundDrawablesRelativeWithIntrinsicBounds(Drawable start, Drawable top, Drawable end, Drawable bottom) {
        // Reapplies the filter so that drawables set from outside match the current enabled state.
        super.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
        updateRelativeTint(this.isEnabled());
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        updateTint(this.isEnabled());
    }

    public void updateTint(boolean enabled) {
        Drawable drawables[] = getCompoundDrawables();
        for (int i = 0; i < drawables.length; i++) {
            Drawable dr = drawables[i];
            if (dr != null) {
                // Uses the same per-drawable mutate as updateRelativeTint, so the filter stays
                // local to this button.
                Drawable wrap = dr.mutate();
                if (enabled) {
                    // Enabled clears any filter, including a gray one left from an earlier
                    // disabled state.
                    wrap.setColorFilter(null);
                } else {
                    wrap.setColorFilter(Color.GRAY,
                            ThemeSettings.isLightTheme() && ThemeSettings.isIconTheme14() ? PorterDuff.Mode.SRC_ATOP
                                                                  : PorterDuff.Mode.MULTIPLY);
                }
                drawables[i] = wrap;
            }
        }
        // The superclass call avoids recursing into the override and leaves relativeDrawables
        // unchanged.
        super.setCompoundDrawables(drawables[0], drawables[1], drawables[2],
                drawables[3]);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1) 
    public void setThemeColor(int themeColor) {
        // Reloads through the left/right int setter, so drawables first set as start/end end up in
        // the left/right slots. A themeColor of 0 reloads them untinted.
        this.themeColor = themeColor;
        setCompoundDrawablesWithIntrinsicBounds(drawableIds[0], drawableIds[1], drawableIds[2], drawableIds[3]);
    }
}
