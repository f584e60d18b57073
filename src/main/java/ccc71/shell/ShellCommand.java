package ccc71.shell;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import lib3c.Lib3c;

/**
 * Runs a script through sh, or through su when root is asked for and an su binary is present.
 * Root is never assumed: without su, the root flags stay false and the script runs as the app.
 */
public class ShellCommand {
    /**
     * Root shell usable: set from the su binary found on the PATH, unless root is disabled. The
     * names below are the same flag as read by the different callers; checkRoot() updates hasRoot.
     */
    public static boolean hasRoot;
    public static boolean rootGiven;
    public static boolean useRoot;
    public static boolean rootAvailable;
    public static boolean rooted;
    public static boolean useSu;
    public static boolean defaultAsRoot;
    /**
     * Plain shell usable.
     */
    public static boolean enabled;
    public static boolean available;

    public static final String suPath;

    static {
        String su = Lib3c.which("su");
        suPath = su.startsWith("/") && !Lib3c.rootDisabled ? su : null;
        hasRoot = rootGiven = useRoot = rootAvailable = rooted = useSu = defaultAsRoot = suPath != null;
        enabled = available = !Lib3c.which("sh").equals("sh");
    }

    public final String script;
    public final boolean asRoot;
    /**
     * Set when this command stands in for a failed library call.
     */
    public boolean fallback;

    public ShellCommand(String script) {
        this(script, false);
    }

    public ShellCommand(String script, boolean asRoot) {
        this.script = script;
        this.asRoot = asRoot;
    }

    public void run(int timeoutMs) {
        execute(timeoutMs);
    }

    /**
     * Runs the script and waits at most timeoutMs for it to end.
     *
     * @return the result, whose output is null when the shell failed to start or timed out
     */
    public Result execute(int timeoutMs) {
        Result result = new Result();
        String shell = asRoot && suPath != null ? suPath : "sh";
        Process process = null;
        try {
            process = new ProcessBuilder(shell).redirectErrorStream(true).start();
            final Process proc = process;
            final ArrayList<String> lines = new ArrayList<>();
            Thread reader = new Thread(() -> {
                try (BufferedReader br = new BufferedReader(new InputStreamReader(proc.getInputStream()))) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        synchronized (lines) {
                            lines.add(line);
                        }
                    }
                } catch (IOException ignored) {
                }
            });
            reader.start();
            OutputStream os = process.getOutputStream();
            os.write((script + "\nexit\n").getBytes());
            os.close();
            if (!process.waitFor(timeoutMs, TimeUnit.MILLISECONDS)) {
                Log.w("3c.shell", "Command timed out after " + timeoutMs + "ms: " + script);
                process.destroy();
                return result;
            }
            reader.join(timeoutMs);
            result.exitCode = process.exitValue();
            synchronized (lines) {
                result.output = new ArrayList<>(lines);
            }
        } catch (Exception e) {
            Log.e("3c.shell", "Failed to run " + (fallback ? "fallback " : "") + "command " + script, e);
            if (process != null) process.destroy();
        }
        return result;
    }

    public static class Result {
        public int exitCode = -1;
        public ArrayList<String> output;

        public ArrayList<String> getOutput() {
            return output;
        }
    }
}
