/*
 * Shows a two-option vote with a title, vote buttons or result bars, and an optional countdown to
 * the end of voting. showVote renders a model and is called both when the model is set and when a
 * vote result arrives from TopicVoteController. A tap on a button submits the vote, and the
 * controller calls back onVoteResult, which renders again and tells the success listener. The
 * countdown runs while the view is attached and is cancelled on detach. The remaining time
 * combines the server's own time with the time elapsed since the model arrived.
 */
package com.dravilix.topvideo.ui.topic.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.utils.ThreadUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.stat.StatTracker;
import com.dravilix.topvideo.core.topic.TopicVoteController;
import com.dravilix.topvideo.core.topic.api.result.TopicVoteResult;
import com.dravilix.topvideo.core.topic.model.TopicVoteModel;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import rx.functions.Action0;

public class TopicVoteLayout extends LinearLayout implements TopicVoteController.VoteResultListener {
    private static final String TAG = "TopicVoteLayout";

    /**
     * These are indexes into the model's options list, which must hold at least two entries.
     */
    public static final int OPTION_BLUE = 0;
    public static final int OPTION_RED = 1;

    @BindView(R.id.vote_time)
    View mTimeView;

    @BindView(R.id.vote_time_area)
    View mTimeAreaView;

    @BindView(R.id.vote_time_space_d)
    TextView mTimeSpaceD;

    @BindView(R.id.vote_time_end)
    TextView mTimeEndView;

    @BindView(R.id.vote_title)
    TextView mTitleView;
    @BindView(R.id.vote_area)
    View mVoteArea;
    @BindView(R.id.vote_blue_button)
    TextView mBlueBtn;

    @BindView(R.id.vote_red_button)
    TextView mRedBtn;

    @BindView(R.id.vote_result)
    View mVoteResult;
    @BindView(R.id.vote_blue_percent)
    TextView mBluePercent;

    @BindView(R.id.vote_red_percent)
    TextView mRedPercent;

    @BindView(R.id.vote_blue_value)
    TextView mBlueValue;

    @BindView(R.id.vote_red_value)
    TextView mRedValue;

    @BindView(R.id.vote_blue_selected)
    View mBlueSelected;

    @BindView(R.id.vote_red_selected)
    View mRedSelected;

    @BindView(R.id.vote_progress)
    ProgressBar mProgressBar;

    @BindView(R.id.vote_time_d)
    TextView mTimeD;

    @BindView(R.id.vote_time_h)
    TextView mTimeH;

    @BindView(R.id.vote_time_m)
    TextView mTimeM;

    @BindView(R.id.vote_time_s)
    TextView mTimeS;

    private VoteSuccessListener voteSuccessListener;
    private int topicId;
    private TopicVoteController voteController;
    private TopicVoteModel voteModel;
    /**
     * Elapsed-realtime stamp of when the current model object first arrived; showCountDown
     * subtracts the time since then from the server's remaining time.
     */
    private long voteModelReceivedAt;
    private CountDownTimer countDownTimer;

    public TopicVoteLayout(Context context) {
        this(context, null);
    }

    public TopicVoteLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicVoteLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each view owns its own controller and registers as its listener right away.
        voteController = new TopicVoteController(context);
        voteController.setVoteResultListener(this);
    }

    public void setOnVoteSuccessListener(VoteSuccessListener listener){
        voteSuccessListener = listener;
    }


    public void setTopicId(int topicId){
        this.topicId = topicId;
    }

    public void setTopicVoteModel(TopicVoteModel model){
        showVote(model,null);
    }

    public void showVote(TopicVoteModel model,String result){
        // A null model hides the whole layout and keeps the previous model.
        if(model==null) {
            setVisibility(View.GONE);
            return;
        }
        Log.d(TAG,"result:" +result+",selected:"+model.selected);
        // The check compares object identity, so showing the same object again keeps its arrival
        // time and the countdown does not restart from the full span.
        if(model != this.voteModel){
            voteModelReceivedAt = SystemClock.elapsedRealtime();
        }
        this.voteModel = model;
        boolean done = false;
        // A server result of "expired" ends the vote even if the model's own check says it is
        // still open.
        if("expired".equals(result)){
            done = true;
        }else{
            done = model.isExpired();
        }
        String title = model.title;
        if(done){
            title =  getContext().getString(R.string.yf_topic_vote_title_end);
        }else{
            if(!TextUtils.isEmpty(model.selected)){
                title = getContext().getString(R.string.yf_topic_vote_title_selected);
            }
        }
        mTitleView.setText(title);

        List<TopicVoteModel.VoteOptionModel> options = model.options;
        // Buttons show only while nothing is selected and the vote is open; an ended vote always
        // shows results, even without a selection.
        if(TextUtils.isEmpty(model.selected) && !done){//未选择
            mVoteArea.setVisibility(View.VISIBLE);
            mVoteResult.setVisibility(View.GONE);
            mBlueBtn.setText(options.get(OPTION_BLUE).name);
            mRedBtn.setText(options.get(OPTION_RED).name);
        }else{//已经选择
            int selectedIndex = model.getIndexSelected();
            mBlueSelected.setVisibility(selectedIndex == OPTION_BLUE ? VISIBLE : GONE);
            mRedSelected.setVisibility(selectedIndex == OPTION_RED ? VISIBLE : GONE);
            int totalCount = (options.get(OPTION_BLUE).num + options.get(OPTION_RED).num);
            mVoteArea.setVisibility(View.GONE);
            mVoteResult.setVisibility(View.VISIBLE);
            // For blue 3 and red 1, total is 4, blue is 75.0 and red is 25.0. A total of 0 divides
            // by 1, and both sides then show "50".
            float bluePercent = roundPercent(((options.get(OPTION_BLUE).num*100f)/(totalCount ==0 ? 1 : totalCount)));
            float redPercent = roundPercent(100-bluePercent);

            mBluePercent.setText(getContext().getString(R.string.yf_topic_vote_percent,totalCount == 0 ? "50" : bluePercent));
            mRedPercent.setText(getContext().getString(R.string.yf_topic_vote_percent, totalCount == 0 ? "50" : redPercent));

            mBlueValue.setText(options.get(OPTION_BLUE).name);
            mRedValue.setText(options.get(OPTION_RED).name);

            // With no votes the bar is set to 50 of 100, so it sits at the middle.
            mProgressBar.setMax(totalCount==0?100 : totalCount);
            mProgressBar.setProgress(totalCount == 0 ? 50: options.get(OPTION_BLUE).num);
        }
        updateTimeArea();
    }

    /**
     * Rounds half-up to one decimal; for example, 33.333 becomes 33.3. Red is taken as 100 minus
     * the rounded blue, so the two add up to 100.
     */
    private float roundPercent(float value){
        return new BigDecimal(value).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Does nothing before a model is shown; it is also called on attach to restart the countdown.
     */
    public void updateTimeArea(){
        if(voteModel==null) return;
        if (voteModel.isCountDown()) {
            //倒计时
            mTimeAreaView.setVisibility(View.VISIBLE);
            if (voteModel.isExpired()) {
                //已结束
                showTimeEnd();
            } else {
                showCountDown();
            }
        } else {
            mTimeAreaView.setVisibility(View.GONE);
        }
    }

    private void showTimeEnd() {
        Log.d(TAG, "showTimeEnd");
        mTimeView.setVisibility(GONE);
        mTimeEndView.setVisibility(VISIBLE);
        // endTime is taken as seconds and multiplied by 1000 to get milliseconds.
        String endTime = StringUtils.formatDate(new Date(voteModel.endTime*1000L));
        mTimeEndView.setText(getContext().getString(R.string.yf_topic_vote_time_end, endTime));
    }

    private void showCountDown() {
        Log.d(TAG, "showCountDown");
        mTimeView.setVisibility(View.VISIBLE);
        mTimeEndView.setVisibility(View.GONE);
        // Cancels any earlier timer first, so repeated showVote or attach calls never leave two
        // timers running.
        cancelCountDown();
        // Remaining time comes from the server's time, less the time elapsed since the model
        // arrived; e.g. endTime − serverTime = 90 gives 90000 ms at arrival.
        long millisInFuture = (voteModel.endTime - voteModel.serverTime)*1000L
                - (SystemClock.elapsedRealtime() - voteModelReceivedAt);
        Log.d(TAG, "showCountDown millisInFuture:" + millisInFuture);
        // Ticks once per second; each tick posts the text update through
        // ThreadUtils.runOnUiThread.
        countDownTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(final long millisUntilFinished) {
                Log.d(TAG, "showCountDown millisUntilFinished:" + millisUntilFinished);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateCountDownText(millisUntilFinished);
                    }
                });

            }

            @Override
            public void onFinish() {
                // Only the time area switches to the end text; the buttons stay until a new
                // showVote.
                showTimeEnd();
            }
        };
        countDownTimer.start();
    }

    /**
     * Splits the milliseconds into days, hours, minutes and seconds; 90061000 gives 1, 1, 1, 1.
     * The day views are hidden when days are 0.
     */
    private void updateCountDownText(long millisUntilFinished) {
        int d = (int) (millisUntilFinished / 86400000);
        int h = (int) ((millisUntilFinished % 86400000) / 3600000);
        int m = (int) ((millisUntilFinished % 3600000) / 60000);
        int s = (int) ((millisUntilFinished % 60000) / 1000);
        if (d > 0) {
            mTimeSpaceD.setVisibility(View.VISIBLE);
            mTimeD.setVisibility(View.VISIBLE);
            mTimeD.setText(getResources().getString(R.string.yf_topic_vote_time_day, String.format("%02d", d)));
        } else {
            mTimeSpaceD.setVisibility(View.GONE);
            mTimeD.setVisibility(View.GONE);
        }
        mTimeH.setText(getResources().getString(R.string.yf_topic_vote_time_hour, String.format("%02d", h)));
        mTimeM.setText(getResources().getString(R.string.yf_topic_vote_time_minter, String.format("%02d", m)));
        mTimeS.setText(getResources().getString(R.string.yf_topic_vote_time_second, String.format("%02d", s)));
    }


    private void cancelCountDown(){
        if(countDownTimer!=null){
            countDownTimer.cancel();
            countDownTimer=null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateTimeArea();
        if(voteController!=null){
            voteController.setVoteResultListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelCountDown();
        if(voteController!=null){
            voteController.setVoteResultListener(null);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The @BindView fields stay null until this runs, so showVote must not be called before
        // inflation finishes.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.vote_blue_button)
    public void voteBlue(){
        submitVote(OPTION_BLUE);
    }

    @OnClick(R.id.vote_red_button)
    public void voteRed(){
        submitVote(OPTION_RED);
    }

    /**
     * Needs a model shown before the tap, because it reads the voteId and the option value from
     * voteModel.
     */
    private void submitVote(int optionIndex){
        StatTracker.create().page("topic")
                .pageId(String.valueOf(topicId))
                .module("interaction")
                .action("vote")
                .build()
                .send(getContext());
        List<TopicVoteModel.VoteOptionModel> options = voteModel.options;
        voteController.vote(topicId, voteModel.voteId, options.get(optionIndex).value);
    }

    @Override
    public void onVoteResult(TopicVoteResult result) {
        // The result is rendered first, even when it is not "ok".
        showVote(result.vote,result.result);
        if(voteSuccessListener!=null&&"ok".equals(result.result)&&result.vote!=null){
            String optionName = result.vote.getOptionNameSelected();
            // The color follows the selected index: 0 maps to the blue attribute and any other
            // index to the red one.
            voteSuccessListener.onVoteSuccess(optionName,getVoteColor(result.vote.getIndexSelected()),result.cardUrl);
        }
    }

    private int getVoteColor(int voteIndex){
        return io.github.telbevel.theme.ThemeUtils.getColor(getContext(),voteIndex == 0 ? R.attr.topic_vote_blue_color : R.attr.topic_vote_red_color);
    }

    public interface VoteSuccessListener{
        void onVoteSuccess(String title,int color,String cardUrl);
    }
}
