/*
 * Holds static helpers that theme and style the app's views and resolve launcher shortcuts.
 * Styling runs from styleDialog, styleViews and styleViewsScaled into the recursive
 * applyViewStyle, which reads the buttons preference through getButtonsStyle and uses it to index
 * buttonBackgrounds. Shortcuts come from a provider loaded by reflection into the shared static
 * shortcuts array. loadShortcuts labels and filters that array, and getShortcut, getShortcutIntent
 * and getIconResourceForTheme read it afterwards. initActivity runs first-run work in the
 * background, then calls showConsentIfNeeded, which sets the ad personalization flag and loads the
 * host. Each reflective lookup falls back to a do-nothing implementation, so callers always get a
 * provider object.
 */
package ccc71.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PowerManager;
import android.preference.PreferenceActivity;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import ccc71.ads2.ConsentListener;
import ccc71.billing.InAppPurchases;
import app.callback.FormatUtils;
import app.callback.ObjectCallback;
import app.report.CommonUtils;
import app.dialog.ConfirmDialog;
import app.host.ContextHost;
import app.prefs.AppPrefs;
import app.model.DrawableRes;
import app.model.ResourceIds;
import app.model.StyleRes;
import app.task.BackgroundTask;

import com.google.ads.consent.ConsentInformation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lib3c.ads.AdsEnabler;
import lib3c.ui.settings.activities.lib3c_versioning;

public class UiUtils {
    /**
     * Twelve fully opaque ARGB colors, laid out as consecutive equal pairs.
     */
    public static final int[] buttonColors = new int[] {
            0xff157ad5, 0xff157ad5, 0xff157ad5, 0xff157ad5, 0xff157ad5, 0xff157ad5,
            0xffd51515, 0xffd51515, 0xff15d515, 0xff15d515, 0xfff2d500, 0xfff2d500
    };

    /**
     * Drawable resources indexed by the buttons style minus one. Dark and light variants
     * alternate, so style 1 picks buttons_ics and style 2 its light variant; the light/dark text
     * color check in applyViewStyle relies on this order. The two trailing zero entries give no
     * resource, so picking them clears the background.
     */
    public static final int[] buttonBackgrounds = new int[] {
            DrawableRes.buttons_ics,
            DrawableRes.buttons_ics_light,
            DrawableRes.buttons_ics_engrave,
            DrawableRes.buttons_ics_light_engrave,
            DrawableRes.buttons_blue,
            DrawableRes.buttons_blue_light,
            DrawableRes.buttons_red,
            DrawableRes.buttons_red_light,
            DrawableRes.buttons_green,
            DrawableRes.buttons_green_light,
            DrawableRes.buttons_orange,
            DrawableRes.buttons_orange_light,
            DrawableRes.buttons,
            DrawableRes.buttons_light,
            0, 0
    };

    /**
     * Shared cache of shortcuts, filled by loadShortcuts or getShortcut. getShortcut and
     * getIconResourceForTheme read its length without a null check, so it must hold an array at
     * all times.
     */
    public static ShortcutInfo2[] shortcuts = new ShortcutInfo2[0];

    /**
     * A value of -1 means no widget. Any other value is added as an extra to every intent that
     * getShortcutIntent builds.
     */
    public static int currentWidgetId = -1;

    // key icon, dark theme icon, light theme icon
    public static int[][] iconTable;
    static {
        // Each row holds a key, the dark theme icon and the light theme icon.
        // getIconResourceForTheme falls back to this table when no shortcut has the key.
        // applyIcons takes tables with the same layout, where column 0 is a view id.
        iconTable = new int[][]{
                { DrawableRes.shortcut_zip, DrawableRes.collections_collection_zip, DrawableRes.collections_collection_zip_light },
                { DrawableRes.sms, DrawableRes.ic_action_chat, DrawableRes.ic_action_chat_light },
                { DrawableRes.backup, DrawableRes.ic_backup, DrawableRes.ic_backup_light },
                { DrawableRes.restore, DrawableRes.ic_restore, DrawableRes.ic_restore_light },
                { DrawableRes.shortcut_cleaner, DrawableRes.ic_trash, DrawableRes.ic_trash_light },
                { DrawableRes.exclude_active, DrawableRes.navigation_cancel, DrawableRes.navigation_cancel_light },
                { DrawableRes.move, DrawableRes.ic_action_full_screen, DrawableRes.ic_action_full_screen_light },
                { DrawableRes.icon, DrawableRes.holo_app, DrawableRes.holo_app_light },
                { DrawableRes.empty, DrawableRes.empty, DrawableRes.empty },
                { DrawableRes.mark, DrawableRes.ic_action_edit, DrawableRes.ic_action_edit_light },
                { DrawableRes.clear, DrawableRes.ic_backup, DrawableRes.ic_backup_light },
                { DrawableRes.share, DrawableRes.ic_action_share_black, DrawableRes.ic_action_share_light },
                { DrawableRes.widget_label_clear, DrawableRes.widget_label_clear, DrawableRes.widget_label_clear }
        };
    }

    /**
     * Reads the buttons preference as an integer string, defaulting to -1, which leaves buttons
     * unstyled. In the light theme any positive style is raised by one so it lands on the light
     * member of its pair: a stored 1 becomes 2, selecting buttons_ics_light at index 2 - 1 = 1. A
     * non-numeric stored value makes parseInt throw NumberFormatException.
     */
    public static int getButtonsStyle(Context context) {
        int style = Integer.parseInt(AppPrefs.getPrefs().getString(context.getString(ResourceIds.PREFSKEY_MAIN_BUTTONS), "-1"));
        if (style > buttonBackgrounds.length) return -1;
        if (AppPrefs.isLightTheme() && style > 0) style++;
        return style;
    }

    /**
     * Finds the framework's title divider and title views by resource name and recolors them: the
     * divider with the usage color, the title black in the light theme and white otherwise. Which
     * views exist depends on the dialog style, so a missing view only logs a warning. Any
     * exception is caught and logged, so styling failures never reach the caller.
     */
    @SuppressWarnings("RedundantSuppression")
    public static void tintDialogTitle(Context context, Dialog dialog) {
        try {
            @SuppressLint("DiscouragedApi")
            @SuppressWarnings({"deprecation", "discouragedapi"})
            int dividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
            View topDivider = null;
            if (dialog.getWindow() != null) {
                topDivider = dialog.getWindow().getDecorView().findViewById(dividerId);
            }
            if (topDivider != null) {
                topDivider.setBackgroundColor(AppPrefs.getUsageColor());
            } else {
                Log.w("3c.ui.utils", "Cannot set background color - view not found!");
            }

            @SuppressLint("DiscouragedApi")
            @SuppressWarnings({"deprecation", "discouragedapi"})
            int titleId = context.getResources().getIdentifier("alertTitle", "id", "android");
            TextView title = dialog.getWindow().getDecorView().findViewById(titleId);
            if (title != null) {
                title.setTextColor(AppPrefs.isLightTheme() ? Color.BLACK : Color.WHITE);
            } else {
                // When no alertTitle view exists, tries the plain "title" id instead.
                @SuppressLint("DiscouragedApi")
                @SuppressWarnings({"deprecation", "discouragedapi"})
                int titleStringId = context.getResources().getIdentifier("title", "id", "android");
                TextView titleView = dialog.getWindow().getDecorView().findViewById(titleStringId);
                if (titleView != null) {
                    titleView.setTextColor(AppPrefs.isLightTheme() ? Color.BLACK : Color.WHITE);
                } else {
                    Log.w("3c.ui.utils", "Cannot set text color - view not found!");
                }
            }
        } catch (Exception e) {
            Log.w("3c.ui.utils", "Failed to set title divider", e);
        }
    }

    /**
     * Picks the light or dark app theme from the theme preference; the two dialog theme getters
     * below follow the same rule.
     */
    @SuppressLint("InlinedApi")
    public static int getThemeId() {
        return AppPrefs.isLightTheme() ? StyleRes.AT_Theme_Light : StyleRes.AT_Theme_Dark;
    }

    @SuppressLint("InlinedApi")
    public static int getDialogThemeId() {
        return AppPrefs.isLightTheme() ? StyleRes.AT_Theme_Dialog_Light : StyleRes.AT_Theme_Dialog_Dark;
    }

    @SuppressLint("InlinedApi")
    public static int getDialogNoTitleThemeId() {
        return AppPrefs.isLightTheme() ? StyleRes.AT_Theme_Dialog_Light_NoTitle : StyleRes.AT_Theme_Dialog_Dark_NoTitle;
    }

    /**
     * Instantiates lib3c.ui.lib3c_shortcuts by reflection on every call, so each successful call
     * yields a new instance. If the class is missing, cannot be created or is not a
     * ShortcutProvider, the exception is logged and an empty provider is returned. That provider
     * lists no shortcuts, fulfills no requirement, starts nothing and builds no intent.
     */
    public static ShortcutProvider getShortcutProvider() {
        try {
            Class<?> shortcutsClass = Class.forName("lib3c.ui.lib3c_shortcuts");
            return (ShortcutProvider) shortcutsClass.newInstance();
        } catch (Exception e) {
            Log.e("3c.ui.utils", "Failed to initialize shortcuts interface", e);
        }

        return new ShortcutProvider() {
            @Override
            public ShortcutInfo2[] getAllShortcuts() {
                return new ShortcutInfo2[0];
            }

            @Override
            public boolean isRequirementFullfilled(Context context, ShortcutInfo2 info) {
                return false;
            }

            @Override
            public boolean startActivityForResult(Activity activity, ShortcutInfo2 chosen) {
                return false;
            }

            @Override
            public Intent getIntentForResult(Context context, ShortcutInfo2 shortcut, int requestCode, Intent intent,
                                             int iconType, int iconColor) {
                return null;
            }
        };
    }

    /**
     * Uses the same reflective pattern for lib3c.ui.lib3c_app_settings. The fallback reports
     * header id 0 and ignores support files, path updates and widget export. Callers need no null
     * check on the provider itself, but getSettingsActivity can still return null.
     */
    @NonNull
    public static FeatureModule getAppSettingsProvider() {
        try {
            Class<?> appSettings = Class.forName("lib3c.ui.lib3c_app_settings");
            return (FeatureModule) appSettings.newInstance();
        } catch (Exception e) {
            Log.e("3c.ui.utils", "Failed to get UI settings interface lib3c.ui.lib3c_app_settings", e);
        }
        return new FeatureModule() {
            @Override
            public int getHeaderId() {
                return 0;
            }

            @Override
            public Class<?> getSettingsActivity() {
                return null;
            }

            @Override
            public void addSupportFiles(Context context, SupportMailer mailer, String root, Marker marker) {
                // nothing to do
            }

            @Override
            public void updatePaths(Context context, String oldPackage, String newPackage) {
                // nothing to do
            }

            @Override
            public void exportWidgets(Context context) {
                // nothing to do
            }
        };
    }

    /**
     * Opens the URL with whatever app handles ACTION_VIEW. NEW_TASK is added because the context
     * need not be an activity. If starting fails, an http Play Store details URL is retried once
     * with the market scheme, keeping its id parameter. The rewritten URL no longer matches the
     * prefix, so the retry cannot repeat. Other failing URLs are dropped without notice.
     */
    public static void openUrl(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            // fall back to the market:// scheme for Play Store links
            //noinspection HttpUrlsUsage
            if (url.startsWith("http://play.google.com/store/apps/details?id=")) {
                //noinspection HttpUrlsUsage
                openUrlSafe(context, url.replace("http://play.google.com/store/apps/details?id=", "market://details?id="));
            }
        }
    }

    /**
     * Styles the dialog's whole view tree first, then tints its title. The title step runs even
     * when the window is null, and in that case it only logs.
     */
    public static void styleDialog(Context context, Dialog dialog) {
        if (dialog.getWindow() != null) styleViews(context, (ViewGroup) dialog.getWindow().getDecorView());
        tintDialogTitle(context, dialog);
    }

    /**
     * Labels get the preferred font size and buttons get 70% of it; a preference of 14 gives
     * labels 14 and buttons 9.8. A null context returns early because applyViewStyle needs its
     * resources.
     */
    public static void styleViews(Context context, ViewGroup vg) {
        // sanity check
        if (context == null) return;

        float fontSize = AppPrefs.getFontSize();
        applyViewStyle(context, vg, fontSize, fontSize * 0.7f);
    }

    /**
     * Returns true only on API 23 and above, when the power manager reports that the app is not
     * exempt from battery optimizations. Older releases return false, and so does a missing power
     * service.
     */
    public static boolean isBatteryOptimized(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        boolean res = false;
        if (pm != null) {
            @SuppressLint("BatteryLife")
            boolean opted = pm.isIgnoringBatteryOptimizations(context.getPackageName());
            res = !opted;
        }
        return res;
    }

    /**
     * Works like styleViews, except that scaled shrinks labels to 80% of the font size (15 gives
     * 12). Buttons stay at 70% either way.
     */
    public static void styleViewsScaled(Context context, ViewGroup vg, boolean scaled) {
        float fontSize = AppPrefs.getFontSize();
        applyViewStyle(context, vg, scaled ? fontSize * 0.8f : fontSize, fontSize * 0.7f);
    }

    /**
     * Walks the view tree depth first and skips any view whose class lives in lib3c.ui, which also
     * skips that view's whole subtree. Image views and buttons follow the buttons style: 0 gives a
     * transparent background, a positive value picks buttonBackgrounds[style - 1], and -1 leaves
     * the background alone. Plain text views, but not edit fields, get viewSize and have their web
     * URLs linkified.
     */
    public static void applyViewStyle(Context context, ViewGroup vg, float viewSize, float buttonSize) {
        if (vg == null) return;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // Process all buttons and views in group
        int buttons = UiUtils.getButtonsStyle(context);
        boolean isDark = !AppPrefs.isLightTheme();
        for (int i = 0, n = vg.getChildCount(); i < n; i++) {
            View v = vg.getChildAt(i);
            // excludes lib3c UI components
            if (v.getClass().getName().startsWith("lib3c.ui.")) continue;

            if (v instanceof ViewGroup) {
                applyViewStyle(context, (ViewGroup) v, viewSize, buttonSize);
            } else if (v instanceof ImageView) {
                ImageView button = (ImageView) v;
                // For image views, a positive style only replaces a background that already
                // exists, so icons drawn without a background stay bare.
                if (buttons == 0) {
                    button.setBackgroundColor(Color.TRANSPARENT);
                } else if (buttons > 0 && button.getBackground() != null) {
                    // When updating background resource, also update padding
                    //noinspection deprecation
                    button.setBackgroundResource(buttonBackgrounds[buttons - 1]);
                    // Converts 5dp to pixels, for example 10px at density 2.0; the cast drops any
                    // fraction.
                    int padding = (int) (5 * metrics.density);
                    button.setPadding(padding, padding, padding, padding);

                    ViewGroup.LayoutParams p = v.getLayoutParams();
                    if (p instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) p;
                        int dim = (int) (1 * metrics.density);
                        params.setMargins(dim, dim, dim, dim);
                        // Fixes the height at 29dp with the 14 icon theme and at 25dp otherwise,
                        // converted to pixels.
                        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                AppPrefs.isIconTheme14() ? 29 : 25,
                                context.getResources().getDisplayMetrics());
                    }
                }
            } else if (v instanceof Button) {
                Button button = (Button) v;
                // Buttons always get buttonSize, even when the style is -1 and nothing else about
                // them changes.
                button.setTextSize(buttonSize);
                if (buttons >= 0) {
                    if (buttons == 0) {
                        button.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        button.setBackgroundResource(buttonBackgrounds[buttons - 1]);
                        // Styles 13 and above map to the plain buttons drawables and beyond. These
                        // are multiplied with the usage color, which requires the background tint
                        // API from Lollipop.
                        if (buttons >= 13 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            button.setBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
                            button.setBackgroundTintList(ColorStateList.valueOf(AppPrefs.getUsageColor()));
                        }
                    }

                    // Uses 6dp padding on the left, top and right sides and 8dp at the bottom.
                    int padding = (int) (6 * metrics.density);
                    button.setPadding(padding, padding, padding, (int) (8 * metrics.density));
                    ViewGroup.LayoutParams p = v.getLayoutParams();
                    if (p instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) p;
                        int dim = (int) (2 * metrics.density);
                        params.setMargins(dim, dim, dim, dim);
                    }
                    // adjust text color for light or dark button backgrounds
                    boolean buttonIsLight = ((buttons - 1) % 2) != 0;
                    // Odd indices in buttonBackgrounds are light variants; style 2 gives index 1,
                    // which is light. The text color is forced only when the button's shade
                    // differs from the theme. For example, a light button in the dark theme gets
                    // the framework's primary text color for light backgrounds. In every other
                    // case the theme's own text color already fits.
                    if (buttonIsLight != isDark) {
                        if (buttonIsLight)
                            button.setTextColor(CommonUtils.getColorCompat(context, android.R.color.primary_text_light));
                        else
                            button.setTextColor(CommonUtils.getColorCompat(context, android.R.color.primary_text_dark));
                    }
                }
            } else if ((v instanceof TextView) && !(v instanceof EditText)) {
                TextView label = (TextView) v;
                label.setTextSize(viewSize);
                // link URLs in the text
                CharSequence cs = label.getText();
                // Runs Linkify only when the text contains an http or https scheme, so ordinary
                // labels are not scanned.
                if (cs != null && (cs.toString().contains("http://") || cs.toString().contains("https://")))
                    Linkify.addLinks(label, Linkify.WEB_URLS);
            }
        }
    }

    /**
     * Resolves the provider's shortcuts into the shared array. It returns early when the array
     * already holds a labeled first entry, or when the provider's own first entry already has a
     * label. Otherwise it fills missing labels and summaries from their string resources, using an
     * empty string when a resource is missing. It keeps only shortcuts whose requirement is met
     * and whose activity, service or package activity resolves. Finally it marks the first kept
     * shortcut as the default and replaces the array.
     */
    static public void loadShortcuts(Context context) {
        if (shortcuts != null && shortcuts.length != 0 && shortcuts[0].label != null) return;

        // labels are loaded in the configured language
        setLanguage(context, AppPrefs.getLanguage(context));
        ShortcutProvider provider = UiUtils.getShortcutProvider();
        ShortcutInfo2[] allShortcuts = provider.getAllShortcuts();
        // An empty list, or a first entry that already has a label, leaves the shared array
        // unchanged.
        if (allShortcuts.length == 0 || allShortcuts[0].label != null) return;

        final ArrayList<ShortcutInfo2> actions = new ArrayList<>(allShortcuts.length);
        setLanguage(context, AppPrefs.getLanguage(context));
        for (ShortcutInfo2 next : allShortcuts) {
            if (next.labelRes != 0) {
                if (next.label == null) {
                    try {
                        // Removes every occurrence of "3C ", so a resource text "3C Backup"
                        // becomes "Backup".
                        next.label = context.getString(next.labelRes).replace("3C ", "");
                    } catch (Exception e) {
                        next.label = "";
                    }
                }
                String label = next.label;
            }
            if (next.summaryRes != 0) {
                if (next.summary == null) {
                    try {
                        next.summary = context.getString(next.summaryRes).replace("3C ", "");
                    } catch (Exception e) {
                        next.summary = "";
                    }
                }
                String summary = next.summary;
            }

            // Shortcuts whose requirement fails are dropped without a log entry.
            if (provider.isRequirementFullfilled(context, next)) {
                PackageManager pm = context.getPackageManager();
                try {
                    // An activity must resolve and report an icon, and a service must resolve
                    // through the package manager. A failed lookup throws, is caught below, and
                    // drops the shortcut.
                    if (next.activityClass != null && Activity.class.isAssignableFrom(next.activityClass)) {
                        if (pm.getActivityIcon(new Intent(context, next.activityClass)) == null) {
                            Log.w("3c.ui.utils", "Removing activity shortcut for " + next.summary + " - no icon");
                            continue;
                        }
                    } else if (next.activityClass != null && Service.class.isAssignableFrom(next.activityClass)) {
                        if (pm.getServiceInfo(new ComponentName(context, next.activityClass), 0) == null) {
                            Log.w("3c.ui.utils", "Removing activity shortcut for " + next.summary + " - no icon");
                            continue;
                        }
                    }
                } catch (Exception e) {
                    Log.w("3c.ui.utils", "Removing activity shortcut for " + next.summary + " - not found", e);
                    continue;
                }
                // packageActivity has the form "package/class". The package must be installed and
                // the activity must resolve; a value without a slash is kept unchecked.
                if (next.packageActivity != null) {
                    int idx = next.packageActivity.indexOf('/');
                    if (idx != -1) {
                        try {
                            context.getPackageManager().getApplicationInfo(next.packageActivity.substring(0, idx), 0);
                            context.getPackageManager().getActivityIcon(new ComponentName(next.packageActivity.substring(0, idx), next.packageActivity.substring(idx + 1)));
                        } catch (Exception ex) {
                            // When the target is missing but an action is set, the shortcut is
                            // kept, with its label and summary replaced by the action.
                            if (next.action == null) {
                                Log.w("3c.ui.utils", "Removing package activity shortcut for " + next.summary + " - " + ex.getMessage());
                                continue;
                            }
                            // overwrite name to be safe
                            next.label = next.action;
                            next.summary = next.action;
                        }
                    }
                }
                actions.add(next);
            }
        }
        // The first shortcut that survives filtering becomes the default.
        if (actions.size() != 0) {
            ShortcutInfo2 a = actions.get(0);
            if (a != null) a.isDefault = true;
        }

        shortcuts = actions.toArray(new ShortcutInfo2[0]);
    }

    /**
     * Set only in the post step of initActivity. Hosts started after it is set skip the background
     * init and versioning. Hosts started before the first run completes still do the first-run
     * work.
     */
    public static boolean initialized = false;

    @SuppressWarnings("all")
    public static void initActivity(final ContextHost host) {
        if (host.isFinishing()) return;

        BackgroundTask<Void, Void, Void> init = new BackgroundTask<Void, Void, Void>(android.os.Process.THREAD_PRIORITY_BACKGROUND) {
            public boolean versioningNeeded = false;
            // Captured when the task is created, so it records whether init had completed at that
            // moment.
            public boolean firstRun = !initialized;
            @Override
            public Void doInBackground(Void[] params) {
                if (firstRun) {
                    Log.w("3c.ui.utils", "Running init once...");
                    versioningNeeded = lib3c_versioning.shouldShowVersioning(host.getApplicationContext());
                    getActivityProvider().initBackground(host);
                }

                return null;
            }

            @Override
            public void onPostExecute(Void nothing) {
                // If the host has finished in the meantime, release and the versioning step are
                // skipped. The consent check, postInit and the initialized flag still run.
                if (!host.isFinishing()) {
                    host.release();

                    if (firstRun) {
                        // Either shows the versioning screen or records the installed version,
                        // never both.
                        if (versioningNeeded) lib3c_versioning.showVersioning(host.getApplicationContext(), false);
                        else lib3c_versioning.setInstalledVersion(host.getApplicationContext());
                    }
                }

                // Check purchases and user consent
                UiUtils.showConsentIfNeeded(host);

                // And do whatever else original activity wants
                getActivityProvider().postInit(host);
                initialized = true;
            }
        };
        init.executeSerial();
    }

    /**
     * Switches the resources' locale to lang unless its language already matches. A non-empty code
     * also updates the shared date format and the JVM default locale. A null or empty code reverts
     * to the default locale, with these mappings: no, nb and nn become nb; zh-HK becomes zh-TW;
     * any other zh region except TW becomes zh-CN.
     */
    public static void setLanguage(Context context, String lang) {
        Configuration conf;
        Resources resources = context.getResources();
        if (resources == null) return;

        conf = resources.getConfiguration();
        // Only the language part is compared, so asking for "pt" while the locale is pt-BR returns
        // early and keeps the region.
        String language = conf.locale.getLanguage();
        if (language.equals(lang)) return;

        if (lang != null && lang.length() != 0) {
            // A language code may carry a region, e.g. "pt-rBR"
            if (lang.indexOf('-') != -1) {
                String[] split = lang.split("-");
                // The first character of the region part is dropped, so "pt-rBR" gives language pt
                // and country BR. A code with nothing after the dash, such as "pt-", has no second
                // element and throws.
                conf.locale = new Locale(split[0], split[1].substring(1));
            } else {
                conf.locale = new Locale(lang);
            }
            // Set the date format to same as current locale
            FormatUtils.dateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, conf.locale);
            Locale.setDefault(conf.locale);
        } else {
            // Use current locale
            conf.locale = Locale.getDefault();
            language = conf.locale.getLanguage();
            String country = conf.locale.getCountry();
            if (language != null) {
                if (language.equals("no") || language.equals("nb") || language.equals("nn")) {
                    // Map Norwegian variants to "nb"
                    conf.locale = new Locale("nb");
                } else if (language.equals("zh") && country != null) {
                    // Map Chinese regions to zh-TW or zh-CN
                    if (country.equals("HK")) conf.locale = new Locale("zh", "TW");
                    else if (!country.equals("TW")) conf.locale = new Locale("zh", "CN");
                }
            }
        }
        // Writes the changed configuration back into the resources, so later string lookups use
        // the new locale.
        resources.updateConfiguration(conf, null);
    }

    /**
     * Looks up lib3c.ui.lib3c_activities by reflection, afresh on each call. initActivity calls it
     * once in the background and once in the post step, so the two hooks reach different
     * instances. The fallback returns null activity classes and does nothing in its hooks.
     */
    @NonNull
    public static AppHooks getActivityProvider() {
        try {
            Class<?> activitiesClass = Class.forName("lib3c.ui.lib3c_activities");
            return (AppHooks) activitiesClass.newInstance();
        } catch (Exception e) {
            Log.e("3c.ui.utils", "Failed to get activity interface", e);
        }

        return new AppHooks() {
            @Override
            public Class<?> getMainActivityClass() { return null; }

            @Override
            public Class<?> getMainActivityPopupClass() { return null; }

            @Override
            public void initBackground(ContextHost host) {
                // nothing to do
            }

            @Override
            public void postInit(ContextHost host) {
                // nothing to do
            }
        };
    }

    /**
     * Delegates to openUrl, which catches start failures itself. This method is also the path
     * openUrl uses for its market retry.
     */
    public static void openUrlSafe(Context ctx, String url) {
        openUrl(ctx, url);
    }

    /**
     * Reads the resource id that the context's theme assigns to attr. An unset attribute yields 0,
     * which falls back to the empty drawable. The typed array is recycled before the result is
     * returned.
     */
    public static int resolveThemeAttr(Context context, int attr) {
        TypedArray ta = context.obtainStyledAttributes(new int[]{attr});
        int resId = ta.getResourceId(0, 0);
        ta.recycle();
        if (resId != 0) return resId;
        return DrawableRes.empty;
    }

    /**
     * Saves the list's own state, the first visible position, and the first child's top offset
     * minus the top padding. For example, a child at top -30 with padding 10 saves -40. A null
     * list returns null, and a list with no children saves a top of 0.
     */
    public static Bundle saveScrollState(AbsListView listView) {
        if (listView == null) return null;
        Parcelable parcelable = listView.onSaveInstanceState();

        Bundle state = new Bundle();
        state.putParcelable("state", parcelable);
        state.putInt("index", listView.getFirstVisiblePosition());
        View v = listView.getChildAt(0);
        state.putInt("top", (v == null) ? 0 : (v.getTop() - listView.getPaddingTop()));
        return state;
    }

    /**
     * Derives the new typeface from the current one, so the font family is kept. Passing false
     * requests NORMAL, which also drops bold.
     */
    public static void setItalic(TextView text, boolean italic) {
        // The style is set on the typeface, so it also holds for texts set later on the view.
        text.setTypeface(Typeface.create(text.getTypeface(), italic ? Typeface.ITALIC : Typeface.NORMAL));
    }

    /**
     * Searches the shared array by id. When the array is empty, it is first filled from the
     * provider without labels or filtering, and an empty provider leads to a new query on every
     * call. On a miss with shortcuts present, the first one is returned unless its key is 0 and a
     * second exists. For example, [key 0, key 5] yields the key 5 entry.
     */
    public static ShortcutInfo2 getShortcut(int id) {
        if (shortcuts.length == 0) {
            shortcuts = getShortcutProvider().getAllShortcuts();
        }
        for (ShortcutInfo2 info : shortcuts) {
            if (info.id == id) return info;
        }
        Log.w("3c.ui.utils", "Could not find shortcut ID " + id + " - returning default shortcut");
        // Never return null! With no shortcuts at all, the default opens the app itself.
        if (shortcuts.length == 0) return new ShortcutInfo2(false, id, (String) null);
        if (shortcuts[0].key != 0 || shortcuts.length == 1) {
            return shortcuts[0];
        }
        return shortcuts[1];
    }

    @SuppressLint("InlinedApi")
    public static Intent getShortcutIntent(Context context, ShortcutInfo2 chosen) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (chosen == null || (chosen.activityClass == null && chosen.packageActivity == null))
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        else {
            if (chosen.activityClass != null) intent.setClass(context, chosen.activityClass);
            else {
                // A packageActivity without a slash leaves the intent with no component.
                int idx = chosen.packageActivity.indexOf('/');
                if (idx != -1)
                    intent.setClassName(chosen.packageActivity.substring(0, idx), chosen.packageActivity.substring(idx + 1));
            }
            // Services get the action as the intent action even when an extra is present, because
            // the extra branch below does not set it.
            if (chosen.activityClass != null && Service.class.isAssignableFrom(chosen.activityClass)) {
                intent.setAction(chosen.action);
            }
            if (chosen.extra != null) {
                intent.putExtra(chosen.action, chosen.extra);
            } else if (chosen.action != null) intent.setAction(chosen.action);

            // setFlags replaces any earlier flags. Activity contexts still end up with NEW_TASK,
            // because it is added below to every non-null intent.
            if (!(context instanceof Activity)) intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            else intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        // if we have a specific widget, put the ID in the intent to let the target know
        if (intent != null) {
            // The widget id is added only when a widget is currently being handled.
            if (currentWidgetId != -1) {
                intent.putExtra("ccc71.at.current_widget_id", currentWidgetId);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Resolves the icon for the theme currently chosen in preferences.
     */
    public static int getIconResource(Context context, int key) {
        return UiUtils.getIconResourceForTheme(context, key, AppPrefs.isLightTheme());
    }

    /**
     * Loads the shortcuts first, then looks the key up among shortcut icons and then in iconTable.
     * The first match wins, so a shortcut overrides a table row with the same key. An unknown key
     * falls back to the app icon for the requested theme.
     */
    public static int getIconResourceForTheme(Context context, int key, boolean light) {
        UiUtils.loadShortcuts(context);
        for (int i = 0, n = shortcuts.length; i < n; i++) {
            if (shortcuts[i].key == key)
                return light ? shortcuts[i].lightThemeIcon : shortcuts[i].darkThemeIcon;
        }
        for (int i = 0, n = iconTable.length; i < n; i++) {
            if (iconTable[i][0] == key)
                return light ? iconTable[i][2] : iconTable[i][1];
        }
        return light ? DrawableRes.holo_app_light : DrawableRes.holo_app;
    }

    /**
     * Image buttons and image views get icons[idx] set directly. Plain buttons have only their
     * first non-null compound drawable replaced, in left, top, right, bottom order, and the other
     * three are kept. A zero resource clears all four compound drawables. Null views and other
     * view types are ignored.
     */
    public static void setIconImage(Context context, View v, int[] icons, int idx) {
        if (v == null) return;
        if (v instanceof AppCompatImageButton) {
            ((AppCompatImageButton) v).setImageResource(icons[idx]);
        } else if (v instanceof AppCompatImageView) {
            ((AppCompatImageView) v).setImageResource(icons[idx]);
        } else if (v instanceof Button) {
            Button b = (Button) v;
            if (icons[idx] != 0) {
                Drawable[] drawables = b.getCompoundDrawables();
                for (int k = 0, kn = drawables.length; k < kn; ++k) {
                    if (drawables[k] != null) {
                        drawables[k] = IconDrawables.loadDrawable(context, icons[idx]);
                        b.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
                        break;
                    }
                }
            } else {
                b.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * Each row's first entry is a view id inside v; column 2 is used in the light theme and column
     * 1 otherwise. Rows whose view is not found are skipped by the null check in setIconImage.
     */
    public static void applyIcons(Context context, View v, int[][] iconTable) {
        if (iconTable == null) return;
        int idx = AppPrefs.isLightTheme() ? 2 : 1;
        for (int[] icons : iconTable) {
            View icon = v.findViewById(icons[0]);
            setIconImage(context, icon, icons, idx);
        }
    }

    /**
     * Works like applyIcons but searches the activity's own views.
     */
    public static void applyActivityIcons(Activity act, int[][] iconTable) {
        if (iconTable == null) return;
        int idx = AppPrefs.isLightTheme() ? 2 : 1;
        for (int[] icons : iconTable) {
            View v = act.findViewById(icons[0]);
            setIconImage(act, v, icons, idx);
        }
    }

    /**
     * Runs after purchases are checked, and only for an activity host that is still running and
     * has no ads removal purchase. A stored "eu_consent" value sets the personalized ads flag and
     * loads the host at once. With no stored value, a consent info request starts, and its
     * callback stores the answer, may start the purchase, then loads the host. Hosts that own ads
     * removal, or are not activities, are never loaded here.
     */
    public static void showConsentIfNeeded(final ContextHost host) {
        final Context context = host.getApplicationContext();
        InAppPurchases.checkPurchases(context,
                has -> {
                    if (host.isFinishing()) return;
                    if (!InAppPurchases.isPurchased(context, InAppPurchases.getProducts().getAdsRemovalID()) && (host instanceof Activity)) {
                        // No ads removal purchased, consent may be needed
                        String res = AppPrefs.getString2("eu_consent", null);
                        if (res == null) {
                            final Activity act = (Activity) host;
                            ObjectCallback consentCallback = new ObjectCallback() {
                                @Override
                                public void onChangedWithValue(boolean enabled, Object value) {
                                    // purchase ads removal if requested
                                    //noinspection ConstantConditions,PointlessBooleanExpression
                                    if (value instanceof Boolean && ((Boolean) value)) {
                                        InAppPurchases.purchase((Activity) host, InAppPurchases.getProducts().getAdsRemovalID());
                                    }
                                    AdsEnabler.personalizedAds = enabled;
                                    // Stored as "true" or "false", which Boolean.parseBoolean
                                    // reads back on later calls.
                                    AppPrefs.setStringPref("eu_consent", String.valueOf(enabled));
                                    ((ContextHost) act).load();
                                }
                            };
                            ConsentInformation consentInformation = ConsentInformation.getInstance(act);
                            String[] publisherIds = {"pub-0000000000000000"};
                            consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentListener(act, consentCallback));
                        } else {
                            AdsEnabler.personalizedAds = Boolean.parseBoolean(res);
                            host.load();
                        }
                    }
                });
    }

    /**
     * Shows at most one pending in-app message per call. It checks the three flags in order and
     * clears the one it acts on, so each message appears once. Only the first case returns true,
     * and its dialog recreates the activity when its callback runs.
     */
    public static boolean showPendingDialogs(Activity activity) {
        boolean needsRecreate = false;
        if (activity == null || activity.isFinishing()) return false;
        if (InAppPurchases.hasPurchaseList) {
            InAppPurchases.hasPurchaseList = false;
            Log.w("3c.ui", "Show thank you dialog.");
            new ConfirmDialog(activity, ResourceIds.thank_you, dialog -> {
                activity.recreate();
                return;
            }, false, false);
            needsRecreate = true;
        } else if (InAppPurchases.subscriptionsSupported) {
            InAppPurchases.subscriptionsSupported = false;
            Log.w("3c.ui", "Show warning about already owned items (link to help).");
            new ConfirmDialog(activity, ResourceIds.inapp_owned, null, false, false);
        } else if (InAppPurchases.ready) {
            InAppPurchases.ready = false;
            Log.w("3c.ui", "Show warning about in-app not supported on this device.");
            new ConfirmDialog(activity, ResourceIds.inapp_unsupported, null, false, false);
        }
        return needsRecreate;
    }

    /**
     * Logs each extra's key, value and simple class name at verbose level, with a debug line
     * naming the intent. A null intent is ignored.
     */
    public static void logIntentExtras(Intent intent) {
        if (intent == null) return;
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Log.d("3c.ui.utils", "Parsing extras in intent " + intent);
            for(String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value != null) {
                    Log.v("3c.ui.utils", "Intent key " + key + " = " + value + " (" + value.getClass().getSimpleName() + ")");
                } else {
                    Log.v("3c.ui.utils", "Intent key " + key + " = null");
                }
            }
        } else {
            Log.d("3c.ui.utils", "No extras in intent " + intent);
        }
    }

    /**
     * Appends a header built from resource ids. Its intent is null, so the fragment name and its
     * arguments alone describe the target.
     */
    public static void addPreferenceHeader(List<PreferenceActivity.Header> target, int titleResId, int summaryResId, int iconResId, String fragmentName, Bundle args) {
        PreferenceActivity.Header header = new PreferenceActivity.Header();
        header.summaryRes = summaryResId;
        header.titleRes = titleResId;
        header.iconRes = iconResId;
        header.fragment = fragmentName;
        header.intent = null;
        header.fragmentArguments = args;
        target.add(header);
    }

    public static void noop() {
    }
}
