/*
 * Check-box preference drawn with a custom switch widget layout, whose checked state is kept in
 * step with that switch in both directions. Binding stores the row view and the switch, and later
 * getView calls reuse that stored row. A tap on the row goes through the framework toggle. A flip
 * of the switch goes through onCheckedChanged, which applies the new state and then asks the saved
 * change listener, reverting if it refuses. Values are read and written through AppPrefs. proOnly
 * blocks taps and disables child widgets.
 */
package lib3c.ui.settings.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.prefs.AppPrefs;
import app.model.LayoutRes;
import app.model.ResourceIds;
import app.model.ViewIds;

import lib3c.ui.widgets.lib3c_switch_button;

public class lib3c_switch_preference extends CheckBoxPreference implements View.OnClickListener, lib3c.ui.widgets.OnCheckedChangeListener {
	/**
	 * The row view from the last bind. Once it is set, getView refreshes and returns it instead of
	 * building a new row.
	 */
	public View rootView;
	public lib3c_switch_button switchButton;
    /**
     * A copy of the change listener, called directly by onCheckedChanged when the switch is
     * flipped.
     */
    public OnPreferenceChangeListener changeListener;
    public boolean proOnly = false;

    public lib3c_switch_preference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sets the layout that supplies the switch widget with id switch_pref.
        setWidgetLayoutResource(LayoutRes.at_switch_prefs);
    }

    public lib3c_switch_preference(Context context) {
        this(context, null);
    }
	
    /**
     * The passed view itself is left as is, and only its children change. Switch buttons are
     * disabled but not descended into, because they manage their own inner state.
     */
    public final void setEnabledRecursive(View view, boolean enabled) {
    	if (!(view instanceof ViewGroup)) return;

        // do not disable title or summary so text is still readable
        ViewGroup vg = (ViewGroup) view;
        for (int i=0; i<vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
        	int id = child.getId();
        	if (id != android.R.id.title && id != android.R.id.summary) {
                child.setEnabled(enabled);
                // ignore any child switch that can have their own state
                if (!(child instanceof lib3c_switch_button))
                    setEnabledRecursive(child, enabled);
            }
        }
    }

    @Override
    public boolean getPersistedBoolean(boolean defaultReturnValue) {
        // Reads the value from AppPrefs under this preference's key.
        return AppPrefs.getPrefs().getBoolean(getKey(), defaultReturnValue);
	}

    @Override
    public SharedPreferences getSharedPreferences() {
        if(AppPrefs.getPrefs() != null) {
            return AppPrefs.getPrefs();
        }

        return super.getSharedPreferences();
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // Once a row is bound, convertView is ignored. The stored row has its text and switch
        // state refreshed and is returned.
        if (rootView != null) {
            TextView summary = null;
            summary = rootView.findViewById(android.R.id.summary);
            summary.setText(isChecked() ? getSummaryOn() : getSummaryOff());
            TextView title = rootView.findViewById(android.R.id.title);
            title.setText(getTitle());

            if (switchButton == null) {
                switchButton = rootView.findViewById(ViewIds.switch_pref);
            }

            // The listener is detached while syncing so that setChecked on the widget does not
            // call back into onCheckedChanged.
            switchButton.setOnCheckedChangeListener(null);
            switchButton.setChecked(isChecked());
            switchButton.setOnCheckedChangeListener(this);

            return rootView;
        }
        
        // Passing null makes the framework inflate and bind a new row, which then sets rootView.
        return super.getView(null, parent);
    }

    @Override
    public void onBindView(View view) {
        // Errors from the framework bind are logged so the switch and click wiring below still
        // run.
        try {
            this.rootView = view;
            super.onBindView(view);
        } catch (Throwable e) {
            Log.e("3c.ui.settings", "Fatal error binding switch view " + view, e);
        }

        switchButton = view.findViewById(ViewIds.switch_pref);
        if (switchButton != null) {
            switchButton.setTextOnOff(getContext().getString(ResourceIds.text_on), getContext().getString(ResourceIds.text_off));
            switchButton.setChecked(isChecked());
            switchButton.setOnCheckedChangeListener(this);
        }

        // A tap on the row calls onClick(View), which goes through the proOnly check to the
        // framework toggle.
        view.setOnClickListener(this);
        TextView title = view.findViewById(android.R.id.title);
        if (title != null) {
            title.setMaxLines(2);
            title.setSingleLine(false);
        }
        TextView summary = view.findViewById(android.R.id.summary);
        if (summary != null)
            summary.setMaxLines(4);

        // get selectable from proOnly and current enabled value
        boolean selectable = isEnabled() & !proOnly;
        // The row's children are enabled only when the preference is enabled and proOnly is false.
        setEnabledRecursive(view, selectable);
    }

    @Override
    public void onClick(View v) {
    	Log.e("3c.ui.settings", "Switch onClick received " + v);
        onClick();
    }

    @Override
    public void onClick() {
        Log.w("3c.ui.settings", "switch.onClick pro-only: " + proOnly);
        if (proOnly) return;
        super.onClick();
    }

    @Override
    public void onCheckedChanged(lib3c_switch_button view, boolean isChecked) {
    	boolean current = isChecked();
    	// It acts only when the widget disagrees with the stored state, which also stops loops,
    	// since setChecked pushes the value back into the switch.
    	if (isChecked() != isChecked) {
    		setChecked(isChecked);

            // revert when the listener rejects the change
            if (changeListener != null && !changeListener.onPreferenceChange(this, isChecked)) {
                // Reverting through setChecked stores the old value again and flips the switch
                // back.
                setChecked(current);
            }
    	}
    }
    

    @Override
    public boolean persistBoolean(boolean value) {
		// The default passed is !value, so a missing key always counts as different and gets
		// written. For example, storing true with no saved key reads false and writes true.
		if (value == getPersistedBoolean(!value)) return true;
		SharedPreferences.Editor editor = AppPrefs.getEditor();
        if(editor != null) {
	        editor.putBoolean(getKey(), value);
	        editor.apply();
	        return true;
        }
        
        return super.persistBoolean(value);
    }

    @Override
    public void setChecked(boolean checked) {
    	super.setChecked(checked);
    	// Keeps the switch widget in step with every state change, including ones made by the
    	// framework.
    	if (switchButton != null)
    		switchButton.setChecked(checked);
    }

    @Override
	public void setEnabled(boolean enabled) {
    	super.setEnabled(enabled);
    	if (switchButton != null)
    		switchButton.setEnabled(enabled);
    	if (rootView != null) {
    		// The row itself stays disabled for proOnly, while the title and summary follow only
    		// the enabled flag, so the text stays readable.
    		rootView.setEnabled(enabled & !proOnly);

    		View view = rootView.findViewById(android.R.id.summary);
    		if (view != null) view.setEnabled(enabled);

    		view = rootView.findViewById(android.R.id.title);
    		if (view != null) view.setEnabled(enabled);
    	}
    }

    @Override
    public void setOnPreferenceChangeListener(OnPreferenceChangeListener onPreferenceChangeListener) {
    	super.setOnPreferenceChangeListener(onPreferenceChangeListener);
    	// Saved so that onCheckedChanged can consult the same listener the framework uses.
    	changeListener = onPreferenceChangeListener;
    }

}
