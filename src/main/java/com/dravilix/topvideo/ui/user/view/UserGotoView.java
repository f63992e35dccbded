/*
 * Builds one entry row by inflating its own layout into this RelativeLayout and keeping the icon,
 * title and tip views. Icon and title come from the XML src and text attributes at construction,
 * or from setters later; the tip is set only through setTip.
 */
package com.dravilix.topvideo.ui.user.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravilix.topvideo.R;

/**
 * 我的页面中的一行入口：图标、标题、右侧提示文字和箭头。
 */
public class UserGotoView extends RelativeLayout {
    /**
     * android:src and android:text, in ascending id order as obtainStyledAttributes needs.
     */
    private static final int[] ATTRS = {android.R.attr.src, android.R.attr.text};

    private ImageView iconView;
    private TextView titleView;
    private TextView tipView;

    public UserGotoView(Context context) {
        // Passing null attrs skips the attribute block, so a row built in code starts with no icon
        // or title.
        this(context, null);
    }

    public UserGotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.yf_view_user_goto, this, true);
        iconView = (ImageView) findViewById(R.id.user_goto_icon);
        titleView = (TextView) findViewById(R.id.user_goto_title);
        tipView = (TextView) findViewById(R.id.user_goto_tip);
        if (attrs != null) {
            // Index 0 is src and index 1 is text, matching ATTRS; the array is recycled right
            // after reading.
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            iconView.setImageDrawable(a.getDrawable(0));
            titleView.setText(a.getText(1));
            a.recycle();
        }
    }

    public void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
    }

    /**
     * Text on the right, such as an unread count; null hides it.
     */
    public void setTip(CharSequence tip) {
        tipView.setText(tip);
        // Only null hides it: an empty string leaves the tip visible with no text.
        tipView.setVisibility(tip == null ? GONE : VISIBLE);
    }
}
