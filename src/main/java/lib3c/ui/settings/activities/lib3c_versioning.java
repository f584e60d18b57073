package lib3c.ui.settings.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.DialogActivity;
import ccc71.billing.InAppProducts;
import ccc71.billing.InAppPurchases;
import app.dialog.InAppDialog;
import ccc71.donate.DonateDialog;
import app.prefs.AppPrefs;
import app.model.ArrayRes;
import app.model.ResourceIds;
import ccc71.ui.UiUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import lib3c.ui.widgets.lib3c_check_box;
import lib3c.ui.widgets.lib3c_text_view;

/**
 * Dialog that lists the version history from a string array, with a checkbox to opt out of being
 * shown it after updates.
 */
@SuppressWarnings("deprecation")
public class lib3c_versioning extends DialogActivity {
	/**
	 * Preference keys: the last version recorded, and whether to show the history after an update
	 * (missing means true).
	 */
	public static final String       PrefsInstalledVersion = "InstalledVersion";
	public static final String       PrefsKeepInformed     = "KeepInformed";

	public static class VersionAdapter extends BaseAdapter {
		/**
		 * Held weakly so the adapter does not keep the activity alive.
		 */
		public WeakReference<lib3c_versioning> activityRef;
		public VersionEntry [] entries;
		public float           density;

		public VersionAdapter(lib3c_versioning activity, VersionEntry[] entries) {
			this.activityRef = new WeakReference<>(activity);
			this.entries = entries;
			density = activity.getResources().getDisplayMetrics().density;
		}

		/**
		 * Using the position as id is stable only because the entries array never changes after
		 * construction.
		 */
		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return entries.length;
		}

		@Override
		public Object getItem(int position) {
			return entries[position];
		}

		@Override
		@SuppressLint("InlinedApi")
		public View getView(int position, View convertView, ViewGroup parent) {
			lib3c_versioning activity = activityRef.get();

			VersionEntry entry = entries[position];
			// 5dp in pixels. Example: at density 2.0, padding is 10, half is 5, and half >> 1 is
			// 2.
			int padding = (int) (5 * density);
			int half = padding / 2;

			LinearLayout ll;
			TextView titleView;
			TextView descriptionView;
			// Recycled rows are read back by child index, so the title must stay child 0 and the
			// description child 1.
			if (convertView == null) {
				ll = new LinearLayout(activity);
				ll.setPadding(half, half, half, half);

				// Card title
				titleView = new lib3c_text_view(activity);
				titleView.setGravity(Gravity.CENTER);
				ll.addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
				LayoutParams params = (LayoutParams) titleView.getLayoutParams();
				params.setMargins(padding, padding, padding, half >> 1);

				// Card description
				descriptionView = new lib3c_text_view(activity);
				descriptionView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
				descriptionView.setAutoLinkMask(Linkify.WEB_URLS);
				descriptionView.setGravity(Gravity.CENTER_VERTICAL);
				ll.addView(descriptionView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			} else {
				ll = (LinearLayout) convertView;
				titleView = ((TextView)ll.getChildAt(0));
				descriptionView = ((TextView)ll.getChildAt(1));
			}
			descriptionView.setText(entry.text);

			UiUtils.styleViews(activity, ll);

			// Margins and typefaces are set in both branches because a recycled row may have been
			// either kind.
			if (entry.isHeader) {
				// for a title
				titleView.setText(entry.title);
				titleView.setTypeface(Typeface.DEFAULT_BOLD);
				descriptionView.setTypeface(Typeface.DEFAULT_BOLD);
				LayoutParams params = (LayoutParams) descriptionView.getLayoutParams();
				params.setMargins(padding, padding, padding, half >> 1);
			}
			else {
				// Clears any title left on a recycled header row.
				titleView.setText("");
				titleView.setTypeface(Typeface.DEFAULT);
				descriptionView.setTypeface(Typeface.DEFAULT);
				LayoutParams params = (LayoutParams) descriptionView.getLayoutParams();
				params.setMargins(padding, half >> 1, padding, padding);
			}
			return ll;
		}
	}

	public static class VersionEntry {
		public boolean isHeader;
		public String title;
		public String text;
	}

	/**
	 * @return The installed version saved on settings
	 */
	public static String getInstalledVersion() {
		String installedVersion = AppPrefs.getPrefs().cache.get(PrefsInstalledVersion);
		// Empty when no version has been recorded yet.
		return installedVersion == null ? "" : installedVersion;
	}

	/**
	 * Set the given version as installed version to shared pref
	 * @param version the version name string to save in settings
	 */
	public static void setInstalledVersion(String version) {
		SharedPreferences.Editor edit = AppPrefs.edit2();
		edit.putString(PrefsInstalledVersion, version);
		AppPrefs.saveEditor(edit);
	}

	/**
	 * Set the current package version as installed version to shared pref
	 * @param context the context to access application package info
	 */
	public static void setInstalledVersion(Context context) {
		try {
			// Get the current package information
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			setInstalledVersion(packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException ignored) { /* The installed version cannot be updated */ }
	}

	/**
	 * @return If user doesn't want to be informed
	 */
	public static boolean doNotKeepInformed() {
		return !AppPrefs.getPrefs().getBoolean(PrefsKeepInformed, true);
	}

	/**
	 * Set the keeping user informed choice
	 * @param choice Keep informed choice
	 */
	public static void setKeepInformed(boolean choice) {
		SharedPreferences.Editor edit = AppPrefs.edit2();
		edit.putBoolean(PrefsKeepInformed, choice);
		AppPrefs.saveEditor(edit);
	}

	/**
	 * @return If a version information should be shown
	 */
	public static boolean shouldShowVersioning(Context context) {
		try {
			// Get the current version information and check with saved installed version
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String thisVersion = packageInfo.versionName;
			String installedVersion = getInstalledVersion();
			// An empty installed version means none was recorded, so nothing is shown. This check
			// never stores the version.
			if (!installedVersion.isEmpty() && !installedVersion.equals(thisVersion))
				// Versions don't match: show unless the user doesn't want to be informed
				return !doNotKeepInformed();
		} catch (Exception ignored) { /* We cannot help */ }
		return false;
	}

	/**
	 * Show the version history
	 * @param context Application context
	 * @param showAlways Show even if installed version is same or user do not wants to keep informed
	 */
	public static void showVersioning(Context context, boolean showAlways) {
		try {
			if (!showAlways) {
				// Get the current version information and check with saved installed version
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				String thisVersion = packageInfo.versionName;
				String installedVersion = getInstalledVersion();

				// The current version is stored before deciding, so the dialog shows once per
				// version change. Unlike shouldShowVersioning, a missing installed version ("")
				// differs here and the dialog is shown.
				if (!installedVersion.equals(thisVersion))
					// Set the installed version properly
					setInstalledVersion(thisVersion);

				// Activity should not be launched if versions matches
				if (installedVersion.equals(thisVersion))
					return;

				// or not launched if do not keep informed
				if (doNotKeepInformed())
					return;
			}

			// Start the activity
			Intent intent = new Intent(context, lib3c_versioning.class);
			// Needed because the given context may not be an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e("3c.ui.settings", "Can't show version information", e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//  Load versioning information from resource
		String [] versioning;
		try {
			versioning = getResources().getStringArray(ArrayRes.versions_array);
		} catch (Exception e) {
			Log.e("3c.ui.settings", "Cannot load version array");
			// A single line without '|' becomes a header with empty text and no content lines.
			versioning = new String[] {"No version information at this time"};
		}

		// Create a version entries list hold the entry for versioning
		// Preset the list with number of lines read
		List<VersionEntry> entries = new ArrayList<>(versioning.length);

		// Check if the donate button is enabled by caller
		boolean showButtons = true;
		Intent intent = getIntent();
		if (intent != null)
			showButtons = intent.getBooleanExtra("show_donate", true);

		// Scan the versioning array and create version entries to show as list
		String header = "";
		VersionEntry contentEntry = null;
		for (String history : versioning) {
			// Each line is "group|text"; the pipe is escaped because split takes a regex.
			// Consecutive lines with the same group are merged. Example: "2.1|New", "2.1|Fixed
			// crash", "2.1|Notes:" gives header "2.1" with text "New", then content "• Fixed
			// crash\nNotes:".
			String[] tokens = history.split("\\|");
			// Only consecutive lines are merged. A group name that appears again later starts a
			// new header.
			if (!tokens[0].equals(header)) {
				// Flushes the previous group before starting a new one. A group of one line still
				// adds a content entry whose text is null.
				if (contentEntry != null)
					// We have an content entry to add to entries
					entries.add(contentEntry);

				// We have a new header; create header entry
				VersionEntry headerEntry = new VersionEntry();
				headerEntry.isHeader = true;
				headerEntry.title = tokens[0];
				header = headerEntry.title;
				if (tokens.length > 1)
					headerEntry.text = tokens[1];
				else
					headerEntry.text = "";
				entries.add(headerEntry);

				// Create a content entry for future contents
				contentEntry = new VersionEntry();
				contentEntry.title = header;
			} else if (contentEntry != null) {
				// Add new content to the same entry
				if (contentEntry.text == null)
					contentEntry.text = "";

				// Lines containing ':' are added as plain subheadings without a bullet. A line
				// with no text part adds an empty line.
				if (tokens.length > 1) {
					if (tokens[1].contains(":"))
						contentEntry.text += "\n" + tokens[1];
					else if (contentEntry.text.length() != 0)
						contentEntry.text += "\n" + "\u2022 " + tokens[1];
					else
						contentEntry.text += "\u2022 " + tokens[1];
				} else
					contentEntry.text += "\n";
			}
		}

		// Add the content entry to the list for last recorded item
		if (contentEntry != null)
			entries.add(contentEntry);

		// Create versioning array from the list
		VersionEntry [] versions = new VersionEntry[entries.size()];
		entries.toArray(versions);

		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		if (packageInfo != null) {
			@SuppressWarnings("UnusedAssignment")
			String thisVersion = packageInfo.versionName;
		}
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);

		ListView lv = new ListView(this);
		lv.setAdapter(new VersionAdapter(this, versions));
		ll.addView(lv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));

		CheckBox cb = new lib3c_check_box(this);
		cb.setChecked(doNotKeepInformed());
		cb.setText(ResourceIds.versioning_check_box);
		// Checked means "do not keep informed", so the stored value is the inverse of the
		// checkbox.
		cb.setOnCheckedChangeListener((buttonView, isChecked) -> setKeepInformed(!isChecked));
		ll.addView(cb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		setPositiveButton(android.R.string.ok, v -> finish());
		setNegativeButton(ResourceIds.prefs_title_help, v -> {
			UiUtils.openUrl(getApplicationContext(), "https://vendor.example/android/?q=node/456");
			finish();
		});

		if (showButtons) {
			final InAppProducts iap = InAppPurchases.getProducts();
            // The in-app dialog is used when any product ids exist, otherwise the donate dialog.
            setNeutralButton(ResourceIds.donate, view -> {
                String[] products = iap.getAllIDs();
                if (products.length != 0)
                    new InAppDialog(lib3c_versioning.this, null).show();
                else
                    new DonateDialog(lib3c_versioning.this).show();
            });
        }

		setTitle(ResourceIds.versioning_title);
		setContentView(ll);
	}
}
