/*
 * Supplies the shared lifecycle for these activities. Before creation it initialises the core
 * library and language, it registers with lib3c_activity_control as it starts, stops and is
 * destroyed, and it forwards permission results to the callback set through addCallback. The
 * adsShown flag ties the ad calls together: load or onResume sets it when ads start, and onPause,
 * onDestroy and onConfigurationChanged remove ads only while it is true. On each resume, onResume
 * checks the purchase state of the ads-removal product to decide whether ads stay. Both
 * setContentView overloads end in the View version, which styles the layoutMain view and can
 * recolour icons using getColorTable.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import ccc71.ads2.AdsManager;
import ccc71.billing.InAppPurchases;
import app.callback.StateListenerBase;
import app.report.CommonUtils;
import app.host.ContextHost;
import app.prefs.AppPrefs;
import app.model.ViewIds;
import ccc71.ui.UiUtils;

import lib3c.ads.AdsEnabler;
import lib3c.lib3c_core;
import lib3c.ui.activities.lib3c_activity_control;

public abstract class BaseFragmentActivity extends AppCompatActivity
        implements ContextHost, AdsHost {
    /**
     * Callback for permission results
     */
    public StateListenerBase permissionCallback;

    /**
     * Only the latest callback is kept; a second call replaces the first, and
     * onRequestPermissionsResult passes whatever is stored, possibly null.
     */
    @Override
    public void addCallback(StateListenerBase callback) {
        this.permissionCallback = callback;
    }

    /**
     * Whether we've ads
     */
    public boolean adsShown = false;

    /**
     * The callback from adsManager
     */
    @Override
    public void load() {
        // The flag is set first so that the removal paths in onPause, onDestroy and
        // onConfigurationChanged act on the ads started here.
        adsShown = true;
        AdsManager.initAds(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.w("app.ui", "in-app: checking resultIA (at_fragment_activity).");

        // Only request code 10001 with a non-null result Intent reaches persistUriPermission; a
        // null Intent is ignored whatever the result code.
        if (requestCode == 10001 && data != null) {
            CommonUtils.persistUriPermission(this, resultCode, data);
        }
    }

    /**
     * Declared final, so subclasses react to size changes through onConfigurationApplied, which
     * runs only after the superclass has applied the new configuration.
     */
    @Override
    public final void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Set language
        UiUtils.setLanguage(this, AppPrefs.getLanguage(this));

        // remove ads for now
        if (adsShown) {
            AdsEnabler.removeAds(this);
            // The interstitial held statically in AdsEnabler is detached from its listener and
            // cleared along with the other ads.
            if (AdsEnabler.interstitialAd != null) {
                AdsEnabler.interstitialAd.setAdListener(null);
                AdsEnabler.interstitialAd = null;
            }
        }

        // call parent
        super.onConfigurationChanged(newConfig);

        // handle sizes
        onConfigurationApplied(newConfig);

        // now enqueue a reset
        if (adsShown) {
            // Re-initialisation is posted 50 ms later on a Handler for the calling thread rather
            // than run inline, so it happens after the new configuration has been handled above.
            new Handler().postDelayed(() -> AdsManager.initAds(this), 50);
        }
    }

    /**
     * Configuration applied callback
     */
    public void onConfigurationApplied(Configuration newConfig) {
        // override me!
    }

    /**
     * Library init and language come before super.onCreate so widgets created during creation use
     * the chosen locale. The widget ID from the launching Intent overrides
     * UiUtils.currentWidgetId, and the old value is kept when the extra is absent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // lib3c sdk init
        lib3c_core.init();

        // pre-set language, before instantiating any widget or what
        UiUtils.setLanguage(this, AppPrefs.getLanguage(this));

        // get widget ID if available!
        Intent intent = this.getIntent();
        if (intent != null)
            UiUtils.currentWidgetId = intent.getIntExtra("ccc71.at.current_widget_id", UiUtils.currentWidgetId);

        // call the normal stuff
        UiUtils.initActivity(this);
        super.onCreate(savedInstanceState);

        AppPrefs.getFontSize();

        // check density
        float density = this.getResources().getDisplayMetrics().density;
    }

    /**
     * The superclass is not called, so no view or fragment state is added to outState.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // nothing is saved
    }

    /**
     * Ads are removed only if this activity showed them, while InAppPurchases.reset runs every
     * time; removeStopped pairs with addRunning in onStart and markStopped in onStop.
     */
    @Override
    public void onDestroy() {
        // clean ads
        if (adsShown)
            AdsEnabler.removeAds(this);

        // clean in_app_purchases
        InAppPurchases.reset();
        lib3c_activity_control.removeStopped(this);

        // call the normal stuff
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // With no support action bar, the menu key is consumed here and true is returned so the
        // framework does no default menu handling; onKeyUp does the same for the release.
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
        // Any exception from the superclass handling is swallowed, and the key is reported as not
        // handled.
        try {
            return super.onKeyUp(keyCode, event);
        }
        catch (Exception e) {
            return false;
        }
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results and permission names go to CommonUtils together with the callback
        // stored by addCallback.
        CommonUtils.handlePermissionResult(this, grantResults, permissions, permissionCallback);
    }

    @Override
    public void onResume() {
        // call the normal stuff
        super.onResume();

        // see if we should do something else
        UiUtils.showPendingDialogs(this);

        // The action bar background is rebuilt on every resume from the current alpha usage colour
        // preference, so a changed preference shows on return.
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(AppPrefs.getUsageColorAlpha()));
        }

        // Ads run only once UiUtils is initialised and the ads-removal product is not purchased;
        // otherwise ads already shown are removed and the flag is cleared.
        if (UiUtils.initialized && !InAppPurchases.isPurchased(this, InAppPurchases.getProducts().getAdsRemovalID())) {
            AdsManager.initAds(this);
            adsShown = true;
        } else if (adsShown) {
            AdsEnabler.removeAds(this);
            adsShown = false;
        }
    }

    @Override
    public void onStart() {
        // Registration happens before super.onStart, while markStopped in onStop runs after
        // super.onStop.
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
        // Set language
        UiUtils.setLanguage(this, AppPrefs.getLanguage(this));

        // initialize the content view
        LayoutInflater inflater = getLayoutInflater();
        // Inflating with a null root leaves the layout's own root layout attributes without a
        // parent to apply to; the view then goes through setContentView(View) for styling.
        View contentView = inflater.inflate(layoutResID, null, false);

        // regular call
        setContentView(contentView);
    }

    @Override
    public void setContentView(View v) {
        // Set the content view immediately
        super.setContentView(v);

        // apply styling/themeing
        UiUtils.styleViews(this, findViewById(ViewIds.layoutMain));

        // Icon recolouring uses getColorTable, which returns null here unless a subclass overrides
        // it.
        if (AppPrefs.isIconTheme14()) {
            // apply theme to all icons
            UiUtils.applyActivityIcons(this, getColorTable());
        }
    }

    /**
     * Get the help URL
     */
    public String getHelpUrl() {
        // This fixed string is returned for any subclass that does not override the method.
        return "https://help.example/android/?q=node/456";
    }

    public int[][] getColorTable() {
        return null;
    }

    /**
     * Overrides an interface method with no action.
     */
    @Override
    public void release() {
        // nothing
    }
}
