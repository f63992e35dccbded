/*
 * Builds an edit-mode bottom bar from fixed delete and select buttons in the layout, plus menu
 * buttons created from BottomMenuItem data. One shared click listener sorts clicks by view id.
 * Delete and select go to their own callbacks; the other buttons go to the menu callback with the
 * index stored in their tag. setSelectNumber and setSelectAll relabel the fixed buttons. The flag
 * kept by setSelectAll is what the select callback receives.
 */
package com.dravilix.topvideo.ui.editframe.widget;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.topvideo.R;

import java.util.List;

/**
 * Edit state bottom menu container
 */
public class BottomEditView extends LinearLayout {
    private static final String TAG = "BottomEditView";
    private LinearLayout menuContainer;
    private OnMenuItemClickListener menuItemClickListener;
    private OnDeleteClickListener deleteClickListener;
    private OnSelectClickListener selectClickListener;
    /**
     * Last value passed to setSelectAll, handed unchanged to onSelect so the receiver can tell
     * whether the tap means select all or cancel all.
     */
    private boolean selectAll;

    public BottomEditView(Context context) {
        super(context);
        // The layout is inflated into this view before initViews looks up its children.
        inflate(context, R.layout.yf_bottom_menu_container, this);
        initViews();
    }

    private void initViews() {
        menuContainer = (LinearLayout) findViewById(R.id.bottom_menu_container);
        findViewById(R.id.delete).setOnClickListener(itemClickListener);
        findViewById(R.id.select).setOnClickListener(itemClickListener);
    }

    public void setMenuItems(List<BottomMenuItem> itemList, boolean replace) {
        // A null list is ignored; an empty list with replace set still clears the container.
        if (itemList == null){
            return;
        }

        if (replace){
            // Without replace, new items are appended after the existing children, while their
            // indexes still restart at 0.
            menuContainer.removeAllViews();
        }

        // The counter restarts at 0 on every call and becomes each button's tag, so it is the
        // position in this call's list, not in the container.
        int startIndex = 0;
        for (BottomMenuItem item: itemList){
            addMenuItem(item, startIndex++);
        }
    }

    private void addMenuItem(BottomMenuItem item, int index){
        // A divider goes before every item except the first, so n items give n-1 dividers.
        if (index > 0){
            View line = inflate(getContext(), R.layout.yf_bottom_menu_line, null);
            int width = getResources().getDimensionPixelSize(R.dimen.yf_line_size);
            int height = DisplayUtils.dipToPx(getContext(), 37.0f);
            LayoutParams params = new LayoutParams(width, height);
            params.gravity = Gravity.CENTER;
            menuContainer.addView(line, params);
        }

        // findViewWithTag compares tags with equals across this whole view tree. A button left by
        // an earlier call with the same index is therefore removed before the new one is added.
        // The divider just added above stays in place.
        View old = findViewWithTag(index);
        if (old != null){
            menuContainer.removeView(old);
        }

        // Inflating with a null root returns the item layout's root view, which is cast to Button,
        // so that root must be a Button.
        Button itemButton = (Button) inflate(getContext(), R.layout.yf_bottom_menu_item, null);
        bindMenuItem(item, itemButton, index);
        itemButton.setOnClickListener(itemClickListener);

        // Zero width with weight 1 shares the container width equally among the visible items.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        menuContainer.addView(itemButton, params);
    }

    private void bindMenuItem(BottomMenuItem item, Button button, int index){
        // This tag is the index the click listener later reports as the position.
        button.setTag(index);
        button.setText(item.text);
        button.setVisibility(item.visible ? VISIBLE : GONE);
        button.setEnabled(item.enabled);

        // Only values above zero are applied; zero or a negative int keeps the layout's colour.
        if (item.textColor > 0){
            button.setTextColor(item.textColor);
        }

        if (item.background != null){
            // setBackground is available from API 16; older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                button.setBackground(item.background);
            } else {
                button.setBackgroundDrawable(item.background);
            }
        }
    }

    /**
     * Set delete number of items
     */
    public void setSelectNumber(int selectCount){
        View deleteView = findViewById(R.id.delete);

        if (deleteView != null){
            Button deleteButton = (Button) deleteView;
            // With a count of 3, the numbered format string is filled with 3 and the button is
            // enabled; with 0, the plain label shows and the button is disabled.
            String name = selectCount > 0 ? String.format(getResources().getString(R.string.yf_actionbar_delete_number), selectCount) : getResources().getString(R.string.yf_actionbar_delete);
            deleteButton.setText(name);
            deleteButton.setEnabled(selectCount > 0);
        }
    }

    /**
     * Set the state of whether or not all select
     */
    public void setSelectAll(boolean selectAll){
        // True shows the cancel-all label; the flag is stored for the next select tap.
        View selectView = findViewById(R.id.select);
        if (selectView != null){
            ((Button) selectView).setText(selectAll ? R.string.yf_actionbar_cancel_all : R.string.yf_actionbar_all);
        }
        this.selectAll = selectAll;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.delete:
                    if (deleteClickListener != null){
                        deleteClickListener.onDelete();
                    }
                    break;
                case R.id.select:
                    if (selectClickListener != null){
                        selectClickListener.onSelect(selectAll);
                    }
                    break;
                default:
                    if (menuItemClickListener != null){
                        // Menu buttons carry their Integer index tag; a view without a tag reports
                        // position 0.
                        menuItemClickListener.onMenuItemClick(v, v.getTag() != null ? (Integer)v.getTag() : 0);
                    }
                    break;
            }
        }
    };

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener){
        menuItemClickListener = listener;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener){
        deleteClickListener = listener;
    }

    public void setOnSelectClickListener(OnSelectClickListener listener){
        selectClickListener = listener;
    }

    public interface OnMenuItemClickListener {
        /**
         * position is the item's index in the list passed to setMenuItems.
         */
        void onMenuItemClick(View view, int position);
    }

    public interface OnDeleteClickListener {
        void onDelete();
    }

    public interface OnSelectClickListener {
        /**
         * Receives the flag last given to setSelectAll, not a toggled value.
         */
        void onSelect(boolean selectAll);
    }
}
