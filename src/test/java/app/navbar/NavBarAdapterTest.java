/*
 * Tests for the navigation drawer adapter, which is built from the static UiUtils.shortcuts array
 * and the "PREFS.NAV.BAR.HIDDEN.EXPANDED" preference, a comma-separated list of expanded group
 * indexes. One test long-presses an item and hides it through the context menu, then waits for the
 * drawer to get a rebuilt adapter. The other clicks a group header and checks that only that
 * group's index is removed from the preference.
 */
package app.navbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;

import app.prefs.AppPrefs;
import ccc71.bs.R;
import ccc71.bs.TestSupport;
import ccc71.bs.bs_activity;
import ccc71.bs.bs_activityTest;
import ccc71.ui.ShortcutInfo2;
import ccc71.ui.UiUtils;

@RunWith(RobolectricTestRunner.class)
public class NavBarAdapterTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.joinWorkers();
        TestSupport.reset();
    }

    static ShortcutInfo2 entry(boolean group, int id, int icon, String label) {
        // All other fields are left null or zero; the flag marks a group header rather than an
        // item.
        ShortcutInfo2 info = new ShortcutInfo2(group, id, bs_activity.class, icon, null, null, 0, 0, 0, 0, 0);
        info.label = label;
        return info;
    }

    static ExpandableListView drawer(bs_activity activity) {
        return activity.findViewById(R.id.left_drawer);
    }

    @Test
    public void hideItemFromTheContextMenuRemovesThatItem() {
        // the icon is not the id
        ShortcutInfo2 first = entry(false, 41, R.drawable.holo_pie, "first");
        // One group followed by two items; expanding group 0 puts the items at list positions 1
        // and 2.
        UiUtils.shortcuts = new ShortcutInfo2[] { entry(true, 40, 0, "group"), first, entry(false, 42, 0, "second") };
        AppPrefs.setStringPref("PREFS.NAV.BAR.HIDDEN.EXPANDED", "0");
        bs_activity activity = bs_activityTest.start();
        ExpandableListView list = drawer(activity);
        NavBarAdapter before = (NavBarAdapter) list.getExpandableListAdapter();

        // a long press on the first child opens the item's context menu
        ReflectionHelpers.callInstanceMethod(list, "performLongPress",
                ClassParameter.from(View.class, list.getChildAt(1)), ClassParameter.from(int.class, 1), ClassParameter.from(long.class, 0L));
        // The long press records the pressed shortcut on the activity for the menu handler.
        assertSame(first, activity.contextItem);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) ids.add(((MenuItem) items.getItem(i)).getItemId());
        // The context menu has three entries, with hide first.
        assertEquals(3, ids.size());
        assertEquals(R.id.menu_hide_item, (int) ids.get(0));

        activity.onContextItemSelected(new RoboMenuItem(R.id.menu_hide_item));
        // Hiding an item sets a new adapter on the list, so the test polls for a different adapter
        // instance rather than reading the old one.
        TestSupport.waitFor(() -> list.getExpandableListAdapter() != before);

        NavBarAdapter after = (NavBarAdapter) list.getExpandableListAdapter();
        assertEquals(1, after.getChildrenCount(0));
        // Only the item with id 42 remains under the group.
        assertEquals(42, ((ShortcutInfo2) after.getChild(0, 0)).id);
    }

    @Test
    public void collapsingAGroupForgetsOnlyThatGroup() {
        ShortcutInfo2[] shortcuts = new ShortcutInfo2[26];
        // Thirteen groups, each followed by one item, make a group index with two digits possible.
        for (int i = 0; i < 13; i++) {
            shortcuts[2 * i] = entry(true, 100 + i, 0, "group " + i);
            shortcuts[2 * i + 1] = entry(false, 200 + i, 0, "item " + i);
        }
        UiUtils.shortcuts = shortcuts;
        // Groups 0, 1 and 12 are expanded; keeping 12 in the list checks that removing 1 leaves
        // the two-digit index untouched.
        AppPrefs.setStringPref("PREFS.NAV.BAR.HIDDEN.EXPANDED", "0,1,12");
        ExpandableListView list = drawer(bs_activityTest.start());
        // With group 0 expanded, row 0 is group 0, row 1 is its item and row 2 is group 1.
        assertNotNull(list.getChildAt(2));
        // the drawer shows the group arrow on the left only
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.group_img_left).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.group_img_right).getVisibility());

        // group 1 is at flat position 2, after group 0 and its child
        list.performItemClick(list.getChildAt(2), 2, 1);

        // Only index 1 is dropped, so "0,1,12" becomes "0,12".
        assertEquals("0,12", AppPrefs.getString2("PREFS.NAV.BAR.HIDDEN.EXPANDED", null));
    }
}
