/*
 * Opens one SQLite database file and lets each registered DAO create and upgrade its own tables.
 * DAOs have to be registered before the database is first opened, because SQLiteOpenHelper calls
 * onCreate or onUpgrade only then and walks the list as it stands at that moment.
 */
package com.dravilix.base.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravilix.base.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * One database file whose tables belong to registered DAOs: each DAO creates its tables when the
 * database is created and upgrades them when the version rises.
 */
public class BasicSQLiteHelper extends SQLiteOpenHelper {
    private static final String TAG = "BasicSQLiteHelper";

    private final List<IDatabaseDao> daos = new ArrayList<IDatabaseDao>();

    public BasicSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * The DAO class needs a public no-arg constructor.
     */
    public void registerDao(Class<? extends IDatabaseDao> daoClass) {
        // A class that cannot be instantiated is logged and skipped, so its tables are never
        // created.
        try {
            daos.add(daoClass.newInstance());
        } catch (Exception e) {
            Log.e(TAG, "registerDao " + daoClass, e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (IDatabaseDao dao : daos) {
            dao.createDao(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each DAO gets the whole version jump in one call, for example 2 to 5, and has to apply
        // every step in between itself.
        for (IDatabaseDao dao : daos) {
            dao.upgradeDao(db, oldVersion, newVersion);
        }
    }
}
