/*
 * A title bar view that inflates its own layout with left, center and right slots and redraws them
 * from an ActionBarConfig. updateState is the main entry: it shows or hides the whole bar by mode,
 * then sets for each slot which child views show, their text, backgrounds and enabled state, and
 * keeps the config as the current state. Clicks on the built-in buttons come back through onClick,
 * which reads that stored state to report the item to the ActionBarListener or to flip the right
 * toggle between its two texts. applyItem and setRightButtonChecked change single buttons later
 * without a new config.
 */
package com.dravilix.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.base.R;
import com.dravilix.base.utils.Log;

/**
 * 封装实现各个界面统一ActionBar，接口容易调用和使用
 * 
 */
public class ActionBar extends FrameLayout implements View.OnClickListener {
    public static final String TAG = "ActionBar";

    // 按钮所在位置
    public static final int POSITION_LEFT = 0;
    public static final int POSITION_CENTER = 1;
    public static final int POSITION_RIGHT = 2;

    // 按钮类型
    public static final int TYPE_MENU = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_BACK = 3;
    public static final int TYPE_RIGHT_TEXT = 4;
    public static final int TYPE_RIGHT_TOGGLE = 5;
    public static final int TYPE_RIGHT_TEXT_ICON = 6;
    public static final int TYPE_RIGHT_ICON_TEXT = 7;

    /** 默认属性状态 */
    public static final int MODE_DEFAULT = 0;
    /** 用于Activity启动显示状态 */
    public static final int MODE_VISIBLE = 1;
    /** 用于Activity启动隐藏状态 */
    public static final int MODE_GONE = 2;
    /**
     * Like MODE_DEFAULT, these two modes make updateState show the bar and return before any slot
     * is redrawn, so the buttons keep what they last displayed.
     */
    public static final int MODE_EXTRA = 3;
    public static final int MODE_EXTRA_2 = 4;

    private Button leftButton;
    private ImageButton leftImageButton;
    private Button rightButton;

    private Switcher switcher;
    private TextView centerText;
    private ImageView centerImage;
    private ViewGroup centerContainer;
    private FrameLayout rightContainer;
    private ActionBarListener itemClickListener;
    private View rootView;
    /**
     * The config most recently given to updateState; onClick and setRightButtonChecked read and
     * write its rightItem, so the toggle state lives in the caller's config object.
     */
    private ActionBarConfig state;
    private View mainContainer;

    public ActionBar(Context context) {
        this(context, null);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        if (rootView == null) {
            // The android:background value from the XML attributes is read here and applied to the
            // inner actionbar_main view, the same view setActionBarBackground changes later.
            TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.ActionBar, 0, 0);
            Drawable backgroundDrawable = typeArray.getDrawable(R.styleable.ActionBar_android_background);
            typeArray.recycle();

            // Inflated with a null parent so that the addView call below can attach it to this
            // frame with default layout params.
            View actionBarView = inflate(getContext(), R.layout.actionbar, null);
            ViewGroup actionbarMain = (ViewGroup) actionBarView.findViewById(R.id.actionbar_main);
            leftButton = (Button) actionBarView.findViewById(R.id.actionbar_leftbutton);
            leftImageButton = (ImageButton) actionBarView.findViewById(R.id.actionbar_leftimgbutton);
            rightButton = (Button) actionBarView.findViewById(R.id.actionbar_rightbutton);
            switcher = (Switcher) actionBarView.findViewById(R.id.actionbar_center_switch);
            centerText = (TextView) actionBarView.findViewById(R.id.actionbar_center_text);
            centerImage = (ImageView) actionBarView.findViewById(R.id.actionbar_center_img);
            centerContainer = (ViewGroup) actionBarView.findViewById(R.id.actionbar_center_custom_container);
            rightContainer = (FrameLayout) actionBarView.findViewById(R.id.actionbar_right_custom_container);
            // The three built-in buttons send their clicks to onClick; updateState may later swap
            // the right button's listener for config.rightClickListener.
            leftButton.setOnClickListener(this);
            rightButton.setOnClickListener(this);
            leftImageButton.setOnClickListener(this);
            rootView = actionBarView;
            mainContainer = actionbarMain;

            if (backgroundDrawable != null) {
                actionbarMain.setBackgroundDrawable(backgroundDrawable);
            }
        }
        addView(rootView);
    }

    /**
     * 可用于设置不同的背景图，进行皮肤化
     */
    public void setActionBarBackground(int resId) {
        if (mainContainer != null) {
            mainContainer.setBackgroundResource(resId);
        }
    }

    public void setActionBarItemClickListener(ActionBarListener listener) {
        itemClickListener = listener;
    }

    public void setActionBarSwitcherChangedListener(Switcher.OnSwitcherChangedListener listener) {
        switcher.setOnSwitcherChangedListener(listener);
    }

    /**
     * 状态切换，按ActionBarConfig中集合的各个配置项更新ActionBar的显示
     */
    public void updateState(ActionBarConfig config, boolean forceUpdate) {
        // The identity check means that editing fields of the config already applied and passing
        // it again does nothing unless forceUpdate is true; a different config object is always
        // applied.
        if (config == null || (this.state == config && !forceUpdate))
            return;
        // Stored before the mode check, so even a hidden bar keeps this config for later clicks
        // and setRightButtonChecked.
        this.state = config;

        if (config.mode == MODE_GONE) {
            setVisibility(View.GONE);
            return;
        } else {
            setVisibility(View.VISIBLE);
            if (config.mode != MODE_VISIBLE) {
                return;
            }
        }
        // /////////////////////////////left/////////////////////////////
        if (config.leftItem == null) {
            // INVISIBLE rather than GONE, so the left slot keeps its space in the layout even when
            // empty.
            leftButton.setVisibility(View.INVISIBLE);
            leftImageButton.setVisibility(View.INVISIBLE);
        } else {
            // Each case shows one of the two left views with the item's visibility and hides the
            // other; a type outside these four leaves both left views as they were.
            switch (config.leftItem.getType()) {
                case TYPE_MENU:
                    // The menu type shows the menu icon on the image button; the text button is
                    // hidden but still gets a background and the item's text.
                    leftImageButton.setVisibility(config.leftItem.visibility);
                    leftButton.setVisibility(View.INVISIBLE);

                    leftButton.setBackgroundResource(R.drawable.btn_actionbar_rect);
                    leftImageButton.setImageResource(R.drawable.ic_actionbar_menu);
                    leftButton.setText(config.leftItem.text);
                    leftImageButton.setEnabled(config.leftItem.enabled);
                    break;
                case TYPE_TEXT:
                    leftImageButton.setVisibility(View.INVISIBLE);
                    leftButton.setVisibility(config.leftItem.visibility);

                    leftButton.setBackgroundResource(R.drawable.btn_actionbar_rect);
                    leftButton.setText(config.leftItem.text);
                    leftButton.setEnabled(config.leftItem.enabled);
                    break;
                case TYPE_IMAGE:
                    leftImageButton.setImageResource(config.leftItem.iconRes);
                    leftImageButton.setVisibility(config.leftItem.visibility);
                    leftButton.setVisibility(View.INVISIBLE);
                    leftImageButton.setEnabled(config.leftItem.enabled);
                    break;
                case TYPE_BACK:
                    leftButton.setVisibility(config.leftItem.visibility);
                    leftImageButton.setVisibility(View.INVISIBLE);
                    leftButton.setBackgroundResource(R.drawable.btn_actionbar_back);
                    leftButton.setText(config.leftItem.text);
                    leftButton.setEnabled(config.leftItem.enabled);
                    break;
            }
        }

        // //////////////////////////////right/////////////////////////////////
        /**
         * 如果右边自定义View不为空则设置到右边容器中，这样右边的自定义View可以是ImageView、TextView和复杂的View
         * 支持扩展 设置到界面布局View.onClickListener。
         */
        if (config.rightView != null) {
            // A custom right view takes precedence over rightItem: the built-in button leaves the
            // layout, and the container is emptied first, so a view put there by an earlier config
            // is dropped.
            rightButton.setVisibility(View.GONE);
            rightContainer.setVisibility(View.VISIBLE);
            rightContainer.removeAllViews();
            rightContainer.addView(config.rightView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT));
        } else {
            rightContainer.setVisibility(View.GONE);
            rightButton.setVisibility(config.rightItem == null ? View.INVISIBLE : config.rightItem.visibility);
            if (config.rightItem != null) {
                // For a toggle item the label follows its checked flag: checked true shows
                // checkedText, false shows text. onClick later compares the shown label with text
                // to choose the next direction.
                if (config.rightItem.type == TYPE_RIGHT_TOGGLE && config.rightItem.checked) {
                    rightButton.setText(config.rightItem.checkedText);
                } else {
                    rightButton.setText(config.rightItem.text);
                }
                // Types other than these two keep whatever background the button already had; a
                // non-zero iconRes then replaces either choice because it is set last.
                if (config.rightItem.type == TYPE_RIGHT_TEXT) {
                    rightButton.setBackgroundResource(R.drawable.btn_actionbar_rect_text);
                } else if (config.rightItem.type == TYPE_RIGHT_ICON_TEXT) {
                    rightButton.setBackgroundResource(R.drawable.btn_actionbar_ra);
                }
                if (config.rightItem.iconRes != 0) {
                    rightButton.setBackgroundResource(config.rightItem.iconRes);
                }
                Log.d(TAG, "setRightButtonEnable:" + config.rightItem.enabled);
                rightButton.setEnabled(config.rightItem.enabled);
                Drawable drawable = config.rightItem.drawable; // 左侧图标
                // An item without a drawable clears the left compound drawable, so an icon from an
                // earlier config does not remain.
                setRightButtonIcon(config.rightItem, drawable);
            }

            // A listener from the config replaces onClick for the right button, so onItemClick and
            // the toggle handling are skipped for that config. Without one, the listener is reset
            // to this bar.
            if (config.rightClickListener != null) {
                rightButton.setOnClickListener(config.rightClickListener);
            } else {
                rightButton.setOnClickListener(this);
            }
        }

        // ////////////////////////////center//////////////////////////////////
        if (config.centerView != null) {
            // A custom center view hides both the switcher and the title text, and it replaces any
            // view left in the container by an earlier config.
            switcher.setVisibility(View.GONE);
            centerText.setVisibility(View.GONE);
            centerContainer.setVisibility(View.VISIBLE);
            centerContainer.removeAllViews();
            centerContainer.addView(config.centerView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
        } else {
            centerContainer.setVisibility(View.GONE);

            centerText.setVisibility(config.centerTextVisibility);
            // A null title is shown as an empty string, so the title of an earlier config is
            // cleared.
            centerText.setText(config.centerTextValue == null ? "" : config.centerTextValue);
            switcher.setVisibility(config.switchItem != null ? config.switchItem.visibility : View.INVISIBLE);
            if (config.switchItem != null) {
                switcher.setTitles(config.switchItem.title, config.switchItem.subtitle);
                switcher.setEnabled(config.switchItem.enabled);
            }
        }
        // The center image is hidden on every full redraw; nothing in this class makes it visible.
        centerImage.setVisibility(View.GONE);

    }

    /**
     * Bounds come from the drawable's minimum size because setCompoundDrawables draws with the
     * bounds it is given. For example, a drawable with a minimum size of 24x24 gets bounds
     * 0,0,24,24. drawablePadding is the pixel gap to the text. Callers pass item.drawable as the
     * drawable argument.
     */
    private void setRightButtonIcon(ActionBarItem item, Drawable drawable) {
        if (drawable != null) {
            item.drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rightButton.setCompoundDrawablePadding(item.drawablePadding);
            rightButton.setCompoundDrawables(drawable, null, null, null);
        } else {
            rightButton.setCompoundDrawables(null, null, null, null);
        }
    }

    public Button getRightButton() {
        return rightButton;
    }

    public Switcher getSwitcher() {
        return switcher;
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // Left clicks report state.leftItem. A right click is handled only when a config with
            // a rightItem is stored; otherwise it is ignored.
            if (v == leftImageButton || v == leftButton) {
                itemClickListener.onItemClick(state.leftItem);
            } else if (v == rightButton && state != null && state.rightItem != null) {
                if (state.rightItem.type == TYPE_RIGHT_TOGGLE) {
                    // The label on screen sets the direction. If it equals the unchecked text, the
                    // button turns on, but only when canToggle allows it; otherwise it turns off
                    // without asking. For example, with text "Edit" and checkedText "Done", a
                    // click on "Edit" shows "Done", sets checked and calls onToggleOn.
                    if (rightButton.getText().equals(state.rightItem.text)) {
                        if (itemClickListener == null || itemClickListener.canToggle()) {
                            rightButton.setText(state.rightItem.checkedText);
                            state.rightItem.checked = true;
                            itemClickListener.onToggleOn();
                        }
                    } else {
                        rightButton.setText(state.rightItem.text);
                        state.rightItem.checked = false;
                        itemClickListener.onToggleOff();
                    }
                } else {
                    itemClickListener.onItemClick(state.rightItem);
                }
            }
        }
    }

    public void setSwitchVisibility(boolean isNeedShow) {
        if (switcher != null) {
            switcher.setVisibility(isNeedShow ? View.VISIBLE : View.GONE);
        }
    }

    public void setCenterTextVisibility(boolean isNeedShow) {
        if (centerText != null) {
            centerText.setVisibility(isNeedShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only the shown text changes; the stored config's centerTextValue stays the same, so a later
     * forced updateState puts the old title back.
     */
    public void setCenterText(String content) {
        if (centerText != null) {
            centerText.setText(content);
        }
    }

    // FIXME 只处理了几种左右按钮的类型，使用时要注意
    public void applyItem(ActionBarItem item) {
        // Applies one item straight to the matching button without touching the stored config, so
        // the next updateState overwrites it. Here the left text type gets the rect_text
        // background, while updateState gives the same type the rect background. Toggle items show
        // only their text, never checkedText.
        switch (item.getType()) {
            case TYPE_MENU:
                leftImageButton.setVisibility(item.visibility);
                leftButton.setVisibility(View.INVISIBLE);
                leftButton.setBackgroundResource(R.drawable.btn_actionbar_rect);
                leftImageButton.setImageResource(R.drawable.ic_actionbar_menu);
                leftButton.setText(item.text);
                leftImageButton.setEnabled(item.enabled);
                break;
            case TYPE_TEXT:
                leftImageButton.setVisibility(View.INVISIBLE);
                leftButton.setVisibility(item.visibility);
                leftButton.setBackgroundResource(R.drawable.btn_actionbar_rect_text);
                leftButton.setText(item.text);
                leftButton.setEnabled(item.enabled);
                break;
            case TYPE_IMAGE:
                leftImageButton.setImageResource(item.iconRes);
                leftImageButton.setVisibility(item.visibility);
                leftButton.setVisibility(View.INVISIBLE);
                leftImageButton.setEnabled(item.enabled);
                break;
            case TYPE_BACK:
                leftButton.setVisibility(item.visibility);
                leftImageButton.setVisibility(View.INVISIBLE);
                leftButton.setBackgroundResource(R.drawable.btn_actionbar_back);
                leftButton.setText(item.text);
                leftButton.setEnabled(item.enabled);
                break;
            case TYPE_RIGHT_TEXT:
            case TYPE_RIGHT_TOGGLE:
                rightButton.setText(item.text);
                rightButton.setVisibility(item.visibility);
                rightButton.setEnabled(item.enabled);
                rightButton.setBackgroundResource(R.drawable.btn_actionbar_rect_text);
                Drawable drawable = item.drawable; // 左侧图标
                setRightButtonIcon(item, drawable);
                break;
            case TYPE_RIGHT_ICON_TEXT:
                rightButton.setBackgroundResource(R.drawable.btn_actionbar_ra);
                rightButton.setText(item.text);
                rightButton.setVisibility(item.visibility);
                rightButton.setEnabled(item.enabled);
                break;
        }
    }

    /**
     * Sets the label for the wanted state directly, with no canToggle check. The listener hears
     * about it only when isNeedNotify is true, and the checked flag is written after the callback.
     */
    public void setRightButtonChecked(boolean on, boolean isNeedNotify) {
        if (state == null || state.rightItem == null) {
            return;
        }
        String text = on ? state.rightItem.checkedText:state.rightItem.text;
        rightButton.setText(text);
        if (isNeedNotify && itemClickListener != null) {
            if (on) {
                itemClickListener.onToggleOn();
            } else {
                itemClickListener.onToggleOff();
            }
        }
        state.rightItem.checked = on;
    }

    /**
     * Plain holder read by updateState. With its defaults the bar is shown, the center text is
     * visible, and the left and right buttons are invisible because both items are null.
     */
    static public class ActionBarConfig {
        public ActionBarItem leftItem;
        public ActionBarItem rightItem;
        public ActionBarTitledItem switchItem;
        public String centerTextValue;
        public OnClickListener rightClickListener;
        public View centerView;
        public View rightView;
        public int centerTextVisibility = View.VISIBLE;
        public static final int NO_VALUE = -1;
        public int rightIndex = NO_VALUE;
        public int mode = MODE_VISIBLE;
    }

    public interface ActionBarListener {
        public void onItemClick(ActionBarItem item);

        public void onIdClick(int id);
        
        public boolean canToggle();

        public void onToggleOn();

        public void onToggleOff();
    }

    /**
     * id is fixed at construction and type changes only through setType; checked is
     * package-private and is flipped by ActionBar when the right toggle changes.
     */
    static public class ActionBarItem {
        private int id;
        public int iconRes;
        private int type;
        public String text;
        public String checkedText;
        boolean checked = false;
        public int visibility = View.VISIBLE;
        public boolean enabled = true;
        public Drawable drawable;
        public int drawablePadding = 4;

        public ActionBarItem(int id, int type) {
            this.id = id;
            this.type = type;
        }

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Meant for a config's switchItem; updateState reads only its title, subtitle, visibility and
     * enabled fields, and its constructor sets the type to TYPE_RIGHT_TEXT_ICON.
     */
    static public class ActionBarTitledItem extends ActionBarItem {
        public String title;
        public String subtitle;

        public ActionBarTitledItem(int id) {
            super(id, TYPE_RIGHT_TEXT_ICON);
        }
    }
}
