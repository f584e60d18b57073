/*
 * Returns the current process's command line by reading it from procfs once, keeping the result
 * and the process id in public static fields.
 */
package app.system;

import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ProcessCmdline {
    public static String cmdline = null;
    public static int pid = 0;

    // Reads the command line of the current process from /proc once and caches it
    public static String getCmdline() {
        // A null cache means no read has succeeded yet, so after a failed read the next call tries
        // again.
        if (cmdline == null) {
            if (pid == 0) {
                pid = android.os.Process.myPid();
            }
            if (pid > 0) {
                BufferedReader cmdreader = null;
                StrictMode.ThreadPolicy oldPolicy = null;
                try {
                    String path = "/proc/" + pid + "/cmdline";
                    // Disk reads are allowed on this thread only around the read; the finally
                    // block puts the previous policy back.
                    oldPolicy = StrictMode.allowThreadDiskReads();
                    cmdreader = new BufferedReader(new FileReader(path));
                    // trim also strips the trailing NUL separators, since it removes every
                    // character at or below a space.
                    cmdline = cmdreader.readLine().trim();
                } catch (IOException ignored) {
                } finally {
                    if (oldPolicy != null) {
                        StrictMode.setThreadPolicy(oldPolicy);
                    }
                    if (cmdreader != null) {
                        try {
                            cmdreader.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }
        return cmdline;
    }	
}
