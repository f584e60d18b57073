/*
 * Lets the user pick an app shortcut from an expandable list and hands it back to the caller as a
 * result intent, styled with a chosen icon type and colour. onCreate shows a loading view and
 * loads the shortcut list in a BackgroundTask. Its onPostExecute then builds the list, plus an
 * icon-style drop-down and colour preview when theming is on. A group or child click goes to
 * createShortcut, which either lets the shortcut provider run its own activity (finished in
 * onActivityResult through pendingShortcut) or builds the result at once. iconType and iconColor
 * are shared state: every change to them rebuilds the NavBarAdapter, and onDestroy persists the
 * colour.
 */
package lib3c.ui.shortcuts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.task.BackgroundTask;
import app.prefs.AppPrefs;
import ccc71.resources.R;
import app.dialog.ColorPickerDialog;
import app.navbar.NavBarAdapter;
import ccc71.ui.HueDrawables;
import ccc71.ui.IconDrawables;
import ccc71.ui.ShortcutInfo2;
import ccc71.ui.UiUtils;

import java.util.ArrayList;

import lib3c.ui.widgets.lib3c_drop_down;
import lib3c.ui.widgets.lib3c_expandable_list_view;

public class lib3c_shortcut_create extends Activity
        implements lib3c.ui.widgets.ItemSelectedListener, View.OnClickListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {
    /**
     * Icon style code, set in onPostExecute and onItemSelected and read by each adapter rebuild
     * and by createShortcut.
     */
    public int iconType;
    /**
     * Loaded in the background task from the "shortcut.icon.theme" preference or the usage colour,
     * changed by the colour picker and saved again in onDestroy.
     */
    public int iconColor;
    /**
     * Read from the "no.input" extra; the adapter receives its negation.
     */
    public boolean noInput = false;
    /**
     * Off for notification shortcuts or when the "no.theming" extra is set; it decides whether the
     * drop-down and preview exist and whether onDestroy writes the colour preference.
     */
    public boolean themingEnabled = true;
    /**
     * When true the list keeps shortcuts that have an externalPackage; otherwise
     * getVisibleShortcuts filters them out.
     */
    public boolean allowExternal = false;
    public boolean notifShortcut = false;
    /**
     * Only created when themingEnabled, which is also the only case where the listeners that touch
     * it are attached.
     */
    public AppCompatImageView previewImage;
    public ExpandableListView shortcutList;
    /**
     * Remembered by createShortcut so the provider can build the final result when its activity
     * returns.
     */
    public ShortcutInfo2 pendingShortcut;

    /**
     * Any result except a cancel with a non-null intent is handed to the provider together with
     * pendingShortcut and the current icon settings, and the activity closes; on a cancel the list
     * stays open for another pick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent inputIntent) {
        Context context = getApplicationContext();

        if (resultCode != RESULT_CANCELED && inputIntent != null) {
            setResult(RESULT_OK, UiUtils.getShortcutProvider().getIntentForResult(context, pendingShortcut, requestCode, inputIntent, iconType, iconColor));
            finish();
        }
    }

    /**
     * Returning true consumes the click; a null child returns false and nothing is created.
     */
    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
        NavBarAdapter adapter = (NavBarAdapter) expandableListView.getExpandableListAdapter();

        ShortcutInfo2 shortcut = (ShortcutInfo2) adapter.getChild(groupPosition, childPosition);
        if (shortcut != null) {
            createShortcut(shortcut);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // NavBarAdapter takes iconColor when it is constructed, so a new colour means re-tinting
        // the preview, building a fresh adapter and expanding its groups again after setAdapter.
        ColorPickerDialog cpd = new ColorPickerDialog(this, color -> {
            iconColor = color;
            previewImage.setImageDrawable(IconDrawables.tintBitmapDrawable(lib3c_shortcut_create.this, AppPrefs.isLightTheme() ? R.drawable.ic_action_edit_light : R.drawable.ic_action_edit, iconColor));
            NavBarAdapter adapter;
            adapter = new NavBarAdapter(lib3c_shortcut_create.this, allowExternal ? UiUtils.shortcuts : getVisibleShortcuts(), getIntent().getIntExtra("ccc71.shortcut.ID", -1), !noInput, true, false, iconType, iconColor);
            shortcutList.setAdapter(adapter);
            final int countGroups = adapter.groups.length;
            for (int i = 0; i < countGroups; i++) {
                shortcutList.expandGroup(i);
            }
        }, iconColor);
        cpd.show();
        cpd.showMiddleButton(R.string.prefs_screen_theme, AppPrefs.getUsageColor());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String action = getIntent().getAction();

        super.onCreate(savedInstanceState);

        // A notification-shortcut request turns theming off by default.
        if ("ccc71.at.get.notif.shortcut".equals(action)) {
            notifShortcut = true;
        }

        themingEnabled = !notifShortcut;
        // theming can be forced off
        if (getIntent().getBooleanExtra("no.theming", false))
            themingEnabled = false;
        // allow external packages
        allowExternal = getIntent().getBooleanExtra("allow.external", false);

        // The dialog theme is applied before setContentView so the loading layout is inflated with
        // it.
        setTheme(UiUtils.getDialogThemeId());
        setContentView(R.layout.at_loading);

        ((TextView) findViewById(R.id.progress_indicator_text)).setText(R.string.text_loading);

        Intent callingIntent = getIntent();
        if (callingIntent != null) {
            noInput = callingIntent.getBooleanExtra("no.input", false);
        }

        // Loading runs off the main thread; the shortcuts field and iconColor written here are
        // read in onPostExecute on the UI thread.
        new BackgroundTask(android.os.Process.THREAD_PRIORITY_BACKGROUND) {
            public ShortcutInfo2[] shortcuts;

            @Override
            public Object doInBackground(Object[] params) {
                // Fills UiUtils.shortcuts, which both getAllShortcuts2 and getVisibleShortcuts
                // read.
                UiUtils.loadShortcuts(lib3c_shortcut_create.this);

                if (allowExternal) {
                    shortcuts = getAllShortcuts2();
                } else {
                    shortcuts = getVisibleShortcuts();
                }

                // With theming the saved colour wins and the usage colour is the fallback; without
                // theming the usage colour is always used.
                if (themingEnabled) {
                    iconColor = AppPrefs.getInt2("shortcut.icon.theme", AppPrefs.getUsageColor());
                } else {
                    iconColor = AppPrefs.getUsageColor();
                }

                return null;
            }

            @Override
            public void onPostExecute(Object result) {
                Context context = getApplicationContext();
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);

                // With theming the list gets weight 1 so it fills the space left over by the
                // drop-down row below it.
                shortcutList = new lib3c_expandable_list_view(context);
                if (themingEnabled) {
                    layout.addView(shortcutList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                } else {
                    layout.addView(shortcutList);
                }

                LinearLayout themeLayout = new LinearLayout(context);
                themeLayout.setOrientation(LinearLayout.HORIZONTAL);
                layout.addView(themeLayout);

                if (themingEnabled) {
                    lib3c_drop_down themeSelector = new lib3c_drop_down(context);
                    if (notifShortcut) {
                        themeSelector.setEntries(R.array.notif_shortcut_theme_entries);
                    } else {
                        themeSelector.setEntries(R.array.shortcut_theme_entries);
                    }
                    // With theming every session starts on type 2, the plain icon.
                    iconType = 2;
                    themeSelector.setSelected(iconType);
                    themeSelector.setOnItemSelectedListener(lib3c_shortcut_create.this);
                    themeLayout.addView(themeSelector, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

                    previewImage = new AppCompatImageView(context);
                    previewImage.setImageDrawable(IconDrawables.tintBitmapDrawable(context, AppPrefs.isLightTheme() ? R.drawable.ic_action_edit_light : R.drawable.ic_action_edit, iconColor));
                    previewImage.setVisibility(View.GONE);
                    previewImage.setOnClickListener(lib3c_shortcut_create.this);
                    themeLayout.addView(previewImage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                } else if (AppPrefs.isIconTheme14()) { // Theme-based
                    // Without theming the type follows the app's icon theme preferences: 0 or 1 by
                    // light theme, 4 for hue icons unless this is a notification shortcut,
                    // otherwise 2.
                    iconType = AppPrefs.isLightTheme() ? 1 : 0;
                } else if (!notifShortcut && AppPrefs.isIconTheme34()) { // Hue-based
                    iconType = 4;
                } else {
                    iconType = 2;
                }

                // Only a positive resource id from the "title" extra is used; -1 or 0 falls back
                // to the default title.
                int title = getIntent().getIntExtra("title", -1);
                if (title > 0)
                    setTitle(title);
                else
                    setTitle(R.string.text_select_shortcut);

                setContentView(layout);

                // Id of the currently chosen shortcut, or -1 when none; the adapter receives it
                // and the list scrolls to it.
                int shortcutIndex = getIntent().getIntExtra("ccc71.shortcut.ID", -1);
                NavBarAdapter adapter = new NavBarAdapter(lib3c_shortcut_create.this, shortcuts, shortcutIndex, !noInput, true, false, iconType, iconColor);
                shortcutList.setAdapter(adapter);
                final int countGroups = adapter.groups.length;
                for (int i = 0; i < countGroups; i++) {
                    shortcutList.expandGroup(i);
                }
                // The position is the flat list position of the shortcut in the adapter.
                shortcutList.setSelection(findFlatPosition(adapter, shortcutIndex));

                // Add group and child listener
                shortcutList.setOnGroupClickListener(lib3c_shortcut_create.this);
                shortcutList.setOnChildClickListener(lib3c_shortcut_create.this);
            }
        }.executeParallel(new Void[0]);
    }

    /**
     * The colour is stored only when it differs from the usage colour; otherwise the key is
     * removed so the next load falls back to whatever the usage colour is then.
     */
    @Override
    public void onDestroy() {
        if (themingEnabled) {
            if (iconColor != AppPrefs.getUsageColor()) {
                AppPrefs.setIntPref("shortcut.icon.theme", iconColor);
            } else {
                SharedPreferences.Editor pEdit = AppPrefs.getPrefs().edit();
                pEdit.remove("shortcut.icon.theme");
                AppPrefs.saveEditor(pEdit);
            }
        }

        super.onDestroy();
    }

    /**
     * Group rows are shortcuts too, so clicking one creates it instead of toggling it; a null
     * group returns false and the list's default expand/collapse handling runs.
     */
    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
        NavBarAdapter adapter = (NavBarAdapter) expandableListView.getExpandableListAdapter();

        ShortcutInfo2 shortcut = adapter.groups[groupPosition];
        if (shortcut != null) {
            createShortcut(shortcut);
            return true;
        }
        return false;
    }

    /**
     * Keeps only app-internal shortcuts (null externalPackage), in their original order; the
     * result is an empty array when there are none.
     */
    public final ShortcutInfo2[] getVisibleShortcuts() {
        ArrayList<ShortcutInfo2> shortcuts = new ArrayList<>();
        for (ShortcutInfo2 si : UiUtils.shortcuts) {
            if (si.externalPackage == null) {
                shortcuts.add(si);
            }
        }
        return shortcuts.toArray(new ShortcutInfo2[0]);
    }

    /**
     * Fills UiUtils.shortcuts from the provider if it is empty, then returns the index of the
     * first shortcut with a matching id; an unknown id gives 0, the first entry.
     */
    public final int findShortcutIndex(int shortcutID) {
        if (UiUtils.shortcuts.length == 0)
            UiUtils.shortcuts = UiUtils.getShortcutProvider().getAllShortcuts();

        int nb = UiUtils.shortcuts.length;
        for (int i = 0; i < nb; i++) {
            if (UiUtils.shortcuts[i].id == shortcutID)
                return i;
        }
        return 0;
    }

    /**
     * There are three paths: the provider shows its own activity, an immediate result is built,
     * or, for id -1, nothing happens and the list stays open.
     */
    public void createShortcut(ShortcutInfo2 shortcut) {

        pendingShortcut = shortcut;

        // A true return means the provider started an activity; the result then arrives in
        // onActivityResult.
        if (UiUtils.getShortcutProvider().startActivityForResult(this, shortcut)) {
            // nothing, wait for result
        }
        // setup immediate shortcut
        else if (shortcut.id != -1) {
            Context context = getApplicationContext();

            // The launch intent goes into both the legacy result and the pinned ShortcutInfo.
            Intent shortcutIntent = UiUtils.getShortcutIntent(context, shortcut);

            // This legacy extras intent is the result as built on releases before O.
            Intent result = new Intent();
            result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            result.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcut.label);

            result.putExtra("ccc71.shortcut.ID", shortcut.id);

            // On O and later the result is replaced by the ShortcutManager result intent, and the
            // legacy extras are copied onto it again so callers reading either form still find
            // them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Icon icon;
                // Icon types are 0 for the dark theme icon, 1 for the light theme icon, 3 for the
                // dark icon tinted with iconColor, 4 for a hue-shifted icon, and anything else for
                // the plain icon.
                switch (iconType) {
                    case 0:
                        icon = Icon.createWithResource(context, shortcut.darkThemeIcon);
                        break;
                    case 1:
                        icon = Icon.createWithResource(context, shortcut.lightThemeIcon);
                        break;
                    case 3:
                        // If tinting yields no bitmap, the plain dark resource is used instead.
                        Bitmap tintable = IconDrawables.tintBitmapDrawable(context, shortcut.darkThemeIcon, iconColor).getBitmap();
                        icon = tintable != null ? Icon.createWithBitmap(tintable) : Icon.createWithResource(context, shortcut.darkThemeIcon);
                        break;
                    case 4:
                        // getHueDrawable may return null; the icon then falls back to the plain
                        // resource.
                        BitmapDrawable colored = HueDrawables.getHueDrawable(context, shortcut.icon, iconColor);
                        Bitmap bs = null;
                        if (colored != null)
                            bs = colored.getBitmap();
                        icon = bs != null ? Icon.createWithBitmap(bs) : Icon.createWithResource(context, shortcut.icon);
                        break;
                    default:
                        icon = Icon.createWithResource(context, shortcut.icon);
                        break;
                }

                PersistableBundle extras = new PersistableBundle();
                // The shortcut id travels in the pinned shortcut's persisted extras.
                extras.putInt("ccc71.shortcut.ID", shortcut.id);
                // The id joins label, type and colour, e.g. label "Clock", type 4, colour 255 give
                // "Clock_4_255", so one shortcut pinned in different styles gets distinct ids.
                ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(context, shortcut.label + "_" + iconType + "_" + iconColor)
                        .setExtras(extras)
                        .setIntent(shortcutIntent)
                        .setIcon(icon)
                        .setShortLabel(shortcut.label)
                        .build();

                ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                result = shortcutManager.createShortcutResultIntent(pinShortcutInfo);
                result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                result.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcut.label);
                result.putExtra("ccc71.shortcut.ID", shortcut.id);
            }

            // Set the legacy icon extras based on the selected icon type
            switch (iconType) {
                case 0:
                    result.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, shortcut.darkThemeIcon));
                    break;
                case 1:
                    result.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, shortcut.lightThemeIcon));
                    break;
                case 3:
                    // The legacy extras carry a bitmap for types 3 and 4, while types 0, 1 and the
                    // default carry a resource reference.
                    Bitmap tintable = IconDrawables.tintBitmapDrawable(context, shortcut.darkThemeIcon, iconColor).getBitmap();
                    result.putExtra(Intent.EXTRA_SHORTCUT_ICON, tintable);
                    break;
                case 4:
                    BitmapDrawable colored = HueDrawables.getHueDrawable(context, shortcut.icon, iconColor);
                    Bitmap bs = null;
                    if (colored != null)
                        bs = colored.getBitmap();
                    result.putExtra(Intent.EXTRA_SHORTCUT_ICON, bs);
                    break;
                default:
                    result.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, shortcut.icon));
                    break;
            }

            // The caller receives the fully built intent and the activity closes right away.
            setResult(RESULT_OK, result);

            finish();
        }
    }

    /**
     * The drop-down index becomes iconType directly, so the order of entries in the theme arrays
     * must match the type codes.
     */
    @Override
    public void onItemSelected(lib3c_drop_down view, int which) {
        iconType = which;
        // The colour preview only matters for types 3 and 4, the only types that use iconColor.
        if (iconType >= 3)
            previewImage.setVisibility(View.VISIBLE);
        else
            previewImage.setVisibility(View.GONE);

        // The same rebuild as the colour picker callback, because the adapter holds the icon type
        // from its construction.
        NavBarAdapter adapter;
        adapter = new NavBarAdapter(lib3c_shortcut_create.this, allowExternal ? UiUtils.shortcuts : getVisibleShortcuts(), getIntent().getIntExtra("ccc71.shortcut.ID", -1), !noInput, true, false, iconType, iconColor);
        shortcutList.setAdapter(adapter);
        final int countGroups = adapter.groups.length;
        for (int i = 0; i < countGroups; i++) {
            shortcutList.expandGroup(i);
        }
    }

    /**
     * Returns the shared array itself, unfiltered and external shortcuts included.
     */
    public final ShortcutInfo2[] getAllShortcuts2() {
        return UiUtils.shortcuts;
    }

    /**
     * Scans groups in order, each group before its children, and returns the flat list position of
     * the first id match, or 0 (the top) when nothing matches, e.g. id -1. It is called after
     * every group is expanded, so child rows are counted in the flat list.
     */
    private int findFlatPosition(NavBarAdapter adapter, int shortcutID) {
        int countGroups = adapter.groups.length;
        for (int g = 0; g < countGroups; g++) {
            ShortcutInfo2 group = adapter.groups[g];
            if (group != null && group.id == shortcutID)
                return shortcutList.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
            int countChildren = adapter.getChildrenCount(g);
            for (int c = 0; c < countChildren; c++) {
                ShortcutInfo2 child = (ShortcutInfo2) adapter.getChild(g, c);
                if (child != null && child.id == shortcutID)
                    return shortcutList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
            }
        }
        return 0;
    }
}
