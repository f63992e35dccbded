/*
 * Category storage operations that CategoryDao implements: single-row changes, home placement and
 * reordering by index, the home and optional list reads, a full overwrite, and checks for edits
 * and unopened icons.
 */
package com.dravilix.topvideo.core.category.db;

import com.dravilix.topvideo.core.category.model.Category;

import java.util.List;

public interface CategoryDaoApi {

    boolean addToHome(Category category, int index);

    boolean removeFromHome(Category category);

    boolean add(Category category);

    boolean remove(Category category);

    boolean update(Category category);

    Category get(int categoryId);

    List<Category> getOptionCategoryList();

    List<Category> getHomeCategoryList();

    void overwriteCategoryDb(List<Category> value);

    void sortHomeIndex(Category category, int from, int to);

    boolean isHomeCategoryEdited();

    boolean openHomeCategory(Category category);

    boolean hasNewIcon();
}
