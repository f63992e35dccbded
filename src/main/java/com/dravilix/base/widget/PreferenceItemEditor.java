/*
 * Builds the item's row in code: a weighted text column, so that the control on the right keeps
 * its natural width, and then the control chosen by itemType. Listeners go straight to the row,
 * the check control or the button. The button is made on the first setButtonText, so a listener
 * set earlier is kept and attached then. Methods that touch a control the type lacks do nothing.
 */
package com.dravilix.base.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * One item of a {@link PreferenceGroupView}: title and summary on the left and, by type, a switch,
 * a check box, an arrow or nothing on the right. The item view has the item id as its view id;
 * the check box or switch carries the id as its tag.
 */
public class PreferenceItemEditor implements PreferenceEditor {

    private final LinearLayout view;

    private final TextView titleView;

    private final TextView summaryView;

    private CompoundButton checkable;

    private Button button;

    /**
     * Kept so that a listener set before the button exists reaches it when setButtonText creates
     * the button.
     */
    private View.OnClickListener buttonClickListener;

    public PreferenceItemEditor(Context context, int itemType, int id) {
        view = new LinearLayout(context);
        view.setId(id);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp of horizontal padding; at density 2 that is 32 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, 0, padding, 0);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        summaryView = new TextView(context);
        // Hidden until a non-empty setSummary, so a row with a title only shows a single line.
        summaryView.setVisibility(View.GONE);
        texts.addView(titleView);
        texts.addView(summaryView);
        // Width 0 with weight 1 lets the text column take all the space the control on the right
        // leaves free.
        view.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        switch (itemType) {
            case PreferenceGroupView.TYPE_SWITCH:
                checkable = new Switch(context);
                break;
            case PreferenceGroupView.TYPE_CHECKBOX:
                checkable = new CheckBox(context);
                break;
            case PreferenceGroupView.TYPE_ARROW:
                ImageView arrow = new ImageView(context);
                arrow.setImageResource(android.R.drawable.arrow_down_float);
                // Turned -90 degrees so that the down arrow points right.
                arrow.setRotation(-90);
                view.addView(arrow);
                break;
            // Other types get no control, and checkable stays null.
            default:
                break;
        }
        if (checkable != null) {
            // The tag holds the id, so one shared OnCheckedChangeListener can tell the items
            // apart.
            checkable.setTag(id);
            view.addView(checkable);
        }
    }

    public View getView() {
        return view;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        if (checkable != null) {
            // Does nothing for types without a check control.
            checkable.setOnCheckedChangeListener(listener);
        }
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        buttonClickListener = listener;
        if (button != null) {
            button.setOnClickListener(listener);
        }
    }

    @Override
    public PreferenceEditor setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    @Override
    public PreferenceEditor setSummary(CharSequence summary) {
        summaryView.setText(summary);
        // An empty or null summary hides the line again.
        summaryView.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
        return this;
    }

    @Override
    public PreferenceEditor setChecked(boolean checked) {
        if (checkable != null) {
            // A listener already set is called when this changes the state.
            checkable.setChecked(checked);
        }
        return this;
    }

    /**
     * Shows a button at the end of the item; its tag is the item id.
     */
    @Override
    public PreferenceEditor setButtonText(CharSequence text) {
        // The first call creates the button and adds it after any arrow or check control; later
        // calls only change its text.
        if (button == null) {
            button = new Button(view.getContext());
            button.setTag(view.getId());
            button.setOnClickListener(buttonClickListener);
            view.addView(button);
        }
        button.setText(text);
        return this;
    }
}
