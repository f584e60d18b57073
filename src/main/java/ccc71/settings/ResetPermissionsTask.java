/*
 * Background task that clears the stored ask preference of every Confirmation value, then shows a
 * success message on the activity.
 */
package ccc71.settings;

import app.base.ThemedSettingsActivity;
import app.dialog.ConfirmDialog;
import app.model.Confirmation;
import app.model.ResourceIds;
import app.report.CommonUtils;
import app.task.BackgroundTask;

import lib3c.ui.settings.fragments.lib3c_general_fragment;

public class ResetPermissionsTask extends BackgroundTask {
	public final ThemedSettingsActivity appContext;

	public ResetPermissionsTask(lib3c_general_fragment fragment, ThemedSettingsActivity context) {
		// The fragment argument is not kept; only the activity is needed, for the message.
		super(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		appContext = context;
	}

	@Override
	public Object doInBackground(Object... params) {
		for (int i = 0; i < Confirmation.values().length; i++) {
			// Loops over each Confirmation constant, so none keeps a stored choice after this
			// runs.
			ConfirmDialog.clearAskPreference(Confirmation.values()[i]);
		}
		return null;
	}

	@Override
	public void onPostExecute(Object result) {
		CommonUtils.showMessageRes(appContext, ResourceIds.text_op_success, false);
	}
}
