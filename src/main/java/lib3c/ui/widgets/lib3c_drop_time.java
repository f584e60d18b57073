/*
 * A compact button shows a stored Date as a time and, when tapped, opens a drop-down PopupWindow
 * holding a TimePicker and an OK button. onClick builds and shows the popup, then registers
 * onDismiss and onGlobalLayout. onGlobalLayout runs once after the popup is laid out and re-shows
 * it shifted up or left when it would run past the screen. Pressing OK comes back through onClick
 * into onTimeChanged, which writes the hour and minute into the stored Date, refreshes the text
 * and dismisses the popup. setCurrentTime must be called before the first click or text refresh,
 * since both read the time field.
 */
package lib3c.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatButton;

import app.model.DrawableRes;
import app.model.LayoutRes;
import app.model.ViewIds;
import app.prefs.AppPrefs;
import app.report.CommonUtils;
import ccc71.ui.IconDrawables;
import ccc71.ui.UiUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Button that shows a {@link TimePicker} in a drop-down popup when clicked.
 */
public class lib3c_drop_time extends AppCompatButton implements View.OnClickListener, TimePicker.OnTimeChangedListener, PopupWindow.OnDismissListener, ViewTreeObserver.OnGlobalLayoutListener {

    public interface OnTimeChangedListener {
    }

    public void setOnTimeChanged(OnTimeChangedListener onTimeChanged) {
    }

    /**
     * The Date shown and edited. onTimeChanged changes this same object, so the instance passed to
     * setCurrentTime sees the new hour and minute.
     */
    public Date time;
    /**
     * Set while a popup is showing and cleared by onDismiss, so it is checked for null before each
     * dismiss.
     */
    public PopupWindow popupWindow;
    public TimePicker timePicker;
    public View contentView;

    public lib3c_drop_time(Context context) {
        this(context, null);
    }

    public lib3c_drop_time(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Outside edit mode the arrow follows the app theme and, from API 23, is tinted with the
        // usage color; the layout editor always gets the dark arrow.
        if (!isInEditMode()) {
            if (AppPrefs.isLightTheme())
                setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableRes.av_down_light, 0);
            else
                setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableRes.av_down, 0);

            // Create the tint list correctly
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                setCompoundDrawableTintList(ColorStateList.valueOf(AppPrefs.getUsageColor()));
        }
        else
            setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableRes.av_down, 0);
        // 10dp in pixels, used both as the arrow gap and as the side padding; at density 2.0 this
        // is 20px.
        int padding = (int)(getResources().getDisplayMetrics().density*10);
        this.setMaxLines(1);
        this.setCompoundDrawablePadding(padding);
        this.setPadding(padding,0,padding,0);
        setMinHeight(0);

        // Text is 70% of the app font size, so a font size of 20 gives 14sp.
        setTextSize(AppPrefs.getFontSize()*0.7f);

        setOnClickListener(this);

        if (attrs != null) {
            // An android:src of the form @<number> replaces the arrow with that resource id; a
            // value that is not a plain number fails to parse and the arrow is kept.
            String value = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "src");
            if (value != null && value.startsWith("@")) {
                try {
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, Integer.parseInt(value.substring(1)), 0);
                } catch (Exception e) {
                    // Ignore
                }
            }
        }

        // Apply the configured button style
        if (!isInEditMode()) {
            // Style 0 makes the background transparent. A positive style picks
            // buttonBackgrounds[style - 1], so style 1 uses index 0. A negative style keeps the
            // current background.
            int style = UiUtils.getButtonsStyle(context);
            if (style == 0)
                setBackgroundColor(Color.TRANSPARENT);
            else if (style > 0) {
                if (getBackground() != null) {
                    float density = getContext().getResources().getDisplayMetrics().density;
                    setBackgroundResource(UiUtils.buttonBackgrounds[style - 1]);

                    int dp5 = (int)(5 * density);
                    setPadding(dp5,dp5,dp5,dp5);

                    // Dynamic border size
                    ViewGroup.LayoutParams layout = getLayoutParams();
                    // Layout params may not be assigned yet while the view is being constructed;
                    // instanceof is false for null, so margins and height are set only when params
                    // exist.
                    if (layout instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) layout;
                        mlp.setMargins((int)(1*density),(int)(1*density),(int)(1*density),(int)(1*density));
                        // Fixed height of 29dp under icon theme 14, or 25dp otherwise.
                        mlp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                AppPrefs.isIconTheme14() ? 29 : 25,
                                context.getResources().getDisplayMetrics());
                    }
                    // Styles 13 and up multiply the usage color over the background.
                    if (style >= 13) {
                        setSupportBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
                        setSupportBackgroundTintList(ColorStateList.valueOf(AppPrefs.getUsageColor()));
                    }
                }
            }
        }
        setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
    }

    /**
     * Uses 24-hour "HH:mm" when the device is set to it. Otherwise uses 12-hour time with the
     * AM/PM marker, followed by the zone name. Both use the default locale.
     */
    public final void updateTimeText() {
        // The pattern is chosen on each call, so a change to the device's 24-hour setting shows up
        // on the next refresh; time must already be set.
        SimpleDateFormat humanDateFormat = new SimpleDateFormat(DateFormat.is24HourFormat(getContext()) ? "HH:mm" : "hh:mm a zz", Locale.getDefault());

        setText(humanDateFormat.format(time));
    }

    @Override
    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    public void onClick(View view) {
        // Only two views send clicks here: the button itself, which opens the popup, and the
        // popup's OK button, which is handled in the else branch.
        if (view == this) {
            Context ctxt = getContext();
            // The dialog theme is applied to the context before inflating so that the popup layout
            // is styled with it.
            ctxt.setTheme(UiUtils.getDialogThemeId());

            contentView = LayoutInflater.from(ctxt).inflate(LayoutRes.at_drop_time, null, false);
            timePicker = contentView.findViewById(ViewIds.tp_time);
            // The picker starts at the stored time and uses the device's 12-hour or 24-hour mode.
            timePicker.setCurrentHour(time.getHours());
            timePicker.setCurrentMinute(time.getMinutes());
            timePicker.setIs24HourView(DateFormat.is24HourFormat(ctxt));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                timePicker.setBackground(null);
            lib3c_button button_ok = contentView.findViewById(ViewIds.button_ok);
            button_ok.setOnClickListener(this);

            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            // An outside touch dismisses the popup, and returning false leaves every touch to
            // normal handling. The null check covers a popup already cleared by onDismiss.
            popupWindow.setTouchInterceptor((v, event) -> {
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_OUTSIDE) {
                    if (popupWindow != null)
                        popupWindow.dismiss();
                }
                return false;
            });
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

            // Force colors
            View v = timePicker.getChildAt(0);
            if (v instanceof ViewGroup) v = ((ViewGroup)v).getChildAt(0);
            if (v != null && v.getBackground() != null)
                v.setBackgroundColor(AppPrefs.getUsageColor());

            // The popup and picker backgrounds follow the theme, while the content view gets the
            // opposite shade. A color that resolves to 0 falls back to white here, or to black in
            // the dark branch.
            if (AppPrefs.isLightTheme()) {
                popupWindow.setBackgroundDrawable(IconDrawables.loadDrawable(ctxt, android.R.color.background_light));
                contentView.setBackgroundColor(CommonUtils.getColorCompat(ctxt, android.R.color.background_dark));
                int color = CommonUtils.getColorCompat(ctxt, android.R.color.background_light);
                if (color != 0)
                    timePicker.setBackgroundColor(color);
                else
                    timePicker.setBackgroundColor(Color.WHITE);
            }
            else {
                popupWindow.setBackgroundDrawable(IconDrawables.loadDrawable(ctxt, android.R.color.background_dark));
                contentView.setBackgroundColor(CommonUtils.getColorCompat(ctxt, android.R.color.background_light));
                int color = CommonUtils.getColorCompat(ctxt, android.R.color.background_dark);
                if (color != 0)
                    timePicker.setBackgroundColor(color);
                else
                    timePicker.setBackgroundColor(Color.BLACK);
            }
            // Clipping is off so the popup may extend past the screen; onGlobalLayout moves it
            // back once its size is known.
            popupWindow.setClippingEnabled(false);
            popupWindow.setOutsideTouchable(false);
            // The popup is shown before the listeners are attached. The layout listener fires
            // after the content is measured, which gives onGlobalLayout a real width and height.
            popupWindow.showAsDropDown(this);
            popupWindow.setOnDismissListener(this);
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        else {
            // OK button pressed: apply the picked time
            onTimeChanged(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        }
    }

    @Override
    public void onDismiss() {
        // Clearing the field stops later dismiss calls from acting on a closed popup;
        // onGlobalLayout puts it back after its own dismiss.
        popupWindow = null;
    }

    /**
     * Removing the listener first makes this run once per opened popup, so the re-show below does
     * not call it again.
     */
    @Override
    public void onGlobalLayout() {
        // Get context
        final Context context = contentView.getContext();

        int resourceId;

        //Remove it to prevent callbacks
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        else
            contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        //Get height of your popUpView
        int actualHeight = contentView.getHeight();

        //Get height of device screen
        final boolean hasPermanentMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        int navigationHeight = 0;
        if (!hasPermanentMenuKey) {
            resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0)
                navigationHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        final int statusBarHeight = 0;

        // The window height is taken as the full display height in pixels.
        int windowHeight = context.getResources().getDisplayMetrics().heightPixels - statusBarHeight;

        final int[] location = new int[2];
        getLocationOnScreen(location);

        // Compute the anchor Y position within the window
        int anchorYWin = location[1] + getHeight();

        // Compute the lowest Y position at which the popup still fits
        int windowYPos = windowHeight-actualHeight;
        // A popup taller than the display gets 0 here, so any anchor below the top edge triggers
        // the move.
        if (windowYPos < 0) windowYPos = 0;

        // Compute width of this
        int width = contentView.getWidth();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // xPos is where the popup's right edge lands when the popup starts at this button's left
        // edge.
        int xPos = location[0] + width;

        // Example: a 1920px display and an 800px-high popup give windowYPos 1120. A button at y
        // 1300 that is 100px high gives anchorYWin 1400, so the popup is re-shown 280px higher.
        // With the button at x 700, a 500px-wide popup and a 1080px screen, xPos is 1200 and the x
        // offset is -120. Math.min(0, ...) only ever moves the popup up or left.
        if (anchorYWin > windowYPos|| xPos > screenWidth ) {
            PopupWindow window = popupWindow;
            if (window != null) {
                window.dismiss();

                // Dismissing clears the field, restore it before showing again
                popupWindow = window;

                if (xPos > screenWidth) {
                    // The measured width replaces WRAP_CONTENT before the popup is shown again.
                    popupWindow.setWidth(width);
                }
                popupWindow.showAsDropDown(this, Math.min(0, screenWidth-xPos), Math.min(0, windowYPos-anchorYWin));
            }
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Only a real change updates the Date and the text; in either case the popup is dismissed
        // below.
        if (time.getMinutes() != minute || time.getHours() != hourOfDay) {
            time.setMinutes(minute);
            time.setHours(hourOfDay);

            updateTimeText();
        }
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    public void setCurrentTime(Date time) {
        // Passing a Date equal to the stored one, including the same instance, skips the refresh.
        if (this.time == null || ! this.time.equals(time)) {
            this.time = time;
            updateTimeText();
            // The picker exists only after the popup has been opened once; this keeps it in step
            // with the new time.
            if (timePicker != null) {
                timePicker.setCurrentHour(time.getHours());
                timePicker.setCurrentMinute(time.getMinutes());
            }
        }
    }
}
