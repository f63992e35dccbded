/*
 * RecyclerView adapter for share items, each shown as a label with an icon above it.
 * createItemViewHolder inflates one item layout and sizes it according to the marginsEnabled flag.
 * convert fills in the label's text, icon and selection, then sets margins by position. With
 * margins on, items wrap their content and carry horizontal spacing for a row; with them off,
 * items fill the width and keep only a bottom gap.
 */
package com.dravilix.topvideo.ui.share.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.widget.list.BaseRecyclerViewAdapter;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.share.model.ShareItem;

import io.github.telbevel.theme.ThemeUtils;

public class ShareAdapter extends BaseRecyclerViewAdapter<ShareItem> {

    private static final String TAG = "ShareAdapter";

    /**
     * Read both when a holder is created and on every bind, so set it before the list is first
     * laid out. Holders that already exist keep the size chosen when they were created.
     */
    private boolean marginsEnabled;

    public ShareAdapter(Context context) {
        super(context);
    }

    public void setMarginsEnabled(boolean marginsEnabled) {
        this.marginsEnabled = marginsEnabled;
    }

    @Override
    protected int getItemType(int position) {
        // One view type serves every position.
        return 0;
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, ShareItem item) {
        if (viewHolder == null || item == null || !(viewHolder instanceof ShareItemHolder)) {
            return;
        }
        ShareItemHolder holder = (ShareItemHolder) viewHolder;
        // A resource id of -1 means the item has none, so the label keeps whatever it already
        // showed.
        if (item.getNameRes() != -1) {
            holder.label.setText(item.getNameRes());
        }
        if (item.getIconRes() != -1) {
            Drawable drawable = ThemeUtils.getDrawable(context, item.getIconRes());
            if (drawable != null) {
                // setCompoundDrawables uses the drawable's own bounds, so they are set to its
                // minimum size first; otherwise the icon would be drawn with empty bounds.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                holder.label.setCompoundDrawables(null, drawable, null,
                        null);
            }
        }
        if (item.isSelected()) {
            holder.label.setSelected(true);
        }

        // This cast requires the label's parent in the item layout to be a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.label.getLayoutParams();
        if (layoutParams != null) {
            if (marginsEnabled) {
                // Outer edges get 25dp and inner edges 12.5dp, so two neighbours add up to a 25dp
                // gap that matches the ends. A single item sits at index 0 and takes this first
                // branch.
                if (data.indexOf(item) == 0) {
                    layoutParams.setMargins(DisplayUtils.dipToPx(context, 25), 0, DisplayUtils.dipToPx(context, 12.5f), DisplayUtils.dipToPx(context, 25));
                } else if (data.indexOf(item) == data.size() - 1) {
                    layoutParams.setMargins(DisplayUtils.dipToPx(context, 12.5f), 0, DisplayUtils.dipToPx(context, 25), DisplayUtils.dipToPx(context, 25));
                } else {
                    layoutParams.setMargins(DisplayUtils.dipToPx(context, 12.5f), 0, DisplayUtils.dipToPx(context, 12.5f), DisplayUtils.dipToPx(context, 25));
                }
            } else {
                layoutParams.setMargins(0, 0, 0, DisplayUtils.dipToPx(context, 25));
            }

            holder.label.setLayoutParams(layoutParams);
        }

    }

    @Override
    protected BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(
                R.layout.yf_item_share, parent, false);
        return new ShareItemHolder(convertView, marginsEnabled);
    }

    public class ShareItemHolder extends BaseViewHolder {
        public TextView label;

        public ShareItemHolder(View itemView, boolean marginsEnabled) {
            super(itemView);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if (layoutParams != null) {
                if (marginsEnabled) {
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }
            // The item root must be a ViewGroup whose first child is the TextView label.
            ViewGroup viewGroup = (ViewGroup) itemView;
            label = (TextView) viewGroup.getChildAt(0);
            bindOnClick(itemView);
        }
    }
}
