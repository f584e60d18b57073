package app.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.callback.ArrayStateListener;
import app.callback.StateListenerBase;
import app.dialog.ThemedDialogBuilder;
import app.fragment.BaseSearchFragment;
import app.storage.AbstractFileEntry;
import app.storage.ArchiveFileEntry;
import app.storage.CopyPlan;
import app.storage.FileEntry;
import app.storage.LocalFile;
import app.storage.PlanItem;
import app.storage.SafFile;
import app.task.DebugProcess;
import app.ui.HelpUrlProvider;
import ccc71.parcel2.ParcelException;
import ccc71.progress.ProgressTask;
import ccc71.shell.ShellCommand;
import ccc71.ui.UiUtils;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lib3c.Lib3c;
import lib3c.ui.widgets.lib3c_search_view;

/**
 * Static helpers shared by every part of the app: crash reports, services and dialogs,
 * permissions, files and archives, messages and the field-tagged parcel reader.
 */
public class CommonUtils {
    /* crash reports */
    public static String logFilePath = null;
    public static String reportSuffix = "undefined";
    public static Thread.UncaughtExceptionHandler defaultExceptionHandler = null;
    public static Thread.UncaughtExceptionHandler previousExceptionHandler = null;

    /* running logcat capture of the support screen */
    public static DebugProcess debugLogProcess = null;

    /* "yes to all" and "no to all" answers of the copy-conflict dialog */
    public static boolean overwriteAll = false;
    public static boolean skipAll = false;

    /* receives the document tree granted through request 10001 */
    public static ArrayStateListener pendingUriCallback = null;

    /**
     * Writes the crash with the report suffix to the crash file, then hands it to the platform
     * handler.
     */
    public static void handleUncaughtException(Thread thread, Throwable ex) {
        Log.e("3c.lib", "Uncaught exception in thread " + thread.getName(), ex);
        writeCrash(thread, ex);
        if (previousExceptionHandler != null) {
            previousExceptionHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Logs a throwable that was caught; with save, it is also appended to the crash file. Never
     * throws.
     */
    public static void logCrash(Throwable ex, boolean save) {
        Log.e("3c.lib", "Caught exception", ex);
        if (save) writeCrash(Thread.currentThread(), ex);
    }

    public static synchronized void writeCrash(Thread thread, Throwable ex) {
        if (logFilePath == null) return;
        try (PrintWriter pw = new PrintWriter(new FileWriter(logFilePath, true))) {
            pw.println("---- " + new Date() + " - version " + reportSuffix + " - thread " + thread.getName());
            ex.printStackTrace(pw);
            pw.println();
        } catch (Throwable e) {
            Log.w("3c.lib", "Failed to write crash report to " + logFilePath, e);
        }
    }

    /* services and dialogs */

    public static void startServiceSafely(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (Throwable e) {
            Log.e("3c.lib", "Failed to start service " + intent, e);
        }
    }

    /**
     * A dialog builder with the app's dialog theme.
     */
    public static ThemedDialogBuilder newProgressDialog(Context context) {
        return new ThemedDialogBuilder(context, 0);
    }

    public static ThemedDialogBuilder newDialogBuilder(Context context) {
        return newProgressDialog(context);
    }

    public static void showMessage(Context context, String message, boolean longDuration) {
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
    }

    public static void showMessageRes(Context context, int messageRes, boolean longDuration) {
        try {
            showMessage(context, context.getString(messageRes), longDuration);
        } catch (Resources.NotFoundException e) {
            Log.w("3c.lib", "No message for resource " + messageRes);
        }
    }

    /* permissions and activity results */

    /**
     * @return true when every permission was granted; the callback, if any, gets the same answer
     */
    public static boolean handlePermissionResult(Activity activity, int[] grantResults, String[] permissions, StateListenerBase callback) {
        boolean granted = grantResults != null && grantResults.length != 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) granted = false;
            }
        }
        Log.w("3c.lib", "Permission result for " + (permissions != null ? TextUtils.join(",", permissions) : null) + ": " + granted);
        if (callback != null) callback.onChanged(granted);
        return granted;
    }

    /**
     * Keeps the document tree picked for request 10001 and hands it to pendingUriCallback.
     */
    public static void persistUriPermission(Activity activity, int resultCode, Intent data) {
        android.net.Uri uri = resultCode == Activity.RESULT_OK ? data.getData() : null;
        if (uri != null) {
            try {
                activity.getContentResolver().takePersistableUriPermission(uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (Exception e) {
                Log.e("3c.lib", "Failed to keep access to " + uri, e);
            }
        }
        ArrayStateListener callback = pendingUriCallback;
        pendingUriCallback = null;
        if (callback != null) callback.onChangedWithArgs(uri != null, uri != null ? new Object[]{uri} : null);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int messageRes, int requestCode) {
        showRationale(activity, permissions, messageRes);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * With a fragment, the result goes to the fragment; otherwise to the activity.
     */
    public static void requestPermissionsWithFragment(Activity activity, BaseSearchFragment fragment, String[] permissions, int messageRes, int requestCode) {
        if (fragment == null) {
            requestPermissions(activity, permissions, messageRes, requestCode);
            return;
        }
        showRationale(activity, permissions, messageRes);
        fragment.requestPermissions(permissions, requestCode);
    }

    public static void showRationale(Activity activity, String[] permissions, int messageRes) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                showMessageRes(activity, messageRes, true);
                return;
            }
        }
    }

    /* navigation bar and search */

    public static void launchShortcut(Activity activity, int shortcutId) {
        try {
            activity.startActivity(UiUtils.getShortcutIntent(activity, UiUtils.getShortcut(shortcutId)));
        } catch (Exception e) {
            Log.e("3c.lib", "Failed to launch shortcut " + shortcutId, e);
        }
    }

    /**
     * Splits on a plain character, no regular expression; empty parts are kept.
     */
    public static String[] splitString(String value, char separator) {
        ArrayList<String> parts = new ArrayList<>();
        int start = 0;
        int idx;
        while ((idx = value.indexOf(separator, start)) != -1) {
            parts.add(value.substring(start, idx));
            start = idx + 1;
        }
        parts.add(value.substring(start));
        return parts.toArray(new String[0]);
    }

    /**
     * Puts a search view on the menu item, with the query, the listeners given and the search
     * history of the activity's group (or of the id) as suggestions.
     */
    public static lib3c_search_view setupSearchView(Activity activity, Object unused, int id, String query, MenuItem item,
                                                    SearchView.OnQueryTextListener queryListener,
                                                    SearchView.OnCloseListener closeListener,
                                                    SearchView.OnSuggestionListener suggestionListener) {
        lib3c_search_view searchView = new lib3c_search_view(activity);
        if (id != 0) searchView.setId(id);
        if (item != null) item.setActionView(searchView);
        if (queryListener != null) searchView.setOnQueryTextListener(queryListener);
        if (closeListener != null) searchView.setOnCloseListener(closeListener);
        if (suggestionListener != null) searchView.setOnSuggestionListener(suggestionListener);
        String group = activity instanceof HelpUrlProvider ? ((HelpUrlProvider) activity).getHelpUrl() : null;
        searchView.showSuggestions(group != null ? group : String.valueOf(id));
        if (query != null && query.length() != 0) {
            if (item != null) item.expandActionView();
            searchView.setIconified(false);
            searchView.setQuery(query, false);
            searchView.clearFocus();
        }
        return searchView;
    }

    /* colors */

    /**
     * Adds amount to each RGB channel, clamped to 0..255. A non-zero alpha replaces the color's
     * alpha; 0 keeps it.
     */
    public static int adjustColor(int color, int amount, int alpha) {
        int r = Math.max(0, Math.min(255, ((color >> 16) & 0xFF) + amount));
        int g = Math.max(0, Math.min(255, ((color >> 8) & 0xFF) + amount));
        int b = Math.max(0, Math.min(255, (color & 0xFF) + amount));
        int a = alpha != 0 ? alpha & 0xFF : (color >>> 24);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    public static int getColorCompat(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static boolean hasActivityFor(PackageManager pm, Intent intent) {
        return !pm.queryIntentActivities(intent, 0).isEmpty();
    }

    /* processes, files and archives */

    /**
     * Runs the command line through sh, so that its quoting applies.
     */
    public static DebugProcess execProcess(String cmd) throws IOException {
        return new DebugProcess(Runtime.getRuntime().exec(new String[]{"sh", "-c", cmd}));
    }

    public static String findBinaryInPath(String name) {
        return Lib3c.which(name);
    }

    /**
     * @return the first line of the file, or null when it cannot be read
     */
    public static String getFirstOutputLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        } catch (Exception e) {
            Log.w("3c.lib", "Failed to read " + path, e);
            return null;
        }
    }

    /**
     * Zips each plan item into the plan's target, a folder with its whole content. Entries are
     * named after the item (its name, or the file name) plus the path below it. The sub-paths
     * listed in plan.files are left out.
     *
     * @return true on success, false on failure or when the task was cancelled
     */
    public static boolean createZipArchive(Context context, CopyPlan plan, ProgressTask task) {
        OutputStream os = plan.target.openOutputStream();
        if (os == null) return false;
        boolean ok = true;
        byte[] buffer = new byte[65536];
        try (ZipOutputStream zip = new ZipOutputStream(os)) {
            int count = 0;
            for (PlanItem item : plan.items) {
                if (task != null) {
                    if (task.isCancelled()) return false;
                    task.reportStatus(plan.items.size(), count++, item.file.getName());
                }
                String name = item.name != null ? item.name : item.file.getName();
                ok &= addToZip(zip, item.file, name, plan.files, task, buffer);
            }
        } catch (IOException e) {
            Log.e("3c.lib", "Failed to create zip " + plan.target.getAbsolutePath(), e);
            return false;
        }
        return ok && (task == null || !task.isCancelled());
    }

    public static boolean addToZip(ZipOutputStream zip, FileEntry file, String name, ArrayList<FileEntry> excluded, ProgressTask task, byte[] buffer) throws IOException {
        if (task != null && task.isCancelled()) return false;
        for (FileEntry skip : excluded) {
            if (skip.isSameFile(file)) return true;
        }
        if (file instanceof AbstractFileEntry && ((AbstractFileEntry) file).isDirectory()) {
            zip.putNextEntry(new ZipEntry(name + "/"));
            zip.closeEntry();
            FileEntry[] children = file.listFiles(null);
            boolean ok = true;
            if (children != null) {
                for (FileEntry child : children) {
                    ok &= addToZip(zip, child, name + "/" + child.getName(), excluded, task, buffer);
                }
            }
            return ok;
        }
        InputStream is = file.openInputStream();
        if (is == null) {
            Log.w("3c.lib", "Cannot read " + file.getAbsolutePath() + " for zip");
            return false;
        }
        try {
            zip.putNextEntry(new ZipEntry(name));
            if (!copyStream(is, zip, task, buffer)) return false;
            zip.closeEntry();
        } finally {
            is.close();
        }
        return true;
    }

    /**
     * zip://, tar:// and gzip:// paths (the schemes that archive entries write) are archive
     * entries, content:// URIs are documents and anything else is a local path.
     */
    public static FileEntry createFileHandle(String path) {
        if (path.startsWith("zip://") || path.startsWith("tar://") || path.startsWith("gzip://")) return new ArchiveFileEntry(path);
        if (path.startsWith("content://")) return new SafFile(path);
        return new LocalFile(path);
    }

    /**
     * A connection to the folder's server, through the client of its type.
     */
    public static ccc71.net.NetClient openNetFolder(ccc71.net.NetFolder folder) {
        return new ccc71.net.NetClient(folder);
    }

    /**
     * Joins two path parts with exactly one '/'.
     */
    public static String joinPath(String parent, String child) {
        boolean slash1 = parent.endsWith("/");
        boolean slash2 = child.startsWith("/");
        if (slash1 && slash2) return parent + child.substring(1);
        if (slash1 || slash2) return parent + child;
        return parent + "/" + child;
    }

    /**
     * Copies an asset over the destination file; failures are logged.
     */
    public static void installBinary(Context context, String assetName, String destPath) {
        try (InputStream is = context.getAssets().open(assetName);
             OutputStream os = new FileOutputStream(destPath, false)) {
            copyStream(is, os, null, new byte[8192]);
        } catch (IOException e) {
            Log.e("3c.lib", "Failed to install " + assetName + " to " + destPath, e);
        }
    }

    public static void openInExplorer(Activity activity, FileEntry folder) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(folder.getUri(), "resource/folder");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("3c.lib", "Failed to open explorer on " + folder.getAbsolutePath(), e);
        }
    }

    /**
     * Copies is into os through buffer; the streams stay open.
     *
     * @return true when all was copied, false when the task was cancelled
     */
    public static boolean copyStream(InputStream is, OutputStream os, ProgressTask task, byte[] buffer) throws IOException {
        int n;
        while ((n = is.read(buffer)) != -1) {
            if (task != null && task.isCancelled()) return false;
            os.write(buffer, 0, n);
        }
        return true;
    }

    /**
     * Copies src to dst with the given buffer, or makes the folder when src is one.
     *
     * @return true on success, false on failure or when the task was cancelled
     */
    public static boolean copyFile(Context context, FileEntry src, FileEntry dst, ProgressTask task, byte[] buffer) {
        if (src instanceof AbstractFileEntry && ((AbstractFileEntry) src).isDirectory()) {
            return dst.create(ShellCommand.useRoot);
        }
        InputStream is = src.openInputStream();
        if (is == null) return false;
        OutputStream os = dst.openOutputStream();
        if (os == null) {
            try {
                is.close();
            } catch (IOException ignored) {
            }
            return false;
        }
        try {
            if (!copyStream(is, os, task, buffer)) return false;
            os.close();
            return true;
        } catch (IOException e) {
            Log.e("3c.lib", "Failed to copy " + src.getAbsolutePath() + " to " + dst.getAbsolutePath(), e);
            return false;
        } finally {
            try {
                is.close();
                os.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Puts a backslash before each character the shell would read, so that the path can be
     * written unquoted in a script.
     */
    public static String escapeForShell(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 8);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (!Character.isLetterOrDigit(c) && "/._-+,:@%=".indexOf(c) == -1) sb.append('\\');
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Drops the backslash before each escaped character.
     */
    public static String unescapeFromShell(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) c = value.charAt(++i);
            sb.append(c);
        }
        return sb.toString();
    }

    public static long parseLongOrDefault(String value, long defaultValue) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String[] concatArrays(String[] first, String[] second) {
        String[] result = new String[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /* field-tagged parcels: a header int holds the field id in its low 16 bits and the size in
       its high 16 bits; a size of 0xFFFF means an int with the size follows */

    public static int readSize(Parcel p, int header) {
        if ((header & 0xFFFF0000) != 0xFFFF0000) return (header >> 16) & 0xFFFF;
        return p.readInt();
    }

    /**
     * Reads the object header.
     *
     * @return the position where the object ends
     */
    public static int readObjectHeader(Parcel p) {
        int header = p.readInt();
        int size = readSize(p, header);
        int start = p.dataPosition();
        if ((header & 0xFFFF) != 0x4F45) {
            throw new ParcelException("Expected object header, got 0x" + Integer.toHexString(header), p);
        }
        int end = start + size;
        if (end < start || end > p.dataSize()) {
            throw new ParcelException("Size read is invalid start=" + start + " end=" + end, p);
        }
        return end;
    }

    public static void skipUnknownField(Parcel p, int header) {
        p.setDataPosition(p.dataPosition() + readSize(p, header));
    }

    public static void enforceEndPosition(Parcel p, int end) {
        if (p.dataPosition() != end) {
            throw new ParcelException("Overread allowed size end=" + end, p);
        }
    }

    public static void checkSize(Parcel p, int header, int expected) {
        int size = readSize(p, header);
        if (size != expected) {
            throw new ParcelException("Expected size " + expected + " got " + size + " (0x" + Integer.toHexString(size) + ")", p);
        }
    }

    public static int readInt(Parcel p, int header) {
        checkSize(p, header, 4);
        return p.readInt();
    }

    public static long readLong(Parcel p, int header) {
        checkSize(p, header, 8);
        return p.readLong();
    }

    public static float readFloat(Parcel p, int header) {
        checkSize(p, header, 4);
        return p.readFloat();
    }

    public static boolean readBoolean(Parcel p, int header) {
        checkSize(p, header, 4);
        return p.readInt() != 0;
    }

    public static String readStringField(Parcel p, int header) {
        return readSized(p, header, Parcel::readString);
    }

    public static ArrayList<String> readStringArrayList(Parcel p, int header) {
        return readSized(p, header, Parcel::createStringArrayList);
    }

    public static Bundle readBundle(Parcel p, int header) {
        return readSized(p, header, Parcel::readBundle);
    }

    public static IBinder readBinder(Parcel p, int header) {
        return readSized(p, header, Parcel::readStrongBinder);
    }

    public static <T extends Parcelable> T readParcelable(Parcel p, int header, Parcelable.Creator<T> creator) {
        return readSized(p, header, creator::createFromParcel);
    }

    public static <T> T[] readTypedArray(Parcel p, int header, Parcelable.Creator<T> creator) {
        return readSized(p, header, parcel -> parcel.createTypedArray(creator));
    }

    /**
     * Reads a sized field with the reader given, then moves past the field's size.
     *
     * @return null for a field of size 0
     */
    public static <T> T readSized(Parcel p, int header, Function<Parcel, T> reader) {
        int size = readSize(p, header);
        if (size == 0) return null;
        int pos = p.dataPosition();
        T value = reader.apply(p);
        p.setDataPosition(pos + size);
        return value;
    }

    /* argument checks */

    public static void requireNotEmpty(String value) {
        if (TextUtils.isEmpty(value)) throw new IllegalArgumentException("Given String is empty or null");
    }

    public static void requireNonNull(Object value) {
        if (value == null) throw new NullPointerException("null reference");
    }

    public static boolean objectsEqual(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    /* package info */

    public static boolean checkInstantApp(Context context) {
        return isOreoOrLater() && context.getPackageManager().isInstantApp();
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
