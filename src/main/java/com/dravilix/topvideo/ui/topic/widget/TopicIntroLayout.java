/*
 * Shows a topic's intro text with a checkbox that switches between a two-line collapsed view and
 * an expanded view that also shows the publication date. Views are found in onFinishInflate, so
 * setTopic must come after inflation. A null topic leaves the views unchanged.
 */
package com.dravilix.topvideo.ui.topic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.ViewUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.topic.TopicUtils;
import com.dravilix.topvideo.core.topic.model.TopicModel;

public class TopicIntroLayout extends RelativeLayout {
    public static final String TAG = "TopicIntroLayout";
    public static final int COLLAPSED_MAX_LINES = 2;
    /**
     * Serves as a practical upper limit; text longer than 50 lines is still cut.
     */
    public static final int EXPANDED_MAX_LINES = 50;

    private TextView introText;
    private TextView pubTimeText;
    private CheckBox unfoldCheckBox;

    private CompoundButton.OnCheckedChangeListener unfoldListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The id check limits the listener to the unfold checkbox.
            final int viewId = buttonView.getId();
            if (viewId == R.id.yf_topic_intro_unfold_btn) {
                if (isChecked) {
                    pubTimeText.setVisibility(VISIBLE);
                    introText.setMaxLines(EXPANDED_MAX_LINES);
                } else {
                    pubTimeText.setVisibility(GONE);
                    introText.setMaxLines(COLLAPSED_MAX_LINES);
                }
            }
        }
    };

    public TopicIntroLayout(Context context) {
        super(context);
    }

    public TopicIntroLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicIntroLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTopic(TopicModel entity) {
        if (null != entity) {
            TopicUtils.setTopicContent(introText, entity.content);
            // createTime is in seconds and is scaled to milliseconds: 86400 becomes 86400000.
            pubTimeText.setText(formatPubTime(entity.createTime * 1000L));
        }
    }

    private String formatPubTime(long time) {
        // Keeps only the year-month-day and places it in the yf_topic_pub_time string.
        String timeStr = StringUtils.formatDate(time, "yyyy-MM-dd");
        return getResources().getString(R.string.yf_topic_pub_time, timeStr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        introText = (TextView) ViewUtils.findView(this, R.id.yf_topic_intro_txt);
        pubTimeText = (TextView) ViewUtils.findView(this, R.id.yf_topic_pub_time_txt);
        unfoldCheckBox = (CheckBox) ViewUtils.findView(this, R.id.yf_topic_intro_unfold_btn);

        // Until the checkbox is toggled, the line limit and date visibility are those declared by
        // the layout.
        unfoldCheckBox.setOnCheckedChangeListener(unfoldListener);
    }
}
