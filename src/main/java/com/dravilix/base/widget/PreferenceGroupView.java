/*
 * Lays out a settings group as a vertical stack: an optional title, a container of item rows, then
 * an optional subtitle. Rows are PreferenceItemEditor objects kept in a SparseArray under ids
 * chosen by the caller. Asking for an existing id returns the same editor. Otherwise a new row is
 * built, wired to this view's listeners and appended with a divider before it. Clicks, button
 * presses and check changes from the rows come back here and go to the single OnPreferenceListener
 * by item id.
 */
package com.dravilix.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravilix.base.R;
import com.dravilix.base.utils.Log;

/**
 * 将PreferenceItemEditor 组合显示布局，对设置界面有统一的规范和样式
 * 类似于设置界面设置第一组选项：网络设置
 * --------------------
 * |       网络设置      |
 * |--------------------
 * | wifi  开关         |
 * -------------------
 * 更新item使用PreferenceItemEditor提供属性值即可
 * 监听事件由外部监听者调用addItem后自由设置相应多个item有对应监听事件
 */
public class PreferenceGroupView extends LinearLayout implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "PreferenceGroupView";
    private TextView titleView, subtitleView;
    private LinearLayout itemContainer;
    private OnPreferenceListener listener;
    private SparseArray<PreferenceItemEditor> items;
    /**
     * Static, so each instance's initViews overwrites it from the preference_item_height dimension
     * and all groups share the latest value.
     */
    private static int itemHeight = 60;
    /**
     * Each divider is stored under the id of the row added right after it; a row added to an empty
     * container has none.
     */
    private SparseArray<View> dividers;
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_SWITCH = 1;
    public static final int TYPE_CHECKBOX = 2;
    public static final int TYPE_ARROW = 3;

    public PreferenceGroupView(Context context) {
        super(context);
        this.initViews();
    }

    public PreferenceGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();

        // Title and subtitle come from the groupTitle and groupSubTitle XML attributes; a missing
        // attribute gives null, which keeps that view hidden.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.PreferenceGroupView);
        CharSequence title = a
                .getText(R.styleable.PreferenceGroupView_groupTitle);
        CharSequence subtitle = a
                .getText(R.styleable.PreferenceGroupView_groupSubTitle);
        a.recycle();
        this.setTitle(title);
        this.setSubTitle(subtitle);
    }
    
    /* 初始化Preference基础信息 */
    private void initViews() {
        items = new SparseArray<PreferenceItemEditor>();
        dividers = new SparseArray<View>();
        itemHeight = (int) this.getContext().getResources()
                .getDimension(R.dimen.preference_item_height);
        this.setOrientation(LinearLayout.VERTICAL);
        titleView = (TextView) this.inflate(this.getContext(),
                R.layout.preference_group_title, null);
        subtitleView = (TextView) this.inflate(this.getContext(),
                R.layout.preference_group_subtitle, null);
        itemContainer = (LinearLayout) this.inflate(this.getContext(),
                R.layout.preference_group_container, null);
        // The order of these calls sets the layout: the title above the rows and the subtitle
        // below. Both stay GONE until setTitle or setSubTitle gets non-null text.
        this.addView(titleView);
        this.addView(itemContainer);
        this.addView(subtitleView);
        titleView.setVisibility(View.GONE);
        subtitleView.setVisibility(View.GONE);

    }
    
    /** 外部监听者 */
    public void setOnPreferenceListener(OnPreferenceListener l) {
        listener = l;
    }

    /** 获取item编辑修改器，
     * 用于添加修改PreferenceItemEditor使用
     */
    public PreferenceEditor addItemEditor(int id, int itemType) {
        PreferenceItemEditor editor = items.get(id);
        Log.d(TAG,"addItem editor: " + editor + " id: " + id);
        // itemType matters only when a row is created. For example, asking for id 3 with
        // TYPE_SWITCH after id 3 was made as TYPE_ARROW still returns the arrow row.
        return editor == null ? createItemEditor(id, itemType) : editor;
    }
    
    /** 动态删除一个PreferenceItemEditor对应编辑的item，如需删除相应item，而不是隐藏 
     * 用id的区分，可实现动态的item移除和添加*/
    public void removeItem(int id) {
        // Removes the row view, its divider and the map entry; an id that was never added changes
        // nothing.
        PreferenceItemEditor editor = items.get(id);
        View view = null;
        if (editor != null) {
            view = editor.getView();
        }
        if (view != null) {
            itemContainer.removeView(view);
        }
        View divider = dividers.get(id);
        if (divider != null) {
            itemContainer.removeView(divider);
            dividers.remove(id);
        }
        items.remove(id);
    }

    /* 创建一个具体显示的PreferenceItemEditor内容 */
    private PreferenceItemEditor createItemEditor(int id, int itemType) {
        PreferenceItemEditor pie = new PreferenceItemEditor(getContext(),
                itemType, id);
        // This group receives all three kinds of row events, and onClick tells clicks apart by
        // view type.
        pie.setOnItemClickListener((OnClickListener) this);
        pie.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) this);
        pie.setOnButtonClickListener((OnClickListener) this);
        items.put(id, pie);
        addItemWithDivider(id, pie.getView());
        return pie;
    }

    /* 添加每个具体item和item以及item之间的分割线 */
    private void addItemWithDivider(int id, View itemView) {
        addDivider(id);  // 每个item之间加分割线
        addItemView(itemView); // 在linearlayout中添加PreferenceItemEditor
    }
    
    /* 在linearlayout中添加PreferenceItemEditor，为了方便还需要设置固定高度 */
    private void addItemView(View itemView) {
        // Every row gets the same fixed height from itemHeight, whatever its content.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, itemHeight);
        
        itemContainer.addView(itemView, param); 
    }
    
    /* 在已有item之后添加分割线 */
    private void addDivider(int id) {
        // A divider is added only when the container already holds a child, so the first row has
        // no line above it; it spans the full width and is 1 pixel high.
        if (itemContainer.getChildCount() > 0) { 
            View divider = new View(getContext());
            divider.setBackgroundColor(0xFFDADADA);
            itemContainer.addView(divider, LayoutParams.MATCH_PARENT, 1);
            dividers.put(id, divider);
        }
    }

    /** 显示标题 */
    public void setTitle(CharSequence title) {
        // A null title hides the view, while any non-null text, even an empty one, shows it.
        if (title == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    /** 显示副标题 */
    public void setSubTitle(CharSequence subtitle) {
        if (subtitle == null) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        }
    }

    /* 通知外部监听者的方法 */
    private void notifyItemClick(int id) {
        if (listener != null)
            listener.onItemClick(id);
    }

    private void notifyButtonClick(int id) {
        if (listener != null)
            listener.onButtonClick(id);
    }

    private void notifyItemChecked(int id, boolean checked) {
        if (listener != null)
            listener.onItemCheckedChanged(id, checked);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The compound button's tag is cast to Integer and used as the item id; any other tag type
        // makes the cast throw.
        notifyItemChecked((Integer) buttonView.getTag(), isChecked);
    }
    
    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick v: " + v.getId());
        // A Button reports its Integer tag as the id through onButtonClick; any other view reports
        // its own view id through onItemClick.
        if (v instanceof Button) {
            notifyButtonClick((Integer) v.getTag());
        } else {
            notifyItemClick(v.getId());
        }
    }

    /** 外部监听者 */
    public interface OnPreferenceListener {
        public void onItemClick(int id);

        public void onItemCheckedChanged(int id, boolean checked);

        public void onButtonClick(int id);
    }
}
