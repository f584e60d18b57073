/*
 * Checks container and decoration widgets under Robolectric with native graphics, so bitmaps hold
 * real pixels for the hue check. The widgets are a horizontal scroller that lets drags past its
 * ends go to its parent, a pager sized to its tallest page, and an info banner whose dismissal is
 * stored in the preferences. The others are a search view fed from the search history database, an
 * image view tinted by icon theme, and the theme look of an expandable list and a swipe refresh.
 */
package lib3c.ui.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import androidx.viewpager.widget.PagerAdapter;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;


import app.prefs.AppPrefs;
import app.prefs.PrefKeys;
import app.search.SearchHistory;
import ccc71.bs.R;
import ccc71.bs.TestSupport;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContainersTest extends WidgetHost {
    /**
     * Builds an event at y 10 with no meta state; only the action and x vary.
     */
    static MotionEvent drag(int action, float x) {
        return MotionEvent.obtain(0, 0, action, x, 10, 0);
    }

    @Test
    public void horizontalScrollHandsDragsPastItsEdgesToTheParent() {
        lib3c_horizontal_scroll_view scroll = new lib3c_horizontal_scroll_view(activity);
        View content = new View(activity);
        // 500 pixels of content in a 200 pixel scroller leave 300 pixels of scroll, starting from
        // the left end.
        content.setMinimumWidth(500);
        scroll.addView(content);
        root.addView(scroll, new LinearLayout.LayoutParams(200, 20));
        idle();

        scroll.onInterceptTouchEvent(drag(MotionEvent.ACTION_DOWN, 100));
        // A finger moving right by 50 would scroll past the left end. So the scroller does not
        // intercept, marks the edge, and its onTouchEvent returns false, leaving the drag to the
        // parent.
        assertFalse(scroll.onInterceptTouchEvent(drag(MotionEvent.ACTION_MOVE, 150)));
        assertTrue(scroll.edgeReached);
        assertFalse(scroll.onTouchEvent(drag(MotionEvent.ACTION_MOVE, 160)));

        scroll.onInterceptTouchEvent(drag(MotionEvent.ACTION_DOWN, 100));
        // Moving left by 50 has room to scroll, so the edge flag clears.
        scroll.onInterceptTouchEvent(drag(MotionEvent.ACTION_MOVE, 50));
        assertFalse(scroll.edgeReached);

        // Content narrower than the scroller leaves no room either way, so even a leftward move
        // reaches the edge; idle lays out the new width first.
        content.setMinimumWidth(100);
        idle();
        scroll.onInterceptTouchEvent(drag(MotionEvent.ACTION_DOWN, 100));
        assertFalse(scroll.onInterceptTouchEvent(drag(MotionEvent.ACTION_MOVE, 50)));
        assertTrue(scroll.edgeReached);
    }

    @Test
    public void viewPagerStretchesTheFirstPagesToTheTallest() {
        lib3c_view_pager pager = new lib3c_view_pager(activity);
        // The pages are 50 and 120 high. With setWrapContent(0) the pager is expected to measure
        // 120 and to set page 0's layout height to 120 as well.
        int[] heights = {50, 120};
        // Two pages fit in ViewPager's default offscreen limit of one, so both stay loaded and no
        // destroyItem is needed. More pages would reach PagerAdapter's default destroyItem, which
        // throws.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return heights.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                FrameLayout page = new FrameLayout(activity);
                page.addView(new View(activity), new FrameLayout.LayoutParams(10, heights[position]));
                // Adding the page to the container and returning that same page is what lets
                // isViewFromObject match by identity.
                container.addView(page);
                return page;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        pager.setWrapContent(0);
        root.addView(pager, new LinearLayout.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
        idle();
        assertEquals(120, pager.getMeasuredHeight());
        assertEquals(120, pager.getChildAt(0).getLayoutParams().height);
    }

    @Test
    public void infoViewStaysClosedOnceDismissed() {
        // Pairs of attribute id and value, reused for the second banner so both share the id that
        // keys the stored flag. The text holds one web link, which the banner is expected to turn
        // into a link.
        Object[] banner = {android.R.attr.id, "@id/button", android.R.attr.text, "See https://example.com"};
        lib3c_info_view info = add(new lib3c_info_view(activity, attrs(banner)));
        assertEquals(1, info.textView.getUrls().length);

        info.closeButton.performClick();
        // the collapse runs its course
        info.getAnimation().getTransformation(0, new Transformation());
        // The first call fixes the start time at 0, so this call at 250 ms finishes a collapse of
        // up to 250 ms and lets its end hide the banner.
        info.getAnimation().getTransformation(250, new Transformation());
        // The flag key is info_view_show_ followed by the numeric view id. It is read with a
        // default of true, so only a stored false passes.
        assertFalse(AppPrefs.getPrefs().getBoolean("info_view_show_" + R.id.button, true));
        assertEquals(View.GONE, info.getVisibility());

        // the next one with this id takes no room
        info = add(new lib3c_info_view(activity, attrs(banner)));
        // With the flag stored, the new banner builds no text view and takes no height.
        assertNull(info.textView);
        assertEquals(0, info.getHeight());
    }

    @Test
    public void searchViewSuggestsTheHistoryOfItsGroup() {
        SearchHistory history = new SearchHistory(activity);
        // A row is written straight into the search_history table under group help, and the
        // history is closed before the view opens it.
        ContentValues row = new ContentValues();
        row.put("group_id", "help");
        row.put("search_string", "wifi");
        history.getDatabase().insert("search_history", null, row);
        history.close2();

        lib3c_search_view search = new lib3c_search_view(activity);
        search.showSuggestions("help");
        // The one row written for group help comes back as a suggestion.
        assertEquals(1, search.getSuggestionsAdapter().getCount());
        // release leaves the adapter with no cursor and drops the helper that fed it.
        search.release();
        assertNull(search.getSuggestionsAdapter().getCursor());
        assertNull(search.cursorHelper);
    }

    @Test
    public void imageViewTintsItsIconForTheIconTheme() {
        pref(PrefKeys.PREFSKEY_ICON_THEME, "4");
        lib3c_image_view image = add(new lib3c_image_view(activity, attrs(R.attr.srcCompat, "@drawable/holo_plus")));
        // Icon theme 4 tints the icon with the usage colour in SRC_ATOP mode;
        // PorterDuffColorFilter's equals compares colour and mode.
        assertEquals(new PorterDuffColorFilter(AppPrefs.getUsageColor(), PorterDuff.Mode.SRC_ATOP), image.getColorFilter());

        // icon theme 3 shifts the icon to the hue of the usage colour
        pref(PrefKeys.PREFSKEY_ICON_THEME, "3");
        image = add(new lib3c_image_view(activity));
        image.setImageResource(R.drawable.holo_plus);
        // view is a final copy for the lambda, because image has been reassigned.
        lib3c_image_view view = image;
        // The drawable can arrive after setImageResource returns, so the test polls for it.
        TestSupport.waitFor(() -> view.getDrawable() != null);
        float[] hsv = new float[3];
        float[] usage = new float[3];
        Color.colorToHSV(((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(12, 12), hsv);
        Color.colorToHSV(AppPrefs.getUsageColor(), usage);
        // The hue of the pixel at 12,12 must lie within 2 degrees of the usage colour's hue.
        assertEquals(usage[0], hsv[0], 2);
    }

    @Test
    public void listAndRefreshUseTheThemeLook() {
        lib3c_expandable_list_view list = add(new lib3c_expandable_list_view(activity));
        // mGroupIndicator is ExpandableListView's private indicator drawable, read by reflection;
        // the widget leaves it null.
        assertNull(ReflectionHelpers.getField(list, "mGroupIndicator"));

        lib3c_swipe_refresh refresh = add(new lib3c_swipe_refresh(activity));
        int usage = AppPrefs.getUsageColor();
        CircularProgressDrawable progress = ReflectionHelpers.getField(refresh, "mProgress");
        // The private progress drawable of the swipe refresh cycles the usage colour, black, then
        // the usage colour again.
        assertArrayEquals(new int[]{usage, Color.BLACK, usage}, progress.getColorSchemeColors());
    }
}
