/*
 * Plain preference row whose shared preferences come from AppPrefs when that store exists. Its
 * proOnly flag both ignores clicks and disables every widget in the row except the title and
 * summary.
 */
package lib3c.ui.settings.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import app.prefs.AppPrefs;

public class lib3c_preference extends Preference {

    public boolean proOnly = false;

    public lib3c_preference(Context context) {
        super(context);
    }

    public lib3c_preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the enabled state on v and recurses into child views, skipping any child with the title
     * or summary id along with its subtree.
     */
    public void setEnabledRecursive(View v, boolean enabled) {
        v.setEnabled(enabled);
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            // The child count is read once, before the loop starts.
            for (int i = 0, count = vg.getChildCount(); i < count; i++) {
                // do not disable title or summary so text is still readable
                int id = vg.getChildAt(i).getId();
                if (id != android.R.id.title && id != android.R.id.summary)
                    setEnabledRecursive(vg.getChildAt(i), enabled);
            }
        }
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        if(AppPrefs.getPrefs() != null) {
            return AppPrefs.getPrefs();
        }

        return super.getSharedPreferences();
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        // get selectable from proOnly and current enabled value
        boolean selectable = isEnabled() & !proOnly;
        // The row is selectable only when enabled and proOnly is false, so a pro-only row is
        // greyed out apart from its text.
        setEnabledRecursive(view, selectable);
    }

    @Override
    public void onClick() {
        Log.w("3c.settings", "onClick pro-only: " + proOnly);
        if (proOnly) return;
        // Only clicks that are not pro-only reach the framework's click handling.
        super.onClick();
    }
}
