/*
 * Shows one topic's discussion group: a header with the topic's details, then a list of text and
 * video messages that can be filtered to videos only, refreshed by pulling down and extended by
 * scrolling to the end. The topic id comes from the launching intent; the topic detail is
 * requested first, and only when it arrives for a topic that has not expired is the message data
 * manager created, which loads its cache and then a fresh page. Every callback from the detail,
 * send, delete and message presenters is re-posted to one main-thread Handler, so all list and
 * view changes happen inside MessageHandler. Shared fields such as currentFilter, replyTarget,
 * optionMessage, needScrollToTop and footerAdded carry state between these callbacks, and the
 * resumed and dataLoaded flags together gate the first network refresh.
 */
package com.dravilix.topvideo.ui.topic.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.dravilix.base.image.transform.SafeBlurTransformation;
import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.ClipboardUtils;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.ViewUtils;
import com.dravilix.base.widget.ToolbarDoubleClickHelper;
import com.dravilix.base.widget.VerticalImageSpan;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.activity.BaseThemeActivity;
import com.dravilix.topvideo.core.burst.BurstCurrencyManager;
import com.dravilix.topvideo.core.burst.model.ToastModel;
import com.dravilix.topvideo.core.comment.CommentIllegalWordStore;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.LoginPromptHelper;
import com.dravilix.topvideo.core.login.model.UserInfo2;
import com.dravilix.topvideo.core.player.PlayConditionController;
import com.dravilix.topvideo.core.player.PlayerViewHandler;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.player.VideoPlayerPresenter;
import com.dravilix.topvideo.core.player.component.RecycleViewPlayScrollMonitor;
import com.dravilix.topvideo.core.player.controller.FullVideoPlayController;
import com.dravilix.topvideo.core.player.controller.PortraitController;
import com.dravilix.topvideo.core.push.PushMessageHandler;
import com.dravilix.topvideo.core.record.stat.PublishStatEvent;
import com.dravilix.topvideo.core.similar.model.SimilarBaseModel;
import com.dravilix.topvideo.core.similar.model.SimilarBurstModel;
import com.dravilix.topvideo.core.similar.model.SimilarDiscussionModel;
import com.dravilix.topvideo.core.similar.model.SimilarType;
import com.dravilix.topvideo.core.social.ShareHelper;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.core.stat.VideoExtraStatInfo;
import com.dravilix.topvideo.core.topic.AutoDestroyTicker;
import com.dravilix.topvideo.core.topic.DeleteTopicMsgPresenter;
import com.dravilix.topvideo.core.topic.TextMsgSendController;
import com.dravilix.topvideo.core.topic.TopicDetailController;
import com.dravilix.topvideo.core.topic.TopicMessagePresenter;
import com.dravilix.topvideo.core.topic.TopicMsgDataManager;
import com.dravilix.topvideo.core.topic.TopicUtils;
import com.dravilix.topvideo.core.topic.model.TopicMessage;
import com.dravilix.topvideo.core.topic.model.TopicModel;
import com.dravilix.topvideo.core.upload.data.State;
import com.dravilix.topvideo.core.user.UserPraiseController;
import com.dravilix.topvideo.core.user.UserSubjectHistoryController;
import com.dravilix.topvideo.core.user.model.UserJoinSubjectData;
import com.dravilix.topvideo.core.user.model.UserInfoData;
import com.dravilix.topvideo.ui.comment.VideoExtraDetailInfo;
import com.dravilix.topvideo.ui.complaint.ComplaintLauncher;
import com.dravilix.topvideo.ui.login.helper.LoginChecker;
import com.dravilix.topvideo.ui.player.fragment.VideoDetailFragment;
import com.dravilix.topvideo.ui.pub.model.VideoMoreOptData;
import com.dravilix.topvideo.ui.similarburst.SimilarBurstAdapter;
import com.dravilix.topvideo.ui.topic.adapter.HotDiscussionAdapter;
import com.dravilix.topvideo.ui.topic.adapter.TopicMsgCardAdapter;
import com.dravilix.topvideo.ui.topic.widget.HotBurstLayout;
import com.dravilix.topvideo.ui.topic.widget.LinearListView;
import com.dravilix.topvideo.ui.topic.widget.TopicAwardLayout;
import com.dravilix.topvideo.ui.topic.widget.TopicIntroLayout;
import com.dravilix.topvideo.ui.topic.widget.TopicVideoViewWrapper;
import com.dravilix.topvideo.ui.user.activity.UserHomePageActivity;
import com.dravilix.topvideo.ui.widget.dialog.DialogHelper;
import com.dravilix.topvideo.ui.widget.refresh.TopvPtrUIHandler;
import com.dravilix.topvideo.utils.CommentInputUtils;
import com.dravilix.topvideo.utils.DeviceUtils;
import com.dravilix.topvideo.utils.InputPanelUtil;
import com.dravilix.topvideo.utils.SchemeHandler;
import com.dravilix.topvideo.utils.ToastUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that also acts as the listener for every collaborator it creates: app bar offset, list
 * scroll, player mode switch, message delete, text send, topic detail, message paging and the card
 * adapter's row clicks.
 */
public class TopicGroupActivity extends BaseThemeActivity implements AppBarLayout.OnOffsetChangedListener,
        ObservableScrollViewCallbacks, PlayerViewHandler.PlayerViewCallback, DeleteTopicMsgPresenter.DeleteListener
        , TextMsgSendController.TextMsgSendListener, TopicDetailController.TopicDetailListener, TopicMessagePresenter.TopicMessageListener
        , TopicMsgCardAdapter.OnLoadMoreListener, TopicMsgCardAdapter.TextMsgListener, TopicMsgCardAdapter.VideoMsgListener {
    private static final String TAG = "TopicGroupActivity";

    /**
     * Message list. Its scroll callbacks move the floating header and dismiss the option popup,
     * and its top position is one of the conditions for pull-to-refresh.
     */
    @BindView(R.id.yf_topic_group_recycler_view)
    ObservableRecyclerView mMsgRecyclerView;
    @BindView(R.id.yf_topic_info_layout)
    View mTopicInfoLayout;
    @BindView(R.id.yf_topic_info_img)
    ImageView mTopicImgView;
    @BindView(R.id.yf_topic_info_bg_img)
    ImageView mTopicBgImgView;
    @BindView(R.id.yf_topic_info_title_txt)
    TextView mTopicTitleView;
    @BindView(R.id.yf_topic_group_info_header)
    View mTopicInfoHeader;
    /**
     * Filter toggle. Its text names the mode a click will switch to, so it reads "video only"
     * while all messages are shown and "all" while only videos are shown.
     */
    @BindView(R.id.yf_topic_video_only_or_all_txt)
    CheckBox mVideoOnlyOrAllBtnTxt;

    @BindView(R.id.yf_topic_info_participate_count)
    TextView mParticipateCountView;
    @BindView(R.id.yf_topic_group_video_count)
    TextView mBarBurstCountView;
    @BindView(R.id.yf_topic_info_burst_count)
    TextView mBurstCountView;
    @BindView(R.id.yf_topic_info_message_count)
    TextView mTopicMsgCountView;
    @BindView(R.id.yf_topic_info_host_txt)
    TextView mHostTxtView;
    /**
     * Shows the remaining lifetime of an expiring topic, or that it has expired; hidden when the
     * topic has no destroy time.
     */
    @BindView(R.id.yf_topic_info_destroy)
    TextView mDestroyTimeView;
    @BindView(R.id.yf_topic_msg_input_btn)
    TextView mFakeMessageInput;
    @BindView(R.id.yf_topic_group_fab)
    FloatingActionButton mRecordBtn;
    @BindView(R.id.yf_topic_anonymity)
    View mAnonymityView;
    @BindView(R.id.yf_topic_award)
    View mAwardView;
    /**
     * Pull-to-refresh container; a pull loads newer messages, and every result or error path calls
     * refreshComplete on it.
     */
    @BindView(R.id.yf_topic_group_ptr_layout)
    PtrClassicFrameLayout mPtrLayout;
    /**
     * Shown when the topic detail request fails; its retry view re-requests the detail.
     */
    @BindView(R.id.yf_topic_group_retry_layout)
    View mTopicGroupRetryView;
    /**
     * Shown while the topic detail request is running and hidden once the detail arrives.
     */
    @BindView(R.id.yf_topic_group_loading)
    View mTopicGroupLoadingView;
    @BindView(R.id.yf_topic_group_load_retry)
    View mTopicGroupLoadRetry;
    @BindView(R.id.toolbar_layout)
    CollapsingToolbarLayout mToolBarLayout;
    @BindView(R.id.app_bar)
    AppBarLayout mAppBarLayout;

    /**
     * Plays videos inline in the list, in a small-screen container, in landscape or as a detail
     * page; created in initPlayer and released in onDestroy.
     */
    private VideoPlayerPresenter videoPlayerManager;

    /**
     * Scroll listener added to the message list and handed to the player so playback can follow
     * list scrolling; autoplay is turned off.
     */
    private RecycleViewPlayScrollMonitor scrollMonitor;
    private LoginChecker loginHelper;

    /**
     * Card adapter for the list; it holds the header view, the optional empty view, the messages
     * and the optional loading footer.
     */
    private TopicMsgCardAdapter adapter;
    private View footerView;
    /**
     * Tracks whether the footer is attached so addFooterView and removeFooterView are idempotent
     * and do not notify the adapter twice.
     */
    private boolean footerAdded = false;

    /**
     * Requests a currency toast for the "subject" source when the activity is reopened with a
     * topic model.
     */
    private BurstCurrencyManager burstToastManager;

    /**
     * The views below are children of the footer or the empty view; each empty-state method shows
     * exactly the ones it needs and hides the rest.
     */
    private View nullMsgView;
    private View loadMoreNoneView;
    private View loadMoreRetryBtn;
    /**
     * Loading indicator inside the empty view; setEmptyViewVisible shows or hides it and uses its
     * visibility to detect the current state.
     */
    private View loadMoreMessages;
    private View destroyedView;
    private TextView destroyedTxtView;
    private View loadNewerMessages;

    private View emptyView;
    /**
     * Filter of the list that is actually shown: "" for all messages, "video" for videos only. It
     * changes only when a page or a load error arrives, not when the toggle is clicked, so
     * handleRequestError can restore it on the presenter.
     */
    private String currentFilter = "";
    /**
     * Countdown for a topic that will expire within 24 hours; null otherwise. Started in
     * showTopicDetail and onResume, stopped in onPause.
     */
    private AutoDestroyTicker destroyTicker;

    private TopicDetailController topicDetailController;
    private TopicModel topicModel;
    /**
     * Id of the topic being shown; -1 until the intent provides one, and any value not above 0
     * makes the activity finish.
     */
    private int topicId;
    protected int headerMinHeight;
    protected int toolbarHeight = 0;
    /**
     * Distance the list can scroll before the header pins: the header view's measured height plus
     * 41dp, recomputed on every layout of the header.
     */
    protected int flexibleSpaceHeight;
    /**
     * Last clamped scroll offset applied to the header, reused when the header's height changes.
     */
    private int scrollY;
    private PopupWindow optionPopup = null;
    /**
     * Message the option popup was opened for; cleared when the comment input opens fresh or
     * returns.
     */
    private TopicMessage optionMessage = null;
    /**
     * Third argument given to showMsgOptionPopup (2 for list rows, 1 for hot-discussion rows),
     * passed on to deleteMessage.
     */
    private int optionPosition;
    /**
     * Message the next sent comment replies to; null means a new top-level message.
     */
    private TopicMessage replyTarget = null;
    /**
     * Pending auto-dismiss task for the option popup, removed whenever the popup is dismissed
     * early.
     */
    private Runnable dismissPopupRunnable = null;
    /**
     * Milliseconds the option popup stays open before it closes itself.
     */
    private static final int POPUP_DISMISS_DELAY = 4000;

    private TextMsgSendController textMsgSendController;
    private DeleteTopicMsgPresenter deleteMsgPresenter;
    private TopicMessagePresenter messagePresenter;

    /**
     * MessageHandler created on the main thread in initFromIntent; every presenter callback posts
     * to it so views are touched only on that thread.
     */
    private Handler handler;
    /**
     * Set when the next shown page should be scrolled to the top: after the filter changes or
     * after a new intent.
     */
    private boolean needScrollToTop = false;
    /**
     * Video message whose detail page is open; the detail page's count changes are written back to
     * it.
     */
    private TopicMessage currentVideoMessage = null;

    private LinearLayout headerView;
    private ActionBar actionBar;
    /**
     * One list per similar section added to the header; stays null when the topic has no similar
     * data.
     */
    private List<LinearListView> similarListViews;
    /**
     * Reply-count view of the message being replied to, updated after a successful send.
     */
    private TextView replyBtnView;
    /**
     * "Sending" toast shown while a text message is in flight, cancelled when the send succeeds.
     */
    private Toast sendingToast;
    /**
     * Local message count of the last shown page; an older-page result with the same count is
     * treated as a failure.
     */
    private int totalMsgCount = 0;

    private boolean resumed = false;
    /**
     * Set once the cached messages have been delivered; together with resumed it allows
     * loadTopicMessage to refresh.
     */
    private boolean dataLoaded = false;
    /**
     * Last app bar offset. Starts at -1 so the first offset callback, including 0 for fully
     * expanded, always updates the views; pull-to-refresh requires it to be 0.
     */
    private int appBarOffset = -1;
    /**
     * Text left in the comment input when it was closed without sending; restored the next time a
     * new message is written.
     */
    private String draftComment = "";
    /**
     * Set by onNewIntent so onResume scrolls to the top and refreshes the messages once.
     */
    private boolean newIntentPending = false;
    /**
     * Set from the launching URI's show_input parameter; opens the comment input once the topic
     * detail is shown.
     */
    private boolean showInputOnOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps run in a fixed order: views must exist before the player is attached to the
        // adapter, and topicId is only known after initFromIntent, so the page info is set last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_act_topic_group);
        ButterKnife.bind(this);
        setTrackId("4");
        setStatPageName("topic_details");
        initToolbar();
        initViews();
        initPlayer();
        initFromIntent();
        setPageInfo("topic", String.valueOf(topicId));
    }

    private void initToolbar() {
        Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        // A double tap on the toolbar scrolls the list back to the first position; single taps do
        // nothing.
        new ToolbarDoubleClickHelper(toolbar).setClickListener(new ToolbarDoubleClickHelper.ClickListener() {
            @Override
            public void onDoubleClick(View view) {
                Log.d(TAG, "onDoubleClick");
                scrollMsgListTo(0);
            }

            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The topic menu is inflated here and the framework's result is returned unchanged.
        getMenuInflater().inflate(R.menu.yf_topv_topic_group, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts like Back, the "more" item shares the topic, and every other item goes to the
        // base class.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.yf_topic_more:
                showTopicMoreOptDialog();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void initViews() {
        TopvPtrUIHandler uiHandler = new TopvPtrUIHandler(this);
        mPtrLayout.setHeaderView(uiHandler);
        mPtrLayout.addPtrUIHandler(uiHandler);
        // Turned off so the refresh does not start while the header is still being pulled.
        mPtrLayout.setPullToRefresh(false);
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                Log.d(TAG, "checkCanDoRefresh ");
                // Pull is allowed only when the list is at its top, the app bar is fully expanded
                // and no similar list reports being scrolled to its top. Example: list at the
                // first row with top edge 0, offset 0 and no similar lists gives true.
                boolean similarListTop = false;
                if (similarListViews != null) {
                    for (LinearListView linearListView : similarListViews) {
                        if (linearListView.isScrolledToTop()) {
                            similarListTop = true;
                            break;
                        }
                    }
                }
                boolean canPull = !isMsgListScrolled() && appBarOffset == 0 && similarListTop == false;
                return canPull;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                Log.d(TAG, "onRefreshBegin");
                // A pull asks for messages newer than the ones shown; the result arrives as
                // MSG_NEWER_LOADED, MSG_NO_NEWER or an error, each of which ends the refresh.
                loadNewerTopicMessage();
            }
        });

        mMsgRecyclerView.setScrollViewCallbacks(this);
        mMsgRecyclerView.setHasFixedSize(false);
        mMsgRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new TopicMsgCardAdapter(this);
        mMsgRecyclerView.setAdapter(adapter);
        adapter.setTextMsgListener(this);
        adapter.setVideoMsgListener(this);

        // Zero-size transparent divider, so cards sit directly against each other.
        HorizontalDividerItemDecoration divider = new HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.transparent).size(0).build();
        mMsgRecyclerView.addItemDecoration(divider);

        // Loading footer with a fixed 42dp height; the adapter shows it below the messages only
        // while footerAdded is true.
        footerView = LayoutInflater.from(this).inflate(R.layout.yf_view_footer_loading, null);
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(this, 42f)));
        loadMoreNoneView = footerView.findViewById(R.id.yf_load_more_none);
        loadMoreRetryBtn = footerView.findViewById(R.id.yf_load_more_retry_btn);
        // The retry button hides itself before asking for the next page again, so a second failure
        // shows it anew.
        loadMoreRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreRetryBtn.setVisibility(View.GONE);
                loadMoreTopicMessage();
            }
        });

        // Empty view holding four alternative states: loading, topic expired, no messages, and a
        // retry button for a failed load.
        emptyView = LayoutInflater.from(this).inflate(R.layout.yf_layout_topic_group_empty, null);
        loadMoreMessages = ButterKnife.findById(emptyView, R.id.yf_topic_msg_loading);
        destroyedView = ButterKnife.findById(emptyView, R.id.yf_topic_destroyed);
        destroyedTxtView = ButterKnife.findById(emptyView, R.id.yf_topic_destroyed_txt);
        nullMsgView = ButterKnife.findById(emptyView, R.id.yf_topic_null_msg);
        loadNewerMessages = ButterKnife.findById(emptyView, R.id.yf_topic_msg_retry_btn);
        loadNewerMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry forces the loading indicator on and hides the other states before
                // requesting the first page again.
                setEmptyViewVisible(true, true);
                loadNewerMessages.setVisibility(View.INVISIBLE);
                nullMsgView.setVisibility(View.INVISIBLE);
                destroyedView.setVisibility(View.INVISIBLE);
                refreshTopicMessage();
            }
        });
        // The header holds the intro, award, hot-burst and similar sections; it is filled in
        // showTopicDetail. The empty view is set now so the loading state shows until the first
        // page arrives.
        headerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.yf_layout_topic_group_header, null);
        adapter.setHeaderView(headerView);
        adapter.setEmptyView(emptyView);
        mAppBarLayout.addOnOffsetChangedListener(this);
    }

    @OnClick(R.id.yf_topic_msg_input_btn)
    public void clickInputBtn() {
        // Both are cleared so the input opens for a new top-level message, not a reply.
        optionMessage = null;
        replyTarget = null;
        showCommentInput();
    }

    public void showCommentInput() {
        // In reply mode the hint names the replied user and the input starts empty; otherwise the
        // saved draft is restored and an interaction event is recorded. The text comes back
        // through onActivityResult.
        if (replyTarget != null) {
            String hint = String.format(getString(R.string.yf_comment_reply_hint), replyTarget.nick);
            CommentInputUtils.startFromActivity(this, hint, "");
        } else {
            StatEventFactory.triggerInteractionEvent(this, String.valueOf(topicId), getPageName(), getPageParam(), "comment");
            CommentInputUtils.startFromActivity(this, "", draftComment);
        }
    }

    private void initPlayer() {
        scrollMonitor = new RecycleViewPlayScrollMonitor(this);
        // Videos in the list start only on tap; the monitor only tracks scrolling.
        scrollMonitor.setAutoPlay(false);

        videoPlayerManager = new VideoPlayerPresenter(this);
        videoPlayerManager.setPortraitComponent(new PortraitController(this));
        videoPlayerManager.setLandscapeComponent(new FullVideoPlayController(this));
        videoPlayerManager.setLandscapeContainer((ViewGroup) findViewById(R.id.root_view));
        videoPlayerManager.setSmallScreenContainer((ViewGroup) findViewById(R.id.small_screen_container));
        // The small-screen player sits 45dp from the top so it stays below the toolbar.
        videoPlayerManager.setSmallScreenMargins(0, DisplayUtils.dipToPx(this, 45f));
        videoPlayerManager.setDetailContainerId(R.id.video_fragment_container);
        videoPlayerManager.setListScrollMonitor(scrollMonitor);
        videoPlayerManager.setModeSwitchListener(this);
        mMsgRecyclerView.addOnScrollListener(scrollMonitor);
        adapter.setVideoPlayPresenter(videoPlayerManager);
    }

    private void setTitleText(CharSequence title) {
        // The title is set on the action bar, the collapsing toolbar and the header's own title
        // view; onOffsetChanged decides which of them is visible.
        actionBar.setTitle(title);
        mToolBarLayout.setTitle(title);
        mTopicTitleView.setText(title);
    }

    private boolean isMsgListScrolled() {
        // Returns true for an expired topic, so no pull is possible, and false for an empty list.
        // Otherwise the list counts as unscrolled only when row 0 is first and its top edge is
        // exactly 0; a top of -10 counts as scrolled. destroyTime is in seconds and is multiplied
        // by 1000 for milliseconds.
        boolean scrolled = true;
        if (topicModel == null || !TopicUtils.isTimeReached(topicModel.destroyTime * 1000L)) {
            if (mMsgRecyclerView.getChildCount() > 0) {
                int firstVisibleItem = ((LinearLayoutManager) mMsgRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                View firstVisibleView = mMsgRecyclerView.getChildAt(0);
                scrolled = !(firstVisibleItem == 0 && firstVisibleView.getTop() == 0);
            } else {
                scrolled = false;
            }
        }
        return scrolled;
    }

    private void sendTopicMessage(final String content, final TopicMessage replyMessage) {
        // Empty text is rejected with a toast; text longer than 140 characters is rejected too, so
        // 140 passes and 141 does not.
        if (StringUtils.isEmpty(content) || content.length() < 1) {
            ToastUtil.createToast(TopicGroupActivity.this, R.string.yf_topic_txt_msg_null, Toast.LENGTH_SHORT);
            return;
        }

        if (content.length() > 140) {
            ToastUtil.createToast(TopicGroupActivity.this, R.string.yf_topic_txt_msg_more_than_140, Toast.LENGTH_SHORT);
            return;
        }

        // The illegal-word check runs on a new thread; its result comes back to the handler as
        // code 8 (MSG_ILLEGAL_WORD) or code 7 (MSG_SEND_TEXT) with the text and the replied
        // message in the bundle.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (CommentIllegalWordStore.getInstance(getApplicationContext()).containsIllegalWord(content)) {
                    handler.sendEmptyMessage(8);
                    Log.d(TAG, "description has illegal word!");
                } else {
                    Message msg = handler.obtainMessage(7);
                    Bundle data = new Bundle();
                    data.putParcelable(MessageHandler.KEY_TOPIC_MSG, replyMessage);
                    data.putString(MessageHandler.KEY_TXT_CONTENT, content);
                    msg.setData(data);
                    msg.sendToTarget();
                }
            }
        }).start();
    }

    @OnClick(R.id.yf_topic_video_only_or_all_txt)
    public void clickMsgType() {
        // Asks for the opposite of the filter currently shown. The toggle is hidden until a page
        // or an error arrives; currentFilter itself changes only then.
        String subjectId = "".equals(currentFilter) ? "video" : "";
        messagePresenter.setSubjectId(subjectId);
        mVideoOnlyOrAllBtnTxt.setVisibility(View.GONE);
        refreshTopicMessage();
    }

    private void loadCacheTopicMessage() {
        Log.d(TAG, "loadCacheTopicMessage");
        // The presenter exists only after the detail of a topic that has not expired has been
        // shown, hence the null check here and in the loaders below.
        if (messagePresenter != null) {
            messagePresenter.loadCache();
        }
    }

    private void loadTopicMessage() {
        Log.d(TAG, "loadTopicMessage");
        // The network refresh runs only once both the activity is resumed and the cache result has
        // arrived; either event calls this again.
        if (resumed && dataLoaded) {
            refreshTopicMessage();
        }
    }

    private void refreshTopicMessage() {
        Log.d(TAG, "refreshTopicMessage");
        if (messagePresenter != null) {
            messagePresenter.refresh();
        }
    }

    private void loadMoreTopicMessage() {
        Log.d(TAG, "loadMoreTopicMessage");
        if (messagePresenter != null) {
            messagePresenter.loadMore();
        }
    }

    private void loadNewerTopicMessage() {
        Log.d(TAG, "loadNewerTopicMessage");

        // An expired topic loads nothing. The presenter being non-null also guarantees topicModel
        // is set, since both are assigned in showTopicDetail.
        if (messagePresenter != null && !TopicUtils.isTimeReached(topicModel.destroyTime * 1000L)) {
            if ("".equals(currentFilter)) {
                // Newer messages are only fetched for the unfiltered list; with the video filter
                // on, the toggle is reset and the full list is reloaded without a filter instead.
                messagePresenter.loadNewer();
            } else {
                mVideoOnlyOrAllBtnTxt.setText(R.string.yf_topic_group_msg_video_only);
                mVideoOnlyOrAllBtnTxt.setChecked(false);
                messagePresenter.setSubjectId("");
                refreshTopicMessage();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys go first to the open video detail page, or to the inline player when no page is
        // open; the base class gets them only if neither consumes them.
        return dispatchKeyDownToFragment(keyCode, event) ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return dispatchKeyUpToFragment(keyCode, event) ? true : super.onKeyUp(keyCode, event);
    }

    private boolean dispatchKeyUpToFragment(int keyCode, KeyEvent event) {
        // The detail page is looked up by the tag the player presenter uses for it; when it is
        // absent the player presenter is asked instead.
        VideoDetailFragment f = (VideoDetailFragment) getSupportFragmentManager()
                .findFragmentByTag("video_detail_fragment_tag");
        return f != null ? f.onKeyUp(keyCode, event) : videoPlayerManager != null && videoPlayerManager.onKeyUp(keyCode, event);
    }

    private boolean dispatchKeyDownToFragment(int keyCode, KeyEvent event) {
        VideoDetailFragment f = (VideoDetailFragment) getSupportFragmentManager()
                .findFragmentByTag("video_detail_fragment_tag");
        return f != null ? f.onKeyDown(keyCode, event) : videoPlayerManager != null && videoPlayerManager.onKeyDown(keyCode, event);
    }

    private void initFromIntent() {
        boolean ok = false;
        // The handler is created before any controller so callbacks that arrive early can post to
        // it.
        handler = new MessageHandler();

        topicDetailController = new TopicDetailController(this);
        topicDetailController.setListener(this);
        deleteMsgPresenter = new DeleteTopicMsgPresenter(this);
        deleteMsgPresenter.setListener(this);

        Intent intent = getIntent();
        // The id is taken from a parcelled topic model if present, else from the "topic_id" extra,
        // defaulting to -1.
        TopicModel topicModel = intent.getParcelableExtra("topic_model");
        if (topicModel != null) {
            topicId = topicModel.id;
        } else {
            topicId = intent.getIntExtra("topic_id", -1);
        }
        Log.d(TAG, "init mTopicId: " + topicId);
        String title = intent.getStringExtra("topic_title");

        // When no id was found, the data URI's "id" and "title" query parameters are used. A
        // missing or non-numeric id makes parseInt throw, which shows an error toast and finishes.
        if (topicId < 0) {
            Uri uri = intent.getData();
            Log.d(TAG, "init uri: " + uri);
            if (uri != null) {
                try {
                    topicId = Integer.parseInt(uri.getQueryParameter("id"));
                } catch (NumberFormatException e) {
                    ToastUtil.createToast(this, R.string.yf_browse_error, 1000);
                    finish();
                    return;
                }
                title = uri.getQueryParameter("title");
                showInputOnOpen = uri.getBooleanQueryParameter("show_input", false);
            }
        }

        // Only a positive id starts the detail request; the title from the intent or URI is shown
        // until the detail arrives.
        if (topicId > 0) {
            ok = true;
            requestTopicDetail(topicId);
            if (!StringUtils.isEmpty(title)) {
                getSupportActionBar().setTitle(title);
            }
            PushMessageHandler.statPushClickFromIntent(getApplicationContext(), intent, String.valueOf(topicId), 3);
        }

        // A missing or non-positive id finishes the activity; the setup below still runs because
        // finish does not return early.
        if (!ok) {
            Log.e(TAG, "either KEY_TOPIC_MODEL or KEY_TOPIC_ID is null !");
            finish();
        }

        // The illegal-word list is loaded ahead of time so it is available to the check in
        // sendTopicMessage.
        if (!CommentIllegalWordStore.getInstance(getApplicationContext()).isLoaded()) {
            CommentIllegalWordStore.getInstance(getApplicationContext()).startLoad();
        }
        textMsgSendController = new TextMsgSendController(this);
        textMsgSendController.setListener(this);
        burstToastManager = new BurstCurrencyManager(this);
        loginHelper = new LoginChecker();
    }

    /**
     * Runs on the main thread when the detail arrives. A null detail finishes the activity;
     * otherwise it fills the header and, for a live topic, starts message loading.
     */
    private void showTopicDetail(TopicModel topicDetail) {
        topicModel = topicDetail;
        if (topicModel != null) {
            topicId = topicDetail.id;
            Log.d(TAG, "initTopicDetail->destroyTime=" + topicDetail.destroyTime + "->postTime=" + topicDetail.createTime);
            mTopicGroupLoadingView.setVisibility(View.GONE);
            mTopicGroupRetryView.setVisibility(View.GONE);
            adapter.setTopicId(topicModel.id);

            // Each badge appends two spaces and covers the last one with an image span. Example:
            // "Cats" becomes "Cats  " of length 6 with the span on index 5 to 6; award and
            // anonymity badges can both be added.
            SpannableStringBuilder title = new SpannableStringBuilder(topicDetail.title);
            if (topicModel.subject_class == 1) {
                Drawable awardDrawable = getResources().getDrawable(R.drawable.yf_ic_topic_title_award);
                awardDrawable.setBounds(0, 0, awardDrawable.getIntrinsicWidth(), awardDrawable.getIntrinsicHeight());
                VerticalImageSpan imageSpan = new VerticalImageSpan(awardDrawable, ImageSpan.ALIGN_BOTTOM);
                title.append("  ");
                title.setSpan(imageSpan, title.length() - 1, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (topicModel.anonymity == 1) {
                Drawable anonymityDrawable = getResources().getDrawable(R.drawable.yf_ic_topic_title_anonymity);
                anonymityDrawable.setBounds(0, 0, anonymityDrawable.getIntrinsicWidth(), anonymityDrawable.getIntrinsicHeight());
                VerticalImageSpan imageSpan = new VerticalImageSpan(anonymityDrawable, ImageSpan.ALIGN_BOTTOM);
                title.append("  ");
                title.setSpan(imageSpan, title.length() - 1, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            setTitleText(title);

            mAnonymityView.setVisibility(topicModel.anonymity == 1 ? View.VISIBLE : View.GONE);
            mAwardView.setVisibility(topicModel.subject_class == 1 ? View.VISIBLE : View.GONE);
            mParticipateCountView.setText(String.valueOf(topicModel.member));
            // The same video count is shown formatted in the bar and as a bare number in the info
            // section.
            String text = String.format(getString(R.string.yf_topic_group_video_count), topicModel.videoCount);
            mBarBurstCountView.setText(text);
            mBurstCountView.setText(String.valueOf(topicModel.videoCount));
            ImageLoader.with(this).load(topicDetail.avatar).placeholder(R.drawable.yf_ic_cover_big)
                    .error(R.drawable.yf_ic_cover_big).into(mTopicImgView);
            // The same avatar is loaded twice: plainly for the icon and blurred for the header
            // background, with a solid colour until it loads.
            ImageLoader.with(this)
                    .load(topicDetail.avatar)
                    .placeholder(new ColorDrawable(getResources().getColor(R.color.yf_my_top_bg)))
                    .transform(new SafeBlurTransformation(this, 0.8f, 270)).into(mTopicBgImgView);
            mTopicMsgCountView.setText(String.valueOf(topicDetail.replyCount));

            if (TextUtils.isEmpty(topicDetail.host)) {
                mHostTxtView.setVisibility(View.GONE);
            } else {
                mHostTxtView.setVisibility(View.VISIBLE);
                String hostStr = String.format(getString(R.string.yf_topic_host), topicModel.host);
                mHostTxtView.setText(hostStr);
            }

            // destroyTime is in seconds and 0 or less means the topic never expires. An expired
            // topic shows its expired state at once; one that expires within 24 hours gets a
            // ticker that updates the text, for example 100 seconds ahead. One two days ahead only
            // gets the static text.
            if (topicModel.destroyTime > 0) {
                if (TopicUtils.isTimeReached(topicModel.destroyTime * 1000L)) {
                    showDestroyedState();
                } else if (topicModel.destroyTime * 1000L - System.currentTimeMillis() < 24 * 60 * 60 * 1000) {//24 hour
                    destroyTicker = new AutoDestroyTicker(topicModel.destroyTime * 1000L);
                    destroyTicker.setListener(new DestroyTimeListener());
                    destroyTicker.start();
                }
                mDestroyTimeView.setText(formatDestroyTime(topicModel.destroyTime * 1000L));
                mDestroyTimeView.setVisibility(View.VISIBLE);
            } else {
                mDestroyTimeView.setVisibility(View.GONE);
            }

            TopicIntroLayout topicIntroLayout = ButterKnife.findById(headerView, R.id.yf_topic_intro_layout);
            topicIntroLayout.setTopic(topicModel);
            TopicAwardLayout awardLayout = ButterKnife.findById(headerView, R.id.yf_topic_award_layout);
            awardLayout.setTopicAwardModel(topicModel.awardModel);
            HotBurstLayout hotBurstLayout = ButterKnife.findById(headerView, R.id.yf_hot_burst_layout);
            if (topicModel.hotBurst != null) {
                hotBurstLayout.setVisibility(View.VISIBLE);
                // The hot burst is tagged with this topic's id before it is handed to its layout.
                topicModel.hotBurst.subject_id = topicModel.id;
                hotBurstLayout.setHotBurst(topicModel.hotBurst);
                hotBurstLayout.setHotBurstCallBack(hotBurstCallback);
            } else {
                hotBurstLayout.setVisibility(View.GONE);
            }
            showSimilarViews(topicModel.similarList);

            //observer height of head view
            headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int heigth = headerView.getMeasuredHeight();
                    if (flexibleSpaceHeight != heigth + DisplayUtils.dipToPx(TopicGroupActivity.this, 41f)) {
                        flexibleSpaceHeight = heigth + DisplayUtils.dipToPx(TopicGroupActivity.this, 41f);
                        syncHeaderTranslation();
                    }
                }
            });

            // Only a live topic gets a message presenter: it is recorded in the user's history,
            // the cached page is requested first, and the record button is shown.
            if (!TopicUtils.isTimeReached(topicModel.destroyTime * 1000L)) {
                messagePresenter = new TopicMsgDataManager(this, topicModel.id);
                messagePresenter.setListener(this);
                addTopicToHistory();
                loadCacheTopicMessage();
                mRecordBtn.setVisibility(View.VISIBLE);
            }

            // Opens the comment input when the launching URI asked for it.
            if (showInputOnOpen) {
                clickInputBtn();
            }
        } else {
            Log.e(TAG, "TopicMode is null!");
            finish();
        }
    }

    /**
     * An empty or null list adds nothing and leaves similarListViews null.
     */
    private void showSimilarViews(List<SimilarBaseModel> similars) {
        if (similars == null || similars.size() < 1) {
            return;
        }
        LinearLayout similarContainer = ButterKnife.findById(headerView, R.id.yf_topic_similar_container);
        similarListViews = new ArrayList<>();
        // One stat event and at most one section per model. Burst and Discussion models get their
        // own layout and adapter; any other type adds no view.
        for (SimilarBaseModel model : similars) {
            StatEventFactory.triggerTopicModuleOptEvent(this, topicId, model.getStatType(), model.stype, 1,
                    null);
            View similarView = null;
            LinearListView linearListView = null;
            switch (model.dataType) {
                case Burst:
                    SimilarBurstModel burstModel = (SimilarBurstModel) model;
                    similarView = LayoutInflater.from(this).inflate(R.layout.yf_layout_similar_data, null);
                    linearListView = ButterKnife.findById(similarView, R.id.yf_linear_list_view);
                    SimilarBurstAdapter burstAdapter = new SimilarBurstAdapter(this);
                    burstAdapter.setKeyword(model.getStatType());
                    burstAdapter.setSubtitle(model.stype);
                    burstAdapter.setData(burstModel.similarDataList);
                    linearListView.setAdapter(burstAdapter);
                    linearListView.setOnItemClickListener(onSimilarVideoItemClickListener);
                    break;
                case Discussion:
                    SimilarDiscussionModel discussionModel = (SimilarDiscussionModel) model;
                    similarView = LayoutInflater.from(this).inflate(R.layout.yf_layout_hot_discussion, null);
                    linearListView = ButterKnife.findById(similarView, R.id.yf_linear_list_view);
                    Log.d(TAG, "showSimilarView Discussion count=" + discussionModel.similarDataList.size());
                    HotDiscussionAdapter discussionAdapter = new HotDiscussionAdapter(this);
                    discussionAdapter.setData(discussionModel.similarDataList);
                    discussionAdapter.setSubjectId(topicId);
                    discussionAdapter.setReferrer(getPageName());
                    discussionAdapter.setSourceTag(getPageParam());
                    discussionAdapter.setType(model.getStatType());
                    discussionAdapter.setSource(model.stype);
                    discussionAdapter.setReplyListener(onHotDiscussionClickListener);
                    linearListView.setAdapter(discussionAdapter);
                    linearListView.setOnItemClickListener(onSimilarDiscussionItemClickListener);
                    Log.d(TAG, "showSimilarView Discussion count=" + discussionModel.similarDataList.size());
                    break;
                default:
                    break;
            }
            // The label's tag holds the model for similarMoreClickListener, and the section's tag
            // holds its type so updateSimilarDiscussion can find the discussion section later.
            if (similarView != null) {
                View labelLayout = ButterKnife.findById(similarView, R.id.yf_similar_label_layout);
                TextView label = ButterKnife.findById(similarView, R.id.yf_similar_label);
                View more = ButterKnife.findById(similarView, R.id.yf_similar_more);
                // The label is clickable, with a "more" marker, only when the model has a more
                // link.
                if (!TextUtils.isEmpty(model.more)) {
                    more.setVisibility(View.VISIBLE);
                    labelLayout.setEnabled(true);
                    labelLayout.setTag(model);
                    labelLayout.setOnClickListener(similarMoreClickListener);
                } else {
                    more.setVisibility(View.GONE);
                    labelLayout.setEnabled(false);
                }
                label.setText(model.title);
                similarView.setTag(model.dataType);
                similarContainer.addView(similarView);
                similarListViews.add(linearListView);
            }
        }
    }

    /**
     * Removes deleted hot-discussion messages from the first Discussion model's list in place,
     * matching ids as strings against _id and dropping each matched id, then rebinds the section
     * with that same list.
     */
    private void removeDeletedMessages(List<String> deletedMessages) {
        List<TopicMessage> discussions = null;
        for (SimilarBaseModel similarBaseModel : topicModel.similarList) {
            if (similarBaseModel.dataType == SimilarType.Discussion) {
                discussions = ((SimilarDiscussionModel) similarBaseModel).similarDataList;
                break;
            }
        }
        if (discussions == null) {
            return;
        }

        for (int index = 0; index < discussions.size() && deletedMessages.size() > 0; index++) {
            TopicMessage msg = discussions.get(index);
            for (String deletedId : deletedMessages) {
                if (deletedId.equals(msg._id)) {
                    discussions.remove(msg);
                    deletedMessages.remove(deletedId);
                    break;
                }
            }
        }
        updateSimilarDiscussion(discussions);
    }

    /**
     * Finds the discussion section by the SimilarType tag set in showSimilarViews and rebinds its
     * adapter; nothing happens if there is no such section.
     */
    private void updateSimilarDiscussion(List<TopicMessage> discussions) {
        LinearListView discussionListView = null;
        LinearLayout similarContainer = ButterKnife.findById(headerView, R.id.yf_topic_similar_container);
        for (int index = 0; index < similarContainer.getChildCount(); index++) {
            View subView = similarContainer.getChildAt(index);
            SimilarType similarType = (SimilarType) subView.getTag();
            if (similarType == SimilarType.Discussion) {
                discussionListView = ButterKnife.findById(subView, R.id.yf_linear_list_view);
                break;
            }
        }
        if (discussionListView != null) {
            HotDiscussionAdapter discussionAdapter = (HotDiscussionAdapter) discussionListView.getAdapter();
            discussionAdapter.setData(discussions);
            discussionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a play bean from the message, with download allowed only when its flag is 1 and stats
     * tagged with this topic, and lets PlayConditionController open the detail.
     */
    private void playTopicVideo(TopicMessage message) {
        if (message != null) {
            VideoPlayBean bean = new VideoPlayBean();
            bean.md = message.md;
            bean.picUrl = message.getPicUrl();
            bean.refUrl = message.url;
            bean.title = message.getTitle();
            bean.duration = message.getDuration();
            VideoExtraDetailInfo detailInfo = new VideoExtraDetailInfo();
            detailInfo.download = message.download == 1;
            detailInfo.userId = message.user_id;
            detailInfo.nick = message.nick;
            detailInfo.destroyTime = message.destroy_time;
            bean.detailInfo = detailInfo;
            VideoExtraStatInfo extra = new VideoExtraStatInfo();
            extra.page = "topic";
            extra.pageId = String.valueOf(topicId);
            extra.vd = message.vd;
            bean.statInfo = extra;
            PlayConditionController.getInstance(this).gotoVideoDetail(this, bean, 0, 0);
        }
    }

    private HotBurstLayout.HotBurstCallback hotBurstCallback = new HotBurstLayout.HotBurstCallback() {
        @Override
        public void onBurstClick(TopicMessage message) {
            playTopicVideo(message);
        }
    };

    /**********************RecyclerView Operation****************************/
    @Override
    public void onDownMotionEvent() {

    }

    /**
     * The option popup is placed at fixed screen coordinates, so it is closed as soon as the list
     * moves.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        dismissOptionPopup();
        moveHeader(scrollY, true);
    }

    protected void moveHeader(int scrollY, boolean animated) {
        // Negative offsets are clamped to 0 so the header never moves below its resting place.
        if (scrollY < 0) {
            scrollY = 0;
        }
        com.nineoldandroids.view.ViewHelper.setTranslationY(mTopicInfoHeader, computeHeaderTranslationY(scrollY));
        this.scrollY = scrollY;
    }

    /**
     * The header follows the scroll until it reaches its floor, then stays pinned at toolbarHeight
     * - headerMinHeight. Example with both at 0, flexibleSpaceHeight 500 and header height 100:
     * scrollY 150 gives 500-150-100+2 = 252; scrollY 450 makes the base -50, so the result is 0.
     */
    protected float computeHeaderTranslationY(int scrollY) {
        int headerTh = mTopicInfoHeader.getHeight();
        int headerTranslationY = toolbarHeight - headerMinHeight;
        int heightBase = -scrollY + flexibleSpaceHeight - headerTh - toolbarHeight + headerMinHeight;
        if (heightBase >= 0) {
            headerTranslationY = -scrollY + flexibleSpaceHeight - headerTh + 2;
        }

        Log.d(TAG, "getHeaderTranslationY  headerTranslationY=" + headerTranslationY
                + " scrollY=" + scrollY + " mFlexibleSpaceImageHeight=" + flexibleSpaceHeight);
        return headerTranslationY;
    }

    private void syncHeaderTranslation() {
        // Re-applies the last scroll offset after the pin distance changed.
        moveHeader(scrollY, true);
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // Do nothing.
    }

    @Override
    public void onReachEnd() {
        // Called by the adapter only while the footer is attached; the retry button is hidden
        // while the next page loads.
        Log.d(TAG, "onLastItemVisible");
        loadMoreRetryBtn.setVisibility(View.GONE);
        loadMoreTopicMessage();
    }

    @Override
    public void onRootClick(View mRootView, int pos) {
        // The popup's third argument is fixed at 2 for list rows and becomes optionPosition, not
        // the row index.
        showMsgOptionPopup(mRootView, adapter.getMessageAt(pos), 2);
    }

    @Override
    public void onPraiseClick(CheckBox praiseBox, TopicMessage item) {
        if (item != null) {
            // A message with no parent id is praised under the topic id. On success the box is
            // checked and disabled so it can't be praised twice; the count is shown up to 99 and
            // as "99+" from 100, so 99 plus one shows "99+".
            String sid = (TextUtils.isEmpty(item.pid) ? String.valueOf(topicModel.id) : item.pid);
            boolean isOk = UserPraiseController.praise(this, item._id, sid, item.uid,
                    item.user_id);
            if (isOk) {
                StatEventFactory.triggerInteractionEvent(this, String.valueOf(item._id), getPageName(), getPageParam(), "replycom", 1);
                praiseBox.setChecked(true);
                praiseBox.setEnabled(false);
                item.zan++;
                if (item.zan > 99) {
                    praiseBox.setText(R.string.yf_comment_reply_99plus);
                } else {
                    praiseBox.setText(item.zan > 0 ? String.valueOf(item.zan) : "");
                }
                item.zanbyme = 1;
            }
        }
    }

    @Override
    public void onReplyLayoutClick(View replyLayout, TopicMessage message) {
        Log.d(TAG, "onReplyVideoClick");
        // Plays the video quoted in the reply, using the reply's media fields but the outer
        // message's vd for stats.
        if (message != null && message.reply != null) {
            VideoPlayBean bean = new VideoPlayBean();
            bean.md = message.reply.md;
            bean.picUrl = message.reply.img;
            bean.refUrl = message.reply.url;
            bean.title = message.reply.content;
            bean.duration = message.reply.duration;
            VideoExtraStatInfo extra = new VideoExtraStatInfo();
            extra.page = "topic";
            extra.pageId = String.valueOf(topicId);
            extra.vd = message.vd;
            bean.statInfo = extra;
            PlayConditionController.getInstance(this).gotoVideoDetail(this, bean, 0, 0);
        }
    }

    @Override
    public void onReplyClick(View replyBtn, TopicMessage item) {
        Log.d(TAG, "onTextReplyClick");
        // The reply button is kept so its count can be raised after the send succeeds.
        replyTarget = item;
        replyBtnView = (TextView) replyBtn;
        StatEventFactory.triggerInteractionEvent(this, String.valueOf(item._id), getPageName(), getPageParam(), "replycom", 6);
        showCommentInput();
    }

    @Override
    public void onPraiseClick(View view, int pos, TopicMessage item) {
        Log.d(TAG, "onVideoPraiseClick pos=" + pos + " message=" + item.msg);
        StatEventFactory.triggerInteractionEvent(this, item.md, "topic", String.valueOf(topicId), "recommend");
        if (item == null) {
            return;
        }

        CheckBox praiseBox = (CheckBox) view;
        // An expired video can't be praised: a toast is shown and the box is reset to its previous
        // state. An already-praised video is left as it is.
        if (item.isDestroyed()) {
            ToastUtil.createToast(this, R.string.yf_burst_destroyed_praise, Toast.LENGTH_SHORT);
            praiseBox.setChecked(item.zanbyme == 1);
        } else if (item.zanbyme == 0) {
            boolean status = UserPraiseController.praiseBurst(this, item.md, item.uid, item.user_id);
            if (status) {
                item.zanbyme = status ? 1 : 0;
                item.zan++;
                praiseBox.setChecked(true);
                praiseBox.setClickable(false);
                // The new count is formatted with the "0.#" pattern, and the box stops taking
                // clicks.
                praiseBox.setText(StringUtils.formatNumber(item.zan, "0.#"));
            } else {
                praiseBox.setChecked(false);
                ToastUtil.createToast(this, R.string.yf_praise_error, Toast.LENGTH_SHORT);
            }
        }
    }


    private void gotoDetailVideo(TopicVideoViewWrapper view, TopicMessage item) {
        Log.d(TAG, "gotoDetailVideo message: " + item);
        VideoPlayBean bean = TopicUtils.toVideoPlayBean(item, topicModel.id, topicModel.title);
        // openDetailWay 1 is set on the stats before the player switches to page mode, and the
        // listener brings counts back from the page.
        bean.statInfo.openDetailWay = 1;
        videoPlayerManager.prepareToPageModeWithListener(view, bean, videoDetailListener);
    }

    /**
     * Copies praise and comment counts from the detail page onto currentVideoMessage, then redraws
     * its row if that row is on screen.
     */
    private VideoDetailFragment.Listener videoDetailListener = new VideoDetailFragment.Listener() {
        @Override
        public void onPraiseCountChanged(int src) {
            Log.d(TAG, "onVideoPraised");
            if (currentVideoMessage != null) {
                currentVideoMessage.setPraised(true);
                currentVideoMessage.setPraiseCount(src);
                int pos = adapter.getPositionById(currentVideoMessage.id);
                refreshSingleMessage(pos, currentVideoMessage);
            }

        }

        @Override
        public void onCommentCountChanged(int src) {
            Log.d(TAG, "onVideoCommentRise");
            if (currentVideoMessage != null) {
                currentVideoMessage.setCommentCount(src);
                int pos = adapter.getPositionById(currentVideoMessage.id);
                refreshSingleMessage(pos, currentVideoMessage);
            }
        }
    };

    @Override
    public void onCommentClick(View view, int pos, View tv, TopicMessage item) {
        // An expired video only shows a toast; otherwise the message is remembered for the count
        // callbacks and its detail opens in place from the row's video view.
        if (item.isDestroyed()) {
            ToastUtil.createToast(this, R.string.yf_burst_destroyed_comment, Toast.LENGTH_SHORT);
            return;
        }
        currentVideoMessage = item;
        gotoDetailVideo((TopicVideoViewWrapper) tv, item);
    }

    @Override
    public void onShareClick(View view, int pos, TopicMessage item) {
        StatEventFactory.triggerInteractionEvent(this, item.md, "topic", String.valueOf(topicId), "share");
        Log.d(TAG, "onShareClick pos=" + pos + " message=" + item.msg + " destroyTime=" + item.destroy_time);
        if (item == null) {
            Log.w(TAG, "onItemShareClick>>>item==null,return");
            return;
        }

        // Expired videos can't be shared; others are shared with topic-level share info and
        // "topic" as the source page.
        if (item.isDestroyed()) {
            ToastUtil.createToast(this, R.string.yf_burst_destroyed_share, Toast.LENGTH_SHORT);
        } else {
            ShareHelper.share(this, ShareHelper.createTopicMessageShareInfo(this, item, topicModel),
                    new VideoMoreOptData(item, "topic", String.valueOf(topicId)));
        }
    }

    @Override
    public void onUserClick(int pos, TopicMessage item) {
        Log.d(TAG, "onAuthorClick pos=" + pos + " item=" + item.msg + " user_id=" + item.user_id);
        openAuthorProfile(item);
    }

    private void openAuthorProfile(TopicMessage item) {
        // A profile opens only for a non-empty user id that is not 0, with the nick and avatar
        // passed along.
        if (!StringUtils.isEmpty(item.user_id) && Integer.valueOf(item.user_id) != 0) {
            UserInfoData userInfo = new UserInfoData();
            userInfo.userId = String.valueOf(item.user_id);
            userInfo.nick = item.nick;
            userInfo.avatar = item.avator;
            Intent intent = new Intent(this, UserHomePageActivity.class);
            intent.putExtra("extra_user_info_data", userInfo);
            startActivity(intent);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
        if (appBarOffset != verticalOffset) {
            int scrollRange = layout.getTotalScrollRange();
            // Alpha runs from 1 when the app bar is fully expanded to 0 at half collapse and below
            // 0 after that. Example: range 400, offset -100 gives (-200+400)/400 = 0.5.
            float alpha = (verticalOffset * 2 + scrollRange) * 1.0f / scrollRange;
            Log.d(TAG, "onOffsetChanged scrollRange=" + scrollRange + " verticalOffset=" + verticalOffset + " alpha=" + alpha);
            if (mTopicInfoLayout.getAlpha() != alpha) {
                mTopicInfoLayout.setAlpha(alpha);
            }

            // Fully expanded, the collapsing toolbar's title is transparent and the header's own
            // title shows; at any other offset it is the other way around.
            int color = android.support.v4.graphics.ColorUtils.setAlphaComponent(Color.WHITE, verticalOffset == 0 ? 0 : 255);
            mTopicTitleView.setVisibility(verticalOffset == 0 ? View.VISIBLE : View.INVISIBLE);
            mToolBarLayout.setExpandedTitleColor(color);

            appBarOffset = verticalOffset;
        }
    }

    @Override
    public void onIntoPageMode() {
        Log.d(TAG, "onIntoPageMode");
        // While a video detail page covers the screen the app bar is hidden; it returns when the
        // player goes back to list mode.
        mAppBarLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onIntoListMode() {
        Log.d(TAG, "onIntoListMode");
        mAppBarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDeleted(int type, List<String> deletedMessages) {
        ToastUtil.createToast(this, R.string.yf_topic_delete, Toast.LENGTH_SHORT);
        // Type 1 removes the messages from the hot-discussion section; any other type lets the
        // message presenter remove them from the list.
        if (type == 1) {
            removeDeletedMessages(deletedMessages);
        } else {
            messagePresenter.deleteMessages(deletedMessages);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        Parcelable parcelable = intent.getParcelableExtra("topic_model");
        // Reopened with a topic model: a topic with a burst award may show the login alert;
        // without that alert, an upload login tip may be toasted, and a currency toast is
        // requested.
        if (parcelable != null) {
            //login prompt
            boolean showLogin = false;
            if (topicModel != null) {
                if (topicModel.awardModel != null && topicModel.awardModel.isBurstAward()) {
                    showLogin = showLoginAlert(getString(R.string.yf_login_alert_award));
                }
            }
            if (!showLogin && LoginPromptHelper.shouldPromptUpload(this)) {
                ToastUtil.createToast(this, R.string.yf_tv_login_tip_upload, Toast.LENGTH_LONG);
            }

            if (burstToastManager != null) {
                burstToastManager.addCurrency("subject", new BurstCurrencyManager.CurrencyCallback() {
                    @Override
                    public void onResult(boolean ok, final ToastModel toast) {
                        if (toast != null) {
                            // The currency callback may come off the main thread, so the toast is
                            // posted to the UI thread; type 1 shows it with an icon, others only
                            // when the text is non-empty.
                            TopicGroupActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (1 == toast.toast_type) {
                                        ToastUtil.createCenterToast(TopicGroupActivity.this, R.drawable.ic_toast_baobaobi, toast.toast, Toast.LENGTH_SHORT);
                                    } else if (!TextUtils.isEmpty(toast.toast)) {
                                        ToastUtil.createCenterToast(TopicGroupActivity.this, toast.toast, Toast.LENGTH_SHORT);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        } else {
            // Reopened from a URI with show_input=true opens the comment input.
            Uri uri = intent.getData();
            if (uri != null && uri.getBooleanQueryParameter("show_input", false)) {
                clickInputBtn();
            }
        }
        // Lets onResume scroll to the top and refresh once.
        newIntentPending = true;
    }

    private boolean showLoginAlert(String msg) {
        // Returns false without showing anything when logged in; otherwise shows the alert and
        // returns true so callers skip their own login tip.
        if (LoginManager.getInstance(this).isLoggedIn()) {
            return false;
        } else {
            DialogHelper.DialogParams params = new DialogHelper.DialogParams();
            params.setMessage(msg);
            params.setNegativeText(getString(R.string.yf_login_alert_left));
            params.setRecommendText(getString(R.string.yf_login_alert_right));
            params.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the recommend button starts login, and a completed login refreshes the
                    // messages; the dialog is closed for any button.
                    switch (which) {
                        case R.id.btn_recommend:
                            loginHelper.checkLogin(TopicGroupActivity.this, new LoginChecker.LoginCallback() {
                                @Override
                                public void onPreLogin() {
                                    Log.d(TAG, "onPreLogin");
                                    ToastUtil.createToast(TopicGroupActivity.this, R.string.yf_just_login_fans, Toast.LENGTH_SHORT);
                                }

                                @Override
                                public void onLogined(UserInfo2 userInfo) {
                                    Log.d(TAG, "onLogined");
                                    refreshTopicMessage();
                                }

                                @Override
                                public void onCancel() {
                                    Log.d(TAG, "onCancel");
                                }
                            });
                            break;
                        default:
                            break;
                    }
                    dialog.dismiss();
                }
            });
            DialogHelper.create(this, params);
            return true;
        }
    }

    /**
     * Takes milliseconds; any time already passed gives the expired text, otherwise the remaining
     * time is formatted.
     */
    private String formatDestroyTime(long endTimeMillis) {
        long now = System.currentTimeMillis();
        if (now > endTimeMillis) {
            return getString(R.string.yf_burst_topic_destroyed);
        } else {
            return getString(R.string.yf_burst_destroy_time, StringUtils.formatRemainingTime(this, endTimeMillis, true));
        }
    }

    @Override
    public void onSent(int msgId, int videoId, int toastType, String toast) {
        Log.d(TAG, "onTextMsgSendSuc");
        //send notify to handle
        Message msg = handler.obtainMessage(MessageHandler.MSG_SEND_SUCCESS);
        msg.obj = toast;
        msg.arg1 = toastType;
        msg.sendToTarget();
    }

    @Override
    public void onSendFailed(int errCode, String errMsg) {
        // The error code goes in arg1 and the server message in obj, so the handler can choose
        // between them.
        Message msg = handler.obtainMessage(MessageHandler.MSG_SEND_FAILED);
        msg.arg1 = errCode;
        msg.obj = errMsg;
        msg.sendToTarget();
    }

    @OnClick(R.id.yf_topic_group_fab)
    public void onOpenRecordClick() {
        Log.d(TAG, "onOpenRecordClick");
        // An expired topic switches to its expired state instead; otherwise the recorder is
        // started by action with the topic, caller id 1 and the publish source. A failure to start
        // it is ignored.
        if (topicModel != null) {
            if (TopicUtils.isTimeReached(topicModel.destroyTime * 1000L)) {
                showDestroyedState();
            } else {
                Intent intent = new Intent("com.dravilix.topvideo.MEDIA_RECORDER");
                intent.putExtra("topic_model", topicModel);
                intent.putExtra("record_caller", 1);
                intent.putExtra("publish_stat_src", PublishStatEvent.generateSrcTopicValue(topicModel.id));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        }
    }

    private void requestTopicDetail(int id) {
        Log.d(TAG, "requestTopicDetail tpid=" + id);
        // Loading shows and retry hides each time the detail is requested, including retries.
        mTopicGroupLoadingView.setVisibility(View.VISIBLE);
        mTopicGroupRetryView.setVisibility(View.GONE);
        topicDetailController.loadTopic(id);
    }

    @Override
    public void onLoaded(TopicModel topicDetail) {
        // The detail is handed to the handler so showTopicDetail runs on the main thread.
        Message msg = handler.obtainMessage(MessageHandler.MSG_TOPIC_DETAIL_LOADED);
        msg.obj = topicDetail;
        msg.sendToTarget();
    }

    @Override
    public void onError(int errCode) {
        handler.sendEmptyMessage(MessageHandler.MSG_DETAIL_ERROR);
    }


    @Override
    public void onPageLoaded(String type, int serverTotal, int size, List<TopicMessage> items) {
        Message msg = handler.obtainMessage(MessageHandler.MSG_TOPIC_MESSAGES_LOADED);
        msg.obj = items;
        // An empty type means the unfiltered list, anything else means videos only; both totals go
        // in the bundle because arg2 carries the type.
        msg.arg2 = type.equals("") ? MessageHandler.TYPE_ALL : MessageHandler.TYPE_VIDEO_ONLY;
        Bundle data = new Bundle();
        data.putInt(MessageHandler.KEY_LOCAL_TOTAL, size);
        data.putInt(MessageHandler.KEY_SERVER_TOTAL, serverTotal);
        msg.setData(data);
        msg.sendToTarget();
    }

    @Override
    public void onMessagesLoaded(int serverTotal, int localTotal, List<TopicMessage> messages) {
        // The cached page: arg1 holds the local total, arg2 the server total. The newer and older
        // results below use the same layout.
        Message msg = handler.obtainMessage(MessageHandler.MSG_MESSAGES_LOADED);
        msg.arg1 = localTotal;
        msg.arg2 = serverTotal;
        msg.obj = messages;
        msg.sendToTarget();
    }

    @Override
    public void onNewerLoaded(int serverTotal, int localTotal, List<TopicMessage> messages) {
        Message msg = handler.obtainMessage(MessageHandler.MSG_NEWER_LOADED);
        msg.arg1 = localTotal;
        msg.arg2 = serverTotal;
        msg.obj = messages;
        msg.sendToTarget();
    }

    @Override
    public void onOlderLoaded(int serverTotal, int localTotal, List<TopicMessage> messages) {
        Message msg = handler.obtainMessage(MessageHandler.MSG_OLDER_LOADED);
        msg.arg1 = localTotal;
        msg.arg2 = serverTotal;
        msg.obj = messages;
        msg.sendToTarget();
    }

    @Override
    public void onLoadError(String type) {
        Message msg = handler.obtainMessage(MessageHandler.MSG_LOAD_ERROR);
        // The type tells the handler which filter the failed request used, so the toggle can be
        // restored.
        msg.arg1 = type.equals("") ? MessageHandler.TYPE_ALL : MessageHandler.TYPE_VIDEO_ONLY;
        msg.sendToTarget();
    }

    @Override
    public void onNoMoreMessage() {
        handler.sendEmptyMessage(MessageHandler.MSG_NO_MORE);
    }

    @Override
    public void onNoNewerMessage() {
        handler.sendEmptyMessage(MessageHandler.MSG_NO_NEWER);
    }

    @Override
    public void onRequestError(int type, int errCode) {
        // arg1 holds the error code and arg2 the request type.
        Message msg = handler.obtainMessage(MessageHandler.MSG_REQUEST_ERROR);
        msg.arg1 = errCode;
        msg.arg2 = type;
        msg.sendToTarget();
    }

    @Override
    public void onMessageAdded(TopicMessage message) {
        // A changed single message, such as one with new upload progress, is redrawn in place.
        Message msg = handler.obtainMessage(MessageHandler.MSG_MESSAGE_ADDED);
        msg.obj = message;
        msg.sendToTarget();
    }

    @Override
    public void onTopicAdded() {
        Log.d(TAG, "onAddTopicSuc");
    }

    private void addTopicToHistory() {
        Log.d(TAG, "AddTopicSuc2History");
        // Copies the topic's summary fields into a history entry for the user's joined topics.
        UserJoinSubjectData subjectData = new UserJoinSubjectData();
        subjectData.anonymity = topicModel.anonymity;
        subjectData.content = topicModel.content;
        subjectData.id = topicModel.id;
        subjectData.img = topicModel.img;
        subjectData.create_time = topicModel.createTime;
        subjectData.member = topicModel.member;
        subjectData.destroy_time = topicModel.destroyTime;
        subjectData.reply_count = topicModel.replyCount;
        subjectData.video_count = topicModel.videoCount;
        subjectData.title = topicModel.title;
        UserSubjectHistoryController.getInstance(getApplicationContext()).addSubjectHistory(subjectData);
    }

    /**
     * Runs every presenter callback on the main thread. Codes 7 and 8 are also posted by
     * sendTopicMessage's worker thread.
     */
    private class MessageHandler extends Handler {
        public static final int MSG_TOPIC_MESSAGES_LOADED = 1;
        public static final int MSG_OLDER_LOADED = 2;
        public static final int MSG_NO_MORE = 3;
        public static final int MSG_REQUEST_ERROR = 4;
        public static final int MSG_NEWER_LOADED = 5;
        public static final int MSG_NO_NEWER = 6;
        public static final int MSG_SEND_TEXT = 7;
        public static final int MSG_ILLEGAL_WORD = 8;
        public static final int MSG_SEND_FAILED = 9;
        public static final int MSG_SEND_SUCCESS = 10;
        public static final int MSG_MESSAGE_ADDED = 11;
        public static final int MSG_TOPIC_DETAIL_LOADED = 13;
        public static final int MSG_DETAIL_ERROR = 14;
        public static final int MSG_LOAD_ERROR = 15;
        public static final int MSG_MESSAGES_LOADED = 16;

        public static final int TYPE_ALL = 1;
        public static final int TYPE_VIDEO_ONLY = 2;

        public static final String KEY_TOPIC_MSG = "arg_topic_msg";
        public static final String KEY_TXT_CONTENT = "arg_txt_content";
        public static final String KEY_SERVER_TOTAL = "server_total";
        /**
         * Bundle keys for the send request and the page totals.
         */
        public static final String KEY_LOCAL_TOTAL = "local_total";

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_TOPIC_MESSAGES_LOADED: {
                    // A page for one filter. Toggle text and check state follow the filter, and
                    // the list scrolls to the top when the filter changed. Example: currentFilter
                    // "" with a video page sets needScrollToTop, "video", and the toggle reads
                    // "all".
                    int localTotal = msg.getData().getInt(KEY_LOCAL_TOTAL);
                    int serverTotal = msg.getData().getInt(KEY_SERVER_TOTAL);
                    int type = msg.arg2;

                    mVideoOnlyOrAllBtnTxt.setVisibility(View.VISIBLE);
                    if (type == TYPE_ALL) {
                        mVideoOnlyOrAllBtnTxt.setText(R.string.yf_topic_group_msg_video_only);
                        mVideoOnlyOrAllBtnTxt.setChecked(false);
                        needScrollToTop = needScrollToTop || !currentFilter.equals("");
                        currentFilter = "";
                    } else {
                        mVideoOnlyOrAllBtnTxt.setText(R.string.yf_topic_group_msg_all);
                        mVideoOnlyOrAllBtnTxt.setChecked(true);
                        needScrollToTop = needScrollToTop || !currentFilter.equals("video");
                        currentFilter = "video";
                    }

                    List<TopicMessage> items = (List<TopicMessage>) msg.obj;
                    showMessages(serverTotal, localTotal, items);
                    break;
                }

                case MSG_OLDER_LOADED: {
                    int localTotal = msg.arg1;
                    int serverTotal = msg.arg2;
                    List<TopicMessage> items = (List<TopicMessage>) msg.obj;
                    // An older page with the same local total as the one shown added nothing and
                    // is treated as a load-more failure with code 25, which shows the generic
                    // error toast and the footer's retry. Example: 40 shown, 40 returned.
                    if (localTotal == totalMsgCount) {
                        handleRequestError(0, 25);
                    } else {
                        showMessages(serverTotal, localTotal, items);
                    }
                    break;
                }

                case MSG_NO_MORE: {
                    handleNoMoreMessage();
                    break;
                }

                case MSG_REQUEST_ERROR: {
                    int errCode = msg.arg1;
                    // arg2 is the request type (0 load more, 1 newer); only a load-more failure
                    // shows the footer's retry button.
                    int requestType = msg.arg2;
                    handleRequestError(requestType, errCode);
                    break;
                }

                case MSG_NEWER_LOADED: {
                    int localTotal = msg.arg1;
                    int serverTotal = msg.arg2;
                    List<TopicMessage> newerMessages = (List<TopicMessage>) msg.obj;
                    showMessages(serverTotal, localTotal, newerMessages);
                    break;
                }

                case MSG_NO_NEWER: {
                    handleNoNewerMessage();
                    break;
                }

                case MSG_SEND_TEXT: {
                    // The sending toast is kept so a success can cancel it; the text is sent to
                    // this topic with video id 0 and the replied message, or null.
                    Bundle data = msg.getData();
                    String content = data.getString(KEY_TXT_CONTENT);
                    TopicMessage item = data.getParcelable(KEY_TOPIC_MSG);
                    sendingToast = ToastUtil.createCenterToast(TopicGroupActivity.this, R.string.yf_topic_txt_msg_sending, Toast.LENGTH_SHORT);
                    textMsgSendController.sendTextMessage(content, 0, topicModel.id, item);
                    break;
                }

                case MSG_ILLEGAL_WORD: {
                    ToastUtil.createToast(TopicGroupActivity.this, R.string.yf_comment_illegal_content, Toast.LENGTH_SHORT);
                    break;
                }

                case MSG_SEND_FAILED: {
                    int type = msg.arg1;
                    // A network failure and a server rejection that has a message each get their
                    // own toast; every other failure gets the generic one.
                    if (type == TextMsgSendController.CODE_NO_NETWORK) {
                        ToastUtil.createCenterToast(TopicGroupActivity.this, R.string.yf_topic_net_disconnect_err, Toast.LENGTH_SHORT);
                    } else if (type == TextMsgSendController.CODE_SEND_REJECTED && msg.obj != null) {
                        String toast = (String) msg.obj;
                        ToastUtil.createCenterToast(TopicGroupActivity.this, toast, Toast.LENGTH_SHORT);
                    } else {
                        ToastUtil.createCenterToast(TopicGroupActivity.this, R.string.yf_topic_txt_msg_fail, Toast.LENGTH_SHORT);
                    }
                    break;
                }

                case MSG_SEND_SUCCESS: {
                    String toast = msg.obj != null ? (String) msg.obj : null;
                    int toastType = msg.arg1;
                    if (sendingToast != null) {
                        sendingToast.cancel();
                        sendingToast = null;
                    }
                    // A reply raises the target's reply count on its button, shown up to 99 and as
                    // "99+" from 100.
                    if (replyTarget != null) {
                        replyTarget.reply_count++;
                        Log.d(TAG, "text msg send ok   replyCount++");
                        if (replyBtnView != null) {
                            Log.d(TAG, "text msg send ok   mReplyBtn");
                            if (replyTarget.reply_count > 99) {
                                replyBtnView.setText(R.string.yf_comment_reply_99plus);
                            } else {
                                replyBtnView.setText(replyTarget.reply_count > 0 ? String.valueOf(replyTarget.reply_count) : "");
                            }
                        }
                    }
                    // The reply target is cleared and newer messages are loaded without scrolling
                    // to the top.
                    replyTarget = null;
                    needScrollToTop = false;
                    loadNewerTopicMessage();

                    //login prompt
                    boolean showLogin = false;
                    // Messages come first: an award alert for message-award topics, else a login
                    // tip for adding topics, else the server's toast (with icon for type 1), else
                    // the default success text.
                    if (topicModel.awardModel != null && topicModel.awardModel.isMessageAward()) {
                        showLogin = showLoginAlert(getString(R.string.yf_login_alert_award));
                    }
                    if (!showLogin) {
                        if (LoginPromptHelper.shouldPromptAddTopic(TopicGroupActivity.this)) {
                            ToastUtil.createCenterToast(TopicGroupActivity.this, R.string.yf_tv_login_tip_topic, Toast.LENGTH_LONG).show();
                        } else {
                            if (!TextUtils.isEmpty(toast)) {
                                if (1 == toastType) {
                                    ToastUtil.createCenterToast(TopicGroupActivity.this, R.drawable.ic_toast_baobaobi, toast, Toast.LENGTH_SHORT);
                                } else {
                                    ToastUtil.createCenterToast(TopicGroupActivity.this, toast, Toast.LENGTH_SHORT);
                                }
                            } else {
                                ToastUtil.createCenterToast(TopicGroupActivity.this, R.string.yf_topic_txt_msg_suc, Toast.LENGTH_SHORT);
                            }
                        }
                    }
                    break;
                }

                case MSG_MESSAGE_ADDED: {
                    TopicMessage message = (TopicMessage) msg.obj;
                    onSingleMessageChanged(message);
                    break;
                }

                case MSG_TOPIC_DETAIL_LOADED: {
                    TopicModel detail = (TopicModel) msg.obj;
                    showTopicDetail(detail);
                    break;
                }

                case MSG_DETAIL_ERROR: {
                    mTopicGroupRetryView.setVisibility(View.VISIBLE);
                    // The retry view re-requests the detail for the current id.
                    mTopicGroupLoadRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestTopicDetail(topicId);
                        }
                    });
                    break;
                }

                case MSG_LOAD_ERROR: {
                    // A failed first page empties the list and shows the no-message state; the
                    // toggle text follows the failed request's filter and the toggle is shown
                    // again.
                    if (mPtrLayout.isRefreshing()) {
                        mPtrLayout.refreshComplete();
                    }
                    setEmptyViewVisible(false, false);
                    removeFooterView();
                    if (adapter.getMessageCount() > 0) {
                        adapter.setMessages(null);
                    }
                    adapter.setEmptyView(emptyView);
                    destroyedView.setVisibility(View.INVISIBLE);
                    loadNewerMessages.setVisibility(View.INVISIBLE);
                    nullMsgView.setVisibility(View.VISIBLE);

                    int type = msg.arg1;
                    if (type == TYPE_ALL) {
                        mVideoOnlyOrAllBtnTxt.setText(R.string.yf_topic_group_msg_video_only);
                        currentFilter = "";
                    } else {
                        mVideoOnlyOrAllBtnTxt.setText(R.string.yf_topic_group_msg_all);
                        currentFilter = "video";
                    }
                    mVideoOnlyOrAllBtnTxt.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    break;
                }

                // The cached page: null means no cache and leaves the list as it is. Either way
                // the cache step is done, and the network refresh starts now if the activity is
                // resumed.
                case MSG_MESSAGES_LOADED: {
                    int localTotal = msg.arg1;
                    int serverTotal = msg.arg2;
                    List<TopicMessage> messages = (List<TopicMessage>) msg.obj;
                    if (messages != null) {
                        showMessages(serverTotal, localTotal, messages);
                    }
                    dataLoaded = true;
                    loadTopicMessage();
                    break;
                }
            }
        }

    }

    /**
     * Attaching the footer also registers the load-more listener, so onReachEnd only fires while
     * the footer is present.
     */
    private void addFooterView() {
        if (!footerAdded) {
            adapter.setFooterView(footerView);
            adapter.setLoadMoreListener(this);
            footerAdded = true;
            adapter.notifyDataSetChanged();
        }
    }

    private void removeFooterView() {
        if (footerAdded) {
            adapter.setFooterView(null);
            adapter.setLoadMoreListener(null);
            footerAdded = false;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides every empty-state view and the loading indicator at once, then shows the page. A
     * footer is added only when the server holds more than 20 messages: 20 gives no footer, 21
     * does.
     */
    private void showMessages(int serverTotal, int localTotal, List<TopicMessage> messages) {
        adapter.setEmptyView(null);
        nullMsgView.setVisibility(View.INVISIBLE);
        destroyedView.setVisibility(View.INVISIBLE);
        loadNewerMessages.setVisibility(View.INVISIBLE);
        loadMoreNoneView.setVisibility(View.INVISIBLE);
        loadMoreRetryBtn.setVisibility(View.INVISIBLE);
        mTopicInfoHeader.setVisibility(View.VISIBLE);
        setEmptyViewVisible(false, true);

        if (mPtrLayout.isRefreshing()) {
            mPtrLayout.refreshComplete();
        }

        if (adapter != null) {
            totalMsgCount = localTotal;
            adapter.setMessages(messages);
            if (serverTotal > 20) {
                addFooterView();
            } else {
                removeFooterView();
            }
            adapter.notifyDataSetChanged();
        }

        // After a filter change or new intent the list scrolls to the top and then to position 1,
        // and the flag is cleared.
        if (needScrollToTop) {
            ViewUtils.scrollToTop(mMsgRecyclerView);
            scrollMsgListTo(1);
            needScrollToTop = false;
        }

    }

    /**
     * Scrolls to the given position; 200 ms later, if row 0 is not first, the header is moved by
     * the full pin distance so it sits at its pinned position.
     */
    private void scrollMsgListTo(int pos) {
        final LinearLayoutManager manager = ((LinearLayoutManager) mMsgRecyclerView.getLayoutManager());
        manager.scrollToPosition(pos);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (manager.findFirstVisibleItemPosition() != 0) {
                    moveHeader(flexibleSpaceHeight, true);
                }
            }
        }, 200);
    }

    /**
     * Ends any refresh and shows the footer's "no more" text.
     */
    private void handleNoMoreMessage() {
        Log.d(TAG, "handleNoMoreMessage");
        if (mPtrLayout.isRefreshing()) {
            mPtrLayout.refreshComplete();
        }

        if (loadMoreNoneView.getVisibility() != View.VISIBLE) {
            loadMoreNoneView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With no messages the no-message state replaces the list and the floating header is hidden;
     * otherwise only a toast says there is nothing newer.
     */
    private void handleNoNewerMessage() {
        Log.d(TAG, "handleNoNewerMessage");
        if (mPtrLayout.isRefreshing()) {
            mPtrLayout.refreshComplete();
        }

        setEmptyViewVisible(false, false);
        if (adapter == null || adapter.getMessageCount() < 1) {
            adapter.setEmptyView(emptyView);
            destroyedView.setVisibility(View.INVISIBLE);
            loadNewerMessages.setVisibility(View.INVISIBLE);
            nullMsgView.setVisibility(View.VISIBLE);
            mTopicInfoHeader.setVisibility(View.INVISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            ToastUtil.createToast(this, R.string.yf_topic_msg_no_newer, Toast.LENGTH_SHORT);
        }
    }

    /**
     * The presenter's filter is reset to the one shown, because clickMsgType already changed it
     * before the failed request. Error 33 gets the network toast, others the generic one.
     */
    private void handleRequestError(int requestType, int errCode) {
        Log.d(TAG, "handleHttpRequestError errCode=" + errCode);
        setEmptyViewVisible(false, false);
        messagePresenter.setSubjectId(currentFilter);
        mVideoOnlyOrAllBtnTxt.setVisibility(View.VISIBLE);
        if (mPtrLayout.isRefreshing()) {
            mPtrLayout.refreshComplete();
        }

        if (errCode == 33) {
            ToastUtil.createToast(this, R.string.yf_topic_net_disconnect_err, Toast.LENGTH_SHORT);
        } else {
            ToastUtil.createToast(this, R.string.yf_topic_msg_http_err, Toast.LENGTH_SHORT);
        }

        // With no messages the retry state replaces the list; a failed load-more (type 0) also
        // shows the footer's retry instead of "no more".
        if (adapter == null || adapter.getMessageCount() < 1) {
            adapter.setEmptyView(emptyView);
            destroyedView.setVisibility(View.INVISIBLE);
            nullMsgView.setVisibility(View.INVISIBLE);
            loadNewerMessages.setVisibility(View.VISIBLE);
            mTopicInfoHeader.setVisibility(View.INVISIBLE);
            adapter.notifyDataSetChanged();
        }

        if (requestType == 0) {
            loadMoreNoneView.setVisibility(View.INVISIBLE);
            loadMoreRetryBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns early when the indicator is already in the requested state. Showing, or a forced
     * hide, switches at once; an unforced hide fades the indicator out over one second and makes
     * the list visible.
     */
    private void setEmptyViewVisible(boolean show, boolean force) {
        if (!show && loadMoreMessages.getVisibility() == View.GONE) {
            return;
        }
        if (show && loadMoreMessages.getVisibility() == View.VISIBLE) {
            return;
        }

        loadMoreMessages.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!force && !show) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
            animation.setDuration(1000);

            final int fadeInDuration = 1200;
            AnimationUtils.loadAnimation(this, R.anim.alpha_in).setDuration(fadeInDuration);

            loadMoreMessages.startAnimation(animation);
            mMsgRecyclerView.setVisibility(View.VISIBLE);

        }
    }

    private void onSingleMessageChanged(TopicMessage message) {
        if (message != null) {
            Log.d(TAG, "handleSingleTopicMsgChanged->taskId=" + message.taskId + "  url=" + message.url);
            // The adapter returns the message's position, which decides whether a visible row is
            // redrawn.
            int pos = adapter.updateMessage(message);
            refreshSingleMessage(pos, message);
        }
    }

    private void refreshSingleMessage(int pos, TopicMessage meassage) {
        LinearLayoutManager manager = (LinearLayoutManager) mMsgRecyclerView.getLayoutManager();
        int firstVisibleItem = manager.findFirstVisibleItemPosition();
        int lastVisibleItem = manager.findLastVisibleItemPosition();
        // Only rows on screen are updated directly; off-screen rows get the new data when they are
        // bound.
        boolean inVisibleRange = (pos >= firstVisibleItem && pos <= lastVisibleItem);
        if (inVisibleRange) {
            int itemIndex = pos - firstVisibleItem;
            // the row bound to pos (none while the list waits for a layout after a change: it binds the message then);
            // child itemIndex can be another row while rows are added or animate
            RecyclerView.ViewHolder holder = mMsgRecyclerView.findViewHolderForAdapterPosition(pos);
            View view = holder == null ? null : holder.itemView;
            if (view != null) {
                TopicVideoViewWrapper videoView = (TopicVideoViewWrapper) view.findViewById(R.id.yf_topic_msg_video_view);
                videoView.setUploadInfo(meassage);
                // The option bar appears once the upload has finished; the comment count comes
                // from cq, and the praise box is disabled once praised.
                if (meassage.uploadStatus == State.UploadState.FINISH.getValue()) {
                    View optionLayout = view.findViewById(R.id.yf_video_option_layout);
                    optionLayout.setVisibility(View.VISIBLE);
                }
                //comment
                TextView comment = (TextView) view.findViewById(R.id.comment);
                Log.d(TAG, "invalidateSingleView coment=" + meassage.getCommentCount());
                comment.setText(String.valueOf(meassage.cq));
                //praise
                CheckBox praise = (CheckBox) view.findViewById(R.id.praise);
                praise.setText(StringUtils.formatNumber(meassage.zan, "0.#"));
                praise.setChecked(meassage.zanbyme == 1);
                praise.setEnabled(meassage.zanbyme == 1 ? false : true);
            }
        }
    }

    /**
     * Ticker callbacks: each tick rewrites the remaining time, and expiry clears the list and
     * switches the page to its expired state.
     */
    private class DestroyTimeListener implements AutoDestroyTicker.TickListener {

        @Override
        public void onExpired() {
            Log.d(TAG, "onDestroyTimeTick");
            if (adapter.getMessageCount() > 1) {
                adapter.setMessages(null);
                adapter.notifyDataSetChanged();
            }
            showDestroyedState();
            mDestroyTimeView.setText(formatDestroyTime(topicModel.destroyTime * 1000L));
        }

        @Override
        public void onTick() {
            Log.d(TAG, "onTimePass");
            mDestroyTimeView.setText(formatDestroyTime(topicModel.destroyTime * 1000L));
        }
    }

    /**
     * Expired state: no loading, footer, messages, header, other empty states or record button;
     * only the expired text with its formatted time.
     */
    private void showDestroyedState() {
        setEmptyViewVisible(false, true);
        removeFooterView();
        adapter.setEmptyView(emptyView);
        adapter.setMessages(null);
        String destroyed = String.format(getString(R.string.yf_topic_msg_destroyed), StringUtils.formatRemainingTime(this, topicModel.destroyTime * 1000L, true));
        destroyedTxtView.setText(destroyed);
        mTopicInfoHeader.setVisibility(View.INVISIBLE);
        destroyedView.setVisibility(View.VISIBLE);
        nullMsgView.setVisibility(View.INVISIBLE);
        loadNewerMessages.setVisibility(View.INVISIBLE);
        mRecordBtn.setVisibility(View.GONE);
    }

    /**********************LifeCycle ****************************/
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        resumed = true;

        // A new intent refreshes the list and scrolls it to the top, provided the cached page has
        // already arrived.
        if (newIntentPending) {
            needScrollToTop = true;
            loadTopicMessage();
            newIntentPending = false;
        }

        if (messagePresenter != null) {
            messagePresenter.resume();
        }

        // The ticker stopped in onPause starts again here.
        if (destroyTicker != null) {
            destroyTicker.start();
        }

        if (videoPlayerManager != null) {
            videoPlayerManager.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (messagePresenter != null) {
            messagePresenter.pause();
        }

        // Stopping the ticker here pairs with the restart in onResume.
        if (destroyTicker != null) {
            destroyTicker.stop();
        }

        dismissOptionPopup();
        if (videoPlayerManager != null) {
            videoPlayerManager.onActivityPause();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The login checker sees every result first, for the login started from the award alert.
        if (loginHelper != null) {
            loginHelper.onActivityResult(requestCode, resultCode, data);
        }
        // Result of the comment input: a send uses the current reply target and clears the draft,
        // while a close keeps the text as the draft for the next new message.
        if (data != null && requestCode == InputPanelUtil.REQUEST_CODE && resultCode == InputPanelUtil.RESULT_CODE) {//text msg
            String content = data.getStringExtra("content_input");
            boolean needSend = data.getBooleanExtra("comment_input_need_send", false);
            Log.d(TAG, "send comment=" + content);
            if (needSend) {
                sendTopicMessage(content, replyTarget);
                draftComment = "";
            } else {
                draftComment = content;
            }
            optionMessage = null;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes, such as rotation, are passed on to the player.
        if (videoPlayerManager != null) {
            videoPlayerManager.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the scroll monitor and presenter listeners and releases the player.
        if (scrollMonitor != null) {
            mMsgRecyclerView.removeOnScrollListener(scrollMonitor);
            scrollMonitor.reset();
        }

        if (topicDetailController != null) {
            topicDetailController.setListener(null);
        }

        if (videoPlayerManager != null) {
            videoPlayerManager.release();
        }
        if (deleteMsgPresenter != null) {
            deleteMsgPresenter.setListener(null);
        }

        if (similarListViews != null) {
            similarListViews.clear();
        }
    }

    /***********************More Options****************************/

    private void shareTopic() {
        // Shares the topic unless it has expired, in which case the expired state is shown.
        if (topicModel == null) {
            Log.w(TAG, "onItemShareClick>>>item==null,return");
            return;
        }

        StatEventFactory.triggerInteractionEvent(this, String.valueOf(topicId), "topic", String.valueOf(topicId), "share");
        if (TopicUtils.isTimeReached(topicModel.destroyTime * 1000L)) {
            showDestroyedState();
        } else {
            ShareHelper.share(this, ShareHelper.createTopicShareInfo(this, topicModel));
        }
    }

    private void showTopicMoreOptDialog() {
        Log.d(TAG, "showTopicMoreOptDialog");
        // The "more" menu item only shares the topic.
        shareTopic();
    }

    private void showMsgOptionPopup(View anchor, TopicMessage message, int pos) {
        Log.d(TAG, "showTopicMsgOptionPopup msg=" + message.msg);
        // Only one popup is open at a time.
        dismissOptionPopup();

        optionMessage = message;
        replyBtnView = (TextView) anchor.findViewById(R.id.yf_topic_msg_reply_btn);
        optionPosition = pos;

        // Delete is offered when the logged-in user name matches the message's user id, or when
        // the message has no user id (empty or "0") and its device uid matches this device's.
        boolean canDelete = false;
        String currentUserId = LoginManager.getInstance(this).getUserName();
        if (!TextUtils.isEmpty(message.user_id) && message.user_id.equals(currentUserId)) {
            canDelete = true;
        } else if ((TextUtils.isEmpty(message.user_id) || message.user_id.equals("0")) &&
                !TextUtils.isEmpty(message.uid) && message.uid.equals(DeviceUtils.getUuid(this))) {
            canDelete = true;
        }
        View popupView = View.inflate(this, R.layout.yf_layout_txt_msg_opt, null);
        View replyView = popupView.findViewById(R.id.yf_txt_msg_opt_reply);
        View deleteView = popupView.findViewById(R.id.yf_txt_msg_opt_delete);
        View copyView = popupView.findViewById(R.id.yf_txt_msg_opt_copy);
        View complaintView = popupView.findViewById(R.id.yf_txt_msg_opt_complaint);
        replyView.setOnClickListener(msgOptionClickListener);
        copyView.setOnClickListener(msgOptionClickListener);
        complaintView.setOnClickListener(msgOptionClickListener);
        if (canDelete) {
            deleteView.setOnClickListener(msgOptionClickListener);
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
        }

        popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Measured without limits to get its natural size, so it can be centred on the anchor.
        // Example: anchor at x 100, width 200, popup width 120 gives x = 100+100-60 = 140.
        popupView.measure(0, 0);
        int popupWidth = popupView.getMeasuredWidth();
        int popupHeight = popupView.getMeasuredHeight();
        optionPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        optionPopup.setBackgroundDrawable(new BitmapDrawable());
        optionPopup.setAnimationStyle(android.R.style.Animation_Dialog);
        optionPopup.setOutsideTouchable(true);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0] + anchor.getWidth() / 2 - popupWidth / 2;
        int y = location[1] + anchor.getHeight() / 2 - popupHeight / 2;
        optionPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);

        // Closes the popup after POPUP_DISMISS_DELAY unless it was closed earlier.
        dismissPopupRunnable = new Runnable() {
            @Override
            public void run() {
                if (optionPopup != null && optionPopup.isShowing()) {
                    optionPopup.dismiss();
                }
            }
        };
        handler.postDelayed(dismissPopupRunnable, POPUP_DISMISS_DELAY);
    }

    private void deleteSelectedMessage() {
        deleteMsgPresenter.deleteMessage(optionMessage, optionPosition);
    }

    /**
     * Cancels the pending auto-dismiss as well, so a stale task can't close a later popup.
     */
    private void dismissOptionPopup() {
        if (dismissPopupRunnable != null) {
            handler.removeCallbacks(dismissPopupRunnable);
            dismissPopupRunnable = null;
        }
        if (optionPopup != null && optionPopup.isShowing()) {
            optionPopup.dismiss();
            optionPopup = null;
        }
    }

    private View.OnClickListener msgOptionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each option records an interaction with its own code (2 reply, 5 delete, 3 copy, 4
            // complaint); the popup closes after any click.
            switch (v.getId()) {
                case R.id.yf_txt_msg_opt_reply: {
                    if (optionMessage != null) {
                        replyTarget = optionMessage;
                        StatEventFactory.triggerInteractionEvent(TopicGroupActivity.this, String.valueOf(optionMessage._id), getPageName(), getPageParam(), "replycom", 2);
                        showCommentInput();
                    }
                    break;
                }

                case R.id.yf_txt_msg_opt_delete: {
                    if (optionMessage != null) {
                        StatEventFactory.triggerInteractionEvent(TopicGroupActivity.this, String.valueOf(optionMessage._id), getPageName(), getPageParam(), "replycom", 5);
                        deleteSelectedMessage();
                    }
                    break;
                }

                case R.id.yf_txt_msg_opt_copy: {
                    if (optionMessage != null) {
                        StatEventFactory.triggerInteractionEvent(TopicGroupActivity.this, String.valueOf(optionMessage._id), getPageName(), getPageParam(), "replycom", 3);
                        // Copies the nick and text in the app's copy format to the clipboard.
                        String copyMsg = String.format(getString(R.string.yf_comment_copy_content), optionMessage.nick, optionMessage.msg);
                        ClipboardUtils.setClipboardText(TopicGroupActivity.this.getApplicationContext(), copyMsg);
                        ToastUtil.createToast(TopicGroupActivity.this.getApplicationContext(), R.string.yf_comment_copy_ok, Toast.LENGTH_SHORT);
                    }
                    break;
                }

                case R.id.yf_txt_msg_opt_complaint: {
                    if (optionMessage != null) {
                        StatEventFactory.triggerInteractionEvent(TopicGroupActivity.this, String.valueOf(optionMessage._id), getPageName(), getPageParam(), "replycom", 4);
                        ComplaintLauncher.reportComment(TopicGroupActivity.this, optionMessage.md, optionMessage._id,
                                optionMessage.msg, optionMessage.nick);
                    }
                    break;
                }
            }
            dismissOptionPopup();
        }
    };

    private LinearListView.OnItemClickListener onSimilarVideoItemClickListener = new LinearListView.OnItemClickListener() {
        @Override
        public void onItemClick(LinearListView parent, View view, int position, long id) {
            // Records a stat event for the tapped similar video, then plays it.
            SimilarBurstAdapter adapter = (SimilarBurstAdapter) parent.getAdapter();
            TopicMessage message = adapter.getItem(position);
            StatEventFactory.triggerTopicModuleOptEvent(TopicGroupActivity.this, topicModel.id, adapter.getKeyword(), adapter.getSubtitle(),
                    2, String.valueOf(message.md));
            playTopicVideo(message);
        }
    };

    private LinearListView.OnItemClickListener onSimilarDiscussionItemClickListener = new LinearListView.OnItemClickListener() {
        @Override
        public void onItemClick(LinearListView parent, View view, int position, long id) {
            HotDiscussionAdapter adapter = (HotDiscussionAdapter) parent.getAdapter();
            TopicMessage message = adapter.getItem(position);
            StatEventFactory.triggerTopicModuleOptEvent(TopicGroupActivity.this, topicModel.id, adapter.getType(), adapter.getSource(),
                    2, String.valueOf(message._id));
            // A hot-discussion row opens the same option popup as the list, with 1 as its third
            // argument.
            showMsgOptionPopup(view, message, 1);
        }
    };

    private HotDiscussionAdapter.TopicMessageClickListener onHotDiscussionClickListener = new HotDiscussionAdapter.TopicMessageClickListener() {

        @Override
        public void onReplyClick(View replyBtn, TopicMessage item) {
            Log.d(TAG, "onHotDiscussionClickListener");
            // Replying from the hot-discussion section uses the same reply flow as list rows.
            replyTarget = item;
            replyBtnView = (TextView) replyBtn;
            showCommentInput();
        }
    };

    private View.OnClickListener similarMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "mSimilarMoreClickListener");
            // The tag is the model set in showSimilarViews; its more link is opened only when it
            // is non-empty.
            SimilarBaseModel similarBaseModel = (SimilarBaseModel) v.getTag();
            Log.d(TAG, "mSimilarMoreClickListener similarBaseModel.more=" + similarBaseModel.more);
            if (similarBaseModel != null) {
                if (!StringUtils.isEmpty(similarBaseModel.more)) {
                    SchemeHandler.openUrl(TopicGroupActivity.this, similarBaseModel.more);
                }
            }
        }
    };
}
