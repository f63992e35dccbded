/*
 * Shows a clickable award badge built from one inflated layout that holds an optional icon and a
 * text line. Every constructor inflates that layout and finds both children. setBurstAwardModel
 * then fills them from the model, or hides the whole view when it is given null. The model the
 * setter stores is what onClick reads later, so a tap before any model is set only logs.
 */
package com.dravilix.topvideo.ui.burst.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.ViewUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.burst.model.BurstAwardModel;
import com.dravilix.topvideo.utils.SchemeHandler;

public class BurstAwardView extends FrameLayout implements View.OnClickListener {
    public static final String TAG = "BurstAwardView";

    private ImageView iconView;

    private TextView textView;

    private BurstAwardModel model;

    public BurstAwardView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public BurstAwardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public BurstAwardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        // Inflating with attachToRoot false still gives the layout's root params from this parent.
        // That lets the width be forced to wrap content before adding, whatever the layout file
        // declares.
        View content = LayoutInflater.from(context).inflate(R.layout.yf_view_burst_award, this, false);
        ViewGroup.LayoutParams p = content.getLayoutParams();
        p.width = LayoutParams.WRAP_CONTENT;
        addView(content, p);
        iconView = ViewUtils.findView(this, R.id.yf_burst_award_icon);
        textView = ViewUtils.findView(this, R.id.yf_burst_award_text);
        // The listener sits on this view itself, so a tap anywhere on the badge, icon or text,
        // reaches onClick.
        setOnClickListener(this);
    }

    public void setBurstAwardModel(BurstAwardModel model) {
        // A null model hides the view and returns before assignment, so any previously stored
        // model stays in the field.
        if (model == null) {
            Log.e(TAG, "setBurstAwardModel illegal argument!  " + model);
            setVisibility(GONE);
            return;
        }
        Log.d(TAG, "setBurstAwardModel " + model.toString());
        setVisibility(VISIBLE);
        this.model = model;
        // A null or empty icon url hides the icon so only the text remains. Otherwise the icon is
        // made visible again, which matters when the view is reused after an earlier model had no
        // icon.
        if (TextUtils.isEmpty(this.model.icon)) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setVisibility(VISIBLE);
            ImageLoader.with(getContext()).load(this.model.icon).into(iconView);
        }
        textView.setText(this.model.text);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are looked up again here once inflation finishes.
        iconView = ViewUtils.findView(this, R.id.yf_burst_award_icon);
        textView = ViewUtils.findView(this, R.id.yf_burst_award_text);
    }

    @Override
    public void onClick(View v) {
        // A click is ignored when no model has been set yet or the model carries no url.
        if (model == null || TextUtils.isEmpty(model.url)) {
            Log.i(TAG, "onClick url is none!");
            return;
        }
        Log.d(TAG, "onClick url=" + model.url);
        SchemeHandler.openUrl(getContext(), model.url);
    }
}
