package ccc71.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Convenience methods to create and upgrade a database schema
 */
public interface DbSchema {
    /**
     * The name of the database schema.
     *
     * @return the database name from the schema
     */
    String getName();

    /**
     * The version of the database schema.
     *
     * @return the database version
     */
    int getVersion();

    /**
     * Callback method to create the database schema.
     *
     * @param db The database to initialize.
     */
    void onCreate(SQLiteDatabase db);

    /**
     * Callback method to upgrade the database schema.
     *
     * @param db         The database to upgrade.
     * @param oldVersion The old version of the schema.
     * @param newVersion The new version of the schema.
     */
    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Callback method called after the database has been opened.
     *
     * @param db The opened database.
     */
    void onOpen(SQLiteDatabase db);
}
