/*
 * Offers static file and shell operations that choose a route on each call. When checkRoot()
 * reports root, they send a text command through lib3c_2 and read its reply. Otherwise they call a
 * native method of the loaded library or, where libLoaded is false, plain java.io. checkRoot() is
 * the shared gate: it needs setAppContext() first, starts the native root shell on demand, records
 * the su version and rootBroken, and writes its answer to ShellCommand.hasRoot. runScript further
 * falls back on ShellCommand when rootBroken is set or the library call throws.
 */
package lib3c;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import app.report.CommonUtils;
import ccc71.shell.ShellCommand;
import ccc71.utils.Strings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class Lib3c {
    /**
     * Holds the application context set by setAppContext(). getAppContext() throws while it is
     * null, and checkRoot() treats null as root being available.
     */
    public static Context appContext = null;

    /**
     * Holds the first line of su -v output that is not a warning, or "Unavailable". While it is
     * null, checkRoot() tries again to start the root shell even if rootok() succeeds.
     */
    public static String rootVersion = null;
    /**
     * Set at load time when the manufacturer contains "samsung", or by checkRoot() when su reports
     * no version, "Permission denied" or "Segmentation fault". runScript then discards library
     * results and uses ShellCommand.
     */
    public static boolean rootBroken = false;
    /**
     * Counts how many more root-shell starts checkRoot() may make. A check that needs a start
     * decrements it: 2 and 1 allow a start, and 0 refuses and leaves -1. A successful start resets
     * it to 2.
     */
    public static int rootAttempts = 2;
    /**
     * When true, checkRoot() always returns false and ShellCommand's static setup leaves suPath
     * null.
     */
    public static boolean rootDisabled = false;
    // Without the native library, the non-root calls below use plain Java instead.
    public static boolean libLoaded = false;

    public static boolean isAvailable() {
        return true;
    }

    public static void preload() {
        // do nothing
    }

    public static void init() {
        preload();
    }

    static {
        // A failed load is caught as Throwable because UnsatisfiedLinkError is an Error, so the
        // class still loads. libLoaded then stays false and non-root calls use java.io where a
        // fallback exists.
        try {
            System.loadLibrary("lib3c");
            libLoaded = true;
            // This check only runs when the library loaded.
            rootBroken = android.os.Build.MANUFACTURER.contains("samsung");
        } catch (Throwable t) {
            Log.w("3c.lib", "Cannot load 3C library", t);
        }
        new HashMap<>();
    }


    @NonNull
    public static Context getAppContext() {
        if (appContext == null) throw new IllegalStateException("Call lib3c.setAppContext() from Application.onCreate()");
        return appContext;
    }

    public static void setAppContext(Context newContext) {
        // Stores the application context rather than the one passed in, so a passed Activity is
        // not kept alive by this static field.
        if (newContext != null) {
            try {
                //noinspection ConstantConditions
                appContext = newContext.getApplicationContext();
            } catch (Exception e) {
                Log.e("3c.lib", "Failed to set global app context", e);
            }
        }
        else Log.e("3c.lib", "Cannot set global app context - NULL", new Exception("Cannot set global app context"));
    }

    public static String getApkSignature(Context context) {
        try {
            return lib3c_2.getSignature(context);
        } catch (Error e) {
            Log.e("3c.lib", "Failed to get signature for APK", e);
            return null;
        }
    }

    /**
     * @return true if the library is loaded, false otherwise.
     */
    public static boolean isLibOk() {
        try {
            // iamok() returning 0 means the library works; any Throwable, including a link error
            // when the library never loaded, gives false.
            return iamok() == 0;
        } catch (Throwable e) {
            Log.w("3c.lib", "Library is not ok");
            return false;
        }
    }

    public static native int iamok();

    /*
     * Checks and gains root access if available and not already requested.
     * @return true if root access is available, false otherwise
     */
    public static synchronized boolean checkRoot() {
        // The early returns here skip the write to ShellCommand.hasRoot at the end, so that flag
        // keeps its previous value.
        if (rootDisabled) return false;

        // no context set yet, report root as available
        if (appContext == null) {
            return true;
        }
        // check if lib is ok
        if (!isLibOk()) return false;

        boolean ok;

        try {
            // rootok() returning 0 means the native root shell is usable.
            ok = rootok() == 0;
            // start the root shell when root or its version is missing, while attempts remain
            if ((!ok || rootVersion == null) && rootAttempts-- >= 1) {
                // getAppContext() cannot throw here because the null context case has already
                // returned. The su path comes from which(), so it may be the bare name "su".
                startRootShell( which("su"), getAppContext().getApplicationInfo().nativeLibraryDir, "liblib3c.so", null, Build.VERSION.SDK_INT );
                ok = rootok() == 0;
                if (ok) {
                    // Asks su for its version through the shell just started.
                    ArrayList<String> arr = runmulti("run " + which("su") + " -v");
                    if ((arr == null) || (arr.size() == 0)) {
                        Log.e("3c.lib", "SU failed to report version");
                        rootVersion = "Unavailable";
                        rootBroken = true;
                    } else {
                        int current = 0;
                        // Skips leading lines containing "WARNING" but stops at the last line. For
                        // example, ["WARNING: a", "1.0"] picks index 1, and ["WARNING a", "WARNING
                        // b"] also ends at index 1.
                        while (arr.get(current).contains("WARNING")) {
                            if (arr.size() <= current + 1) break;
                            current++;
                        }

                        rootVersion = arr.get(current);
                        if (rootVersion.contains("Permission denied") || rootVersion.contains("Segmentation fault")) {
                            rootBroken = true;
                        }
                    }

                    // Checks root again, because the version query may have exposed a broken
                    // shell.
                    ok = rootok() == 0;
                    if (ok) {
                        rootAttempts = 2;
                        Log.w("3c.lib", "Got root access, resetting attempts");
                    }
                }
            }
        } catch (Throwable e) {
            Log.w("3c.lib", "Library is not ok");
            ok = false;
        }

        // Lets ShellCommand callers see the result of the last full check.
        ShellCommand.hasRoot = ok;

        return ok;
    }

    public static native int rootok();

    public static synchronized native int startRootShell( String su, String lib, String plugin, String cls, int sdk );

    /**
     * Searches PATH in order and returns the first match outside /sbin. A match under /sbin is
     * kept only as a fallback, and the bare name is returned when nothing exists. With PATH
     * "/sbin:/system/bin" and su in both, the result is "/system/bin/su". With su nowhere, the
     * result is "su", which ShellCommand rejects because it does not start with "/".
     */
    public static String which(String name) {
        String exec = null;

        String path = System.getenv("PATH");
        // Used when the environment has no PATH.
        if (path == null) path = "/system/bin:/system/xbin";
        String[] all_paths = path.split(":");
        String sbin = null;
        for (String elem : all_paths) {
            File el = new File(Strings.concat(elem, "/", name));
            if (el.exists()) {
                if (el.getAbsolutePath().startsWith("/sbin")) {
                    sbin = el.getAbsolutePath();
                } else {
                    exec = el.getAbsolutePath();
                    break;
                }
            }
        }
        if (exec == null) exec = sbin;
        if (exec == null) exec = name;

        return exec;
    }


    public enum FileType {
        Undefined, Directory, File, Block, Char, Pipe, Socket
    }
    public static synchronized native int nativegettype(String filename);
    /**
     * With root, the first character of the "gettype" reply is used; without root, the native
     * result is read as a character code. Only b, c, d, p and s are accepted directly. Anything
     * else, such as a regular file, falls through to the ls entry, whose mode character also maps
     * '-' to File. Any Throwable gives Undefined.
     */
    public static FileType getFileType(String filename) {
        String ret = null;
        try {
            if (checkRoot()) ret = lib3c_2.run("gettype " + filename);
            else {
                // The cast makes a one-character string, so the length check below always passes
                // on this branch.
                char c = (char) nativegettype(filename);
                ret = "" + c;
            }
            if (ret.length() > 0) {
                switch (ret.charAt(0)) {
                    case 'b':
                        return FileType.Block;
                    case 'c':
                        return FileType.Char;
                    case 'd':
                        return FileType.Directory;
                    case 'p':
                        return FileType.Pipe;
                    case 's':
                        return FileType.Socket;
                }
            }

            // fall back on the ls listing
            ret = findLsEntry(filename);
            if (ret != null) {
                switch (ret.charAt(0)) {
                    case 'p':
                        return FileType.Pipe;
                    case 's':
                        return FileType.Socket;
                    case 'b':
                        return FileType.Block;
                    case 'c':
                        return FileType.Char;
                    case 'd':
                        return FileType.Directory;
                    case '-':
                        return FileType.File;
                }
            }
        } catch (Throwable e) {
            Log.e("3c.lib", "Failed to get secure context for " + filename, e);
        }
        return FileType.Undefined;
    }

    /**
     * With root, a reply starting with '0' means success. Without root, File.mkdir() creates only
     * the last path component and returns false if it already exists.
     */
    public static boolean makeDir(String filename) {
        try {
            if (checkRoot()) {
                String ret = lib3c_2.run("mkdir " + filename);
                if ((ret != null) && (ret.length() >= 1)) {
                    if (ret.charAt(0) == '0') {
                        return true;
                    }
                }

                return false;
            }

            return new File(filename).mkdir();
        } catch (Throwable e) {
            Log.e("3c.lib", "Failed to mkdir " + filename, e);
        }
        return false;
    }

    public static synchronized native int nativechmod(int recursive, String permission, String filename);
    /**
     * The non-root branch is taken when asRoot is false or root is unavailable, and it always uses
     * the native method. Any Throwable from it yields false.
     */
    public static boolean chmod(boolean asRoot, boolean recursive, String permission, String filename) {
        try {
            if (!asRoot || !checkRoot()) {
                return nativechmod(recursive ? 1 : 0, permission, filename) == 0;
            } else {
                // "r" is joined directly to the mode: recursive with "755" on /x sends "chmod r755
                // /x", while chown and rm use "r " with a space.
                String ret = lib3c_2.run("chmod " + (recursive ? "r" : "") + permission + " " + filename);
                if ((ret != null) && (ret.length() >= 1)) {
                    if (ret.charAt(0) == '0') {
                        return true;
                    }
                }
            }
            return false;
        } catch (Throwable e) {
            Log.e("3c.lib", "Failed to rootChmod " + filename, e);
            return false;
        }
    }

    public static synchronized native int nativechown(int recursive, String owner, String group, String filename);
    public static boolean chown(boolean asRoot, boolean recursive, int owner, int group, String filename) {
        // Numeric ids are passed as decimal strings, so 1000 becomes "1000".
        return chown(asRoot, recursive, String.valueOf(owner), String.valueOf(group), filename);
    }

    public static boolean chown(boolean asRoot, boolean recursive, String owner, String group, String filename) {
        if (!asRoot || !checkRoot()) {
            try {
                return nativechown(recursive ? 1 : 0, owner, group, filename) == 0;
            } catch (Throwable e) {
                Log.e("3c.lib", "Failed to chown " + filename, e);
                return false;
            }
        }
        try {
            // For example, recursive with 1000, 1000 and /d sends "chown r 1000 1000 /d", where a
            // reply starting with '0' means success.
            String ret = lib3c_2.run("chown " + (recursive ? "r " : "") + owner + " " + group + " " + filename);

            if ((ret != null) && (ret.length() >= 1)) {
                if (ret.charAt(0) == '0') {
                    return true;
                }
            }
        } catch (Throwable e) {
            Log.e("3c.lib", "Failed to rootChmod " + filename, e);
        }
        return false;
    }

    /**
     * Both commands run as root through runScriptDefault and their output is ignored, so this
     * always returns true. The recursive pass runs after the plain one.
     */
    public static boolean restorecon(boolean recurse, String filename) {
        runScriptDefault(true, "restorecon " + filename);
        if (recurse) runScriptDefault(true, "restorecon -R " + filename);
        return true;
    }

    public static boolean chcon(boolean recursive, String context, String filename) {
        try {
            // There is no non-root route, so this returns false without trying when root is
            // unavailable.
            if (checkRoot()) {
                String ret = lib3c_2.run("chcon " + (recursive ? "r " : "") + context + " " + filename);

                if ((ret != null) && (ret.length() >= 1)) {
                    if (ret.charAt(0) == '0') {
                        return true;
                    }
                }
            }

            return false;
        } catch (Throwable e) {
            Log.e("3c.lib", "Failed to root chcon " + filename, e);
            return false;
        }
    }

    public static boolean remove(boolean recursive, String filename) {
        try {
            if (!checkRoot()) {
                // Without the library, deleteFile() removes the tree in Java, children first.
                return libLoaded ? nativerm(recursive, filename) == 0 : deleteFile(new File(filename), recursive);
            } else {
                String ret = lib3c_2.run("rm " + (recursive ? "r " : "") + filename);

                if ((ret != null) && (ret.length() >= 1)) {
                    if (ret.charAt(0) == '0') {
                        return true;
                    }
                }
            }
            return false;
        } catch (Throwable e) {
            Log.e("3c.lib", "Failed to root rm " + filename, e);
            return false;
        }
    }

    public static synchronized native int nativerm(boolean recursive, String filename);
    public native static synchronized ArrayList<String> nativels(boolean recursive, String filename);

    /**
     * Returns the ls line that describes full_path, or null. It first lists the path itself, and
     * lists the parent instead when the reply is exactly "No such file or directory". Paths
     * containing "/0000-0000/" go straight to the parent.
     */
    public static String findLsEntry(String full_path) {
        File f = new File(full_path);
        String filename = f.getName();
        if (full_path.contains("/0000-0000/")) {
            f = f.getParentFile();
        }
        ArrayList<String> arr = lib3c_2.listDir(checkRoot(), false, f.getPath());
        if ((arr != null) && (arr.size() == 1) && arr.get(0).equals("No such file or directory") &&
                !full_path.contains("/0000-0000/")) {
            f = f.getParentFile();
            arr = lib3c_2.listDir(checkRoot(), false, f.getPath());
        }
        if ((arr != null) && (arr.size() >= 1) && (arr.get(0) != null)) {
            for (String line : arr) {
                // the name ends the entry (before " -> " for a link); ls may quote and escape it
                int sym = line.indexOf(" -> ");
                // Cuts off a symlink target so the name test sees the link's own name: for
                // "lrwx... foo -> /bar" with filename "foo", the entry ends in " foo" and matches.
                String entry = sym != -1 ? line.substring(0, sym) : line;
                if (entry.endsWith(" " + filename) || entry.endsWith("/" + filename)
                        || CommonUtils.unescapeFromShell(entry).endsWith(" \"" + filename + "\"")) {
                    return line;
                }
            }
        }
        return null;
    }

    /**
     * Lists a directory, through the root shell when asked for and available.
     */
    public static ArrayList<String> listDir(boolean asRoot, boolean recursive, String full_path) {

        Log.w("3c.lib", "Running ls(" + asRoot + ", " + recursive + ", " + full_path + ")");

        ArrayList<String> arr = null;

        try {
            // The native listing is used when root is not asked for or not available. Any failure
            // leaves the result null.
            if (!asRoot || !checkRoot()) {
                Log.w("3c.lib", "Calling native ls(" + asRoot + ", " + recursive + ", " + full_path);
                arr = nativels(recursive, full_path);
            } else arr = lib3c_2.runmulti((recursive ? "lsr " : "ls ") + full_path);

        } catch (Throwable e) {
            Log.e("3c.lib", "Failed to get ls of " + full_path, e);
        }

        return arr;
    }

    public static ArrayList<String> readFile(boolean asRoot, String filename) {
        try {
            if (!asRoot || !checkRoot()) {
                // readLines() throws IOException for an unreadable file, which the catch below
                // turns into null.
                return libLoaded ? nativecat(filename) : readLines(filename);
            } else return lib3c_2.runmulti("cat " + filename);
        } catch (Throwable e) {
            Log.e("3c.lib", "Failed to root cat " + filename, e);
            return null;
        }
    }

    public static ArrayList<String> runScriptDefault(boolean asRoot, String script) {
        // Uses a 15000 ms timeout, which only bounds the ShellCommand fallback.
        return runScript(asRoot, script, 15000);
    }

    @SuppressWarnings("StringConcatenationInLoop")
    public static ArrayList<String> runScript(boolean asRoot, String script, int timeout) {
        // Every occurrence of the sh shebang line is removed, not only a leading one.
        script = script.replace("#!/system/bin/sh\n", "");

        if (!rootBroken || !asRoot) {
            try {
                File script_file = null;
                String[] script_lines = null;
                if (script.length() > 8000) {
                    // Long scripts are written to a temporary file and run through sh.
                    try {
                        script_file = new File(getAppContext().getCacheDir() + "/script.tmp");
                        try (BufferedWriter w = new BufferedWriter(new FileWriter(script_file), 256)) {
                            w.write("#!/system/bin/sh\n");
                            w.write(script);
                        }

                        chmod(false, false, "777", script_file.getPath());
                    } catch (IOException e) {
                        Log.e("3c.lib", "Cannot run script from file " + script_file, e);
                        // If the file cannot be written, each line is run on its own and the
                        // outputs are joined, skipping null results.
                        script_lines = script.split("\n");
                    }
                }
                ArrayList<String> ret = null;
                // Root commands are prefixed with "run "; a whole script is wrapped in double
                // quotes.
                if (asRoot && checkRoot()) {
                    if (script_lines != null) {
                        ArrayList<String> arr2;
                        ret = new ArrayList<>();
                        for (String line : script_lines) {
                            arr2 = lib3c_2.runmulti("run " + line);
                            if (arr2 != null) ret.addAll(arr2);
                        }
                    } else if (script_file != null)
                        ret = lib3c_2.runmulti("run sh " + script_file.getPath());
                    else ret = lib3c_2.runmulti("run \"" + script + "\"");
                } else {
                    if (script_lines != null) {
                        ArrayList<String> arr2;
                        ret = new ArrayList<>();
                        for (String line : script_lines) {
                            arr2 = lib3c_2.nativerun(line);
                            if (arr2 != null) ret.addAll(arr2);
                        }
                    } else if (script_file != null)
                        ret = lib3c_2.nativerun("sh " + script_file.getPath());
                    else ret = lib3c_2.nativerun(script);
                }
                if (script_file != null) {
                    //noinspection ResultOfMethodCallIgnored
                    script_file.delete();
                }

                // check the first output line to detect errors
                if (ret != null && ret.size() != 0) {
                    // Matching is case-insensitive: a first line "Unknown option -x" contains
                    // "unknown option" and turns the result into null.
                    String val = ret.get(0).toLowerCase();
                    if (val.contains("error") || val.contains("failed") || val.contains("unknown option")) {
                        Log.w("3c.lib", "Failed to run script: " + ret.get(0));
                        ret = null;
                    }
                }

                // without a broken root shell, return the library result
                if (!rootBroken) return ret;

            } catch (Throwable e) {
                Log.e("3c.lib", "Failed to root run script " + script, e);
            }
        }
        // Fall back on a shell command when root is broken or the library failed
        ShellCommand cmd = new ShellCommand(script.replace("$", "\\$"), asRoot);
        // This only changes the wording of ShellCommand's error log.
        cmd.fallback = true;
        return cmd.execute(timeout).getOutput();
    }

    public static synchronized native ArrayList<String> runmulti(String command);
    public static synchronized native String run(String command);

    public static String realPath(boolean asRoot, String filename) throws IOException {
        // Without root, it asks the native readlink first and uses getCanonicalPath() on failure,
        // which may throw the declared IOException. With root, an empty reply returns filename
        // unchanged and a failure returns null.
        if (filename == null) return null;
        if (!asRoot || !checkRoot()) {
            try {
                return nativereadlink(filename);
            } catch (Throwable e) {
                Log.w("3c.lib", "Failed to get realpath of " + filename, e);
                return new File(filename).getCanonicalPath();
            }
        }

        String ret = null;
        try {
            ret = lib3c_2.run("realpath " + filename);
            if (ret != null) {
                if (ret.length() == 0) ret = filename;
            }
        } catch (Throwable e) {
            Log.w("3c.lib", "Failed to get realpath of " + filename, e);
        }
        return ret;
    }

    public native static synchronized String nativereadlink(String filename);

    public native static synchronized ArrayList<String> nativecat(String filename);

    public static boolean copy(boolean recursive, String src, String dst) {
        try {
            if (!checkRoot()) {
                // Without the library, copyFile() copies a single file and ignores recursive.
                return libLoaded ? nativecp(recursive, src, dst) == 0 : copyFile(new File(src), new File(dst));
            } else {
                // Paths with spaces are quoted only for the root command, so "/sdcard/My File" is
                // sent as "\"/sdcard/My File\"".
                if (src.contains(" "))
                    src = "\"" + src + "\"";
                if (dst.contains(" "))
                    dst = "\"" + dst + "\"";
                String ret = lib3c_2.run("cp " + (recursive ? "r " : "") + src + " " + dst);

                if ((ret != null) && (ret.length() >= 1)) {
                    if (ret.charAt(0) == '0') {
                        return true;
                    }
                }
            }

            return false;
        } catch (Throwable e) {
            Log.e("3c.lib", "Failed to root cp " + src + " to " + dst, e);
        }
        return false;
    }

    public static synchronized native int nativecp(boolean recursive, String src, String dst);

    public static boolean move(String src, String dst) {
        try {
            if (!checkRoot()) {
                // Without the library, renameTo() is used, which returns false rather than
                // throwing when the move cannot be done.
                return libLoaded ? nativemv(src, dst) == 0 : new File(src).renameTo(new File(dst));
            } else {
                if (src.contains(" "))
                    src = "\"" + src + "\"";
                if (dst.contains(" "))
                    dst = "\"" + dst + "\"";
                String ret = lib3c_2.run("mv " + src + " " + dst);

                if ((ret != null) && (ret.length() >= 1)) {
                    if (ret.charAt(0) == '0') {
                        return true;
                    }
                }
            }

            return false;
        } catch (Throwable e) {
            Log.e("3c.lib", "Failed to root mv " + src + " to " + dst, e);
        }
        return false;
    }

    public static synchronized native int nativemv(String src, String dst);

    /**
     * Returns the info lines as an array, or null when the call failed or returned null.
     */
    public static String[] getFileInfo(String filename) {
        ArrayList<String> info = null;
        try {
            if (checkRoot()) info = lib3c_2.runmulti("getinfo " + filename);
            else info = nativegetinfo(filename);

        } catch (Throwable e) {
            Log.e("3c.lib", "Failed to getinfo " + filename, e);
        }
        if (info != null) return info.toArray(new String[0]);
        return null;
    }

    public native static synchronized ArrayList<String> nativegetinfo(String filename);

    public static boolean exists(String filename) {
        try {
            if (checkRoot()) {
                String ret = lib3c_2.run("exists " + filename);
                if ((ret != null) && (ret.length() >= 1)) {
                    if (ret.charAt(0) == '0') {
                        return true;
                    }
                }
            } else return libLoaded ? nativeexists(filename) == 0 : new File(filename).exists();

            return false;
        } catch (Throwable e) {
            Log.e("3c.lib", "Failed to root exists " + filename, e);
        }
        return false;
    }

    public static synchronized native int nativeexists(String filename);

    /**
     * Runs a command through the native library without root.
     *
     * @param cmd Command to be run.
     * @return The output lines of the command.
     */
    public native static synchronized ArrayList<String> nativerun(String cmd);

    public native static String getSignature(Context ctx);

    public static boolean deleteFile(File file, boolean recursive) {
        // listFiles() returns null for a non-directory, so plain files skip the loop. Children are
        // deleted first so that the directory is empty before its own delete. A non-recursive call
        // on a non-empty directory returns false.
        File[] children = recursive ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) deleteFile(child, true);
        }
        return file.delete();
    }

    public static ArrayList<String> readLines(String filename) throws IOException {
        ArrayList<String> lines = new ArrayList<>();
        // The file is closed by try-with-resources even when reading fails, and the IOException
        // reaches the caller.
        try (BufferedReader reader = new BufferedReader(new FileReader(filename))) {
            String line;
            while ((line = reader.readLine()) != null) lines.add(line);
        }
        return lines;
    }

    public static boolean copyFile(File src, File dst) throws IOException {
        try (InputStream is = new FileInputStream(src); OutputStream os = new FileOutputStream(dst)) {
            // Copies through an 8192-byte buffer, returns copyStream's result, and closes both
            // streams on every exit path.
            return CommonUtils.copyStream(is, os, null, new byte[8192]);
        }
    }
}
