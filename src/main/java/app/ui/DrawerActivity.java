/*
 * Provides the shared base for activities built around a navigation drawer. Every content view is
 * wrapped by NavBarAdapter, which also builds the ActionBarDrawerToggle kept in drawerToggle. The
 * toggle is synced after creation, resized on configuration changes and cleared when the
 * navigation bar is removed. Opening the context menu on a drawer entry stores its ShortcutInfo2
 * in contextItem, so the menu can hide that entry, restore all hidden entries or, after
 * confirmation, remove the bar. Ads follow the adsShown flag: they start when the ads-removal
 * product is not purchased, are removed on pause, destroy and configuration change, and come back
 * 50 ms after a configuration change.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;

import ccc71.ads2.AdsManager;
import ccc71.billing.InAppPurchases;
import app.callback.StateListenerBase;
import app.report.CommonUtils;
import app.dialog.ConfirmDialog;
import app.host.ContextHost;
import app.navbar.NavBarAdapter;
import app.prefs.AppPrefs;
import app.model.AttrRes;
import app.model.MenuRes;
import app.model.ResourceIds;
import app.model.ViewIds;
import ccc71.ui.ShortcutInfo2;
import ccc71.ui.UiUtils;

import lib3c.ads.AdsEnabler;
import lib3c.lib3c_core;
import lib3c.ui.activities.lib3c_activity_control;
import lib3c.ui.widgets.lib3c_drawer_layout;

public abstract class DrawerActivity
        extends AppCompatActivity
        implements ContextHost, AdsHost {
    /**
     * The Navigation bar toggle
     */
    public ActionBarDrawerToggle drawerToggle;
    /**
     * Set by load or onResume when ads start; the removal paths act only while it is true.
     */
    public boolean adsShown = false;
    /**
     * Item selected for the context menu
     */
    public ShortcutInfo2 contextItem;
    /**
     * Callback for permission results
     */
    public StateListenerBase permissionCallback;

    /**
     * Get the help URL
     */
    public String getHelpUrl() {
        return "https://help.example/android/?q=node/456";
    }

    @Override
    public void addCallback(StateListenerBase callback) {
        // Only one callback is kept; each call replaces the previous one.
        this.permissionCallback = callback;
    }

    /**
     * Layout refresh callback called on configuration change
     */
    public void onLayoutRefresh() {
        // override me to support
    }

    @Override
    public void load() {
        // The flag is set first so that pause, destroy and configuration changes remove the ads
        // started here.
        adsShown = true;
        AdsManager.initAds(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // keep the parent stuff happy
        super.onActivityResult(requestCode, resultCode, data);

        // in-app purchase result
        if (requestCode == 10001 && data != null) {
            // Results without data are ignored; only request code 10001 reaches
            // persistUriPermission.
            CommonUtils.persistUriPermission(this, resultCode, data);
        }
    }

    /**
     * Final, so subclasses adapt through onLayoutRefresh, which runs after the superclass but
     * before the drawer is resized.
     */
    @Override
    public final void onConfigurationChanged(@NonNull Configuration newConfig) {
        if (adsShown) {
            AdsEnabler.removeAds(this);
            // The interstitial held statically in AdsEnabler is detached from its listener and
            // dropped along with the other ads.
            if (AdsEnabler.interstitialAd != null) {
                AdsEnabler.interstitialAd.setAdListener(null);
                AdsEnabler.interstitialAd = null;
            }
        }
        super.onConfigurationChanged(newConfig);
        onLayoutRefresh();
        // Without a toggle, as after the navigation bar has been removed, the drawer is left
        // untouched.
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
            // sizeDrawer resizes the drawer list for the new configuration, and requestLayout
            // makes the drawer layout lay out again so the new size takes effect.
            lib3c_drawer_layout mDrawerLayout = findViewById(ViewIds.drawer_layout);
            final ListView drawerList = findViewById(ViewIds.left_drawer);
            NavBarAdapter.sizeDrawer(this, drawerList);
            mDrawerLayout.requestLayout();
        }

        // add ads back after a short delay
        if (adsShown)
            new Handler().postDelayed(() -> AdsManager.initAds(this), 50);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Hiding needs a stored contextItem, but the click is consumed even when it is null. The
        // toggle is rebuilt after both hide and show-all so the list reflects the change at once.
        if (id == ViewIds.menu_hide_item) {
            if (contextItem != null) {
                NavBarAdapter.hideItem(this, contextItem.id);
                NavBarAdapter.createDrawerToggle(this, null, findViewById(ViewIds.left_drawer));
            }
            return true;
        } else if (id == ViewIds.menu_show_all_items) {
            NavBarAdapter.clearHiddenItems(this);
            NavBarAdapter.createDrawerToggle(this, null, findViewById(ViewIds.left_drawer));
            return true;
        } else if (id == ViewIds.menu_hide_all_item) {
            // Removal happens only after confirmation; clearing drawerToggle keeps later
            // configuration changes, option items and onPostCreate from using the old toggle.
            new ConfirmDialog(this, ResourceIds.text_confirm_remove_nav_bar, confirmed -> {
                if (confirmed) {
                    NavBarAdapter.removeNavBar(DrawerActivity.this);
                    drawerToggle = null;
                }
            });
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    @SuppressLint("InlinedApi")
    public void onCreate(Bundle savedInstanceState) {
        // set the theme
        Class<?> cls = UiUtils.getActivityProvider().getMainActivityPopupClass();
        // An instance of the main popup class gets the no-title dialog theme, and any other
        // subclass gets the regular theme; either way the theme is set before super.onCreate so
        // the window uses it.
        if (cls != null && cls.isInstance(this)) {
            this.setTheme(UiUtils.getDialogNoTitleThemeId());
        } else
            this.setTheme(UiUtils.getThemeId());

        // called at entry point of the logic
        lib3c_core.init();

        // set language
        UiUtils.setLanguage(this, AppPrefs.getLanguage(this));

        // get widget ID if available!
        Intent intent = this.getIntent();
        // The widget ID extra overrides the shared UiUtils.currentWidgetId; when the extra is
        // absent, the previous value is kept.
        if (intent != null)
            UiUtils.currentWidgetId = intent.getIntExtra("ccc71.at.current_widget_id", UiUtils.currentWidgetId);

        // call the normal stuff
        super.onCreate(savedInstanceState);

        // init activity
        UiUtils.initActivity(this);

        AppPrefs.getFontSize();

        // check layout and density
        int screenLayout = this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        float density = this.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // A view tagged with a ShortcutInfo2 records it for onContextItemSelected and skips the
        // superclass; any other view gets the default handling.
        Object item = v.getTag();
        if (item instanceof ShortcutInfo2)
            contextItem = (ShortcutInfo2) item;
        else
            super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With more than four items already present, true is returned without inflating; for
        // example, five items means nothing is added. With four or fewer, the light or dark menu
        // is added according to the theme preference.
        if (menu.size() > 4)
            return true;
        if (AppPrefs.isLightTheme()) {
            getMenuInflater().inflate(MenuRes.at_menu_light, menu);
        } else {
            getMenuInflater().inflate(MenuRes.at_menu, menu);
        }

        return true;
    }

    @Override
    public void onDestroy() {
        // clean ads
        if (adsShown)
            AdsEnabler.removeAds(this);

        // clean in_app_purchases
        InAppPurchases.reset();
        // Pairs with addRunning in onStart and markStopped in onStop.
        lib3c_activity_control.removeStopped(this);

        // call the normal stuff
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // The menu key is consumed with no effect when there is no support action bar; onKeyUp
        // mirrors this, but there superclass exceptions are not caught.
        if (keyCode == KeyEvent.KEYCODE_MENU && this.getSupportActionBar() == null) {
            Log.w("app.ui", "Menu key pressed (DOWN) while no action bar is present, event dismissed!");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && this.getSupportActionBar() == null) {
            Log.w("app.ui", "Menu key pressed (UP) while no action bar is present, event dismissed!");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    @SuppressLint("InlinedApi")
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        int itemId = item.getItemId();
        // The drawer toggle gets first chance at every item, including home, so home reaches the
        // popup code only when the toggle declines it or is null.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item))
            return true;

        Context context = this.getApplicationContext();
        if (itemId == android.R.id.home) {
            Log.w("app.ui", "Showing main popup now!");
            try {
                // start the popup
                Class<?> cls = UiUtils.getActivityProvider().getMainActivityPopupClass();
                if (cls != null) {
                    // SINGLE_TOP reuses a popup already on top, and NO_HISTORY keeps it out of the
                    // back stack. The widget ID is forwarded with -1 as its default, and the popup
                    // and autoclose extras are set.
                    Intent popupIntent = new Intent(context, cls);
                    popupIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    popupIntent.putExtra("ccc71.at.current_widget_id", this.getIntent().getIntExtra("ccc71.at.current_widget_id", -1));
                    popupIntent.putExtra("ccc71.at.popup", true);
                    popupIntent.putExtra("ccc71.at.autoclose", true);
                    startActivity(popupIntent);
                }
            } catch (Exception ignored) {
            }
            // Home is reported as handled even when no popup class is available or starting it
            // throws.
            return true;
        } else if (itemId == ViewIds.menu_help) {
            // Opens the page from getHelpUrl, which subclasses may override, using the application
            // context.
            UiUtils.openUrl(context, this.getHelpUrl());
            return true;
        }

        // Handle your other action bar items...
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        // call the normal stuff
        super.onPause();

        // clean ads
        if (adsShown)
            AdsEnabler.removeAds(this);

    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The toggle that setContentView created during onCreate is synced here with the drawer's
        // current open or closed state.
        if (drawerToggle != null)
            drawerToggle.syncState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CommonUtils.handlePermissionResult(this, grantResults, permissions, permissionCallback);
    }

    @Override
    public void onResume() {
        // call the normal stuff
        super.onResume();

        // When pending dialogs are shown, or the activity is finishing, the action bar, navigation
        // bar and ads are not refreshed on this resume.
        if (UiUtils.showPendingDialogs(this))
            return;

        if (this.isFinishing())
            return;

        // update action bar in case it has been changed
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            // Rebuilt from the alpha usage colour preference on every full resume, so a changed
            // preference shows on return.
            actionBar.setBackgroundDrawable(new ColorDrawable(AppPrefs.getUsageColorAlpha()));
        }

        // refresh the navigation bar
        NavBarAdapter.setupNavBar(this);

        // check for in_app billing
        if (UiUtils.initialized && !InAppPurchases.isPurchased(this, InAppPurchases.getProducts().getAdsRemovalID())) {
            // Ads start only when UiUtils is initialised and the ads-removal product is not
            // purchased; otherwise ads already shown are removed and the flag is cleared.
            AdsManager.initAds(this);
            adsShown = true;
        } else if (adsShown) {
            AdsEnabler.removeAds(this);
            adsShown = false;
        }
    }

    @Override
    public void onStart() {
        lib3c_activity_control.addRunning(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        lib3c_activity_control.markStopped(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent, so the layout's root params are not applied before
        // NavBarAdapter wraps it.
        View contentView = LayoutInflater.from(this).inflate(layoutResID, null, false);

        // regular call
        setContentView(contentView, null);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, null);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Content is always wrapped by NavBarAdapter before it reaches the superclass, and every
        // call replaces drawerToggle with a new toggle from setupDrawer.
        if (params != null) {
            // Set the content view immediately
            super.setContentView(NavBarAdapter.wrapContent(this, view), params);
        } else {
            // Set the content view immediately
            super.setContentView(NavBarAdapter.wrapContent(this, view));
        }
        // and set the drawer with proper listeners
        drawerToggle = NavBarAdapter.setupDrawer(this);

        // A ViewGroup content view is styled directly; any other view falls back to styling the
        // layoutMain or layoutMainNoAds container, which is null if neither exists. Whichever
        // container is found gets the theme's toolbarShadow background.
        if (view instanceof ViewGroup) {
            // parse resulting content
            UiUtils.styleViews(this, (ViewGroup) view);
            // get main layout
            ViewGroup layout = findViewById(ViewIds.layoutMain);
            // find no-ad layout
            if (layout == null)
                layout = findViewById(ViewIds.layoutMainNoAds);
            if (layout != null) {
                // set shadow background
                layout.setBackgroundResource(UiUtils.resolveThemeAttr(this, AttrRes.toolbarShadow));
            }
        } else {
            // get main layout
            ViewGroup layout = findViewById(ViewIds.layoutMain);
            // find no-ad layout
            if (layout == null)
                layout = findViewById(ViewIds.layoutMainNoAds);
            if (layout != null) {
                // set shadow background
                layout.setBackgroundResource(UiUtils.resolveThemeAttr(this, AttrRes.toolbarShadow));
            }
            // parse resulting content
            UiUtils.styleViews(this, layout);
        }

        // getColorTable returns null unless a subclass overrides it.
        if (AppPrefs.isIconTheme14()) {
            // apply theme to all icons
            UiUtils.applyActivityIcons(this, getColorTable());
        }
    }

    public int[][] getColorTable() {
        return null;
    }

    /**
     * Interface method with nothing to release here.
     */
    @Override
    public void release() {
        // nothing
    }
}
