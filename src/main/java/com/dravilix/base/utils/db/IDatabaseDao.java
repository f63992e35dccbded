/*
 * Callbacks through which a DAO creates or upgrades its tables in a database.
 */
package com.dravilix.base.utils.db;

import android.database.sqlite.SQLiteDatabase;

public interface IDatabaseDao {
    public void createDao(SQLiteDatabase db);
    public void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion);
}
