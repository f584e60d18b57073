package ccc71.fragment;

import app.fragment.AppFilterable;

/**
 * The app filter marker under the name the battery fragment uses.
 */
public interface Filterable extends AppFilterable {
}
