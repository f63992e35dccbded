/*
 * Collects the popup's anchor, content, size, outside-touch flag and offset calculator in a
 * PopupBuilder. showAsDropDown then builds a PopupWindow from the builder and asks the calculator
 * for offsets based on the measured content width and the anchor's current size. It then shows the
 * popup below the anchor. Nothing is kept after the call; the caller holds the returned window and
 * dismisses it.
 */
package com.dravilix.topvideo.ui.widget.popup;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Shows a view as a popup under an anchor view, moved by the offsets the caller computes.
 */
public class PopupHelper {

    /**
     * Computes the popup's offsets from the anchor's size and the popup's width.
     */
    public interface OffsetCalculator {
        /**
         * Called only from showAsDropDown, after the content view has been measured; the offset
         * moves the popup from the anchor's bottom-left corner. Example: centering a 200 px popup
         * under a 300 px anchor returns (300 - 200) / 2 = 50.
         */
        int horizontalOffset(int anchorWidth, int anchorHeight, int popupWidth);

        int verticalOffset(int anchorWidth, int anchorHeight, int popupWidth);
    }

    public static class PopupBuilder {
        private View anchorView;
        private View contentView;
        /**
         * The size defaults to wrap content in both directions unless setWidth or setHeight is
         * called.
         */
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private boolean outsideTouchable;
        private OffsetCalculator offsetCalculator;

        public PopupBuilder setAnchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public PopupBuilder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public PopupBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public PopupBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public PopupBuilder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public PopupBuilder setOffsetCalculator(OffsetCalculator offsetCalculator) {
            this.offsetCalculator = offsetCalculator;
            return this;
        }
    }

    /**
     * @return the shown popup, null when the builder has no anchor or content
     */
    public static PopupWindow showAsDropDown(PopupBuilder builder) {
        if (builder == null || builder.anchorView == null || builder.contentView == null) {
            return null;
        }
        PopupWindow popup = new PopupWindow(builder.contentView, builder.width, builder.height);
        popup.setOutsideTouchable(builder.outsideTouchable);
        // A transparent background is set, because PopupWindow on older platforms needs a
        // background before outside touches and the back key can dismiss it.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        int xOff = 0;
        int yOff = 0;
        if (builder.offsetCalculator != null) {
            // The content is not laid out yet, so it is measured without limits to get its natural
            // width. The anchor's width and height read 0 if the anchor has not been laid out.
            builder.contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int popupWidth = builder.contentView.getMeasuredWidth();
            int anchorWidth = builder.anchorView.getWidth();
            int anchorHeight = builder.anchorView.getHeight();
            xOff = builder.offsetCalculator.horizontalOffset(anchorWidth, anchorHeight, popupWidth);
            yOff = builder.offsetCalculator.verticalOffset(anchorWidth, anchorHeight, popupWidth);
        }
        // Without a calculator, both offsets stay 0 and the popup hangs directly under the
        // anchor's left edge.
        popup.showAsDropDown(builder.anchorView, xOff, yOff);
        return popup;
    }
}
