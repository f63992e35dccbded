/*
 * Builds CREATE TABLE, CREATE UNIQUE INDEX, DROP TABLE and ADD COLUMN statements as strings and
 * runs them on the given database. columnDefinition turns one DataColumn into its SQL fragment,
 * and literal renders its default value; both create paths and addColumn share them. Table, index
 * and column names are concatenated unquoted, so they have to be valid SQL identifiers.
 */
package com.dravilix.base.utils.db;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.List;

/**
 * DDL built from {@link DataColumn} lists.
 */
public class TableUtils {

    /**
     * Creates the table with an auto-increment {@code _id} key in front, unless one of the columns is
     * the primary key itself.
     */
    public static void createTable(SQLiteDatabase db, String tableName, List<DataColumn> columns) {
        // SQLite allows only one PRIMARY KEY per table, so any column flagged primaryKey
        // suppresses the _id column.
        boolean hasPrimaryKey = false;
        for (DataColumn column : columns) {
            hasPrimaryKey |= column.primaryKey;
        }
        createTable(db, !hasPrimaryKey, tableName, columns);
    }

    /**
     * @param autoId whether an auto-increment {@code _id} key column comes first
     */
    public static void createTable(SQLiteDatabase db, boolean autoId, String tableName, List<DataColumn> columns) {
        // IF NOT EXISTS makes a repeated create a no-op, so a changed column list does not alter a
        // table that already exists.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        // first tracks whether a comma is due, whether or not the _id column was written.
        boolean first = true;
        if (autoId) {
            sql.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            first = false;
        }
        for (DataColumn column : columns) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append(columnDefinition(column));
        }
        sql.append(')');
        db.execSQL(sql.toString());
    }

    static String columnDefinition(DataColumn column) {
        StringBuilder sb = new StringBuilder(column.name).append(' ');
        Object defaultValue = column.defaultValue;
        // CURRENT_TIMESTAMP is declared as TIMESTAMP and, without an explicit default, defaults to
        // the insert time. NULL writes the word NULL as the type. Every other constant's enum name
        // becomes the SQL type.
        switch (column.type) {
            case CURRENT_TIMESTAMP:
                sb.append("TIMESTAMP");
                if (defaultValue == null) {
                    defaultValue = DataColumn.DataType.CURRENT_TIMESTAMP;
                }
                break;
            case NULL:
                sb.append("NULL");
                break;
            default:
                sb.append(column.type.name());
                break;
        }
        if (column.primaryKey) {
            sb.append(" PRIMARY KEY");
            // AUTOINCREMENT is only written after PRIMARY KEY, the only place SQLite accepts it.
            if (column.autoIncrement) {
                sb.append(" AUTOINCREMENT");
            }
        }
        if (!column.allowNull) {
            sb.append(" NOT NULL");
        }
        if (defaultValue != null) {
            sb.append(" DEFAULT ").append(literal(defaultValue));
        }
        return sb.toString();
    }

    private static String literal(Object value) {
        // The identity check against the enum constant marks the SQL keyword, which has to stay
        // unquoted.
        if (value == DataColumn.DataType.CURRENT_TIMESTAMP) {
            return "CURRENT_TIMESTAMP";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        if (value instanceof Boolean) {
            // Booleans become 1 or 0 because SQLite has no boolean type.
            return (Boolean) value ? "1" : "0";
        }
        // Any other value is quoted, with inner quotes doubled: it's becomes 'it''s'.
        return DatabaseUtils.sqlEscapeString(value.toString());
    }

    public static void createIndex(SQLiteDatabase db, String indexName, String tableName, String[] columns) {
        // The index is always UNIQUE, so creating it fails if the table already holds duplicate
        // values in these columns.
        StringBuilder sql = new StringBuilder("CREATE UNIQUE INDEX IF NOT EXISTS ").append(indexName)
                .append(" ON ").append(tableName).append(" (");
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(columns[i]);
        }
        sql.append(')');
        db.execSQL(sql.toString());
    }

    public static void dropTable(SQLiteDatabase db, String tableName) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    /**
     * Adds a TEXT column with the default value (none when null).
     */
    public static void addColumn(SQLiteDatabase db, String tableName, String columnName, Object defaultValue) {
        // SQLite refuses to add a column that already exists. The default goes through literal, so
        // 5 becomes DEFAULT 5 and "x" becomes DEFAULT 'x'.
        db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN "
                + columnDefinition(new DataColumn(columnName, DataColumn.DataType.TEXT, defaultValue, true)));
    }
}
