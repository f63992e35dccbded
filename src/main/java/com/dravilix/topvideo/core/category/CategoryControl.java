/*
 * Declares the category operations that CategoryController implements: loading the home and
 * optional lists, user edits to the home list, and requesting, applying and uploading the server
 * list.
 */
package com.dravilix.topvideo.core.category;

import com.dravilix.topvideo.core.category.model.Category;

import java.util.List;

public interface CategoryControl {
    // load
    /**
     * get home categories
     */
    void loadHomeCategories();

    /**
     * get optional categories
     */
    void loadOptionCategories();

    // user operate
    boolean hasNewIcon();

    boolean openHomeCategory(Category category);

    boolean addToHome(Category category, int index);

    boolean removeFromHome(Category category);

    /**
     * CategoryController passes both sort values unchanged to the DAO.
     */
    void sortHomeCategory(Category category, int oldSort, int newSort);

    void updateCategories(List<Category> categories);

    void uploadCategories(List<Category> categories);

    // request server
    void requestCategories();

    void requestCategoriesBurst();

    Category getCategory(int cid);
}
