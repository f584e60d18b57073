/*
 * Robolectric tests for the search behaviour shared by searchable screens. Each test starts the
 * main activity, shows or reads its current fragment, and drives it through its query and menu
 * callbacks. The tests then check the stored search history, the per-screen query map, the
 * suggestion adapter and the app-filter menu item. Static query state and preferences are shared
 * between tests, so tearDown joins background workers before TestSupport.reset clears that state.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.capacity.BatteryStatsFragment;
import app.prefs.AppPrefs;
import app.search.HistoryAdapter;
import app.search.SearchHistory;
import ccc71.bs.R;
import ccc71.bs.TestSupport;
import ccc71.bs.bs_activity;
import ccc71.bs.bs_activityTest;

@RunWith(RobolectricTestRunner.class)
public class BaseSearchFragmentTest {
    /** A searchable screen, as a fragment of the app would declare it. */
    public static class SearchFragment extends BaseSearchFragment implements Searchable {
        /**
         * Counts onSearchChanged calls: the two submits below bring it to 2, and onClose brings it
         * to 3.
         */
        public int changes;

        @Override
        public void onSearchChanged() {
            changes++;
        }
    }

    @After
    public void tearDown() throws Exception {
        // Workers are joined first so that none started during the test is still running when the
        // shared state is reset.
        TestSupport.joinWorkers();
        TestSupport.reset();
    }

    @Test
    public void searchIsStoredInTheHistoryOfTheScreen() {
        bs_activity activity = bs_activityTest.start();
        activity.showFragment(SearchFragment.class, null);
        // Runs the posted fragment transaction so that currentFragment is the shown SearchFragment
        // before it is cast.
        shadowOf(Looper.getMainLooper()).idle();
        SearchFragment fragment = (SearchFragment) activity.currentFragment;
        MenuItem item = bs_activityTest.optionsMenu(activity).findItem(R.id.menu_filter);
        // The filter menu item must carry the fragment's own searchView as its action view.
        assertSame(fragment.searchView, item.getActionView());

        fragment.onQueryTextSubmit("WiFi");
        // Two spellings of one query: the history is expected to hold a single entry, written as
        // the later "wifi".
        fragment.onQueryTextSubmit("wifi");

        // History entries are grouped by the activity's help URL, so each screen keeps its own
        // list.
        String group = activity.getHelpUrl();
        SearchHistory history = new SearchHistory(activity);
        // An empty prefix lists the whole group; column 1 of the cursor holds the search text.
        Cursor entries = history.findEntries(group, "");
        assertEquals(1, entries.getCount());
        entries.moveToFirst();
        assertEquals("wifi", entries.getString(1));
        entries.close();
        history.close2();
        assertEquals(1, fragment.searchView.getSuggestionsAdapter().getCount());
        assertEquals(2, fragment.changes);

        // the query stays with the screen
        BaseSearchFragment.currentQuery = null;
        fragment.restoreQuery();
        assertEquals("wifi", BaseSearchFragment.currentQuery);
        // Closing the search removes the group's saved query and counts as a change.
        fragment.onClose();
        assertNull(BaseSearchFragment.queriesByGroup.get(group));
        assertEquals(3, fragment.changes);

        // picking the suggestion searches again
        fragment.onSuggestionClick(0);
        assertEquals("wifi", BaseSearchFragment.queriesByGroup.get(group));
    }

    @Test
    public void suggestionsFilterAsTypedAndTheirDeleteIconRemovesThem() {
        bs_activity activity = bs_activityTest.start();
        activity.showFragment(SearchFragment.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        SearchFragment fragment = (SearchFragment) activity.currentFragment;
        bs_activityTest.optionsMenu(activity);
        fragment.onQueryTextSubmit("wifi");
        fragment.onQueryTextSubmit("gps");
        HistoryAdapter adapter = (HistoryAdapter) fragment.searchView.getSuggestionsAdapter();

        // "GP" finds "gps", so the typed text is matched regardless of case.
        Cursor typed = adapter.runQuery("GP");
        assertEquals(1, typed.getCount());
        typed.moveToFirst();
        assertEquals("gps", typed.getString(1));

        // The parent layout only lets the adapter inflate the row; the row has the entry text and
        // a delete image.
        View row = adapter.getView(0, null, new FrameLayout(activity));
        assertEquals("gps", ((TextView) row.findViewById(R.id.text)).getText().toString());
        // Clicking the delete image removes "gps", which leaves only "wifi" in the adapter.
        row.findViewById(R.id.img).performClick();
        assertEquals(1, adapter.getCount());
        assertEquals("wifi", adapter.getSearchString(0));
    }

    @Test
    public void appFilterCyclesUserSystemAllAndIsKept() {
        bs_activity activity = bs_activityTest.start();
        // The activity opens on BatteryStatsFragment, whose filter starts as User.
        BatteryStatsFragment fragment = (BatteryStatsFragment) activity.currentFragment;
        assertEquals(BaseSearchFragment.AppFilter.User, fragment.filter);

        int[] stored = new int[3];
        // Each selection moves the filter one step and stores its ordinal under "appFilter"; the
        // -1 default would show that nothing was stored. The expected order is User to System to
        // All and back to User.
        for (int i = 0; i < 3; i++) {
            MenuItem item = bs_activityTest.optionsMenu(activity).findItem(R.id.menu_filter_app);
            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
            stored[i] = AppPrefs.getInt2("appFilter", -1);
        }
        assertEquals(BaseSearchFragment.AppFilter.System.ordinal(), stored[0]);
        assertEquals(BaseSearchFragment.AppFilter.All.ordinal(), stored[1]);
        assertEquals(BaseSearchFragment.AppFilter.User.ordinal(), stored[2]);

        // A stored System ordinal must be picked up by a newly started activity, and the menu
        // item's tooltip names the active filter.
        AppPrefs.setIntPref("appFilter", BaseSearchFragment.AppFilter.System.ordinal());
        bs_activity next = bs_activityTest.start();
        assertEquals(BaseSearchFragment.AppFilter.System, ((BatteryStatsFragment) next.currentFragment).filter);
        MenuItem item = bs_activityTest.optionsMenu(next).findItem(R.id.menu_filter_app);
        assertEquals(next.getString(R.string.text_system), String.valueOf(item.getTooltipText()));
    }
}
