/*
 * A RelativeLayout shows one TopicMessage as a card with a picture, nick, text and praise count,
 * and records stat events for showing it, tapping it and praising it. Child views are looked up in
 * onFinishInflate, so setHotBurst must be called only after the layout has been inflated.
 * setHotBurst records action 1, a tap on the burst view records action 2 and then calls the
 * HotBurstCallback, and a praise accepted by UserPraiseController.praiseBurst records action 3 and
 * updates the count shown.
 */
package com.dravilix.topvideo.ui.topic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.ViewUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.IntentConstants;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.core.topic.model.TopicMessage;
import com.dravilix.topvideo.core.user.UserPraiseController;

public class HotBurstLayout extends RelativeLayout implements View.OnClickListener {
    private TopicMessage burst;
    private ImageView picView;
    private TextView usernameView;
    private TextView titleView;
    private CheckBox praiseBox;
    private View burstView;

    public void setHotBurst(TopicMessage burst) {
        this.burst = burst;
        // The passed message itself is changed: its img field is replaced by the result of
        // getSizedImageUrl with SMALL_SIZE before the picture is loaded.
        burst.img = ApiRequestHelper.getSizedImageUrl(burst.getPicUrl(), IntentConstants.SMALL_SIZE);
        ImageLoader.with(getContext()).load(this.burst.getPicUrl()).into(picView);
        usernameView.setText(burst.nick);
        titleView.setText(burst.msg);
        praiseBox.setText(StringUtils.formatNumber(burst.getPraiseCount(), "0.#"));
        praiseBox.setChecked(burst.isPraised());
        // An already praised burst has a disabled checkbox, so it cannot receive a second praise
        // tap.
        praiseBox.setEnabled(!burst.isPraised());
        // Each call records action 1, so binding the same burst again records it again.
        StatEventFactory.triggerTopicModuleOptEvent(getContext(),
                burst.subject_id,
                burst.type,
                null,
                1,
                burst.md);
    }

    private HotBurstCallback callback;

    public void setHotBurstCallBack(HotBurstCallback callback) {
        this.callback = callback;
    }

    public HotBurstLayout(Context context) {
        super(context);
    }

    public HotBurstLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HotBurstLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fields stay null when the view is built only through a constructor without inflation, and
     * setHotBurst or onClick would then fail.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        picView = (ImageView) ViewUtils.findView(this, R.id.yf_topic_hot_burst_pic);
        usernameView = (TextView) ViewUtils.findView(this, R.id.yf_topic_hot_burst_username);
        titleView = (TextView) ViewUtils.findView(this, R.id.yf_topic_hot_burst_title);
        praiseBox = (CheckBox) ViewUtils.findView(this, R.id.yf_topic_hot_burst_praise);
        praiseBox.setOnClickListener(this);
        burstView = ViewUtils.findView(this, R.id.yf_hot_burst_view);
        burstView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored until setHotBurst has supplied a burst.
        if (burst != null) {
            switch (v.getId()) {
                case R.id.yf_hot_burst_view:
                    // The tap is recorded before the callback runs, whether or not a callback is
                    // set.
                    StatEventFactory.triggerTopicModuleOptEvent(getContext(),
                            burst.subject_id,
                            burst.type,
                            null,
                            2,
                            burst.md);
                    if (callback != null) {
                        callback.onBurstClick(burst);
                    }
                    break;
                case R.id.yf_topic_hot_burst_praise:
                    // The CheckBox has already toggled itself by this point, so for a destroyed
                    // burst its state is restored from zanbyme.
                    if (burst.isDestroyed()) {
                        praiseBox.setChecked(burst.zanbyme == 1);
                    } else if (burst.zanbyme == 0) {
                        // On success the count is incremented and the box is locked by making it
                        // non-clickable. On rejection the box is unchecked to undo its toggle, and
                        // no event is recorded.
                        boolean accepted = UserPraiseController.praiseBurst(getContext(), burst.md, burst.uid, burst.user_id);
                        if (accepted) {
                            burst.zanbyme = accepted ? 1 : 0;
                            burst.zan++;

                            praiseBox.setChecked(true);
                            praiseBox.setClickable(false);
                            // The label is rebuilt from the incremented zan with the same "0.#"
                            // pattern that setHotBurst uses.
                            praiseBox.setText(StringUtils.formatNumber(burst.zan, "0.#"));
                            StatEventFactory.triggerTopicModuleOptEvent(getContext(),
                                    burst.subject_id,
                                    burst.type,
                                    null,
                                    3,
                                    burst.md);
                        } else {
                            praiseBox.setChecked(false);
                        }

                    }
                    break;
            }
        }
    }

    public interface HotBurstCallback {
        public void onBurstClick(TopicMessage burst);
    }
}
