/*
 * A dialog that reapplies the UiUtils dialog theme to its context before any content is inflated
 * or set, then pads the content and styles it through UiUtils. Every setContentView variant ends
 * in the two-argument one, which picks the framework call by whether params is null.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import app.prefs.AppPrefs;
import ccc71.ui.UiUtils;

public class ThemedDialog extends AppCompatDialog {

	/**
	 * Passed to UiUtils.styleViews and UiUtils.tintDialogTitle as the styling context.
	 */
	public Activity activity;
	public boolean themeApplied;

	public ThemedDialog(Activity activity) {
		super(activity, UiUtils.getDialogThemeId());
		this.activity = activity;
	}

	@Override
	public void setContentView(int layout) {
		Context context = getContext();
		// The theme is set on the dialog context before inflating, so the inflated views resolve
		// their attributes against the dialog theme.
		context.setTheme(UiUtils.getDialogThemeId());
		LayoutInflater inflater = LayoutInflater.from(context);
		// Create content view with our style
		View vg = inflater.inflate(layout, null, false);
		// Replace orig content with our own
		setContentView(vg, null);
	}

	@Override
	public boolean onCreateOptionsMenu(@NonNull Menu menu) {
		return false;
	}

	@Override
	public void setTitle(int titleId) {
		super.setTitle(getContext().getString(titleId));
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void setContentView(@NonNull View view) {
		setContentView(view, null);
	}

	@SuppressLint("InlinedApi")
	@Override
	public void setContentView(@NonNull View contentView, ViewGroup.LayoutParams params) {
		getContext().setTheme(UiUtils.getDialogThemeId());

		if (params == null)
			super.setContentView(contentView);
		else
			super.setContentView(contentView, params);

		// Add some margins around the dialogs
		contentView.setPadding(4, 4, 4, 4);

		// Styling runs only while themeApplied is false, and any exception from it is swallowed,
		// so the content is still shown even when styling fails.
		if (!themeApplied) {
			try {
				if (contentView instanceof ViewGroup)
					UiUtils.styleViews(activity, (ViewGroup)contentView);
				UiUtils.tintDialogTitle(activity, this);
			} catch(Exception ignored) {
			}
			AppPrefs.isIconTheme14();
		}
	}
}
