/*
 * Drives the app's choice widgets under Robolectric: check box, radio button, switch, a switch
 * button of two or three states, the firewall check box, and drop-downs for entries, days of the
 * week and a time. Widgets come from code, attributes or a layout. They are attached through add,
 * which lays them out, and then clicked, touched or set. idle drains the main looper, so clicks
 * and layout posted by a touch run before the asserts. The activity and its vertical root layout
 * come fresh from WidgetHost for each test.
 */
package lib3c.ui.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.prefs.AppPrefs;
import ccc71.bs.R;

public class ChoicesTest extends WidgetHost {
    /**
     * Builds an event at time 0 with no meta state and y fixed at 5, so only the action and x vary
     * between calls.
     */
    static MotionEvent touch(int action, float x) {
        return MotionEvent.obtain(0, 0, action, x, 5, 0);
    }

    @Test
    public void checkBoxIgnoresTouchesWhilePrevented() {
        lib3c_check_box box = add(new lib3c_check_box(activity));
        box.setTextSize(40);
        // The asked size of 40 is dropped: the box takes the app's font size scaled by 0.7, so a
        // font size of 20 gives 14.
        assertEquals(AppPrefs.getFontSize() * 0.7f, box.getTextSize(), 0.01f);
        box.setPreventTouch(true);
        box.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5));
        box.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5));
        // The view posts its click on ACTION_UP, so without idle the check state would be read
        // before the click had run.
        idle();
        // While touch is prevented the down and up pair leaves the box unchecked; after the flag
        // is cleared, the same pair checks it.
        assertFalse(box.isChecked());
        box.setPreventTouch(false);
        box.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5));
        box.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5));
        idle();
        assertTrue(box.isChecked());

        lib3c_radio_button radio = add(new lib3c_radio_button(activity));
        float size = radio.getTextSize();
        radio.setTextSize(40);
        // The radio button keeps the size it was built with and ignores setTextSize.
        assertEquals(size, radio.getTextSize(), 0.01f);
    }

    @Test
    public void switchKeepsTheLayoutPadding() {
        lib3c_switch toggle = add(new lib3c_switch(activity, attrs(android.R.attr.padding, "4dp")));
        // At Robolectric's default density 4dp comes out as 4 pixels on the left, while the top
        // padding is expected to be 19 rather than 4.
        assertEquals(4, toggle.getPaddingLeft());
        assertEquals(19, toggle.getPaddingTop());
        assertEquals(AppPrefs.getUsageColor(), toggle.getThumbTintList().getDefaultColor());
    }

    @Test
    public void switchButtonCyclesItsStatesAndReportsThem() {
        // Inflated with root only for its layout params and not attached; add then attaches it so
        // it is measured before the clicks.
        lib3c_switch_button button = (lib3c_switch_button) activity.getLayoutInflater().inflate(R.layout.at_switch_prefs, root, false);
        add(button);
        ArrayList<Boolean> reported = new ArrayList<>();
        // Records the checked value of each reported change, in order.
        button.setOnCheckedChangeListener((view, checked) -> reported.add(checked));

        button.performClick();
        idle();
        assertEquals(1, button.getChecked());
        // After the first click the track sits over label 1, and label 0 is drawn in
        // half-transparent grey.
        assertEquals(button.labels[1].getLeft(), button.track.getLeft());
        assertEquals(0x80808080, button.labels[0].getCurrentTextColor());

        // A second text adds a third state, so the next toggle goes from 1 to 2, and
        // setChecked(true) leaves state 2 as it is.
        button.setTextOn("On", "Auto");
        button.toggle();
        assertEquals(2, button.getChecked());
        button.setChecked(true);
        assertEquals(2, button.getChecked());
        button.toggle();
        // Four calls give three reports; the last, false, comes from the toggle out of state 2.
        assertEquals("[true, true, false]", reported.toString());

        // a drag snaps to the label under the track
        idle();
        button.track.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5));
        // The move goes from x 5 to 10 pixels past the left edge of label 1, so the track is
        // dragged over that label; the idle lets the move take effect before the finger lifts.
        button.track.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 5 + button.labels[1].getLeft() + 5));
        idle();
        button.track.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5 + button.labels[1].getLeft() + 5));
        assertEquals(1, button.getChecked());

        // attributes give the texts and a vertical layout
        button = add(new lib3c_switch_button(activity, attrs(R.attr.orientation, "vertical", R.attr.textOnBis, "Auto")));
        // textOnBis alone supplies the third label's text here, and the vertical orientation goes
        // to the LinearLayout that holds the labels.
        assertEquals(3, button.labels.length);
        assertEquals("Auto", button.labels[2].getText().toString());
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) button.labels[0].getParent()).getOrientation());
    }

    @Test
    public void firewallCheckBoxTogglesBetweenItsIcons() {
        lib3c_firewall_check_box box = add(new lib3c_firewall_check_box(activity));
        // Expected to measure 42 pixels wide. Unchecked, it shows its tinted drawable, which
        // carries a colour filter; a click swaps in the untinted base drawable.
        assertEquals(42, box.getMeasuredWidth());
        assertSame(box.tintedDrawable, box.getDrawable());
        assertNotNull(box.getDrawable().getColorFilter());
        box.performClick();
        assertTrue(box.isChecked());
        assertSame(box.baseDrawable, box.getDrawable());

        Drawable cross = box.baseDrawable;
        // Changing the type builds a new base drawable and, because the box is still checked,
        // shows it at once.
        box.setType(lib3c_firewall_check_box.CheckMode.CHECK);
        assertNotSame(cross, box.getDrawable());
        assertSame(box.baseDrawable, box.getDrawable());
    }

    @Test
    public void dropDownReportsThePickedEntry() {
        // The entries attribute is a resource reference, and it resolves to the same strings the
        // resources give for that array.
        lib3c_drop_down drop = add(new lib3c_drop_down(activity, attrs(android.R.attr.entries, "@array/stat_type_entries")));
        assertArrayEquals(activity.getResources().getStringArray(R.array.stat_type_entries), drop.getEntries());
        drop.setEntries(new String[]{"A", "B", "C"});
        drop.setEntryValues(new String[]{"a", "b", "c"});
        // A one-slot array lets the lambda write the picked index; -1 means nothing has been
        // picked yet.
        int[] picked = {-1};
        drop.setOnItemSelectedListener((view, which) -> picked[0] = which);

        drop.performClick();
        idle();
        // The popup's content is a ViewGroup whose first child is the list of entries.
        ListView list = (ListView) ((ViewGroup) drop.dropPopup.getContentView()).getChildAt(0);
        // Picking position 1 sets the text to its entry B and the value to b, reports index 1, and
        // drops the popup, leaving the field null.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(1, picked[0]);
        assertEquals("B", drop.getText().toString());
        assertEquals("b", drop.getSelectedValue());
        assertNull(drop.dropPopup);

        drop.setSelectedValue("c");
        assertEquals("C", drop.getSelectedEntry());
        // setSelectedValue maps a value back to its entry, and an index of -1 clears the shown
        // text to empty.
        drop.setSelected(-1);
        assertEquals("", drop.getText().toString());
    }

    @Test
    public void dropDaysKeepsTheChosenDays() {
        lib3c_drop_days days = add(new lib3c_drop_days(activity));
        // Passing 1 shows the first day name alone.
        days.setSelectedDays(1);
        String[] names = days.dayNames;
        assertEquals(names[0], days.getText().toString());

        days.performClick();
        idle();
        days.dayList.getChildAt(2).performClick();
        ((ViewGroup) days.dayList.getParent()).getChildAt(1).performClick();
        // After row 2 is ticked, a click on the second child of the list's parent applies the
        // choice, and the text joins the chosen names with a comma and a space.
        assertEquals(names[0] + ", " + names[2], days.getText().toString());

        days.performClick();
        idle();
        // Reopening still shows row 2 ticked, so the choice outlives the popup.
        assertTrue(days.adapter.checked[2]);
    }

    @Test
    public void dropTimeSetsThePickedTimeBelowTheButton() {
        lib3c_drop_time time = add(new lib3c_drop_time(activity));
        Date date = new Date(120, Calendar.MARCH, 1, 7, 5);
        // The widget updates this same Date object when a time is picked, which the later getHours
        // check relies on.
        time.setCurrentTime(date);
        assertTrue(time.getText().toString().startsWith("07:05"));

        time.performClick();
        idle();
        time.timePicker.setHour(21);
        time.timePicker.setMinute(30);
        time.contentView.findViewById(R.id.button_ok).performClick();
        assertEquals(21, date.getHours());
        // 21:30 is shown as 09:30, so the text uses a 12-hour clock; the popup field is cleared
        // after OK.
        assertTrue(time.getText().toString().startsWith("09:30"));
        assertNull(time.popupWindow);

        // lower down, where the popup still fits, it opens right below the button
        int[] location = new int[2];
        time.getLocationOnScreen(location);
        // room is the screen height left below the button once the popup's height is taken off.
        // Pushing the button down by three quarters of it keeps the popup fitting. For an 800
        // pixel screen, a 300 pixel popup, a button top of 50 and a height of 40, room is 410 and
        // the margin 307.
        int room = activity.getResources().getDisplayMetrics().heightPixels - time.contentView.getHeight() - location[1] - time.getHeight();
        ((LinearLayout.LayoutParams) time.getLayoutParams()).topMargin = room * 3 / 4;
        time.requestLayout();
        idle();
        time.performClick();
        idle();
        time.getLocationOnScreen(location);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) time.contentView.getRootView().getLayoutParams();
        // The popup's root view carries the window params, and their y must equal the button's
        // bottom on screen.
        assertEquals(location[1] + time.getHeight(), params.y);
    }
}
