/*
 * Handles the result of the data-directory folder picker. Cancelling restores the previous
 * setting. Choosing a folder offers to move existing data there and then saves the new path.
 */
package ccc71.settings;

import android.preference.ListPreference;
import android.util.Log;

import ccc71.browse.ui.BrowseIconProvider;
import app.dialog.ConfirmDialog;
import app.model.Confirmation;
import app.model.ResourceIds;
import app.prefs.AppPrefs;
import app.report.CommonUtils;
import app.storage.FileEntry;

import lib3c.ui.settings.fragments.lib3c_general_fragment;

public class FolderPickerCallback extends BrowseIconProvider {

	public final lib3c_general_fragment.DataDirClickListener.DataDirPicker picker;

	public FolderPickerCallback(lib3c_general_fragment.DataDirClickListener.DataDirPicker picker) {
		super();

		this.picker = picker;
	}

	@Override
	public void onCancelled() {
		// Both the stored app-data setting and the visible list value go back to previousValue.
		AppPrefs.setAppData(picker.parent.context, picker.previousValue);
		((ListPreference) picker.parent.preference).setValue(picker.previousValue);
		super.onCancelled();
	}

	@Override
	public void onSelected(FileEntry file) {
		String newDir = file.getUriString();
		// A path containing a space shows a dialog and returns before anything is saved.
		if (newDir.contains(" ")) {
			// spaces in the path are not supported
			new ConfirmDialog(picker.parent.context, ResourceIds.space_not_supported, null, true);
			return;
		} else {
			FileEntry sourceDir = CommonUtils.createFileHandle(picker.currentPath);
			FileEntry targetDir = CommonUtils.createFileHandle(newDir);
			// Moving is offered only when the chosen folder differs from the current one.
			if (!sourceDir.isSameFile(targetDir)) {
				// The dialog only starts the move; the new path is saved below without waiting for
				// the answer, whichever way it goes.
				new ConfirmDialog(picker.parent.context, Confirmation.MOVE_APP_DATA,
						ResourceIds.yes_no_move_app_data, new MoveDataConfirmListener(picker.parent.context, sourceDir, targetDir), true);
			}
			else {
				// nothing to move
				Log.w("3c.ui.settings", "Not moving content from " + sourceDir.getAbsolutePath() + " to " + targetDir.getAbsolutePath());
			}
		}

		// Add trailing slash if needed
		if (!newDir.endsWith("/")) {
			// For example, a URI ending in /3c is saved ending in /3c/, while one already ending
			// in a slash is left as is.
			newDir += "/";
		}

		// Save new data dir value in the preferences.
		AppPrefs.setDataDirectory(newDir);
	}
}
