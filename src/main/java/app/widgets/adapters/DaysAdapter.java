/*
 * List adapter for a drop-down of checkable labels, where each row is a horizontal layout holding
 * a check box and a text view. The checked array holds every row's state. getView builds or reuses
 * rows and binds each check box to its position through the check box tag. A click on a row flips
 * its array entry and its check box, and onCheckedChanged writes any check change back into the
 * array. The owning drop-down is held weakly, so rows fall back to blank views once it is gone.
 */
package app.widgets.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.prefs.AppPrefs;

import java.lang.ref.WeakReference;

import lib3c.ui.widgets.lib3c_check_box;
import lib3c.ui.widgets.lib3c_drop_days;
import lib3c.ui.widgets.lib3c_text_view;

public class DaysAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener {
    /**
     * Held weakly so the adapter does not keep the widget alive; getView checks it on every call.
     */
    public WeakReference<lib3c_drop_days> days;
    /**
     * Parallel to labels, one entry per row, all false at construction.
     */
    public boolean[] checked;
    /**
     * Optional per-row text colors; a null array or a zero entry selects textColor instead.
     */
    public int[] colors;
    public String[] labels;
    public int textColor;
    public float textSize;

    public DaysAdapter(lib3c_drop_days day, String[] strings, int[] clr) {
        days = new WeakReference<>(day);
        Context ctxt = day.getContext();
        textColor = day.getTextColors().getDefaultColor();
        // The row text color comes from the theme: the dark background color on a light theme, the
        // light one otherwise.
        if (AppPrefs.isLightTheme())
            textColor = ctxt.getResources().getColor(android.R.color.background_dark);
        else
            textColor = ctxt.getResources().getColor(android.R.color.background_light);

        // A null label array becomes empty, so getCount returns 0 and checked has length 0.
        if (strings != null)
            labels = strings;
        else
            labels = new String[0];
        checked = new boolean[labels.length];
        // colors is indexed by position in getView, so when present it needs at least as many
        // entries as labels.
        colors = clr;
        textSize = day.getTextSize();
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout ll;

        lib3c_check_box check = null;
        TextView text = null;

        // Once the drop-down has been collected, the recycled view or a blank placeholder is
        // returned without binding any data.
        lib3c_drop_days day = days.get();
        if (day == null) {
            if (convertView == null && parent != null)
                return new View(parent.getContext());
            return convertView;
        }

        Context ctxt = day.getContext();
        if (ctxt == null) {
            if (convertView == null && parent != null)
                return new View(parent.getContext());
            return convertView;
        }

        // Recycled rows are built by the else branch, so child 0 is the check box and child 1 the
        // text.
        if (convertView != null) {
            ll = (LinearLayout) convertView;
            check = (lib3c_check_box) ll.getChildAt(0);
            text = (TextView) ll.getChildAt(1);
        } else {
            ll = new LinearLayout(day.getContext());

            check = new lib3c_check_box(ctxt);
            check.setPreventTouch(true);
            check.setOnCheckedChangeListener(this);

            // The row's tag holds its check box so onClick can reach it from the clicked layout.
            ll.setTag(check);

            ViewGroup.LayoutParams viewLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll.addView(check, viewLP);

            text = new lib3c_text_view(ctxt);

            ViewGroup.LayoutParams textLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll.addView(text, textLP);

            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Padding is given in dp and converted to pixels: at density 2, 5 dp becomes 10 px and
            // 15 dp becomes 30 px.
            float density = ctxt.getResources().getDisplayMetrics().density;
            int small = (int) (5.0f * density);
            text.setPadding(small,
                    (int) (15.0f * density),
                    (int) (15.0f * density),
                    small);
            text.setGravity(Gravity.CENTER);
            ll.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // The tag is set before setChecked because a recycled check box may have belonged to
        // another row, and setChecked can fire onCheckedChanged, which reads this tag to pick the
        // array slot.
        check.setTag(position);
        check.setChecked(checked[position]);
        text.setText(labels[position]);
        if (colors != null && colors[position] != 0) {
            text.setTextColor(colors[position]);
        } else {
            text.setTextColor(textColor);
        }
        // The whole row is clickable, not only the check box.
        ll.setOnClickListener(this);
        return ll;
    }

    @Override
    public void onCheckedChanged(CompoundButton check, boolean state) {
        int position = (Integer) check.getTag();
        checked[position] = state;
    }

    @Override
    public void onClick(View view) {
        lib3c_check_box check = (lib3c_check_box) view.getTag();
        int position = (Integer) check.getTag();
        // The stored state is flipped first; setChecked then fires onCheckedChanged, which writes
        // the same value again.
        checked[position] = !checked[position];
        check.setChecked(checked[position]);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false never consumes the touch, leaving it to normal handling.
        return false;
    }
}
