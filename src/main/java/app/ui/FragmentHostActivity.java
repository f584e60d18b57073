package app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.fragment.BaseSearchFragment;
import app.model.ViewIds;
import ccc71.ui.UiUtils;

/**
 * Hosts one fragment in a LinearLayout under a dialog theme. A search fragment loses focus on
 * pause and gets its query back on resume.
 */
@SuppressLint({"Registered", "InlinedApi"})
public class FragmentHostActivity extends BaseFragmentActivity {
    /**
     * The fragment hosted by the activity
     */
    public Fragment fragment;

    /**
     * Selects the dialog theme instead of the no-title dialog theme
     */
    public boolean darkTheme = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // set dialog theme
        if (darkTheme)
            setTheme(UiUtils.getDialogThemeId());
        else
            setTheme(UiUtils.getDialogNoTitleThemeId());

        // call the normal stuff
        super.onCreate(savedInstanceState);

        // build view
        LinearLayout view = new LinearLayout(this);
        view.setId(ViewIds.content_view);
        setContentView(view);

        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Layout params exist only once the view is attached; when they are null the defaults
        // stay.
        if (params != null) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    @Override
    public void onPause() {
        // clean ads
        super.onPause();

        // edit the fragment
        if (fragment instanceof BaseSearchFragment)
            ((BaseSearchFragment) fragment).clearSearchFocus();
    }

    @Override
    public void onResume() {
        // call the normal stuff
        super.onResume();

        // edit the fragment
        if (fragment instanceof BaseSearchFragment)
            ((BaseSearchFragment) fragment).restoreQuery();
    }
}
