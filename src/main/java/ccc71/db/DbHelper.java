package ccc71.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.report.CommonUtils;

/**
 * Convenience class to create and upgrade a database
 */
public class DbHelper extends SQLiteOpenHelper {
    public DbSchema schema;

    public DbHelper(Context context, DbSchema dbSchema) {
        // The database name and version come from the schema. The application context keeps the
        // helper from holding an Activity.
        super(context.getApplicationContext(), dbSchema.getName(), null, dbSchema.getVersion());
        schema = dbSchema;
    }

    /**
     * Called when the database is created for the first time.
     *
     * @param db The database the operation is happening to.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The exception is rethrown, so SQLiteOpenHelper does not record the new version and a
        // failed create is run again on the next open.
        try {
            schema.onCreate(db);
        } catch (Exception e) {
            Log.e("3c.db", "Failed to create database", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Called when the database needs to be upgraded. Errors are logged and reported.
     *
     * @param db         The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("3c.db", "Upgrading database '" + getDatabaseName() + "' from version " + oldVersion + " to " + newVersion);

        // As in onCreate, the error is reported and rethrown, so the version is not raised
        // to newVersion.
        try {
            schema.onUpgrade(db, oldVersion, newVersion);
        } catch (Exception e) {
            Log.e("3c.db", "Error upgrading database from version " + oldVersion + " to " + newVersion, e);
            CommonUtils.logCrash(e, true);
            throw new RuntimeException(e);
        }
        Log.w("3c.db", "Done upgrading database '" + getDatabaseName() + "' from version " + oldVersion + " to " + newVersion);
    }

    /**
     * Called whenever the schema is downgraded, i.e. newVersion is smaller than oldVersion
     *
     * @param db         The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades are ignored.
    }
}
