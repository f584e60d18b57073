package app.fragment;

/**
 * Fragments that list apps filtered by user, system or all; BaseSearchFragment adds the filter
 * menu item for them.
 */
public interface AppFilterable {
}
