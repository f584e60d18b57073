package lib3c.ui.widgets;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.prefs.AppPrefs;
import ccc71.bs.TestSupport;
import ccc71.ui.HueDrawables;

/** The widgets under test live in a plain activity of the app's theme. */
@RunWith(RobolectricTestRunner.class)
public abstract class WidgetHost {
    AppCompatActivity activity;
    LinearLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(root);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.joinWorkers();
        TestSupport.reset();
        AppPrefs.usageColor = null;
        HueDrawables.cache.clear();
    }

    /** Stores a preference under the key of the given string id, and drops the cached ones. */
    void pref(int key, String value) {
        AppPrefs.getPrefs().edit().putString(activity.getString(key), value).commit();
        AppPrefs.fontSize = null;
        AppPrefs.isIconTheme14Flag = AppPrefs.isIconTheme34Flag = null;
    }

    /** Attributes as a layout gives them: pairs of attribute id and value. */
    static AttributeSet attrs(Object... pairs) {
        org.robolectric.android.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        for (int i = 0; i < pairs.length; i += 2) builder.addAttribute((Integer) pairs[i], (String) pairs[i + 1]);
        return builder.build();
    }

    <T extends View> T add(T view) {
        root.addView(view);
        idle();
        return view;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
