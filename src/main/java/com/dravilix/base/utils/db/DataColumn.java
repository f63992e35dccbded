/*
 * Holds the description of one table column: its name, declared type, default value, and
 * nullability, primary-key and autoincrement flags.
 */
package com.dravilix.base.utils.db;

public class DataColumn {
    public static enum DataType {
        INTEGER, TEXT, BLOB, TIMESTAMP, NULL, CURRENT_TIMESTAMP
    }

    public String name;
    public DataType type;
    public Object defaultValue;
    public boolean allowNull = true;
    public boolean primaryKey;
    public boolean autoIncrement;

    public DataColumn(String name, DataType type, Object defaultValue, boolean allowNull) {
        // Delegates with primaryKey false; neither constructor sets autoIncrement, so it stays
        // false unless assigned directly.
        this(name, type, defaultValue, allowNull, false);
    }

    public DataColumn(String name, DataType type, Object defaultValue, boolean allowNull, boolean primaryKey) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
        this.allowNull = allowNull;
        this.primaryKey = primaryKey;
    }
}
