/*
 * Builds a DBUtil through DBUtilFactory from a helper factory that registers one DAO, then
 * inserts, queries and deletes rows in the table that DAO creates. getDBUtil receives the helper
 * factory's class and a parameter that becomes part of the database file name. The test expects
 * the same DBUtil back for the same class and parameter. NoteDao's createDao defines the notes
 * table and its index, and the later inserts and the constraint failure depend on that schema.
 */
package com.dravilix.base.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * A helper built by its factory creates the tables of its registered DAOs; the accessor reads and
 * writes them.
 */
@RunWith(RobolectricTestRunner.class)
public class DBUtilFactoryTest {

    public static class NoteDao implements IDatabaseDao {
        @Override
        public void createDao(SQLiteDatabase db) {
            ArrayList<DataColumn> columns = new ArrayList<DataColumn>();
            columns.add(new DataColumn("title", DataColumn.DataType.TEXT, null, false));
            // The first row is inserted without stars, and the query below reads 3 back for it.
            columns.add(new DataColumn("stars", DataColumn.DataType.INTEGER, 3, true));
            TableUtils.createTable(db, "notes", columns);
            TableUtils.createIndex(db, "notes_title", "notes", new String[]{"title"});
        }

        @Override
        public void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public static class NoteHelperFactory implements ISQLiteHelperFactory {
        @Override
        public BasicSQLiteHelper createSQLiteHelper(Context context, Object... params) {
            // params[0] is the extra argument given to getDBUtil, so "a" opens notes_a.db; a call
            // with no extra argument would throw ArrayIndexOutOfBoundsException here.
            BasicSQLiteHelper helper = new BasicSQLiteHelper(context, "notes_" + params[0] + ".db", null, 1);
            helper.registerDao(NoteDao.class);
            return helper;
        }
    }

    @Test
    public void tablesAreCreatedAndUsable() {
        Context context = RuntimeEnvironment.getApplication();
        DBUtil db = DBUtilFactory.getDBUtil(context, NoteHelperFactory.class, "a");
        // The same factory class and parameter must return the very same instance, not a second
        // helper on the same file.
        assertSame(db, DBUtilFactory.getDBUtil(context, NoteHelperFactory.class, "a"));

        ContentValues values = new ContentValues();
        values.put("title", "first");
        assertTrue(db.insert("notes", null, values) > 0);
        // The arguments are bound, so the apostrophe in it's needs no escaping and reads back
        // unchanged below.
        assertTrue(db.execSQL("INSERT INTO notes (title, stars) VALUES (?, ?)", new Object[]{"it's", 5}));
        // execSQL reports a failed statement as false rather than throwing; leaving title out must
        // break its constraint.
        assertFalse("NOT NULL column", db.execSQL("INSERT INTO notes (stars) VALUES (?)", new Object[]{1}));

        Cursor cursor = db.query("notes", null, null, null, null, null, "_id ASC", null);
        try {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            // NoteDao declares no _id column, yet the first row has _id 1, so createTable is
            // expected to add the key column itself.
            assertEquals(1, cursor.getLong(cursor.getColumnIndex("_id")));
            assertEquals(3, cursor.getInt(cursor.getColumnIndex("stars")));
            cursor.moveToNext();
            assertEquals("it's", cursor.getString(cursor.getColumnIndex("title")));
        } finally {
            cursor.close();
        }
        // Only the first row has that title, so delete returns a count of 1.
        assertEquals(1, db.delete("notes", "title = ?", new String[]{"first"}));
    }
}
