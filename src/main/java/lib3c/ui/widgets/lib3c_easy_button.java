/*
 * A card-style button is built entirely in code. A FrameLayout holds a full-size lib3c_button
 * underneath and, on top of it, a row with an icon, a bold title over a gradient divider and a
 * subtitle, and an optional settings button, plus a translucent overlay used when disabled. The
 * constructor reads android:text, title, src and action from XML, then sizes and colors the parts
 * from the app preferences and the configured button style. Clicks land on the inner button and
 * reach the registered listener with this view as the source. setBackgroundResource and setEnabled
 * act on the inner views rather than on the layout itself.
 */
package lib3c.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import app.model.DrawableRes;
import app.model.ResourceIds;
import app.model.ViewIds;
import app.prefs.AppPrefs;
import app.report.CommonUtils;
import ccc71.ui.HueDrawables;
import ccc71.ui.IconDrawables;
import ccc71.ui.UiUtils;

public class lib3c_easy_button extends LinearLayout implements View.OnClickListener {

    /**
     * The listener given by setOnClickListener, called from onClick.
     */
    public OnClickListener clickListener = null;
    public AppCompatImageButton settingsButton;
    public AppCompatImageView iconView;
    public TextView titleView;
    public TextView subtitleView;
    public lib3c_button button;
    /**
     * Default text colors of the inner button, used for the title and subtitle when no style color
     * applies.
     */
    public ColorStateList textColors;

    public lib3c_easy_button(Context context) {
        this(context, null);
    }

    public lib3c_easy_button(Context context, AttributeSet attrs) {
        super(context, attrs);

        boolean light = !isInEditMode() && AppPrefs.isLightTheme();

        // 5dp in pixels. At density 2.0 it is 10, so padding is 20px
        // and paddingHlf is 10px.
        final float fiveDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,5,getResources().getDisplayMetrics());
        final int padding = (int)(2 * fiveDp);
        final int paddingHlf = (int)fiveDp;

        // The top margin is 3 × 5dp, that is 15dp.
        FrameLayout frame = new FrameLayout(context);
        addView(frame);
        ((LayoutParams)frame.getLayoutParams()).setMargins(0,(int)(3*fiveDp),0, 0);
        ((LayoutParams)frame.getLayoutParams()).width = LayoutParams.MATCH_PARENT;
        ((LayoutParams)frame.getLayoutParams()).height = LayoutParams.MATCH_PARENT;

        button = new lib3c_button(context);
        button.setId(ViewIds.button);
        // The button fills the frame and acts as the card's clickable background.
        frame.addView(button,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        textColors = button.getTextColors();

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        frame.addView(row,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        row.setPadding(padding,padding,padding,padding);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Raises the row above the button in the frame so that the icon and text are drawn
            // over it.
            row.setZ(Float.MAX_VALUE);
        }

        iconView = new AppCompatImageView(context);
        iconView.setId(ViewIds.src);
        row.addView(iconView,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ((LayoutParams)iconView.getLayoutParams()).setMargins(0,0,padding,0);
        ((LayoutParams)iconView.getLayoutParams()).gravity = Gravity.CENTER;

        LinearLayout textColumn = new LinearLayout(context);
        textColumn.setOrientation(VERTICAL);
        // Weight 1 lets the text column take all the width left between the icon and the settings
        // button.
        row.addView(textColumn,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        ((LayoutParams)textColumn.getLayoutParams()).setMargins(paddingHlf,0,paddingHlf,0);
        ((LayoutParams)textColumn.getLayoutParams()).weight = 1;

        titleView = new lib3c_text_view(context);
        titleView.setId(ViewIds.title);
        titleView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        else
            titleView.setGravity(Gravity.CENTER);
        textColumn.addView(titleView,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        View gradientView = new lib3c_gradient_view(context);
        // A 1px-high gradient line between title and subtitle, with half padding above and below
        // it.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        textColumn.addView(gradientView,lp);

        lp = (LayoutParams)gradientView.getLayoutParams();
        lp.setMargins(0,paddingHlf,0,paddingHlf);

        subtitleView = new lib3c_text_view(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            subtitleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        else
            subtitleView.setGravity(Gravity.CENTER);
        subtitleView.setId(ViewIds.text);
        subtitleView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        textColumn.addView(subtitleView,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,1));

        settingsButton = new AppCompatImageButton(context);
        settingsButton.setId(ViewIds.settings);

        if (!isInEditMode() && AppPrefs.isIconTheme14()) {
            if (light)
                settingsButton.setImageResource(DrawableRes.ic_action_settings_light);
            else
                settingsButton.setImageResource(DrawableRes.ic_action_settings);
        }
        else
            settingsButton.setImageResource(DrawableRes.settings);

        row.addView(settingsButton,LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        ((LayoutParams)settingsButton.getLayoutParams()).gravity = Gravity.CENTER;
        // Stays hidden until an action attribute calls for settings.
        settingsButton.setVisibility(GONE);

        View disabler = new View(context);
        disabler.setId(ViewIds.disabler);
        // Black at alpha 0x70 over the whole frame; setEnabled shows it to dim a disabled button.
        disabler.setBackgroundColor(0x70000000);
        disabler.setVisibility(GONE);
        frame.addView(disabler, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        requestLayout();

        // Edit mode always takes style 0.
        int buttonStyle = isInEditMode()?0:UiUtils.getButtonsStyle(context);
        int color = 0;
        if (buttonStyle > 0) {
            // Styles alternate between dark and light: style 1 gives 0 % 2 = 0, which is dark, and
            // style 2 gives 1, which is light. A primary text color is picked only when this
            // matches the app theme; otherwise color stays 0 and the button's own text colors are
            // used.
            boolean buttonStyleLight = (buttonStyle - 1) % 2 != 0;
            if (buttonStyleLight == light) {
                if (buttonStyleLight)
                    color = CommonUtils.getColorCompat(context, android.R.color.primary_text_light);
                else
                    color = CommonUtils.getColorCompat(context, android.R.color.primary_text_dark);
            }
        }

        // Default icon
        int iconId = DrawableRes.icon;

        // Expand text and title
        String title = null;
        int subtitle = 0;
        String action = null;

        // Get title, text and background from XML
        if (buttonStyle == 0)
            setBackgroundResource(DrawableRes.empty);
        else if (buttonStyle > 0)
            setBackgroundResource(UiUtils.buttonBackgrounds[buttonStyle - 1]);

        // Initialize title/text/background/icon from XML
        if (attrs != null) {
            // A missing text or title attribute falls back to text_n_a, and a missing src falls
            // back to the default icon.
            subtitle = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", ResourceIds.text_n_a);
            title = context.getString(attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "title", ResourceIds.text_n_a));
            iconId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", DrawableRes.icon);
            // When src is not a direct resource, a value like ?123 is read as a theme attribute id
            // and resolved through the current theme. A non-numeric id becomes -1, and
            // getResourceId then falls back to 0.
            if (iconId == DrawableRes.icon) {
                String value = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "src");
                if (value != null && value.startsWith("?")) {
                    String attrValue = value.substring(1);
                    int attrId;
                    try {
                        attrId = Integer.parseInt(attrValue);
                    } catch (NumberFormatException e) {
                        attrId = -1;
                    }
                    TypedArray ta = context.getTheme().obtainStyledAttributes(new int[] {attrId});
                    iconId = ta.getResourceId(0, 0);
                    ta.recycle();
                }
            }

            // Load settings
            action = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "action");
        }

        // title is null only when no attributes were given, so a button made in code gets no text,
        // icon or settings setup here.
        if (title != null) {
            final boolean reduceSize = !isInEditMode() && AppPrefs.isIconTheme0(context);

            // The settings button appears, 32dp square, for actions that contain '$' or end in
            // _prefs.
            if (action != null && (action.indexOf('$') != -1 || action.endsWith("_prefs"))) {
                settingsButton.setVisibility(VISIBLE);
                settingsButton.getLayoutParams().width = (int) (getResources().getDisplayMetrics().density * 32);
                settingsButton.getLayoutParams().height = (int) (getResources().getDisplayMetrics().density * 32);

                final String settingsAction = action;
                settingsButton.setOnClickListener(view -> {
                    Context ctxt = getContext();
                    int idx = settingsAction.indexOf('$');
                    // With '$', the part before it names the activity class, so
                    // a.b.Settings$Section starts a.b.Settings. In both branches the whole action
                    // goes into the :android:show_fragment extra.
                    if (idx != -1) {
                        try {
                            Intent section = new Intent(ctxt, Class.forName(settingsAction.substring(0, idx)));
                            section.putExtra(":android:show_fragment", settingsAction);
                            // Starting an activity from a context that is not an Activity requires
                            // FLAG_ACTIVITY_NEW_TASK.
                            if (!(ctxt instanceof Activity))
                                section.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ctxt.startActivity(section);
                        } catch (Exception e) {
                            // A class that can't be loaded or started is only logged.
                            Log.e("3c.ui", "Failed to load settings for " + settingsAction);
                        }
                    } else {
                        try {
                            // Without '$', for example display_prefs, the activity class comes
                            // from the app's settings provider.
                            Class<?> cls = UiUtils.getAppSettingsProvider().getSettingsActivity();
                            Intent settings = new Intent(ctxt, cls);
                            settings.putExtra(":android:show_fragment", settingsAction);
                            if (!(ctxt instanceof Activity))
                                settings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ctxt.startActivity(settings);
                        } catch (Exception e) {
                            Log.e("3c.ui", "Failed to load settings for " + settingsAction);
                        }
                    }
                });
            }

            // Match the text size to the app font size
            float size = isInEditMode() ? 12 : AppPrefs.getFontSize();

            // Set the subtitle text, or clear it
            if (subtitle > 0)
                subtitleView.setText(subtitle);
            else
                subtitleView.setText("");
            // The subtitle is 70% and the title 80% of the font size, so a font size of 20 gives
            // 14 and 16.
            subtitleView.setTextSize(size * 0.70f);
            if (color != 0)
                subtitleView.setTextColor(color);
            else
                subtitleView.setTextColor(textColors);

            titleView.setText(title);
            titleView.setTextSize(size * 0.80f);
            if (color != 0) {
                titleView.setTextColor(color);
            } else {
                titleView.setTextColor(textColors);
            }

            // Check whether to hide icon
            if (reduceSize) {
                // INVISIBLE keeps the icon's space so the text stays aligned; icon theme 0
                // triggers this.
                iconView.setVisibility(INVISIBLE);
            } else {
                // Under icon theme 34 the icon is colored, as a tinted image under icon theme 14
                // or as a hue drawable otherwise.
                if (!isInEditMode() && AppPrefs.isIconTheme34()) {
                    // There's an option to use tinted image or a tinted hue drawable
                    if (AppPrefs.isIconTheme14())
                        IconDrawables.setTintedImage(iconView, iconId);
                    else
                        HueDrawables.setHueIcon(context, iconView, iconId, 0);
                } else {
                    iconView.setImageResource(iconId);
                }

                // Dynamic border size
                iconView.getLayoutParams().width = (int) (getResources().getDisplayMetrics().density * 32);
                // A shown icon is forced to 32dp square whatever the drawable's size.
                iconView.getLayoutParams().height = (int) (getResources().getDisplayMetrics().density * 32);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 5dp of elevation from API 21.
            setZ(5 * getResources().getDisplayMetrics().density);
        }
    }

    @Override
    public void onClick(View v) {
        // Passes this view, not the inner button, to the listener.
        if (clickListener != null)
            clickListener.onClick(this);
    }

    @Override
    public void setBackgroundResource(int resid) {
        if (button != null)
            button.setBackgroundResource(resid);
        if (settingsButton != null)
            settingsButton.setBackgroundResource(resid);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The inner button is disabled together with this view, and the overlay found by its id is
        // shown while disabled.
        button.setEnabled(enabled);
        findViewById(ViewIds.disabler).setVisibility(enabled?GONE:VISIBLE);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Stores the listener and routes the inner button's clicks through onClick; super is not
        // called, so the layout itself gets no listener.
        clickListener = onClickListener;
        button.setOnClickListener(this);
    }
}
