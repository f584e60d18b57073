/*
 * Single-choice list preference that builds the same themed dialog as the edit preference, using a
 * reflected mBuilder field and destroy-listener registration. It keeps the built dialog in a
 * field. On newer platforms it swaps the platform list's item listener for itself, so a pick first
 * runs the original handling and then closes the dialog. Values are read and written through
 * AppPrefs whenever that store is available. proOnly blocks clicks and greys the row while keeping
 * its text enabled.
 */
package lib3c.ui.settings.prefs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.prefs.AppPrefs;
import app.report.CommonUtils;
import app.dialog.ThemedDialogBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * List preference stored through AppPrefs with a CommonUtils dialog. On Android 10 and later it
 * also intercepts list item clicks so it can dismiss that dialog itself.
 */
public class lib3c_list_preference extends ListPreference implements AdapterView.OnItemClickListener {

    public boolean proOnly = false;
    /**
     * The list's original item listener, saved before it is replaced so onItemClick can forward to
     * it.
     */
    public AdapterView.OnItemClickListener itemClickListener;
    /**
     * Holds the dialog from the last build. onItemClick dismisses it, and the failure path
     * dismisses it if it is showing.
     */
    public Dialog dialog;

    public lib3c_list_preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public lib3c_list_preference(Context context) {
        super(context);
    }

    /**
     * Sets the enabled state on this view, then recurses into ViewGroup children. Title and
     * summary children and their subtrees are left untouched.
     */
    public final void setEnabledRecursive(View v, boolean enabled) {
        v.setEnabled(enabled);
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i=0; i<vg.getChildCount(); i++) {
                // do not disable title or summary so text is still readable
                int id = vg.getChildAt(i).getId();
                if (id != android.R.id.title && id != android.R.id.summary)
                    setEnabledRecursive(vg.getChildAt(i), enabled);
            }
        }
    }

    @Override
    public String getPersistedString(String defaultReturnValue) {
        // Falls back to the framework store, with a log line, only when AppPrefs has no
        // preferences object.
        if(AppPrefs.getPrefs() != null) {
            return AppPrefs.getPrefs().getString(getKey(), defaultReturnValue);
         }

        Log.w("3c.ui.settings", "getPersistedString(" + getKey() + ") - fallback");
        return super.getPersistedString(defaultReturnValue);
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        if(AppPrefs.getPrefs() != null) {
            return AppPrefs.getPrefs();
        }

        return super.getSharedPreferences();
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        // get selectable from proOnly and current enabled value
        boolean selectable = isEnabled() & !proOnly;
        // The row is selectable only when enabled and not proOnly, because of the
        // non-short-circuit &.
        setEnabledRecursive(view, selectable);
    }

    @Override
    public void onClick() {
        Log.w("3c.ui.settings", "onClick pro-only: " + proOnly);
        if (proOnly) return;

        try {
            ThemedDialogBuilder builder = CommonUtils.newProgressDialog(getContext());
            builder.setTitle(getTitle());
            builder.setPositiveButton(android.R.string.ok, this);
            builder.setNegativeButton(android.R.string.cancel, this);
            // replace the framework's dialog builder with our own
            Field f = DialogPreference.class.getDeclaredField("mBuilder");
            f.setAccessible(true);
            f.set(this, builder);
            View contentView = onCreateDialogView();
            if (contentView != null) {
                onBindDialogView(contentView);
                builder.setView(contentView);
            }
            onPrepareDialogBuilder(builder);

            PreferenceManager pm = getPreferenceManager();
            // The destroy-listener registration is not public API and is reached by reflection, so
            // the framework can dismiss the dialog with the activity.
            Method m1 = pm.getClass().getDeclaredMethod("registerOnActivityDestroyListener", new Class[]{PreferenceManager.OnActivityDestroyListener.class});
            m1.setAccessible(true);
            m1.invoke(pm, this);

            // Keeping the dialog lets onItemClick and the failure path reach it.
            dialog = builder.create(true);
            dialog.setOnDismissListener(this);

            // On Android 10 and later, route list item clicks through this preference
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Finds the platform list view by its resource name. If it cannot be found, the
                // call on listView throws, and the catch dismisses this dialog and opens the stock
                // one.
                int resId = getContext().getResources().getIdentifier("select_dialog_listview", "id", "android");
                ListView listView = dialog.findViewById(resId);
                // The original listener is saved before it is replaced, so forwarding always has
                // the platform's handler as its target.
                itemClickListener = listView.getOnItemClickListener();
                listView.setOnItemClickListener(this);
            }
        } catch (Exception e) {
            // If the dialog is already showing when something fails, it is closed first so two
            // dialogs do not stack.
            Log.w("3c.ui.settings", "Failed opening dialog for key " + getKey(), e);
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            super.onClick();
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // forward to the original list listener, then close the dialog
        if (itemClickListener != null) {
            // The original handler runs first so the chosen entry is processed before the dialog
            // closes. Nothing happens if no listener was saved.
            itemClickListener.onItemClick(parent, view, position, id);
            dialog.dismiss();
        }
    }

    @Override
    public boolean persistString(String value) {
        if (value == getPersistedString(null))
            return true;

        // Writes go through the AppPrefs editor with apply(). The framework store takes the value
        // only when no editor is available.
        SharedPreferences.Editor editor = AppPrefs.getEditor();
        if(editor != null) {
            editor.putString(getKey(), value);
            editor.apply();
            return true;
        }

        return super.persistString(value);
    }
}
