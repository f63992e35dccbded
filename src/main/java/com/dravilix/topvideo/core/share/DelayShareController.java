/*
 * Persists delayed share tasks through the ContentResolver at DelayShareColumns.CONTENT_URI,
 * mapping each ShareInfo to one row keyed by c_id. Writes go through toContentValues and reads go
 * through readTasks. Deletes and updates select rows with SQL clauses built from id strings, in
 * which quote doubles single quotes. markReady flips a set of rows to ready and stores their share
 * content, and content observers on the same URI can react to that change. The class keeps no
 * cached rows, so every call goes to the provider.
 */
package com.dravilix.topvideo.core.share;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.core.share.model.ShareInfo;
import com.dravilix.topvideo.core.share.provider.DelayShareContract.DelayShareColumns;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DelayShareController {
    private static final String TAG = "DelayShareController";

    private Context context;
    private ContentResolver resolver;

    public DelayShareController(Context context) {
        this.context = context;
        resolver = context.getContentResolver();
    }

    /**
     * Returns true only when the provider hands back a row URI; a null task is ignored and reports
     * false.
     */
    public boolean addTask(ShareInfo task) {
        boolean result = false;
        if (task != null) {
            Log.d(TAG, "addTask=" + task.id);
            Uri insert = resolver.insert(DelayShareColumns.CONTENT_URI, toContentValues(task));
            if (insert != null) {
                result = true;
            }
        }
        return result;
    }

    public boolean removeTaskObject(ShareInfo task) {
        boolean result = false;
        if (task != null) {
            result = removeTask(task.id);
        }
        return result;
    }

    /**
     * Deletes by a one-element IN clause; it returns true when at least one row was removed, so an
     * unknown key returns false.
     */
    public boolean removeTask(String key) {
        Log.d(TAG, "removeTask=" + key);
        String selection = buildIdClause(key);
        int rows = resolver.delete(DelayShareColumns.CONTENT_URI, selection, null);
        return rows > 0;
    }

    public boolean removeTasks(Set<String> keys) {
        Log.d(TAG, "removeTask=" + keys);
        String selection = buildIdSetClause(keys);
        int rows = resolver.delete(DelayShareColumns.CONTENT_URI, selection, null);
        return rows > 0;
    }

    /**
     * Marks every listed row ready and stores the share content in one update; the values are put
     * even when null or empty, unlike in toContentValues.
     */
    public boolean markReady(Set<String> keys, String md,
                             String title, String img, String url) {
        Log.d(TAG, "ready2Share=" + keys + " md=" + md);
        ContentValues values = new ContentValues();
        values.put("c_ready", 1);
        values.put("c_title", title);
        values.put("c_img", img);
        values.put("c_url", url);
        values.put("c_md", md);
        int rows = resolver.update(DelayShareColumns.CONTENT_URI,
                values, buildIdSetClause(keys), null);
        return rows > 0;
    }

    /**
     * Builds c_id in (...) with each key quoted and escaped, e.g. keys a and b'c give c_id in
     * ('a','b''c'); an empty set gives c_id in ().
     */
    private String buildIdSetClause(Set<String> keys) {
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            builder.append("'").append(quote(key)).append("'");
            if (iterator.hasNext()) {
                builder.append(",");
            }
        }
        builder.append(")");
        String querySql = "c_id in " + builder.toString();
        Log.d(TAG, "querySql=" + querySql);
        return querySql;
    }

    /**
     * Overwrites the row whose c_id matches; because toContentValues skips empty text fields,
     * those columns keep their stored values.
     */
    public boolean updateTask(ShareInfo task) {
        boolean update = false;
        String selection = "c_id = '" + quote(task.id) + "'";
        int rows = resolver.update(DelayShareColumns.CONTENT_URI, toContentValues(task), selection, null);
        if (rows > 0) {
            update = true;
        }
        return update;
    }

    public List<ShareInfo> getAllTasks() {
        Cursor cursor = resolver.query(DelayShareColumns.CONTENT_URI,
                null /*projection */, null /*selection*/, null/*selectionArgs*/, null/*sortOrder*/);
        return readTasks(cursor);
    }

    /**
     * Returns null rather than an empty list when the cursor is null or has no rows, so callers
     * must check for null; the cursor is closed in both cases.
     */
    private List<ShareInfo> readTasks(Cursor cursor) {
        List<ShareInfo> delayTasks = null;
        if (cursor != null && cursor.moveToFirst()) {
            int idxId = cursor.getColumnIndex("c_id");
            int idxReady = cursor.getColumnIndex("c_ready");
            int idxImg = cursor.getColumnIndex("c_img");
            int idxTitle = cursor.getColumnIndex("c_title");
            int idxUrl = cursor.getColumnIndex("c_url");
            int idxPlatform = cursor.getColumnIndex("c_platforms");
            int idxMd = cursor.getColumnIndex("c_md");
            delayTasks = new ArrayList<ShareInfo>(cursor.getCount());
            do {
                ShareInfo msi = new ShareInfo();
                msi.id = cursor.getString(idxId);
                msi.shareImg = cursor.getString(idxImg);
                msi.shareTitle = cursor.getString(idxTitle);
                msi.shareUrl = cursor.getString(idxUrl);
                // Only the value 1 counts as ready; 0 or any other value reads as not ready.
                msi.ready = cursor.getInt(idxReady) == 1;
                msi.md = cursor.getString(idxMd);
                // c_platforms holds comma-separated ids, e.g. "3,5" becomes {3, 5}; the column
                // must be non-null and every piece must be a number.
                String[] array = cursor.getString(idxPlatform).split(",");
                msi.platforms = new int[array.length];
                for (int i = 0; i < array.length; i++) {
                    msi.platforms[i] = Integer.valueOf(array[i]);
                }
                Log.d(TAG, "getAllDelayShareTasks=" + msi.id + " md=" + msi.md +
                        "  img=" + msi.shareImg + "   title=" + msi.shareTitle + "  ready=" +
                        msi.ready + "  url=" + msi.shareUrl + "  platforms=" + msi.platforms);
                delayTasks.add(msi);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return delayTasks;
    }

    private String buildIdClause(String key) {
        StringBuilder builder = new StringBuilder("c_id");
        builder.append(" IN (");
        builder.append("'").append(quote(key)).append("')");
        return builder.toString();
    }

    // Doubles single quotes so a key cannot end the SQL string literal
    private static String quote(String key) {
        // A null key stays null, and string building then writes it as the text null inside the
        // quotes.
        return key == null ? null : key.replace("'", "''");
    }

    /**
     * Text fields are written only when non-empty, so an update never blanks stored share content;
     * ready is stored as 1 or 0.
     */
    private ContentValues toContentValues(ShareInfo delayShare) {
        ContentValues values = new ContentValues();
        values.put("c_id", delayShare.id);
        values.put("c_ready", (delayShare.ready ? 1 : 0));
        if (!StringUtils.isEmpty(delayShare.shareImg)) {
            values.put("c_img", delayShare.shareImg);
        }
        if (!StringUtils.isEmpty(delayShare.shareTitle)) {
            values.put("c_title", delayShare.shareTitle);
        }
        if (!StringUtils.isEmpty(delayShare.shareUrl)) {
            values.put("c_url", delayShare.shareUrl);
        }
        if (!StringUtils.isEmpty(delayShare.md)) {
            values.put("c_md", delayShare.md);
        }
        StringBuilder pIds = new StringBuilder();
        for (int p : delayShare.platforms) {
            pIds.append(p).append(',');
        }
        String pString = pIds.toString();
        // Cuts the trailing comma: {3, 5} gives "3,5," and then "3,5". For the cut to work,
        // platforms must be non-null with at least one entry.
        values.put("c_platforms", pString.substring(0, pString.length() - 1));
        return values;
    }

}
