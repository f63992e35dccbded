/*
 * Builds a bottom-anchored dialog as wide as the screen, listing text rows above a cancel button.
 * The Builder setters store options and return the builder for chaining. create inflates the
 * layout, sizes the window, then wires the cancel button, the row adapter, the row-click handling
 * and the dismiss and cancel listeners. show runs create and then shows the result. Each create
 * call builds a new Dialog from the builder's current state.
 */
package com.dravilix.topvideo.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;

public class ActionSheetDialog {
    public static class Builder {
        private Context context;
        private CharSequence[] items;

        private DialogInterface.OnClickListener itemClickListener;
        private DialogInterface.OnDismissListener dismissListener;
        private DialogInterface.OnCancelListener cancelListener;
        private CharSequence cancelText;


        /**
         * Rows don't close the dialog by default; the item listener must dismiss it itself unless
         * this is set.
         */
        private boolean dismissOnItemClick = false;
        /**
         * This flag is only passed to setCanceledOnTouchOutside; the back key is left at the
         * Dialog default.
         */
        private boolean cancelable = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setItems(CharSequence[] items) {
            this.items = items;
            return this;
        }

        public Builder setDismissOnItemClick(boolean flag) {
            this.dismissOnItemClick = flag;
            return this;
        }

        public Builder setCancelable(boolean flag) {
            this.cancelable = flag;
            return this;
        }

        public Builder setCancelText(CharSequence text) {
            this.cancelText = text;
            return this;
        }

        public Builder setItemClickListener(DialogInterface.OnClickListener clickListener) {
            this.itemClickListener = clickListener;
            return this;
        }

        public Builder setDismissListener(DialogInterface.OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        public Builder setCancelListener(DialogInterface.OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public Dialog show() {
            Dialog dialog = create();
            dialog.show();
            return dialog;
        }

        public Dialog create() {
            View contentView = View.inflate(context, R.layout.yf_dialog_action_sheet, null);
            final Dialog dialog = new Dialog(context, R.style.TopvDialogTheme);
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.setContentView(contentView);
            // Anchoring at the bottom and setting the width to the screen width in pixels makes
            // the sheet span the screen. The edited attributes take effect only when written back
            // with setAttributes.
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = DisplayUtils.getScreenWidth(context);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(lp);
            Button button = ButterKnife.findById(contentView, R.id.dialog_action_cancel);
            if (cancelText != null) {
                button.setText(cancelText);
            }
            // The cancel button calls cancel rather than dismiss, so a cancel listener runs first
            // and the dismiss listener then runs as the dialog closes.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            ListView listView = ButterKnife.findById(contentView, R.id.dialog_action_list);
            // With no items, the list gets no adapter and only the cancel button shows.
            if (items != null) {
                listView.setAdapter(new ArrayAdapter(context, R.layout.yf_item_action_sheet, items));
            }
            // Without an item listener no click handler is installed, so dismissOnItemClick has no
            // effect either.
            if (itemClickListener != null) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Log.d("ActionSheetDialog", "position=" + position);
                        // The row position is passed as the which argument. The listener runs
                        // before any dismiss, so it still sees the dialog open.
                        itemClickListener.onClick(dialog, position);
                        if (dismissOnItemClick) {
                            dialog.dismiss();
                        }
                    }
                });
            }
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }

            if (cancelListener != null) {
                dialog.setOnCancelListener(cancelListener);
            }
            return dialog;
        }


    }
}
