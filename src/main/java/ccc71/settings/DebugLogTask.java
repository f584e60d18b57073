/*
 * Runs logcat in the background and copies its timestamped output into support/debug.txt under the
 * app's data directory until the stream ends. The running process is kept in
 * CommonUtils.debugLogProcess, a shared static, so it can be reached outside this task.
 */
package ccc71.settings;

import android.util.Log;

import app.prefs.AppPrefs;
import app.report.CommonUtils;
import app.task.WorkerThread2;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lib3c.ui.settings.fragments.lib3c_help_fragment;

public class DebugLogTask extends WorkerThread2 {
	public final lib3c_help_fragment helpFragment;

	public DebugLogTask(lib3c_help_fragment fragment) {
		// The thread starts inside super(), so work() reads the fragment from data.
		super(Thread.MIN_PRIORITY, fragment);
		helpFragment = fragment;
	}

	@Override
	public void work() {
		String path = AppPrefs.getDataDirectory(((lib3c_help_fragment) data).getActivity()) + "/support/debug.txt";

		Log.w("3c.ui.settings", "Preparing debug process");

		// Launch our debug process.
		OutputStream os = null;
		try {
			// Runs logcat once with -P and this process id and waits for that run to finish before
			// the capture starts.
			CommonUtils.execProcess(CommonUtils.findBinaryInPath("logcat") + " -P '" + android.os.Process.myPid() + "'").waitFor();

			// Run the process
			CommonUtils.debugLogProcess = CommonUtils.execProcess(CommonUtils.findBinaryInPath("logcat") + " -v time");
			Log.w("3c.ui.settings", "Started debug process " + CommonUtils.debugLogProcess);

			// If process command was successful, open our output stream
			InputStream is = CommonUtils.debugLogProcess.stdout;
			// FileOutputStream replaces any earlier debug.txt; the support folder is not created
			// here.
			os = new FileOutputStream(path);

			byte[] buf = new byte[1024];
			// l starts at 0, so the first write copies nothing. Each later pass writes what the
			// previous read returned, and read returning -1 at the end of logcat's output stops
			// the loop. The loop blocks for as long as logcat keeps running.
			int l = 0;
			while (l >= 0) {
				os.write(buf, 0, l);
				l = is.read(buf);
			}
			is.close();
			Log.w("3c.ui.settings", "Ended debug process " + CommonUtils.debugLogProcess);
		} catch (IOException e) {
			Log.e("3c.ui.settings", "Failed to start debug process " + CommonUtils.debugLogProcess, e);
		} finally {
			// The input stream is closed only on the normal path; the file stream is closed here
			// either way.
			if (os != null) {
				try {
					os.close();
				} catch (IOException ignored) {}
			}
		}
	}
}
