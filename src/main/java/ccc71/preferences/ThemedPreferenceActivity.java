/*
 * Routes a PreferenceActivity's view inflation, content views, menu inflater, title and lifecycle
 * events through one lazily created AppCompatDelegate, so subclasses can reach an AppCompat action
 * bar through getSupportActionBar(). Each lifecycle override calls the framework method and the
 * matching delegate method in the order the delegate expects.
 */
package ccc71.preferences;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

/**
 * PreferenceActivity that hands its content, menu and action bar to an AppCompat delegate, so
 * the settings screens get the same action bar as the other activities.
 */
@SuppressWarnings("deprecation")
public abstract class ThemedPreferenceActivity extends PreferenceActivity {
    /**
     * Created on the first getDelegate() call and kept for the life of the activity; every
     * override below goes through getDelegate(), so all of them share this one instance.
     */
    private AppCompatDelegate delegate;

    public AppCompatDelegate getDelegate() {
        if (delegate == null)
            delegate = AppCompatDelegate.create(this, null);
        return delegate;
    }

    /**
     * Comes from the delegate, so it may be null when the theme provides no action bar.
     */
    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view factory must be installed before super.onCreate(), because inflation that
        // happens during or after the framework onCreate() would otherwise not go through
        // AppCompat.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the framework's onPostCreate so the delegate sees the content view that the
        // subclass set in onCreate().
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Keeps the delegate's action bar title in step with the activity title.
        getDelegate().setTitle(title);
    }

    @Override
    public void setContentView(int layoutResID) {
        // None of the content-view overrides call super: content goes into the delegate's own
        // decor, so a call to the framework version would bypass the AppCompat action bar.
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override
    public MenuInflater getMenuInflater() {
        // Inflaters from the delegate can inflate AppCompat menu attributes in options menus.
        return getDelegate().getMenuInflater();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }
}
