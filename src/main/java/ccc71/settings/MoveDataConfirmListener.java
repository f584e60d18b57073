/*
 * Receives the answer to the move-app-data confirmation and starts a MoveTask for the two folders
 * only when the answer is yes.
 */
package ccc71.settings;

import app.base.ThemedSettingsActivity;
import app.dialog.ConfirmDialog;
import app.model.MoveTask;
import app.storage.FileEntry;

public final class MoveDataConfirmListener implements ConfirmDialog.ResultListener {
	private final ThemedSettingsActivity appContext;
	private final FileEntry sourceDir;
	private final FileEntry targetDir;

	public MoveDataConfirmListener(ThemedSettingsActivity context, FileEntry source_dir, FileEntry target_dir) {
		appContext = context;
		sourceDir = source_dir;
		targetDir = target_dir;
	}

	@Override
	public final void onResult(boolean confirmed) {
		if (confirmed) {
			// The task gets the target folder before the source folder and is started through
			// executeParallel with an empty parameter array.
			new MoveTask(targetDir, sourceDir, appContext).executeParallel(new Void[0]);
		}
	}
}
