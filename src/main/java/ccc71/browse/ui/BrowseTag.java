package ccc71.browse.ui;

/**
 * Marks the views that a browse list shows as its rows.
 */
public interface BrowseTag {
}
