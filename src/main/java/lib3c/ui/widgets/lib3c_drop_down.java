/*
 * A button that shows one label from entries and lets the user pick another from a popup list.
 * entries holds the labels and entryValues the matching values by index, and selected is the
 * shared index, -1 for none. A click builds the popup with a DropDownAdapter, and an item click
 * goes through onItemClick to setSelected, the ItemSelectedListener and dismissal. setText is
 * overridden to look the text up in entries, so any text change also moves selected. setEntries
 * keeps the current text selected when the new list contains it and reopens a popup that is
 * showing.
 */
package lib3c.ui.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.widgets.adapters.DropDownAdapter;
import app.report.CommonUtils;
import app.model.Confirmation;
import app.model.DrawableRes;
import app.prefs.AppPrefs;
import ccc71.ui.IconDrawables;
import ccc71.ui.UiUtils;

import java.lang.ref.WeakReference;

/**
 * A button that opens a drop-down popup list to select one of several entries.
 */
public class lib3c_drop_down extends AppCompatButton implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Labels shown on the button and in the list; they also set the button's minimum width.
     */
    public String[] entries;
    /**
     * Values parallel to entries by index, read by getSelectedValue and matched by
     * setSelectedValue.
     */
    public String[] entryValues;
    /**
     * Index into entries, or -1 when nothing matches.
     */
    public int selected = -1;
    /**
     * Held weakly, so getActivity returns null once the activity has been collected or if
     * setActivity was never called.
     */
    public WeakReference<Activity> activityRef;
    /**
     * The popup while it is open, set back to null by its dismiss listener.
     */
    public PopupWindow dropPopup;

    public interface ItemSelectedListener {
        void onItemSelected(lib3c_drop_down view, int which);
    }

    public interface ItemDeletedListener {
    }

    public Confirmation helper;
    public boolean pending;
    public int pendingIndex;
    /**
     * Per-row colors handed to the adapter each time the popup is built.
     */
    public int[] colors;

    public ItemSelectedListener itemSelectedListener;

    public Activity getActivity() {
        if (activityRef != null) return activityRef.get();
        return null;
    }

    public String[] getEntries() {
        return entries;
    }

    public int getSelected() {
        return selected;
    }

    /**
     * The range checks make a stale index or a missing array yield null instead of throwing.
     */
    public String getSelectedEntry() {
        if (entries != null && selected >= 0 && selected < entries.length)
            return entries[selected];
        return null;
    }

    /**
     * entryValues may be shorter than entries; an index past its end gives null.
     */
    public String getSelectedValue() {
        if (entryValues != null && selected >= 0 && selected < entryValues.length)
            return entryValues[selected];
        return null;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onClick(View v) {
        Context context = getContext();

        LinearLayout dropLayout = new LinearLayout(context);
        dropLayout.setPadding(1, 1, 1, 1);

        ListView dropList = new ListView(context);
        DropDownAdapter adapter = new DropDownAdapter(this, entries, colors);
        // The adapter gets the current index so it can mark that row.
        adapter.selected = selected;
        adapter.listener = position -> {
        };
        dropList.setAdapter(adapter);
        dropLayout.addView(dropList, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        dropList.setOnItemClickListener(this);

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        float size = AppPrefs.getFontSize();
        Paint paint = new Paint();
        paint.setTextSize(size);
        Rect bounds = new Rect();
        if (entries != null) {
            for (String entry : entries) {
                paint.getTextBounds(entry, 0, entry.length(), bounds);
                bounds.height();
            }
        }
        // Height is one row per entry (one row when entries is null) of font size plus 28, plus
        // the dividers between rows, read as dp. Example: 5 entries at font 14 with divider 1 give
        // 5 * 42 + 4 = 214 dp.
        int nb = entries != null ? entries.length : 1;
        float ddh = size + 28;
        ddh *= nb;
        ddh += (nb - 1) * dropList.getDividerHeight();
        ddh = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ddh, dm);

        // Width matches the button so the list lines up under it.
        dropPopup = new PopupWindow(dropLayout, getWidth(), (int) ddh, true);
        // Shrinks the popup to the height the window has available at the anchor.
        int dh = dropPopup.getMaxAvailableHeight(this);
        if (dh < ddh)
            dropPopup.setHeight(dh);
        dropPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside the popup closes it; returning false leaves the event to the
                // popup's default handling.
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_OUTSIDE) {
                    if (dropPopup != null)
                        dropPopup.dismiss();
                    return false;
                }
                return false;
            }
        });
        dropPopup.setTouchable(true);
        dropPopup.setFocusable(true);
        dropPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        // The popup background is a context-menu drawable chosen by theme.
        if (AppPrefs.isLightTheme())
            dropPopup.setBackgroundDrawable(IconDrawables.loadDrawable(context, DrawableRes.context_menu_light));
        else
            dropPopup.setBackgroundDrawable(IconDrawables.loadDrawable(context, DrawableRes.context_menu_dark));
        dropPopup.setClippingEnabled(false);
        dropPopup.setOutsideTouchable(false);
        dropPopup.showAsDropDown(this);
        dropPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dropPopup = null;
            }
        });
        // If the selected row lies outside the visible range, or is the last visible row, the list
        // jumps to it so it shows when the popup opens.
        if (selected != -1 && selected >= 0
                && selected < dropList.getCount()) {
            int first = dropList.getFirstVisiblePosition();
            int last = dropList.getLastVisiblePosition();
            if (selected < first || selected >= last) {
                dropList.setSelection(selected);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // setSelected updates selected and the text before the listener sees the index.
        setSelected(position);
        if (itemSelectedListener != null) {
            itemSelectedListener.onItemSelected(lib3c_drop_down.this, position);
        }
        if (dropPopup != null) {
            try {
                dropPopup.dismiss();
            }
            catch (Exception ex) {
                // popup may already be gone
            }
        }
    }

    public void setActivity(Activity activity) {
        // Each call makes a new weak reference; passing null makes getActivity return null.
        activityRef = new WeakReference<Activity>(activity);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabled text uses the theme's primary text color; disabled text uses a half-transparent
        // grey.
        if (enabled) {
            if (AppPrefs.isLightTheme()) {
                setTextColor(CommonUtils.getColorCompat(getContext(), android.R.color.primary_text_light));
            } else {
                setTextColor(CommonUtils.getColorCompat(getContext(), android.R.color.primary_text_dark));
            }
        } else {
            setTextColor(0x80808080);
        }
    }

    /**
     * Loads labels from a string-array resource and goes through setEntries(String[]) for
     * selection and sizing.
     */
    public void setEntries(int arrayRes) {
        setEntries(getContext().getResources().getStringArray(arrayRes));
    }

    public void setEntryValues(int arrayRes) {
        setEntryValues(getContext().getResources().getStringArray(arrayRes));
    }

    public void setOnItemDeletedListener(ItemDeletedListener selectedListener) {
    }

    public void setOnItemSelectedListener(ItemSelectedListener selectedListener) {
        this.itemSelectedListener = selectedListener;
    }

    /**
     * With entries still null the call does nothing. An out-of-range index clears the selection
     * and the text, and requestLayout lets the button resize to the new label.
     */
    public void setSelected(int which) {
        if (entries == null)
            return;
        if (which >= 0 && which < entries.length) {
            selected = which;
            setText(entries[selected]);
            requestLayout();
        } else {
            selected = -1;
            setText("");
            requestLayout();
        }
    }

    /**
     * Matches by label and stops at the first hit; null clears the selection, and a label that is
     * not found leaves it as it is.
     */
    public void setSelected(String value) {
        if (value == null) {
            setSelected(-1);
        }
        else if (entries != null) {
            for (int i=0, count = entries.length; i<count; i++) {
                if (entries[i].equals(value)) {
                    setSelected(i);
                    break;
                }
            }
        }
    }

    /**
     * Matches by value; a null value, no value array or no match leaves the selection unchanged.
     */
    public void setSelectedValue(String value) {
        if (entryValues == null || value == null)
            return;
        for (int i = 0, count = entryValues.length; i < count; i++) {
            if (entryValues[i].equals(value)) {
                setSelected(i);
                break;
            }
        }
    }

    /**
     * Sets selected to the last entry equal to text without touching the text. No match leaves
     * selected as it was, which is why setEntries resets it to -1 first. Because setText calls
     * this, setSelected on a duplicated label ends on the later copy.
     */
    public final void selectByText(String text) {
        if (text == null || entries == null)
            return;
        for (int i=0, length = entries.length; i<length; i++) {
            if (entries[i].equals(text))
                selected = i;
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Every text change, including those from setSelected, runs the label lookup so selected
        // follows the shown text.
        super.setText(text, type);
        selectByText(text.toString());
    }

    public void setEntries(String[] entries) {
        this.entries = entries;
        // Keeps the index of the current text in the new list, or none if it is absent.
        selected = -1;
        selectByText(this.getText().toString());
        Paint paint = new Paint();
        if (!isInEditMode()) {
            paint.setTextSize(AppPrefs.getFontSize());
        }
        // The widest label in pixels at the font size, plus 15, is read as dp for the minimum
        // width. Example: a widest label of 100 gives 115 dp, or 230 px at density 2.
        float width = 0;
        for (String entry : entries) {
            float w = paint.measureText(entry);
            if (w > width)
                width = w;
        }

        if (width != 0) {
            int cwidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width + 15,
                    getContext().getResources().getDisplayMetrics());
            setMinimumWidth(cwidth);
        }

        if (dropPopup != null) {
            // reopen the popup so it shows the new entries
            dropPopup.dismiss();
            // dismiss has already cleared dropPopup through its listener, and onClick builds a new
            // popup from the current entries.
            onClick(this);
        }
    }

    public void setEntryValues(String[] entryValues) {
        this.entryValues = entryValues;
    }

    /**
     * Both constructors route through applyAttributes for the same setup.
     */
    public lib3c_drop_down(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public lib3c_drop_down(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);

    }

    /**
     * Sets the arrow icon, padding and text size, hooks the click handler, reads android:src and
     * android:entries, then applies the global button style. The button text is 0.7 of the
     * preference font size, while the popup sizes its rows from the full size.
     */
    public final void applyAttributes(Context context, AttributeSet attrs) {
        if (!isInEditMode()) {
            this.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    AppPrefs.isLightTheme() ? DrawableRes.av_down_light : DrawableRes.av_down, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.setCompoundDrawableTintList(ColorStateList.valueOf(AppPrefs.getUsageColor()));
            }
        } else {
            this.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableRes.av_down, 0);
        }
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        setMaxLines(1);
        setCompoundDrawablePadding(pad);
        setPadding(pad, 0, pad, 0);
        setMinHeight(0);
        setTextSize(AppPrefs.getFontSize() * 0.7f);

        setOnClickListener(this);

        if (attrs != null) {
            String src = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "src");
            if (src != null && src.startsWith("@")) {
                try {
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, Integer.parseInt(src.substring(1)), 0);
                } catch (Exception ex) {
                    // keep the default drawable
                }
            }
            // An android:entries array resource fills the list during construction, while no popup
            // is open.
            int entriesRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "entries", 0);
            if (entriesRes != 0) {
                setEntries(entriesRes);
            }
        }

        this.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

        if (!isInEditMode()) {
            // handle global setting
            int style = UiUtils.getButtonsStyle(context);
            // Button style 0 drops the background. A positive style picks buttonBackgrounds[style
            // - 1], 5dp padding, 1dp margins and a 29 or 25 dp height, and styles from 13 up are
            // multiply-tinted with the usage color.
            if (style == 0)
                setBackgroundColor(Color.TRANSPARENT);
            else if (style > 0 && getBackground() != null) {
                float scale = getContext().getResources().getDisplayMetrics().density;

                setBackgroundResource(UiUtils.buttonBackgrounds[style - 1]);
                pad = (int) (5.0f * scale);
                setPadding(pad, pad, pad, pad);
                ViewGroup.LayoutParams blp = getLayoutParams();
                if (blp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) blp;
                    int margins = (int) (1 * scale);
                    mlp.setMargins(margins, margins, margins, margins);
                    mlp.height = (int) TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                    AppPrefs.isIconTheme14() ? 29.0f : 25.0f, context
                                            .getResources().getDisplayMetrics());
                }
                if (style >= 13) {
                    // amend tint
                    setSupportBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
                    setSupportBackgroundTintList(ColorStateList.valueOf(AppPrefs.getUsageColor()));
                }
            }
        }
    }
}
