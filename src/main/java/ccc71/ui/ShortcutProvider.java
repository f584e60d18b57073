package ccc71.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Provides access to app shortcuts.
 */
public interface ShortcutProvider
{
	/**
	 * Lists the shortcuts of this provider as ShortcutInfo2 entries, the type the other methods
	 * take.
	 */
	ShortcutInfo2[] getAllShortcuts();
	
	/**
	 * Tells whether the requirements of shortcut si are met in the given context.
	 */
	boolean isRequirementFullfilled(Context context, ShortcutInfo2 si);

	/**
	 * Start the activity to configure shortcut parameters.
	 *
	 * @param current_activity Activity to start from
	 * @param si Shortcut info to configure
	 */
	boolean startActivityForResult(Activity current_activity, ShortcutInfo2 si);

	/**
	 * Build an intent for the requested shortcut.
	 *
	 * @param context Context to do stuff with
	 * @param si Shortcut info to intent-ize
	 * @return An intent for the shortcut
	 */
	Intent getIntentForResult(Context context, ShortcutInfo2 si, int requestCode, Intent data, int iconType, int iconColor);

}
