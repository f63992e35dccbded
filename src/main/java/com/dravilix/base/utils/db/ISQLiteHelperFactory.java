/*
 * Builds a BasicSQLiteHelper for a context from any extra caller-supplied parameters.
 */
package com.dravilix.base.utils.db;

import android.content.Context;

public interface ISQLiteHelperFactory {
    public BasicSQLiteHelper createSQLiteHelper(Context context, Object... params);
}
