package app.fragment;

/**
 * Fragments that can have a SearchView attached to their options menu implement this interface.
 */
public interface Searchable {
    /**
     * Called when the search query changes to update the fragment display.
     */
    void onSearchChanged();

    /**
     * @return the id the search view is set up with
     */
    int getMenuResId();
}
