/*
 * Shows a tappable award banner with an image, a background colour and info texts in a
 * TextSwitcher. setTopicAwardModel either sets a single text or starts a Runnable that re-posts
 * itself and cycles through the texts, wrapping to the first. The bound fields and the switcher's
 * two text views exist only after onFinishInflate, so a model must be applied after inflation.
 * Detaching stops the cycling.
 */
package com.dravilix.topvideo.ui.topic.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.topic.model.TopicAwardModel;
import com.dravilix.topvideo.utils.SchemeHandler;

public class TopicAwardLayout extends RelativeLayout {
    public static final String TAG = "TopicAwardLayout";
    /**
     * GONE also takes the banner out of layout when the model is null.
     */
    public static final int HIDE_VISIBILITY = View.GONE;

    @BindView(R.id.yf_topic_award_root)
    View awardRootView;

    @BindView(R.id.yf_topic_award_img)
    ImageView imageView;

    @BindView(R.id.yf_topic_award_info)
    TextSwitcher infoTextSwitcher;

    private int infoIndex = 0;
    private TopicAwardModel awardModel;

    /* 在此处实现定时器 */
    private Runnable switchTextRunnable = new Runnable() {
        @Override
        public void run() {
            // Advances before showing, so with three texts the first run shows index 1, then 2,
            // then 0.
            infoIndex++;
            if (infoIndex == getInfoTextSize()) {
                infoIndex = 0;
            }

            infoTextSwitcher.setText(getInfoText(infoIndex)); // 设置文字
            // Treats interval as seconds: an interval of 3 waits 3000 ms. Only removeCallbacks
            // ends the loop.
            postDelayed(this, awardModel.interval * 1000);
        }
    };

    public TopicAwardLayout(Context context) {
        super(context);
    }

    public TopicAwardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicAwardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTopicAwardModel(TopicAwardModel model) {
        if (model == null) {
            setVisibility(HIDE_VISIBILITY);
        } else {
            // Cancels the previous model's loop so two cycles never run together.
            removeCallbacks(switchTextRunnable);
            infoIndex = 0;
            setVisibility(VISIBLE);
            awardModel = model;
            Log.d(TAG, "awardModel=" + awardModel);
            ImageLoader.with(getContext())
                    .load(model.image)
                    .into(imageView);

            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            awardRootView.setBackgroundColor(Color.parseColor(awardModel.bgColor)); // 设置背景

            // One text, or none (shown as an empty string), is set once without a loop.
            if (getInfoTextSize() >= 2) {// 两条以上文字时轮播
                post(switchTextRunnable);
            } else {
                infoTextSwitcher.setText(getInfoText(infoIndex));
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        // TextSwitcher alternates between two child views, so exactly two are added.
        for (int i = 0; i < 2; ++i) {// 目前只需要2个TextView
            TextView infoText = new TextView(getContext());
            infoText.setEllipsize(TextUtils.TruncateAt.END);
            infoText.setTextColor(getContext().getResources().getColor(R.color.white));
            infoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            infoText.setGravity(Gravity.CENTER);
            infoTextSwitcher.addView(infoText);
        }

        infoTextSwitcher.setInAnimation(getContext(), R.anim.slide_in_from_top);// 滚入
        infoTextSwitcher.setOutAnimation(getContext(), R.anim.slide_out_to_bottom);// 滚出
    }

    /**
     * Height ignores the parent's request and is width / 8 plus 10dp: 1080 px at density 3 gives
     * 135 + 30 = 165 px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度为宽度的1/8加10dp
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) / 8 + DisplayUtils.dipToPx(getContext(), 10.0F), MeasureSpec.EXACTLY));
    }

    private int getInfoTextSize() {
        return awardModel.infoTexts == null ? 0 : awardModel.infoTexts.size();
    }

    /**
     * Returns an empty string when the list is null or the index is past its end.
     */
    private String getInfoText(int index) {
        return (awardModel.infoTexts != null && getInfoTextSize() > index) ?
                awardModel.infoTexts.get(index) : "";
    }

    @OnClick(R.id.yf_topic_award_root)
    public void openTopicAwardDetail(View view){
        // Clicks before a model is set, or with an empty url, do nothing.
        if (awardModel != null && !StringUtils.isEmpty(awardModel.url)) {
            SchemeHandler.openUrl(getContext(), awardModel.url);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (switchTextRunnable != null) {
            removeCallbacks(switchTextRunnable);
        }
    }
}
