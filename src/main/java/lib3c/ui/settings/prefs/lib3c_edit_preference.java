/*
 * Text-entry preference that injects a themed dialog builder into DialogPreference's private
 * mBuilder field and registers itself for activity-destroy callbacks by reflection. Because of
 * this, the framework's own button and dismiss handling act on the themed dialog. Reads, writes
 * and getSharedPreferences all prefer the AppPrefs store. Setting proOnly stops clicks and
 * disables the row's widgets while leaving the title and summary enabled.
 */
package lib3c.ui.settings.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import app.prefs.AppPrefs;
import app.report.CommonUtils;
import app.dialog.ThemedDialogBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Edit preference stored through AppPrefs that shows a dialog from CommonUtils. If building that
 * dialog fails, it falls back to the framework dialog.
 */
public class lib3c_edit_preference extends EditTextPreference {
    /**
     * When true, onClick returns at once and onBindView disables the row's controls.
     */
    public boolean proOnly = false;

    public lib3c_edit_preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public lib3c_edit_preference(Context context) {
        super(context);
    }

    /**
     * Sets the view's enabled state, then recurses into ViewGroup children. Children whose id is
     * the title or summary are skipped along with their whole subtree.
     */
    public void setEnabledRecursive(View v, boolean enabled) {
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
    public String getPersistedString(String defaultValue) {
        return AppPrefs.getPrefs().getString(getKey(), defaultValue);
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
        // The non-short-circuit & makes the row selectable only when the preference is enabled and
        // proOnly is false. For example, an enabled but proOnly row is greyed out apart from its
        // text.
        setEnabledRecursive(view, selectable);
    }

    @Override
    public void onClick() {
        Log.w("3c.ui.settings", "onClick pro-only: " + proOnly);
        if (proOnly) return;

        try {
            // Both buttons report to this preference's DialogInterface onClick, as the framework's
            // own builder would.
            ThemedDialogBuilder builder = CommonUtils.newProgressDialog(getContext());
            builder.setTitle(getTitle());
            builder.setPositiveButton(android.R.string.ok, this);
            builder.setNegativeButton(android.R.string.cancel, this);
            // replace the framework's dialog builder with our own
            Field f = DialogPreference.class.getDeclaredField("mBuilder");
            // mBuilder is private in DialogPreference, so it must be made accessible. If the field
            // cannot be found, the exception sends control to the fallback below.
            f.setAccessible(true);
            f.set(this, builder);
            // Follows the framework order: create the content view, bind the current text into it,
            // and then let onPrepareDialogBuilder adjust the builder.
            View contentView = onCreateDialogView();
            if (contentView != null) {
                onBindDialogView(contentView);
                builder.setView(contentView);
            }
            onPrepareDialogBuilder(builder);

            PreferenceManager pm = getPreferenceManager();
            // registerOnActivityDestroyListener is not public, so it is called by reflection.
            // Registering lets the framework dismiss this dialog when the activity is destroyed.
            Method m1 = pm.getClass().getDeclaredMethod("registerOnActivityDestroyListener", new Class[]{PreferenceManager.OnActivityDestroyListener.class});
            m1.setAccessible(true);
            m1.invoke(pm, this);

            // The dismiss callback is this preference, so DialogPreference's onDismiss still runs
            // and closes out the dialog.
            builder.create(true).setOnDismissListener(this);
        } catch (Exception e) {
            Log.w("3c.ui.settings", "Failed opening dialog for key " + getKey(), e);
            // Any failure in building or reflecting falls back to the stock DialogPreference
            // dialog.
            super.onClick();
        }
    }

    @Override
    public boolean persistString(String value) {
        // If the value is already stored, it returns true without touching the editor.
        if (value.equals(getPersistedString(null))) return true;
        SharedPreferences.Editor editor = AppPrefs.getEditor();
        if(editor != null) {
            editor.putString(getKey(), value);
            editor.apply();
            Log.w("3c.ui.settings", "Persisted " + getKey() + " string: " + value);
            return true;
        }

        // Without an AppPrefs editor, the value goes to the framework's own store.
        return super.persistString(value);
    }
}
