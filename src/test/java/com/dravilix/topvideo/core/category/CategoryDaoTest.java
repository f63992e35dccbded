/*
 * Checks how CategoryDao splits stored categories into home tabs (selected ones) and an option
 * pool (the rest), and how removeFromHome, addToHome and sortHomeIndex keep the home tabs' index
 * values running from 0 without gaps. The second test writes a version 3 database file by hand,
 * with the older category table, and opens it through a new CategoryDao to check its rows survive
 * the upgrade.
 */
package com.dravilix.topvideo.core.category;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.dravilix.base.utils.db.DBUtilFactory;
import com.dravilix.topvideo.core.category.db.CategoryDao;
import com.dravilix.topvideo.core.category.model.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The home tabs: the server list orders them by sort, and the user's edits (remove, add, drag)
 * keep their indexes without gaps.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryDaoTest {

    private static Category category(int id, int sort, int selected) {
        // The name is built from the id and the icon is left null; selected decides home tab or
        // option pool.
        Category category = new Category(id, "c" + id, null, sort, 0, 0);
        category.selected = selected;
        return category;
    }

    private static List<Integer> ids(List<Category> categories) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Category category : categories) {
            ids.add(category.id);
        }
        return ids;
    }

    @Test
    public void homeTabsFollowServerSortAndUserEdits() {
        CategoryDao dao = new CategoryDao(RuntimeEnvironment.getApplication());
        // The list is given out of sort order, so the home order 10, 30, 40 shows sort drives it,
        // not the order of insertion.
        dao.overwriteCategoryDb(new ArrayList<Category>(Arrays.asList(
                category(30, 3, 1), category(10, 1, 1), category(20, 2, 0), category(40, 4, 1))));

        // Selected ones become home tabs in sort order; the unselected one waits in the pool.
        assertEquals(Arrays.asList(10, 30, 40), ids(dao.getHomeCategoryList()));
        assertEquals(Arrays.asList(20), ids(dao.getOptionCategoryList()));

        dao.removeFromHome(dao.get(10));
        assertEquals(Arrays.asList(30, 40), ids(dao.getHomeCategoryList()));
        // Removing 10, which held index 0, moves 30 to 0 and 40 to 1.
        assertEquals(0, dao.get(30).index);
        assertEquals(1, dao.get(40).index);

        // Position 2 is just after 30 at 0 and 40 at 1, so 20 is appended at the end.
        dao.addToHome(dao.get(20), 2);
        assertEquals(Arrays.asList(30, 40, 20), ids(dao.getHomeCategoryList()));

        // Dragging the last tab to the front shifts the others back by one.
        dao.sortHomeIndex(dao.get(20), 2, 0);
        assertEquals(Arrays.asList(20, 30, 40), ids(dao.getHomeCategoryList()));
        assertEquals(2, dao.get(40).index);
    }

    @Test
    public void tabsStoredByAnOldVersionStayAfterTheUpgrade() {
        Application app = RuntimeEnvironment.getApplication();
        // Clears DBUtilFactory's state before the file is written, so the CategoryDao opened below
        // works on this hand-made file.
        DBUtilFactory.clearAll();
        // video_data.db as version 3 left it: the category table without show and alias names, no ad table
        File file = app.getDatabasePath("video_data.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The table has no selected, show or alias columns; the single row sets only id, name,
        // index 0 and sort 1.
        db.execSQL("CREATE TABLE TABLE_VIDEO_CATEGORY (_id INTEGER PRIMARY KEY AUTOINCREMENT, c_id INTEGER, c_name TEXT,"
                + " c_icon TEXT, c_index INTEGER, c_sort INTEGER DEFAULT -1, c_deleted INTEGER DEFAULT 0,"
                + " c_group INTEGER DEFAULT 0, c_opened INTEGER DEFAULT 0)");
        db.execSQL("INSERT INTO TABLE_VIDEO_CATEGORY (c_id, c_name, c_index, c_sort) VALUES (10, 'c10', 0, 1)");
        // Records version 3 in the file, which is what the upgrade on opening compares against.
        db.setVersion(3);
        db.close();

        // The old row comes back as the one home tab.
        assertEquals(Arrays.asList(10), ids(new CategoryDao(app).getHomeCategoryList()));
    }
}
