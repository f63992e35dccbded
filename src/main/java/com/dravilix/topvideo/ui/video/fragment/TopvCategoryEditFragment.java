/*
 * Edits the home category list through a CategoryController that the host supplies. Before the
 * view exists, the host calls setCategoryController (which registers listeners),
 * setCategorySelectedList and setCurrentIndex. onViewCreated then asks for the option categories
 * and binds the selected list. The selected list is shared with the edit adapter and edited in
 * place, and each Category's index field is kept equal to its position in it. Option categories
 * arrive asynchronously and are posted to the UI thread. A long-press enters edit mode and a
 * second long-press starts a drag; finishEdit leaves edit mode, and prepareClose ends the session.
 */
package com.dravilix.topvideo.ui.video.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravilix.base.utils.Log;
import com.dravilix.base.widget.draggridview.DragAndDropGridView;
import com.dravilix.base.widget.draggridview.ScrollViewScrollingStrategy;
import com.dravilix.stat.StatManager;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.fragment.BaseFragment;
import com.dravilix.topvideo.core.category.CategoryController;
import com.dravilix.topvideo.core.category.CategoryUtil;
import com.dravilix.topvideo.core.category.model.Category;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.ui.video.adapter.CategoryEditAdapter;
import com.dravilix.topvideo.ui.video.adapter.CategoryOptionAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the home category list: drag to reorder, tap an option to add, delete to move a category
 * back to the options. Each change goes to categoryManager at once. The full list is uploaded only
 * from prepareClose.
 */
public class TopvCategoryEditFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, DragAndDropGridView.DragAndDropListener, CategoryController.CategoryChangeListener,
        CategoryController.CategoryLoadListener, CategoryEditAdapter.OnCategoryActionListener{

    private static final String TAG = "TopvCategoryEditFragment";

    private DragAndDropGridView dragGridView;

    private CategoryEditAdapter categoryAdapter;
    private CategoryOptionAdapter optionAdapter;

    private List<Category> selectedCategories;
    private List<Category> optionCategories;


    private CategoryController categoryManager;

    private TextView longClickInfo;
    private GridView optionGridView;
    private View optionLayout;
    private CategoryEditListener listener;
    /**
     * This is the selected position. The host sets it before the view exists and selectIndex
     * changes it afterwards; it is never negative after selectIndex.
     */
    private int currentIndex;

    /**
     * Set by every drop, add and remove. prepareClose reads it to decide on an upload.
     */
    private boolean modified = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        return createView(inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        bindCategories();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Removes the listeners that setCategoryController registered, so the manager stops calling back
     * here.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();

        if (categoryManager != null) {
            categoryManager.removeChangeListener(this);
            categoryManager.removeLoadListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        super.onDetach();
    }

    private View createView(LayoutInflater inflater) {
        // Inflating with a null parent means the layout_ attributes on the layout's root element
        // are not applied.
        View root = inflater.inflate(R.layout.yf_frag_topv_category_edit, null);

        optionLayout = root.findViewById(R.id.option_layout);
        ScrollView scrollView = (ScrollView) root.findViewById(R.id.scrollView);
        dragGridView = (DragAndDropGridView) root.findViewById(R.id.edit_categories);
        categoryAdapter = new CategoryEditAdapter(getActivity());
        categoryAdapter.setOnCategoryActionListener(this);
        dragGridView.setAdapter(categoryAdapter);
        dragGridView.setOnItemLongClickListener(this);
        dragGridView.setDragAndDropListener(this);
        dragGridView.setScrollingStrategy(new ScrollViewScrollingStrategy(scrollView));
        longClickInfo = (TextView) root.findViewById(R.id.long_click_info);
        optionGridView = (GridView) root.findViewById(R.id.option_categories);
        optionAdapter = new CategoryOptionAdapter(getActivity());
        optionGridView.setAdapter(optionAdapter);
        optionGridView.setOnItemClickListener(this);
        // Consume touches so they do not reach views underneath
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        return root;
    }

    /**
     * setCategoryController must be called before the view is created, or this throws
     * NullPointerException.
     */
    private void bindCategories() {
        // The option list comes back later through onOptionalCategoriesLoaded, not from this call.
        categoryManager.loadOptionCategories();
        categoryManager.requestCategoriesBurst();
        categoryAdapter.setCategories(selectedCategories);
        // currentIndex is applied only when it falls inside the list. For example, index 5 with
        // five categories leaves the adapter's own selection in place.
        if (selectedCategories != null && selectedCategories.size() > currentIndex)
            categoryAdapter.setSelectedPosition(currentIndex);
        categoryAdapter.notifyDataSetChanged();

    }

    public void setCategorySelectedList(List<Category> categories) {
        Log.d(TAG, "setCategorySelectedList");
        // Null becomes an empty list. Otherwise the caller's list itself is kept, and drops, adds
        // and removes then change it in place.
        selectedCategories = categories == null ? new ArrayList<Category>() : categories;
        if (categoryAdapter != null) {
            categoryAdapter.setCategories(selectedCategories);
            categoryAdapter.notifyDataSetChanged();
        }
    }

    private void updateOptionCategories(List<Category> categories) {
        // Nothing is rebound when CategoryUtil finds the same list. optionCategories is null until
        // the first load.
        boolean isSame = CategoryUtil.isSameList(categories, optionCategories);
        if (!isSame) {
            Log.d(TAG, "setCategorySelectedList");
            optionCategories = categories == null ? new ArrayList<Category>() : categories;
            optionAdapter.setCategories(optionCategories);
            optionAdapter.notifyDataSetChanged();
            // After the null replacement above the list is never null here, so the panel is hidden
            // exactly when the list is empty.
            optionLayout.setVisibility(optionCategories == null || optionCategories.size() == 0 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void setCategoryController(CategoryController categoryManager) {
        this.categoryManager = categoryManager;
        // onDestroy removes both of these listeners again.
        this.categoryManager.addLoadListener(this);
        this.categoryManager.addChangeListener(this);
    }

    public void setCategoryEditListener(CategoryEditListener callback) {
        this.listener = callback;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public void prepareClose() {
        // A drop onto the item's own position also sets modified, so it too leads to an upload.
        if (modified) {
            Log.d(TAG, "you modify category,we post it to server!");
            categoryManager.uploadCategories(selectedCategories);
        }

        if (listener != null)
            listener.onEditEnd();
    }

    @Override
    public void onDragItem(int position) {
        Log.d(TAG, "onDragItem from: " + position);
    }

    @Override
    public void onDraggingItem(int from, int to) {
        Log.d(TAG, "onDraggingItem from: " + from + " to: " + to);

    }

    @Override
    public void onDropItem(int from, int to) {
        Log.d(TAG, "onDropItem from: " + from + " to: " + to);

        // Moves the item by removal and insertion. For example, with A B C D and a drop from 1 to
        // 3, removing B gives A C D and inserting at 3 gives A C D B. The indices are then
        // renumbered 0 to 3.
        if (from != to) {
            Category category = selectedCategories.remove(from);
            selectedCategories.add(to, category);
            categoryAdapter.notifyDataSetChanged();

            for (int i=0; i<selectedCategories.size(); i++) {
                selectedCategories.get(i).index = i;
            }

            categoryManager.sortHomeCategory(category, from, to);
            if (listener != null)
                listener.onOrderChanged();

            StatManager.getInstance(getActivity()).reportEvent(StatEventFactory.createCategoryOperationEvent(category.id, 2));
        }
        modified = true;

        if (listener != null) {
            // Tracks the selection, read from the adapter, across the moved range. With current 2
            // and a drop from 0 to 3, current is inside 0..3 but is not the dragged item, so it
            // becomes 1. With current 1 and a drop from 3 to 0, it becomes 2. If current was the
            // dragged item, it moves to the drop position.
            int start = from < to ? from : to;
            int end = from < to ? to : from;
            int current = getCurrentIndex();
            Log.d(TAG, "start " + start + " ,end " + end + ",current " + current);
            // Keep the selected category selected after it or its neighbours moved
            if (current >= start && current <= end) {
                if (current == from) {
                    selectIndex(to);
                } else if (from > to) {
                    selectIndex(current + 1);
                } else if (from < to) {
                    selectIndex(current - 1);
                }
            }
        }

    }

    @Override
    public boolean isDragAndDropEnabled(int position) {
        Log.d(TAG, "isDragAndDropEnabled position: " + position);
        Category category = categoryAdapter.getCategory(position);
        // Settled categories cannot be dragged, and a long-press on one returns false.
        return !categoryAdapter.isSettledCategory(category);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemLongClick position: " + position + " id: " + id);

        // The first long-press only switches to edit mode; once the adapter is editable, a
        // long-press starts the drag.
        if (isDragAndDropEnabled(position)) {
            if (categoryAdapter.isEditable()) {
                dragGridView.startDragAndDrop();
            } else {
                enterEditMode();
            }
            return true;
        }
        return false;
    }

    private void enterEditMode() {
        longClickInfo.setText(R.string.yf_cate_edit_drag_sort);
        // The options panel is hidden while editing, so nothing can be added during edit mode.
        optionLayout.setVisibility(View.INVISIBLE);
        categoryAdapter.setEditable(true);
        categoryAdapter.notifyDataSetChanged();
        if (listener != null)
            listener.onEditStart();
    }

    public void finishEdit() {
        // The options panel comes back only if any options remain.
        optionLayout.setVisibility(optionAdapter.getCount() == 0 ? View.INVISIBLE : View.VISIBLE);
        longClickInfo.setText(R.string.yf_cate_edit_long_click);
        categoryAdapter.setEditable(false);
        categoryAdapter.notifyDataSetChanged();
    }

    private void removeSelectedItem(int pos) {
        modified = true;

        // Removing at or before the selection shifts it back by one; for example, with 3 selected,
        // removing 1 selects 2. With 0 selected and position 0 removed, selectIndex ignores -1,
        // and the selection stays at 0.
        if (pos <= currentIndex) {
            selectIndex(currentIndex - 1);
        }

        // The indices after pos are lowered before the removal so that each index still equals its
        // position afterwards. Removing position 1 of four turns indices 2 and 3 into 1 and 2.
        for (int i = pos + 1; i < selectedCategories.size(); i++) {
            selectedCategories.get(i).index--;
        }
        Category category = selectedCategories.remove(pos);
        categoryManager.removeFromHome(category);
        // The index is set to -1 only after removeFromHome has been called with the category.
        category.index = -1;
        Log.d(TAG, "clickAddItem pos: " + pos + " item: " + category.toString());
        optionCategories.add(category);
        categoryAdapter.notifyDataSetChanged();
        dragGridView.invalidate();
        optionAdapter.notifyDataSetChanged();
        if (listener != null)
            listener.onCategoryRemoved(category);
    }

    private void addSelectedItem(int position) {
        modified = true;
        Category category = optionCategories.remove(position);
        Log.d(TAG, "clickAddItem pos: " + position + " item: " + category);
        // The new index is the old list size, which is the position the category takes. With five
        // selected, it gets index 5.
        category.index = selectedCategories.size();
        selectedCategories.add(category);
        categoryAdapter.notifyDataSetChanged();
        optionAdapter.notifyDataSetChanged();
        // Hides the options panel once the last option has been taken.
        if (optionCategories.size() == 0) {
            optionLayout.setVisibility(View.INVISIBLE);
        }
        categoryManager.addToHome(category, category.index);
        if (listener != null) {
            listener.onCategoryAdded(category);
        }
    }

    @Override
    public void onCategoryDelete(Category category, int pos) {
        Log.d(TAG, "onItemDelete pos: " + pos + " item: " + category);
        removeSelectedItem(pos);
    }

    @Override
    public void onCategoryClick(Category category, int pos) {
        if (listener != null) {
            // Only passes the position on; any change of selection is left to the listener.
            listener.onSelectCategory(pos, true);
        }
    }

    private void selectIndex(int index) {
        Log.d(TAG, "setCurrentIndex " + index);
        // A negative index, or no adapter yet, is ignored, and currentIndex stays unchanged.
        if (index >= 0 && categoryAdapter != null) {
            currentIndex = index;
            categoryAdapter.setSelectedPosition(index);
            if (listener != null)
                listener.onIndexChanged(currentIndex);
        }
    }

    /**
     * Gives -1 before the view has created the adapter.
     */
    private int getCurrentIndex() {
        if (categoryAdapter != null) {
            return  categoryAdapter.getSelectedPosition();
        }else {
            Log.d(TAG, "getCurrentIndex " + -1);
            return -1;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemClick position: " + position + " id: " + id);
        // The position indexes optionCategories directly, because optionAdapter was given that
        // same list.
        addSelectedItem(position);
    }

    @Override
    public void onCategoriesChanged() {
        // Reloads both lists. Options come back through onOptionalCategoriesLoaded; home
        // categories go to onHomeCategoriesLoaded, which does nothing here.
        categoryManager.loadOptionCategories();
        categoryManager.loadHomeCategories();
    }

    @Override
    public void onCategoriesUnchanged() {

    }

    @Override
    public void onHomeCategoriesLoaded(List<Category> categories) {

    }

    @Override
    public void onOptionalCategoriesLoaded(final List<Category> categories) {
        // The callback may arrive off the UI thread, so the update is posted there. It is dropped
        // once the fragment has no activity.
        Activity activity = getActivity();
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateOptionCategories(categories);
                }
            });
        }
    }

    /**
     * onIndexChanged fires only from selectIndex, and onSelectCategory only from a tap on a
     * selected category.
     */
    public interface CategoryEditListener {
        public void onOrderChanged();

        public void onSelectCategory(int pos, boolean fromUser);

        public void onCategoryAdded(Category category);

        public void onCategoryRemoved(Category category);

        public void onEditStart();

        public void onEditEnd();

        void onIndexChanged(int index);
    }
}
