package app.navbar;

import app.fragment.BaseSearchFragment;

/**
 * One page of a ViewPagerFragment: the fragment that shows it.
 */
public class BrowseHolder {
    public BaseSearchFragment helper;
}
