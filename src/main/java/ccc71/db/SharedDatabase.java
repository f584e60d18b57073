package ccc71.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.HashMap;

import lib3c.lib3c;

/**
 * Use to open a database shared between instances.
 * <p>
 * Use close2() to close the database. Every instance has to call close2() once.
 */
public class SharedDatabase {
    public static final Object LOCK = new Object();
    public static HashMap<String, Integer> lockCounts = new HashMap<>();
    public static HashMap<String, SQLiteDatabase> openDatabases = new HashMap<>();
    public final Context appContext;
    public DbHelper helper;
    public Exception creationTrace;
    public boolean open;
    public DbSchema schema;

    /**
     * Constructs a new SharedDatabase instance using the specified Context and DbSchema parameters.
     *
     * @param context The Context of the current app.
     * @param schema  The DbSchema for the specified database.
     */
    public SharedDatabase(@NonNull Context context, DbSchema schema) {
        // Instances share one SQLiteDatabase per schema name; lockCounts tracks how many open
        // instances use it, and every access to both maps goes through LOCK.
        appContext = context.getApplicationContext();
        this.schema = schema;
        creationTrace = new Exception("Process has leaked " + this.getClass().getName());
        synchronized (LOCK) {
            // getLockCount() returns -1 for a name never seen, so clamp to 0 before counting this
            // instance.
            int lc = Math.max(getLockCount(), 0);
            lockCounts.put(getDatabaseName(), lc + 1);
            // Only the first instance for a name opens the database; later ones reuse the entry in
            // openDatabases.
            if (lc == 0) {
                open();
            }
            open = true;
        }
    }

    /**
     * Closes the database if there are no more instances using it.
     * <p>
     * Every client is required to call this once and once only.
     */
    public void close2() {
        // The open flag makes repeated calls no-ops, so each instance decrements the count at most
        // once.
        if (open) {
            // Cleared so finalize() does not report this instance as leaked.
            creationTrace = null;
            open = false;
            synchronized (LOCK) {
                int lc = getLockCount();
                // The count never goes below 0.
                if (lc > 0) --lc;
                lockCounts.put(getDatabaseName(), lc);
                // The last user closes the shared database and its own helper. After that this
                // instance has no schema, so getDatabaseName() returns null.
                if (lc == 0) {
                    SQLiteDatabase db = openDatabases.remove(getDatabaseName());
                    if (db != null) {
                        db.close();
                    }
                    if (helper != null) {
                        helper.close();
                        helper = null;
                        schema = null;
                    }
                }
            }
        }
    }

    public void close() {
        close2();
    }

    /**
     * @return the schema's database name, or null without a schema
     */
    public final String getDatabaseName() {
        if (schema != null) {
            return schema.getName();
        }
        return null;
    }

    /**
     * Gets the database, opening it again if it is not open.
     *
     * @return The database
     */
    public SQLiteDatabase getDatabase() {
        // Returns null if reopening fails, because open() logs its errors instead of throwing.
        if (openDatabases.get(getDatabaseName()) == null) {
            Log.e("3c.db", "Error DB is NULL, lock_count = " + lockCounts.get(getDatabaseName()), new Exception("DB is NULL or closed"));
            synchronized (LOCK) {
                open();
            }
        }
        return openDatabases.get(getDatabaseName());
    }

    /**
     * Returns -1 when no count was ever stored for this name, and 0 after every instance has
     * closed.
     */
    public int getLockCount() {
        Integer count = lockCounts.get(getDatabaseName());
        return count == null ? -1 : count;
    }

    /**
     * Opens the database.
     */
    public final void open() {
        if (helper == null) {
            helper = new DbHelper(appContext, schema);
        }
        try {
            if (openDatabases.get(getDatabaseName()) == null) {
                SQLiteDatabase db = helper.getWritableDatabase();
                openDatabases.put(getDatabaseName(), db);
                // A read-only database is closed, then the data directory is given to the app uid
                // with mode 755 through lib3c, and opening is tried once more.
                if (db.isReadOnly()) {
                    Log.e("3c.db", "DB is READ-ONLY, attempting to repair");
                    db.close();
                    final int appUid = appContext.getApplicationInfo().uid;
                    String dataDir = appContext.getApplicationInfo().dataDir;
                    lib3c.chown(lib3c.checkRoot(), true, String.valueOf(appUid), String.valueOf(appUid), dataDir);
                    lib3c.chmod(lib3c.checkRoot(), true, "755", dataDir);
                    db = helper.getWritableDatabase();
                    openDatabases.put(getDatabaseName(), db);
                    if (db.isReadOnly()) {
                        Log.e("3c.db", "Can't open WRITABLE DB");
                    }
                } else if (!db.isOpen()) {
                    Log.e("3c.db", "DB is NOT actually opened, attempting again in 1 second");
                    db.close();
                    SystemClock.sleep(500);
                    openDatabases.remove(getDatabaseName());
                    open();
                    return;
                }
                // Runs only when this call stored a new database, not when an existing one is
                // reused.
                schema.onOpen(db);
            }
        } catch (Exception e) {
            // Failures are logged, not thrown, so callers must handle a missing database.
            Log.e("3c.db", "Can't open DB", e);
        }
    }

    /**
     * Called when the instance is garbage collected. Makes sure the instance has been closed and if not, closes it.
     *
     * @throws Throwable Throwable
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        // creationTrace carries the stack of the constructor, which shows where the unclosed
        // instance was created.
        if (creationTrace != null || open) {
            Log.w("3c.db", getClass().getName() + ".close() was never called to clean-up resources", creationTrace);
            close2();
        }
    }
}
