/*
 * Base fragment that keeps a search query per group, the group being the string the host activity
 * returns from HelpUrlProvider.getHelpUrl. Submitting lowercases the query, stores it in the
 * static queriesByGroup map and the search_history table, and calls onSearchChanged on Searchable
 * subclasses; closing clears it, and restoreQuery reloads it or defers that to onResume until a
 * content view exists. AppFilterable subclasses get a button that cycles the filter and saves it
 * under the appFilter preference, and onDestroy cancels unfinished tasks in runningTasks.
 */
package app.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.report.CommonUtils;
import app.ui.AdsHost;
import app.ui.HelpUrlProvider;
import app.prefs.AppPrefs;
import app.model.MenuRes;
import app.model.ResourceIds;
import app.model.ViewIds;
import app.search.HistoryAdapter;
import app.search.SearchHistory;
import app.task.BackgroundTask;
import ccc71.ui.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import lib3c.lib3c_2;
import lib3c.ui.widgets.lib3c_search_view;

/**
 * A content fragment with search view and option menu
 */
public class BaseSearchFragment extends Fragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener,
        SearchView.OnSuggestionListener, AdsHost {
    /**
     * Declaration order fixes the ordinals stored in the appFilter preference: All is 0, User is
     * 1, System is 2, so reordering changes what saved values mean.
     */
    public enum AppFilter {
        All,
        User,
        System
    }
    /**
     * Static, so every instance and subclass shares the saved queries; keyed by the group string,
     * and onClose stores null for a group rather than removing its key.
     */
    public static HashMap<String,String> queriesByGroup = new HashMap<>();
    /**
     * Also static, so a query submitted in one fragment becomes the current query of all of them
     * until restoreQuery reads another group's entry.
     */
    public static String             currentQuery = null;
    public        String             lastQuery = null;
    public        ViewGroup          contentView;
    public        Context            appContext;
    public        AppFilter          filter        = AppFilter.User;
    public        lib3c_search_view  searchView;
    /**
     * Set when the content view is available and the query has been restored
     */
    public        boolean            ready         = false;
    /**
     * Set when the query restore was requested before the content view was available
     */
    public        boolean            deferred      = false;

    /**
     * Only emptied and cancelled in onDestroy; entries that have already finished are logged as
     * leaked there.
     */
    public ArrayList<BackgroundTask<?, ?, ?>> runningTasks = new ArrayList<>();

    /**
     * Returns the cached application context, filling it first from the host activity and, when
     * there is none, from lib3c_2.getAppContext(), so a result is available before onAttach or
     * after the activity is gone.
     */
    public Context getAppContext() {
        if (appContext == null) {
            appContext = getActivity();
            if (appContext != null) {
                appContext = appContext.getApplicationContext();
            }
        }
        if (appContext == null) {
            appContext = lib3c_2.getAppContext();
        }
        return appContext;
    }

    /**
     * The host activity, which keeps its theme for views, or the application context once
     * detached.
     */
    public Context getFragmentContext() {
        Context context = getContext();
        return context != null ? context : getAppContext();
    }

    public Context getHostContext() {
        return getFragmentContext();
    }

    public boolean isDetachedState() {
        return isActivityGone();
    }

    /**
     * @return the id the search view is set up with; none unless a Searchable subclass gives one
     */
    public int getMenuResId() {
        // Same signature as Searchable.getMenuResId, so a Searchable subclass overrides it;
        // onCreateOptionsMenu passes the value to CommonUtils.setupSearchView.
        return 0;
    }

    /**
     * Invalidates the options menu of the activity if it is still running
     */
    public void invalidateMenu() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * @return true if there is no activity or it is finishing
     */
    public boolean isActivityGone() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing();
    }

    /**
     * Clear the search view focus, if any, and mark the fragment as not ready.
     */
    public void clearSearchFocus() {
        ready = false;
        if (searchView != null) searchView.clearFocus();
    }

    /**
     * Restore the search query of the activity's group, deferring when the content view is not yet available
     */
    public void restoreQuery() {
        // Without a content view or activity the restore still runs but is marked deferred, and
        // onResume repeats it; otherwise ready is set, which lets context menu items through.
        if (contentView == null || getActivity() == null) deferred = true;
        else {
            ready = true;
            deferred = false;
        }

        FragmentActivity activity = getActivity();
        // When the activity gives no group, currentQuery keeps its last value, which may have come
        // from another fragment.
        if (activity instanceof HelpUrlProvider) {
            String group = ((HelpUrlProvider) activity).getHelpUrl();
            if (group != null) {
                currentQuery = queriesByGroup.get(group);
            }
        }
        // Compares references: a stored "chrome" replacing null sets lastQuery to "chrome" and
        // calls onSearchChanged once; a second call reading the same stored string does nothing.
        if (lastQuery != currentQuery) {
            lastQuery = currentQuery;
            if (this instanceof Searchable) {
                ((Searchable) this).onSearchChanged();
            }
        }

        // Rebuilding the menu recreates the search view with the restored currentQuery.
        if (this instanceof Searchable) {
            invalidateMenu();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        appContext = context.getApplicationContext();
    }

    @Override
    public boolean onClose() {
        // With no active query nothing changes; returning false lets SearchView apply its default
        // close behaviour.
        if (currentQuery != null) {
            currentQuery = null;
            lastQuery = null;
            FragmentActivity activity = getActivity();
            if (activity instanceof HelpUrlProvider) {
                String group = ((HelpUrlProvider) activity).getHelpUrl();
                if (group != null) {
                    queriesByGroup.put(group, null);
                }
            }
            if (this instanceof Searchable) {
                ((Searchable) this).onSearchChanged();
            }
        }
        return false;
    }

    @Override
    public final boolean onContextItemSelected(@NonNull MenuItem item) {
        // Context menu selections are ignored until restoreQuery has found a content view.
        if (!ready) return false;
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context appContext = getAppContext();
        AppFilter[] names = AppFilter.values();
        // The stored value is an AppFilter ordinal written by onOptionsItemSelected; the default 1
        // maps to User, matching the field's initial value.
        int filterIdx = AppPrefs.getInt2("appFilter", 1);
        filter = names[filterIdx];
        UiUtils.setLanguage(appContext, AppPrefs.getLanguage(appContext));

        // we have menu to offer
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        if (this instanceof Searchable) {
            Searchable helper = (Searchable) this;
            inflater.inflate(MenuRes.at_process_menu, menu);

            // setup searchview
            MenuItem menuItem = menu.findItem(ViewIds.menu_filter);
            getAppContext();
            // Each menu rebuild creates a new search view, so the previous one is released first.
            if (searchView != null) searchView.release();
            // This fragment is passed as the close, query text and suggestion listener, routing
            // the view's events to onClose, onQueryTextSubmit and onSuggestionClick.
            searchView = CommonUtils.setupSearchView(getActivity(),
                    null, helper.getMenuResId(),
                    currentQuery, menuItem,
                    this, this, this);
        }

        if (this instanceof AppFilterable) {
            // filters menu
            inflater.inflate(MenuRes.at_menu_filter, menu);

            MenuItem item = menu.findItem(ViewIds.menu_filter_app);
            // The icon shows the current filter: All clears the tint, System and User use their
            // colours from AppPrefs; the label goes to the tooltip on API 26 and later, to the
            // title before.
            switch (filter) {
                case All:
                    item.getIcon().setTintList(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        item.setTooltipText(getString(ResourceIds.button_select_all));
                    } else {
                        item.setTitle(ResourceIds.button_select_all);
                    }
                    break;
                case System:
                    item.getIcon().setTint(AppPrefs.getSystemColor());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        item.setTooltipText(getString(ResourceIds.text_system));
                    } else {
                        item.setTitle(ResourceIds.text_system);
                    }
                    break;
                case User:
                    item.getIcon().setTint(AppPrefs.getUserColor());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        item.setTooltipText(getString(ResourceIds.button_select_user));
                    } else {
                        item.setTitle(ResourceIds.button_select_user);
                    }
                    break;
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns whatever contentView holds, null on a first creation, in which case getView()
        // stays null and inflateContent only invalidates the menu.
        return contentView;
    }

    @Override
    public void onDestroy() {
        // cancel all tasks that are not finished
        ArrayList<BackgroundTask<?, ?, ?>> tasks = new ArrayList<>(runningTasks);
        runningTasks.clear();
        int numTasks = tasks.size();
        if (numTasks != 0) {
            for (int i = 0; i < numTasks; i++) {
                BackgroundTask<?, ?, ?> task = tasks.get(i);
                if (task == null)
                    continue;

				// Only unfinished tasks are cancelled; a finished task still in the list is logged
				// instead.
				if (task.status != BackgroundTask.Status2.FINISHED) {
	                try {
	                    // Exceptions are swallowed so one failing task does not stop the loop.
	                    task.cancel(false);
	                }
	                catch (Exception ignored) {
	                }
				} else {
                    Log.w("3c.ui", "Leaked task " + task);
                }
            }
        }

        // super.onDestroy runs only while an activity is still attached, and any exception it
        // throws is dropped.
        if (getActivity() != null) {
            try {
                super.onDestroy();
            }
            catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (searchView != null) searchView.release();
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == ViewIds.menu_filter_app) {
            switch (filter) {
                case User:
                    filter = AppFilter.System;
                    break;
                case System:
                    filter = AppFilter.All;
                    break;
                case All:
                    filter = AppFilter.User;
                    break;
            }
            // Saved as the ordinal that onCreate reads back, then the menu icon is rebuilt and the
            // subclass notified.
            AppPrefs.setIntPref("appFilter", filter.ordinal());
            invalidateMenu();
            onFilterChanged();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called after the application filter changed
     */
    public void onFilterChanged() {
    }

    @Override
    public boolean onQueryTextChange(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // An empty submit clears the query; otherwise it is lowercased with the default locale, so
        // "Chrome" is stored and matched as "chrome".
        if (query.length() == 0) currentQuery = null;
        else currentQuery = query.toLowerCase(Locale.getDefault());
        lastQuery = currentQuery;

        FragmentActivity activity = getActivity();
        if (activity instanceof HelpUrlProvider) {
            String group = ((HelpUrlProvider) activity).getHelpUrl();
            if (group != null) {
                queriesByGroup.put(group, currentQuery);

                SearchHistory db = new SearchHistory(getAppContext());
                db.removeEntry(group , currentQuery);

                ContentValues initialValues = new ContentValues();
                initialValues.put("group_id", group);
                initialValues.put("search_string", currentQuery);
                try {
                    // A failed insert is only logged; the database is still closed and the
                    // suggestions refreshed.
                    db.getDatabase().insert("search_history", null, initialValues);
                }
                catch (Exception e) {
                    Log.w("3c.ui.utils", "Failed to store search string " + group + " / " + currentQuery, e);
                }
                db.close2();
                searchView.updateSuggestions(group);
            }
        }
        if (this instanceof Searchable) {
            ((Searchable)this).onSearchChanged();
        }
        if (searchView != null) searchView.clearFocus();
        return true;
    }

    @Override
    public void onResume() {
        // When showPendingDialogs returns true, or a parent ViewPagerFragment is not ready, no
        // deferred query is restored on this resume; super.onResume is called on every branch.
        if (UiUtils.showPendingDialogs(getActivity()))
            super.onResume();
        else {
            Fragment parent = getParentFragment();
            if (parent instanceof ViewPagerFragment && !((ViewPagerFragment) parent).ready) {
                // Skip if parent says not ready
                super.onResume();
            } else {
                if (!ready && deferred) {
                    // Restore the query that was requested before the content was available
                    restoreQuery();
                }
                super.onResume();
            }
        }
    }

    @Override
    public boolean onSuggestionClick(int position) {
        // setQuery with submit true runs onQueryTextSubmit, so a clicked history entry is stored
        // and applied like a typed query.
        HistoryAdapter historyAdapter = (HistoryAdapter) searchView.getSuggestionsAdapter();
        searchView.setQuery(historyAdapter.getSearchString(position), true);
        return true;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        HistoryAdapter historyAdapter = (HistoryAdapter) searchView.getSuggestionsAdapter();
        searchView.setQuery(historyAdapter.getSearchString(position), false);
        return true;
    }

    /**
     * Replaces the fragment's views with the layout id; inflate with attachToRoot true returns the
     * container, so contentView becomes the fragment's root view rather than the inflated layout's
     * own root.
     */
    public void inflateContent(int id) {
        final Activity activity = getActivity();
        if (activity == null) return;

        ViewGroup container = (ViewGroup) getView();
        if (container != null) {
            container.removeAllViews();
            contentView = (ViewGroup) activity.getLayoutInflater().inflate(id, container, true);
            UiUtils.styleViewsScaled(activity, contentView, false);
            // Icons are applied only when the icon theme preference is set.
            if (AppPrefs.isIconTheme14()) {
                UiUtils.applyIcons(activity, contentView, null);
            }
        }

        // Runs even when getView() was null, so the menu reflects the current content.
        invalidateMenu();
    }
}
