/*
 * Builds and shows the app's common dialog from a DialogParams description. DialogParams holds
 * options through chained setters, and create, or DialogParams.show, turns them into a Dialog.
 * create fills the title and up to three buttons, which share one ButtonClickListener. It picks
 * the body in the order custom view, choice list, single image, message text. It then sizes the
 * window from the screen, optionally adds a header, attaches listeners and shows the dialog unless
 * the owning Activity is finishing. setMessage can later change the message text of a dialog
 * already built.
 */
package com.dravilix.topvideo.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dravilix.base.utils.ViewUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.ui.emoji.widget.EmojiTextView;
import com.dravilix.topvideo.ui.widget.RoundedLayout;
import com.dravilix.topvideo.ui.widget.choice.ChoiceItem;
import com.dravilix.topvideo.ui.widget.choice.ChoiceListAdapter;
import com.dravilix.topvideo.utils.EmojiTextUtils;

import java.util.ArrayList;
import java.util.List;

public class DialogHelper {
    public static final String TAG = "DialogHelper";
    public static final double widthRatio = 0.573;
    /**
     * Each visible button is tagged with its own id. ButtonClickListener passes that tag as the
     * which argument, so positive listeners compare which against these constants.
     */
    public static final int negativeButtonId = R.id.btn_negative;
    public static final int positiveButtonId = R.id.btn_positive;
    public static final int recommendButtonId = R.id.btn_recommend;
    public static final int messageId = R.id.dialog_message;
    /**
     * Cap on dialog width in dp; at density 3.0 it becomes 280 × 3 = 840 px.
     */
    private static final int maxWidthDp = 280;
    /**
     * Lists longer than this get a fixed height showing this many rows, and a selected index at or
     * beyond it is scrolled into view.
     */
    private static final int maxVisibleItems = 5;

    /**
     * Builds the choice list body: the adapter draws and checks rows, acts as click listener, and
     * reports picks with the given dialog to the caller's listener or to a default that dismisses.
     */
    private static View createListView(Context context, Dialog dialog, DialogParams params) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ListView listView = (ListView) inflater.inflate(R.layout.yf_dialog_list_view, null);
        List<ChoiceItem> items = params.items;
        ChoiceListAdapter adapter = new ChoiceListAdapter(context, items, params.selectedIndex);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        // Rows 0 to 4 already show without scrolling, so only a later selection needs setSelection
        // to bring it to the top.
        if (params.selectedIndex >= maxVisibleItems) {
            listView.setSelection(params.selectedIndex); // 确保选定项可见
        }

        // items is non-null here because create calls this only for a non-empty list.
        if (items.size() > maxVisibleItems) {
            // 如果超过最大可见项数，限制高度,正好只显示5项
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            final float density = metrics.density;
            // The first row is built and measured with unspecified specs to get its natural
            // height, which is then used for every row.
            View itemView = adapter.getView(0, null, null);
            itemView.measure(0, 0);
            int measuredHeight = itemView.getMeasuredHeight();
            float divide_height = maxVisibleItems * density;
            // The height is five rows plus two extra spans of five dp each. For example, at
            // density 2 with a 96 px row: 10 + (480 + 10) = 500 px.
            int parentHeight = (int) (divide_height + (measuredHeight * maxVisibleItems + divide_height));
            // LinearLayout params are used because create adds this list to the LinearLayout
            // dialog panel.
            listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parentHeight));
        }

        ChoiceListAdapter.OnSelectListener choiceListener = params.choiceListener;
        // With no caller listener, picking a row only closes the dialog.
        if (choiceListener == null) {
            choiceListener = new ChoiceListAdapter.OnSelectListener() {
                @Override
                public void onItemSelected(Dialog dialog, int index) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            };
        }

        // The dialog handed over is the one create is building, so select listeners can close it.
        adapter.setDialog(dialog);
        adapter.setOnSelectListener(choiceListener);
        return listView;
    }


    private static View createCustomView(LayoutInflater inflater, DialogParams params) {
        View customView = inflater.inflate(R.layout.yf_dialog_custom_view, null);
        EmojiTextView messageView = (EmojiTextView) customView.findViewById(R.id.dialog_message);
        // A null or empty message leaves the layout's own text. Otherwise the message goes through
        // EmojiTextUtils as a plain String, so styling spans are dropped.
        if (!TextUtils.isEmpty(params.message)) {
            EmojiTextUtils.setText(messageView, params.message.toString());
        }
        // gravity -1 means unset. A set value aligns both the text within the view and the view
        // within its LinearLayout parent; the cast needs that parent to be a LinearLayout.
        if (params.gravity != -1) {
            messageView.setGravity(params.gravity);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) messageView.getLayoutParams();
            layoutParams.gravity = params.gravity;
            messageView.setLayoutParams(layoutParams);
        }
        return customView;
    }

    private static View createSingleImageView(LayoutInflater inflater, DialogParams params) {
        View customView = inflater.inflate(R.layout.yf_dialog_single_img, null);
        final ImageView dialogSingleImg = (ImageView) customView.findViewById(R.id.dialog_single_img);
        dialogSingleImg.setImageResource(params.iconRes);
        return customView;
    }

    /**
     * Returns null for a null context or null params without building anything. Otherwise it
     * returns the dialog, shown unless an owning Activity is finishing.
     */
    public static Dialog create(Context context, DialogParams params) {
        Dialog dialog = null;
        if (context == null || params == null) {
            return null;
        }
        if (params.systemAlert) {
            // A system alert dialog is built on the application context so it is not tied to an
            // Activity window; its window type is switched to TYPE_SYSTEM_ALERT further down.
            dialog = new Dialog(context.getApplicationContext(), R.style.TopvDialogTheme);
        } else {
            dialog = new Dialog(context, R.style.TopvDialogTheme);
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.yf_dialog_common, null);
        RoundedLayout rLayout = ButterKnife.findById(dialogLayout, R.id.round_layout);
        applyRound(rLayout, params.roundCorners);
        dialogLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // One listener serves all three buttons. With dismissOnClick, any button closes the dialog
        // after the positive listener runs.
        ButtonClickListener clickListener = new ButtonClickListener(dialog, params.positiveListener);
        clickListener.dismissOnClick = params.dismissOnClick;
        if (params.title != null) {
            View mTitlePanel = ButterKnife.findById(dialogLayout, R.id.dialog_title_panel);
            TextView mTitleView = (TextView) dialogLayout.findViewById(R.id.dialog_title);
            mTitlePanel.setVisibility(View.VISIBLE);
            mTitleView.setText(params.title);
        }

        // The top spacer shows whenever a title or a message is set, even if the message is not
        // the body shown.
        if (params.title != null || params.message != null) {
            View topHolder = ButterKnife.findById(dialogLayout, R.id.dialog_top_place_holder);
            topHolder.setVisibility(View.VISIBLE);
        }

        // True only when all three button texts are null, and then the whole button row is hidden.
        // A non-null but empty text keeps the row visible while that button itself stays hidden.
        boolean containBtn = params.negativeText == null && params.positiveText == null && params.recommendText == null;
        dialogLayout.findViewById(R.id.btn_group).setVisibility(containBtn ? View.GONE : View.VISIBLE);
        Button negativeButton = (Button) dialogLayout.findViewById(R.id.btn_negative);
        if (!TextUtils.isEmpty(params.negativeText)) {
            negativeButton.setTag(negativeButtonId);
            negativeButton.setText(params.negativeText);
            negativeButton.setOnClickListener(clickListener);
            negativeButton.setVisibility(View.VISIBLE);
        } else {
            negativeButton.setVisibility(View.GONE);
        }

        Button recommendButton = (Button) dialogLayout.findViewById(R.id.btn_recommend);
        if (!TextUtils.isEmpty(params.recommendText)) {
            recommendButton.setTag(recommendButtonId);
            recommendButton.setText(params.recommendText);
            recommendButton.setOnClickListener(clickListener);
            recommendButton.setVisibility(View.VISIBLE);
        } else {
            recommendButton.setVisibility(View.GONE);
        }

        Button positiveButton = (Button) dialogLayout.findViewById(R.id.btn_positive);
        if (!TextUtils.isEmpty(params.positiveText)) {
            positiveButton.setTag(positiveButtonId);
            positiveButton.setText(params.positiveText);
            positiveButton.setOnClickListener(clickListener);
            positiveButton.setVisibility(View.VISIBLE);
        } else {
            positiveButton.setVisibility(View.GONE);
        }

        // Divider 1 between negative and recommend shows only when both are set. Divider 2 shows
        // when positive is set along with either of the others. Both checks test for null, not
        // emptiness.
        dialogLayout.findViewById(R.id.btn_split_line_1).setVisibility((params.negativeText != null && params.recommendText != null) ? View.VISIBLE : View.GONE);
        dialogLayout.findViewById(R.id.btn_split_line_2).setVisibility(((params.negativeText != null || params.recommendText != null) && (params.positiveText != null)) ? View.VISIBLE : View.GONE);


        // A custom view wins over everything. Otherwise a non-empty item list comes next, then an
        // icon of -1 or above, and finally the message text.
        View child = params.customView;
        if (child == null) {
            if (params.items != null && params.items.size() > 0) {
                child = createListView(context, dialog, params);
            } else if (params.iconRes > -1) {
                child = createSingleImageView(inflater, params);
            } else {
                child = createCustomView(inflater, params);
            }
        }
        dialog.setCanceledOnTouchOutside(params.canceledOnTouchOutside);
        LinearLayout mDialogPanel = (LinearLayout) dialogLayout.findViewById(R.id.linear_dialog_panel);
        // -1 means keep the layout's background. Since -1 as an ARGB int is opaque white, passing
        // 0xFFFFFFFF also leaves the background unchanged.
        if (params.backgroundColor != -1) {
            dialogLayout.setBackgroundColor(params.backgroundColor);
        }
        mDialogPanel.addView(child);
        dialog.setContentView(dialogLayout);
        // The window background is made transparent so only the layout's own, possibly rounded,
        // background shows.
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The width starts from the shorter screen side so it stays the same in portrait and
        // landscape.
        int temp = metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
        int maxWidth = (int) (maxWidthDp * metrics.density);
        temp = temp * 8 / 9;
        // Width is 8/9 of the shorter side, capped at 280 dp. For example, 1080×1920 at density 3
        // gives 1080 × 8 / 9 = 960, which is capped to 840 px.
        temp = temp >= maxWidth ? maxWidth : temp;
        dialog.getWindow().setLayout(temp, ViewGroup.LayoutParams.WRAP_CONTENT);

        /**
         * 添加头部图片
         */
        if(params.headerRes!=-1){
            // The header always comes from this one fixed layout; headerRes only decides whether
            // it appears, and its value is not used otherwise.
            View headerView = inflater.inflate(R.layout.yf_layout_header_update_dialog, rLayout, false);
            FrameLayout dialogHeaderHolder = (FrameLayout) ButterKnife.findById(dialogLayout, R.id.dialog_header_holder);
            dialogHeaderHolder.setVisibility(View.VISIBLE);
            dialogHeaderHolder.addView(headerView);
            if(params.headerRatio>0){
                // When a ratio is given, the header is sized from the dialog width computed above.
                ViewUtils.setSizeByRatio(headerView, temp, params.headerRatio);
            }
        }

        // The header is added after setContentView, so a new layout pass is requested on the
        // window.
        dialog.getWindow().getDecorView().requestLayout();
        // These setters run even with unset params, so a null listener simply leaves that event
        // unhandled. cancelable defaults to true, while canceledOnTouchOutside defaults to false.
        dialog.setOnCancelListener(params.cancelListener);
        dialog.setOnDismissListener(params.dismissListener);
        dialog.setOnKeyListener(params.keyListener);
        dialog.setCancelable(params.cancelable);
        if (params.systemAlert) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // show is skipped for a finishing Activity, whose window may already be going away; the
        // dialog is still returned, unshown.
        if (context instanceof Activity) {
            boolean isFinishing = ((Activity) context).isFinishing();
            if (!isFinishing) {
                dialog.show();
            }
        } else {
            dialog.show();
        }
        return dialog;
    }

    private static void applyRound(RoundedLayout rLayout, boolean round) {
        rLayout.setRoundEnable(round);
        // With rounding off, the rounded container's background is cleared to transparent, so only
        // the inner layout's background shows.
        if (!round) {
            rLayout.setBackgroundResource(R.color.transparent);
        }
    }

    /**
     * Returns null for a null or empty array, which leaves DialogParams.items null so create picks
     * another body. Each text is turned into a String, so spans are lost, while value keeps the
     * original CharSequence.
     */
    public static List<ChoiceItem> toChoiceItems(CharSequence[] data) {
        List<ChoiceItem> items = null;
        if (data != null && data.length >= 1) {
            items = new ArrayList<ChoiceItem>();
            for (int i = 0; i < data.length; i++) {
                ChoiceItem item = new ChoiceItem();
                item.text = String.valueOf(data[i]);
                item.value = data[i];
                item.enabled = true;
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Only a dialog whose content has a view with the message id is changed, such as one built
     * with the message body; otherwise the dialog comes back untouched, and a null dialog gives
     * null.
     */
    public static Dialog setMessage(Dialog dialog, String message) {
        if (dialog == null) {
            return null;
        }
        TextView textView = (TextView) dialog.findViewById(R.id.dialog_message);
        if (textView != null) {
            textView.setText(message);
            textView.invalidate();
        }
        return dialog;
    }

    /**
     * Routes every button click to the positive listener, using the button's Integer tag as which.
     * With dismissOnClick set, it then closes the dialog, even when there is no listener.
     */
    static class ButtonClickListener implements View.OnClickListener {
        private Dialog dialog;
        private DialogInterface.OnClickListener listener;
        boolean dismissOnClick;

        public ButtonClickListener(Dialog dialog, DialogInterface.OnClickListener listener) {
            this.listener = listener;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Views without an Integer tag are not reported, but they still close the dialog when
            // dismissOnClick is set.
            if (v != null && v.getTag() instanceof Integer && listener != null) {
                int which = (Integer) v.getTag();
                listener.onClick(dialog, which);
            }
            if (dismissOnClick) {
                dialog.dismiss();
            }
        }

    }

    /**
     * How a dialog can be closed besides its buttons.
     */
    public enum DialogActStyle {
        /** back key and a touch outside close it */
        CANCEL_AND_OUTSIDE,
        /** neither the back key nor a touch outside closes it */
        NOT_OUTSIDE_NOT_CANCEL
    }

    /**
     * Options for create, set through chained setters. Unset numbers use -1 as a "keep default"
     * marker for gravity, backgroundColor, iconRes and headerRes.
     */
    public static class DialogParams {
        private CharSequence message;
        private CharSequence title;
        private CharSequence negativeText;
        private CharSequence recommendText;
        private CharSequence positiveText;
        private int gravity = -1;
        /**
         * The custom view is added straight into the dialog panel, so it must not already have a
         * parent.
         */
        private View customView; // 设置后优先展示，忽略items和message
        private List<ChoiceItem> items; // 未设置customView时优先于message展示
        private boolean cancelable = true;
        private DialogInterface.OnDismissListener dismissListener;
        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnKeyListener keyListener;
        private ChoiceListAdapter.OnSelectListener choiceListener;
        private CompoundButton.OnCheckedChangeListener checkedListener;
        private boolean dismissOnClick;
        private boolean canceledOnTouchOutside;
        private boolean dismissFlag = false;
        private boolean systemAlert = false; // 是否是系统提示框，true需要在manifest中添加权限SYSTEM_ALERT_WINDOW，否则可能显示不出来
        private int backgroundColor = -1;
        /**
         * Passed to ChoiceListAdapter: -1 checks no row, and an index past the end checks row 0.
         */
        private int selectedIndex;
        /**
         * The image body is used only when this is -1 or above and neither a custom view nor items
         * are set.
         */
        private int iconRes = -1;
        private boolean roundCorners = true;
        private int headerRes = -1;
        /**
         * Only values above 0 resize the header.
         */
        private double headerRatio = -1;

        public DialogParams setMessage(String message) {
            this.message = message;
            return this;
        }

        public DialogParams setTitle(String title) {
            this.title = title;
            return this;
        }

        public DialogParams setNegativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public DialogParams setPositiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public DialogParams setRecommendText(CharSequence text) {
            this.recommendText = text;
            return this;
        }

        public DialogParams setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogParams setSystemAlert(boolean systemAlert) {
            this.systemAlert = systemAlert;
            return this;
        }

        public DialogParams setDismissFlag(boolean dismissFlag) {
            this.dismissFlag = dismissFlag;
            return this;
        }

        public DialogParams setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        /**
         * A null or empty array leaves items null, so the list body is not used.
         */
        public DialogParams setItems(CharSequence[] data, int selectedIndex) {
            this.items = toChoiceItems(data);
            this.selectedIndex = selectedIndex;
            return this;
        }

        public DialogParams setItems(List<ChoiceItem> data, int selectedIndex) {
            this.items = data;
            this.selectedIndex = selectedIndex;
            return this;
        }

        public DialogParams setPositiveListener(DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public DialogParams setDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public DialogParams setCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public DialogParams setChoiceListener(ChoiceListAdapter.OnSelectListener listener) {
            this.choiceListener = listener;
            return this;
        }

        public DialogParams setCheckedListener(CompoundButton.OnCheckedChangeListener listener) {
            this.checkedListener = listener;
            return this;
        }

        public DialogParams setKeyListener(DialogInterface.OnKeyListener keyListener) {
            this.keyListener = keyListener;
            return this;
        }

        /**
         * Sets both back-key cancelling and touch-outside cancelling together. Whichever of this,
         * setCancelable and setCanceledOnTouchOutside is called last decides each flag.
         */
        public DialogParams setStyle(DialogActStyle style) {
            boolean closable = style == DialogActStyle.CANCEL_AND_OUTSIDE;
            this.cancelable = closable;
            this.canceledOnTouchOutside = closable;
            return this;
        }

        public DialogParams setDismissOnClick(boolean dismissOnClick) {
            this.dismissOnClick = dismissOnClick;
            return this;
        }

        public DialogParams setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public DialogParams setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public DialogParams setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public DialogParams setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public DialogParams setRoundCorners(boolean roundCorners) {
            this.roundCorners = roundCorners;
            return this;
        }

        /**
         * Builds and shows in one step; it returns null for a null context.
         */
        public Dialog show(Context context) {
            return create(context, this);
        }

        /**
         * Returns void, so it must be called apart from a setter chain.
         */
        public void setHeaderRes(int headerRes) {
            this.headerRes = headerRes;
        }

        public void setHeaderRatio(double headerRatio) {
            this.headerRatio = headerRatio;
        }
    }
}
