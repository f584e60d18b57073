/*
 * Wraps a started Process and keeps its stdin, stdout and stderr streams, so that callers can
 * write to it, read from it, wait for its exit code, or destroy it and close all three streams.
 */
package app.task;

import android.util.Log;

import ccc71.util.Strings;

import java.io.InputStream;
import java.io.OutputStream;

public class DebugProcess {
    public Process process;
    public OutputStream stdin;
    public InputStream stdout, stderr;

    public DebugProcess(Process process) {
        this.process = process;
        stdin = process.getOutputStream();
        stdout = process.getInputStream();
        stderr = process.getErrorStream();
        Log.w("acme.lib", Strings.builder("Registered debug process ").append(this.process).toString());
    }

    public void terminate() {
        if (process != null) {
            try {
                Log.w("acme.lib", "Terminating process " + process);
                if (process != null)
                    process.destroy();
            } catch (Throwable err) {
                Log.e("acme.lib", Strings.builder("Failed terminating process ").append(process).toString());
            }
            // Clearing the field makes a repeated terminate skip destroy; the streams are still
            // closed again, each in its own try, so one failing close does not stop the others.
            process = null;
        }
        try {
            stdout.close();
        } catch (Exception ignored) {
        }
        try {
            stdin.close();
        } catch (Exception ignored) {
        }
        try {
            stderr.close();
        } catch (Exception ignored) {
        }
    }

    public int waitForExit() {
        if (process != null)
            try {
                return process.waitFor();
            } catch (Throwable e) {
                Log.w("acme.lib", "Error waiting for native process to end", e);
                terminate();
            }
        // 255 is returned when the process was already terminated or when waiting failed, in which
        // case the process is terminated first.
        return 0xFF;
    }

    public int waitFor() {
        return waitForExit();
    }
}
