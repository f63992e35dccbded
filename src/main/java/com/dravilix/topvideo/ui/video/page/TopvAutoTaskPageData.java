/*
 * Runs a swipeable card page of auto-downloaded video tasks. AutoTaskController reports task lists
 * to onTasksUpdated, which posts them to the main looper, stores them in the adapter and shows
 * them in SwipeCardsView. onShow then records the top card, reloads the blurred background and
 * refreshes the status line. Collecting a card flies a clone of its top view toward the lower
 * right and then retains the task; deleting plays a TV-off effect on the clone and then deletes
 * the task. pendingCardIndex and currentShowIndex are shared by these paths and the next update to
 * pick the visible card, and clonedCard exists only between onAppear and onDisappear.
 */
package com.dravilix.topvideo.ui.video.page;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.dravilix.base.image.DrawableResourceTarget;
import com.dravilix.base.image.transform.SafeBlurTransformation;
import com.dravilix.base.image.DisplayImageOptions;
import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.loader.ImageUris;
import com.dravilix.base.utils.BitmapUtils;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.widget.BadgeView;
import com.dravilix.base.widget.ClonedCardView;
import com.dravilix.base.widget.SwipeCardsView;
import com.dravilix.base.widget.anim.TvOffAnimation;
import com.dravilix.base.widget.anim.TvOffAnimationListener;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.listener.PageVisibilityListener;
import com.dravilix.topvideo.core.category.model.Category;
import com.dravilix.topvideo.core.download.client.TaskServiceProxy;
import com.dravilix.topvideo.core.download.client.auto.AutoTaskController;
import com.dravilix.topvideo.core.download.client.auto.AutoTaskListener;
import com.dravilix.topvideo.core.download.client.auto.AutoTaskState;
import com.dravilix.topvideo.core.download.service.auto.AutoTaskInfo;
import com.dravilix.topvideo.core.player.PlayConditionController;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.setting.SettingHelper;
import com.dravilix.topvideo.core.social.ShareHelper;
import com.dravilix.topvideo.core.social.SharePrepareInfo;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.core.strategy.StrategyController;
import com.dravilix.topvideo.ui.video.VideoPlayBeanFactory;
import com.dravilix.topvideo.ui.video.adapter.TopvAutoTaskAdapter;
import com.dravilix.topvideo.ui.video.page.base.ActivityStateListener;
import com.dravilix.topvideo.ui.video.page.base.BaseCategoryPage;
import com.dravilix.topvideo.ui.video.page.base.CategoryPageData;
import com.dravilix.topvideo.utils.ToastUtil;

import io.github.telbevel.theme.ThemeUtils;

import java.util.List;

/**
 * Implements the card-view callbacks (show, vanish, slide), the controller's task callback, the
 * adapter's click callback and the host activity's lifecycle callbacks, so one object holds all
 * page state.
 */
public class TopvAutoTaskPageData extends CategoryPageData implements View.OnClickListener,
        SwipeCardsView.CardsSlideListener, PageVisibilityListener, AutoTaskListener, TopvAutoTaskAdapter.OnTaskClickListener, ActivityStateListener {

    private static final String TAG = "TopvAutoTaskPage";
    private AutoTaskController autoTaskManager;
    private TopvAutoTaskAdapter cardAdapter;
    /**
     * Request code passed to the full-screen player; onActivityResult runs the tip and card-sync
     * logic only when it comes back.
     */
    private static final int REQUEST_PLAY = 0x123;
    /**
     * Duration in ms applied to every animator of the fly-away set.
     */
    private static final int ANIMATION_DURATION = 1000;
    private View rootView;
    private ImageView backgroundView;
    private TextView titleInfoView;
    private LinearLayout dotsContainer;
    private SwipeCardsView cardsView;
    private DisplayImageOptions displayOptions;
    private BadgeView offlineBadge;
    private Handler handler;
    /**
     * Written only by onShow; play, collect, delete and the swipe stat event all read the task at
     * this index.
     */
    private int currentShowIndex = 0;
    // index of a card swiped out to the bottom right, applied on the next task update
    private int pendingCardIndex = -1;
    /**
     * Set by onAppear and onDisappear; while false, an update that adds tasks shows the badge on
     * the offline menu button.
     */
    private boolean isVisibleToUser = false;
    /**
     * Screen sizes, read once in initData, set the fly-away target in animateCardFlyAway.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * One shared target receives every background load, from initViews and from each onShow, so
     * whichever load reports last sets the background.
     */
    private DrawableResourceTarget imageLoadListener = new DrawableResourceTarget() {
        @Override
        public void onLoadStart(Drawable drawable) {
            Log.d(TAG, "onLoadStart()");
        }

        @Override
        public void onSuccess(GlideBitmapDrawable bitmap) {
            Log.d(TAG, "onSuccess()");
            if (backgroundView != null) {
                // The drawable comes through displayOptions, which carries the
                // SafeBlurTransformation, so it is shown as given.
                backgroundView.setImageDrawable(bitmap);
                fadeInBackground();
            }
        }

        @Override
        public void onFailed(Drawable drawable) {
            Log.d(TAG, "onFailed()");
            Bitmap bitmap = null;
            Bitmap blurBitmap = null;
            // the plain bitmap is only shown when blurring did not complete
            boolean blurDone = false;

            // The error drawable is blurred here by hand with the same 0.3F and 60 arguments that
            // displayOptions passes to its blur transform.
            try {
                bitmap = BitmapUtils.drawableToBitmap(drawable);
                blurBitmap = BitmapUtils.blur(bitmap, 0.3F, 60);
                blurDone = true;
            } catch (OutOfMemoryError e) {
                // The return still passes through finally, so with blurDone false the plain bitmap
                // is shown if conversion got that far, and the fade still runs.
                System.gc();
                return;
            } finally {
                if (blurDone) {
                    if (blurBitmap != null) {
                        backgroundView.setImageBitmap(blurBitmap);
                    }
                } else if (bitmap != null) {
                    backgroundView.setImageBitmap(bitmap);
                }

                fadeInBackground();
            }
        }

        @Override
        public void onCancel(Drawable drawable) {
            Log.d(TAG, "onCancel()");
        }
    };
    /**
     * Formats a one-based position and the total, e.g. showing index 2 with an adapter count of 5
     * gives "3-5".
     */
    private static final String PAGE_NUMBER_FORMAT = "%d-%d";
    private ImageButton collectButton;
    private ImageButton deleteButton;
    private Drawable warningDrawable;
    /**
     * Captured when a collect starts and read only when the fly-away ends, so it must stay set
     * until retainCollectedTask runs.
     */
    private AutoTaskInfo collectTask;
    /**
     * Captured when a delete starts; onTvOffAnimationEnd uses it to delete and to report the task.
     */
    private AutoTaskInfo deleteTask;
    private Activity activity;
    private TvOffAnimation tvOffAnimation;
    private ClonedCardView clonedCard;
    private AnimatorSet flyAnimator;
    /**
     * After this delay the DismissHandler message refreshes the status line with no added count,
     * so the update text gives way to other info.
     */
    private static final long DELAY_HIDE_UPDATE_MS = 2000;
    private PopupWindow tipPopup;

    /**
     * initData runs first so the controller, handler and screen sizes exist before the views and
     * animations that later read them are built.
     */
    public TopvAutoTaskPageData(Activity activity, Category category) {
        super(activity, category);
        this.activity = activity;
        initData();
        initViews();
        initAnimations();
    }

    private void initViews() {
        // Inflated without a parent; bindPage later hands it to the page as its content view.
        rootView = LayoutInflater.from(activity).inflate(R.layout.yf_page_auto_task, null);
        backgroundView = (ImageView) rootView.findViewById(R.id.background);
        // The first background is the empty-page resource loaded through the same options, so it
        // gets the same blur and tint as task pictures.
        final String imageUri = ImageUris.getResourceUri(R.drawable.yf_bg_auto_task_empty);
        displayOptions = new DisplayImageOptions.Builder()
                .placeholder(R.drawable.yf_bg_auto_task_empty)
                .error(R.drawable.yf_bg_auto_task_empty)
                .transform(new SafeBlurTransformation(activity, 0.3F, 60, activity.getResources().getColor(R.color.black_alpha_48)))
                .build();
        ImageLoader.with(activity)
                .load(imageUri, displayOptions)
                .into(imageLoadListener);
        titleInfoView = (TextView) rootView.findViewById(R.id.title_info);
        dotsContainer = (LinearLayout)rootView.findViewById(R.id.dots_container);
        cardsView = (SwipeCardsView) rootView.findViewById(R.id.card_view);
        cardsView.setCardsSlideListener(this);
        collectButton = (ImageButton) rootView.findViewById(R.id.collect);
        deleteButton = (ImageButton) rootView.findViewById(R.id.delete);
        // The badge is anchored to a view looked up in the activity, not in rootView, so the
        // activity layout must already contain that menu button.
        offlineBadge = new BadgeView(activity, (View) activity.findViewById(R.id.yf_btm_menu_offline));
        offlineBadge.setOffset(DisplayUtils.dipToPx(activity, 20), DisplayUtils.dipToPx(activity, 5));

        cardAdapter = new TopvAutoTaskAdapter(activity);
        cardAdapter.setOnTaskClickListener(this);
        cardsView.setAdapter(cardAdapter);
        collectButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    private void initData() {
        autoTaskManager = new AutoTaskController(activity);
        autoTaskManager.setListener(this);
        // Created with no explicit Looper, so it uses the constructing thread's looper for
        // onActivityResult work and the delayed dismiss message.
        handler = new DismissHandler();
        screenHeight = DisplayUtils.getScreenHeight(activity);
        screenWidth = DisplayUtils.getScreenWidth(activity);
    }

    private void initAnimations() {
        tvOffAnimation = new TvOffAnimation();
        tvOffAnimation.setTvOffListener(new TvOffAnimationListener() {
            @Override
            public void onTvOffAnimationStart() {
                Log.d(TAG, "onTvOffAnimationStart()");

                // The clone already holds the top card's picture from deleteCurrentTask; here the
                // real card is removed and hidden and the clone, with transforms from any earlier
                // fly-away cleared, takes its place.
                if (cardsView != null && clonedCard != null) {
                    View view = cardsView.getTopView();
                    cardsView.removeTopCard();
                    view.setVisibility(View.INVISIBLE);
                    clonedCard.setVisibility(View.VISIBLE);

                    resetViewTransform(clonedCard);
                }
            }

            @Override
            public void onTvOffAnimationEnd() {
                Log.d(TAG, "onTvOffAnimationEnd()");

                // The task is deleted only once the effect ends. It is reported with event code 3,
                // next to codes 1 for play, 2 for collect and 4 for swipe.
                if (cardsView != null && clonedCard != null && deleteTask != null) {
                    // pendingCardIndex, set in deleteCurrentTask, is consumed by the next
                    // onTasksUpdated to keep the same position after the card leaves.
                    autoTaskManager.deleteAutoTask(deleteTask.refUrl);
                    clonedCard.setVisibility(View.INVISIBLE);
                    StatEventFactory.AutoTaskVideoEvent(activity, deleteTask.md,3);
                }
            }

            @Override
            public void onTvOffAnimationUpdate(float progress) {
                Log.d(TAG, "onTvOffAnimationUpdate()" + progress);

                if (cardsView != null) {
                    // The effect's progress, from 0 up, is fed to the current top view while the
                    // clone shrinks.
                    View view = cardsView.getTopView();
                    cardsView.setTopCardProgress(view, progress);
                }
            }
        });

        // One AnimatorSet is reused: each fly-away clears its listeners and plays freshly built
        // animators on it.
        flyAnimator = new AnimatorSet();

    }

    @Override
    public void bindPage(BaseCategoryPage baseCategoryPage) {
        // Attaches the view inflated in initViews and registers this object for the activity
        // lifecycle callbacks below.
        baseCategoryPage.setContentView(rootView);
        baseCategoryPage.setActivityStateListener(this);
    }

    @Override
    public void onLoadPage() {
        Log.d(TAG, "onLoadPage");
        refreshAutoTask();
    }

    @Override
    public void onIntoPage() {
        Log.d(TAG, "onIntoPage");
        super.onIntoPage();
        // The user is on the page now, so the new-task badge on the offline button is cleared.
        offlineBadge.hide();
        refreshAutoTask();
    }

    @Override
    public void onLeavePage() {
        Log.d(TAG, "onLeavePage");
    }

    @Override
    public void onRemovePage() {
        Log.d(TAG, "onRemovePage");
    }

    @Override
    public void onDestroyPage() {

    }

    @Override
    public void onActivityResume() {
        Log.d(TAG, "onResume");
        refreshAutoTask();
    }

    /**
     * Auto tasks are queried only when the strategy exposes the auto-task entry. The page, resume and
     * load paths all go through here.
     */
    private void refreshAutoTask() {
        if (StrategyController.getInstance(activity).isShowAutoTaskEntry()){
            autoTaskManager.queryAutoTasks();
        }
    }

    @Override
    public void onActivityPause() {
        Log.d(TAG, "onPause");
    }

    @Override
    public void onActivityStop() {
        Log.d(TAG, "onStop");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete:
                deleteCurrentTask();
                break;
            case R.id.collect:
                collectCurrentTask();
                break;
        }
    }

    /**
     * Reached from the start button on the empty card.
     */
    private void startAutoTask() {
        // Turns the user switch on before querying, so the request takes effect.
        autoTaskManager.setUserEnabled(true); //启动自动任务
        autoTaskManager.queryAutoTasks();
    }

    @Override
    public void onTasksUpdated(final List<AutoTaskInfo> cards) {
        // Work is posted to the main looper, so adapter and view changes run on the UI thread
        // whichever thread the controller calls from.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<AutoTaskInfo> oldCards = cardAdapter.getDataList();
                int oldSize = oldCards != null ? oldCards.size() : 0;
                int size = cards != null ? cards.size() : 0;
                // Defaults to size, one past the last task, where refreshStateInfo puts the empty
                // text. E.g. after deleting index 2 of 5 tasks, pending 2 < 4 shows the card that
                // moved up; after deleting index 4, pending 4 is not < 4, so index 4 is shown.
                int index = size;
                if (pendingCardIndex == -1) {
                    if (currentShowIndex < size) {
                        index = currentShowIndex;
                    }
                } else {
                    if (pendingCardIndex < size) {
                        index = pendingCardIndex;
                    }
                    // Cleared here so a pending index set by one collect, delete or bottom-right
                    // swipe applies to one update only.
                    pendingCardIndex = -1;
                }
                Log.d(TAG, "onAutoTaskUpdate tasks size: " + size + " oldSize: " + oldSize + " mCurrShowIndex: " + currentShowIndex + "time=" + System.currentTimeMillis());
                cardAdapter.setDataList(cards);
                Log.d(TAG,"notify index=" + index);
                cardsView.setShowingIndex(index);
                cardsView.refreshCards();
                // The difference is negative after a removal; refreshStateInfo shows the update
                // text only when it is positive, e.g. 3 to 6 tasks reports 3.
                refreshStateInfo(UpdateStateType.UpdateData,size - oldSize);
            }
        });

    }

    private void playTask(AutoTaskInfo data) {
        if (data != null && activity != null && cardAdapter.getDataList() != null) {
            StatEventFactory.AutoTaskVideoEvent(activity.getApplicationContext(), data.md,1);
            Log.d(TAG,"play index: " + currentShowIndex);
            List<AutoTaskInfo> sources = cardAdapter.getDataList();
            // The playlist runs from the top card to the end of the list: with 6 tasks and
            // currentShowIndex 2, subList(2, 6) gives tasks at indexes 2 to 5.
            VideoPlayBean playBean = VideoPlayBeanFactory.fromAutoTaskInfoList(cardAdapter.getDataList().subList(currentShowIndex, sources.size()));
            Log.d(TAG, "play bean: "+playBean);
            // REQUEST_PLAY ties the player's result to onActivityResult, where the card for the
            // last played video is selected.
            PlayConditionController.getInstance(activity).gotoFullScreenPlayerForResult(activity, playBean, 0, 0, REQUEST_PLAY);
            // The chosen task is marked as played.
            TaskServiceProxy.getInstance(activity.getApplicationContext()).startPlayAutoTask(data.refUrl);
        }

    }

    private void shareTask(AutoTaskInfo data) {
        if (data != null && activity != null) {
            // The share interaction is reported before the share info is built and sent.
            StatEventFactory.triggerInteractionEvent(activity, data.md, "free", "", "share");
            SharePrepareInfo shareInfo = ShareHelper.createAutoTaskShareInfo(
                    activity, data);
            ShareHelper.share(activity, shareInfo);
        }
    }

    private void openRankBoard() {
        // Opens the rank board by implicit intent action, so any activity registered for that
        // action handles it.
        activity.startActivity(new Intent("com.dravilix.topvideo.ACTION_RANK_BOARD"));
    }


    /**
     * Handles only MSG_DISMISS_UPDATE_COUNT, refreshing the status line with no added count once
     * the delay from refreshStateInfo passes.
     */
    private class DismissHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISMISS_UPDATE_COUNT:
                    refreshStateInfo(UpdateStateType.DismissUpdateCount, 0);
                    break;
                default:
                    break;
            }
        }

    }

    private void collectCurrentTask() {
        // Blocked while sliding or animating and at the last adapter position: with getCount() 5,
        // indexes 0 to 3 pass and index 4 does not.
        if (!cardsView.isSliding() && cardsView.getShowingIndex() < cardAdapter.getCount() - 1 && !cardsView.isAnimating()) {
            // Reads currentShowIndex, the index last reported by onShow, rather than asking
            // cardsView.
            collectTask = cardAdapter.getItem(currentShowIndex);
            Log.d(TAG, "collectTask() mCurrShowIndex=" + currentShowIndex);
            if (collectTask != null) {
                // the kept task leaves the cards, so the next card takes this index
                pendingCardIndex = currentShowIndex;
                // The collected card is cloned while it is still on top, then taken away and
                // hidden, so its picture flies off and the next card shows.
                View view = cardsView.getTopView();

                if (view != null) {
                    clonedCard.setClonedView(view);
                    cardsView.removeTopCard();
                    view.setVisibility(View.INVISIBLE);
                    // The task is retained only in the fly-away end listener, after the clone has
                    // left the screen.
                    animateCardFlyAway(clonedCard);

                }
            }
        }
    }

    private void deleteCurrentTask() {
        // Only a running card animation blocks delete; a null item at currentShowIndex ends it
        // without touching the views.
        if (!cardsView.isAnimating()) {
            deleteTask = cardAdapter.getItem(currentShowIndex);
            if (deleteTask != null) {
                pendingCardIndex = currentShowIndex;
                View view = cardsView.getTopView();
                if (view != null) {
                    clonedCard.setClonedView(view);
                    // Reset lets the same TvOffAnimation start again; its listener removes the top
                    // card at start and deletes the task at the end.
                    tvOffAnimation.reset();
                    clonedCard.startAnimation(tvOffAnimation);
                }
            }
        }
    }



    /**
     * Moves the clone's centre to a point 10% of screen width in from the bottom-right corner.
     * E.g. on 1080x1920 with left 90, width 900, top 300, height 1200: endWidth 108, finalX = 1080
     * - 540 - 108 = 432, finalY = 1920 - 900 - 108 = 912.
     */
    public void animateCardFlyAway(final ClonedCardView clonedCard) {
        if (clonedCard != null && flyAnimator != null) {
            clonedCard.setVisibility(View.VISIBLE);
            clonedCard.clearAnimation();
            // A running set is ended and then its listeners removed, so the set carries only the
            // listener added below on this run.
            if (flyAnimator.isRunning()) {
                flyAnimator.end();
            }
            flyAnimator.removeAllListeners();

            float endWidth = 0.1f * screenWidth;
            final float finalX = screenWidth - (clonedCard.getLeft() + clonedCard.getWidth() * 0.5f) - endWidth;
            final float finalY = screenHeight - (clonedCard.getTop() + clonedCard.getHeight() * 0.5f) - endWidth;
            float startX = 0;
            float startY = 0;
            Log.d(TAG, "translationX="+startX+"translationY="+startY+"finalX="+finalX+"finalY="+finalY);
            // Over 1000 ms the clone spins one full turn, shrinks to zero on both axes and dips to
            // 0.8 alpha and back while it moves.
            ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(clonedCard, "rotation", 0f, 360f);
            rotateAnimator.setInterpolator(new AccelerateInterpolator());
            ObjectAnimator moveXAnimator = ObjectAnimator.ofFloat(clonedCard, "translationX", startX, finalX);
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(clonedCard, "scaleX", 1f, 0f);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(clonedCard, "scaleY", 1f, 0f);
            scaleXAnimator.setInterpolator(new DecelerateInterpolator());
            scaleYAnimator.setInterpolator(new DecelerateInterpolator());
            moveXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue("translationX");
                    if (cardsView.getTopView() != null) {
                        // Translation as a share of the full move gives the next card's progress,
                        // e.g. translationX 216 of 432 gives 0.5.
                        float fraction = value / finalX;
                        cardsView.setTopCardProgress(cardsView.getTopView(), fraction);
                    }

                }
            });
            ObjectAnimator moveYAnimator = ObjectAnimator.ofFloat(clonedCard, "translationY", startY, finalY);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(clonedCard, "alpha", 1f, 0.8f, 1f);
            flyAnimator.play(rotateAnimator).with(moveXAnimator).with(moveYAnimator).with(scaleXAnimator).with(scaleYAnimator).with(alphaAnimator);
            flyAnimator.setDuration(ANIMATION_DURATION);
            flyAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Log.d(TAG, "onAnimationEnd()");
                    // AnimatorSet.end() also lands here, so a collect cut short by
                    // cancelAnimations in onDisappear is still retained.
                    retainCollectedTask();
                    if (TopvAutoTaskPageData.this.clonedCard != null) {
                        resetViewTransform(TopvAutoTaskPageData.this.clonedCard);
                        // The clone is reset and hidden so the next collect or delete starts from
                        // an untransformed, invisible view.
                        TopvAutoTaskPageData.this.clonedCard.setVisibility(View.INVISIBLE);
                    }
                }
            });
            flyAnimator.start();
        }
    }

    /**
     * Restores each property that the fly-away animates, so a clone reused by the TV-off effect
     * starts unrotated and full size.
     */
    private void resetViewTransform(View view) {
        if (view != null) {
            view.setTranslationX(0f);
            view.setTranslationY(0f);
            view.setRotation(0f);
            view.setScaleX(1f);
            view.setScaleY(1f);
            view.setAlpha(1f);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.d(TAG, "onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + data);
        // Posted to handler, so it runs on that looper after this callback returns rather than
        // inside it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (requestCode == REQUEST_PLAY) {
                    List<AutoTaskInfo> items = cardAdapter.getDataList();
                    int size = items != null ? items.size() : 0;
                    // The tip shows once: the setting is written right after the first popup,
                    // which needs a non-empty list.
                    boolean showedTip = SettingHelper.isAutoTaskTips(activity);
                    Log.d(TAG, "onActivityResult showedTip: " + showedTip + " size: "+size);
                    if (!showedTip && size > 0 ) {
                        showTipPopup();
                        SettingHelper.setAutoTaskTips(activity, true);
                    }

                    // For result code 598 the card whose md equals the returned bean's md is
                    // selected; empty md on either side never matches, and with duplicates the
                    // last match wins because the loop doesn't stop.
                    if (resultCode == 598) {
                        VideoPlayBean playBean = (VideoPlayBean) data.getParcelableExtra("video_play_bean");
                        if (playBean != null && cardAdapter != null && cardAdapter.getDataList() != null) {
                            List<AutoTaskInfo> sources = cardAdapter.getDataList();
                            for (int index = 0 ; index < sources.size() ; index++) {
                                AutoTaskInfo taskInfo = sources.get(index);
                                if (!TextUtils.isEmpty(taskInfo.md) && !TextUtils.isEmpty(playBean.md) && taskInfo.md.equals(playBean.md)) {
                                    setCurrentCard(index);
                                }
                            }
                        }
                    }

                }
            }
        });
    }

    private void setCurrentCard(int index) {
        if (cardsView != null) {
            Log.d(TAG, "setCurrentCard"+index);
            // Skips the call when that index is already showing.
            if (cardsView.getShowingIndex() != index) {
                cardsView.setShowingIndex(index);
            }
        }
    }

    @Override
    public void onActivityDestroy() {
        Log.d(TAG, "onDestroy");
        // The page is detached from the controller before release, and pending handler work,
        // including the delayed dismiss, is dropped.
        autoTaskManager.setListener(null);
        autoTaskManager.release();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onActivityConfigurationChanged(Configuration newConfig) {

    }

    private void showTipPopup() {
        // Any earlier popup is dismissed first, so at most one tip popup is held in tipPopup.
        dismissTipPopup();

        View view = View.inflate(activity, R.layout.yf_pop_auto_task_tips, null);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissTipPopup();

            }
        });

        // Full-screen and focusable, with a click on its content calling dismissTipPopup.
        tipPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        tipPopup.setFocusable(true);
        tipPopup.setOutsideTouchable(true);
        tipPopup.setAnimationStyle(android.R.style.Animation_Toast);

        View anchorView = rootView.findViewById(R.id.anchor);
        int y = -DisplayUtils.dipToPx(activity, 135);

        Log.d(TAG, "showViewHintPopupWindow y: " + y + " anchorView: " + anchorView);
        // On Android N and later the popup is placed at the anchor's window y minus 135 dp on the
        // decor view, e.g. anchor y 1200 px at density 3 gives 1200 - 405 = 795; earlier versions
        // drop it from the anchor with the same -135 dp offset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] location = new int[2];
            anchorView.getLocationInWindow(location);
            tipPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, y + location[1]);
        } else {
            tipPopup.showAsDropDown(anchorView, 0, y);
        }
        Log.d(TAG, "showViewHintPopupWindow end");
    }

    private void dismissTipPopup() {
        Log.d(TAG, "dismissViewHint start");
        if (tipPopup != null && tipPopup.isShowing()) {
            Log.d(TAG, "dismissViewHint dismiss");
            tipPopup.dismiss();
        }

        // Cleared even when nothing was showing, so a later call starts with no popup.
        tipPopup = null;
        Log.d(TAG, "dismissViewHint end");
    }

    @Override
    public void onShow(int index) {
        currentShowIndex = index;
        Log.d(TAG, "onShow mCurrShowIndex: " + currentShowIndex);

        // The buttons show only before the last adapter position: with getCount() 5, indexes 0 to
        // 3 show them and index 4 hides them.
        if (index < cardAdapter.getCount() -1) {
            collectButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            collectButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }

        refreshStateInfo(UpdateStateType.FlipPage,0);
        AutoTaskInfo currData = cardAdapter.getItem(index);
        // With no task at this index, the empty-page resource becomes the background.
        String imageUri = currData != null ? currData.picUrl : ImageUris.getResourceUri(R.drawable.yf_bg_auto_task_empty);
        Log.d(TAG,"onShow at uri="+imageUri);
        ImageLoader.with(activity)
                .load(imageUri, displayOptions)
                .into(imageLoadListener);
    }

    @Override
    public void onCardVanish(int index, SwipeCardsView.SlideType type) {
        Log.d(TAG, "onCardVanish index: " + index + " type: " + type);
        // Only a bottom-right swipe records a pending index; other directions leave it at -1, so
        // onTasksUpdated keeps currentShowIndex.
        if (type == SwipeCardsView.SlideType.RIGHT_BOTTOM) {
            pendingCardIndex = index;
        }
    }

    @Override
    public void onSlideCardOutFinish(int index) {
        Log.d(TAG, "onSlideCardOutFinish()" + index);
    }

    /**
     * Tells refreshStateInfo who called: IntoPage from onAppear, UpdateData from onTasksUpdated,
     * FlipPage from onShow, DismissUpdateCount from DismissHandler.
     */
    private enum UpdateStateType {
        IntoPage,
        UpdateData,
        FlipPage,
        DismissUpdateCount,
    }

    /**
     * Retains the task by refUrl, shows a toast and sends a download stat and the collect stat
     * event.
     */
    private void retainCollectedTask() {
        if (collectTask != null) {
            autoTaskManager.retainAutoTask(collectTask.refUrl);
            ToastUtil.createToast(activity, R.string.yf_download_auto_task_retain_success, Toast.LENGTH_SHORT);
            StatEventFactory.triggerVideoDownloadStatEvent(activity, collectTask.md, 0);
            StatEventFactory.AutoTaskVideoEvent(activity, collectTask.md,2);
        }
    }

    @Override
    public void onItemClick(View cardImageView, int index) {
        Log.d(TAG, "onItemClick index: " + index + " cardImageView: " + cardImageView);
    }

    @Override
    public void onSlideEnd(SwipeCardsView.SlideType type) {
        if (cardAdapter != null) {
            AutoTaskInfo info =  cardAdapter.getItem(currentShowIndex);
            if (info != null) {
                // LEFT and RIGHT report the same swipe event; other slide types send nothing.
                switch (type) {
                    case LEFT:
                        StatEventFactory.AutoTaskVideoEvent(activity, info.md,4);
                        break;
                    case RIGHT:
                        StatEventFactory.AutoTaskVideoEvent(activity, info.md,4);
                        break;
                }
            }
        }
    }

    @Override
    public void onTaskClick(View cardImageView, AutoTaskInfo data) {
        Log.d(TAG, "onTaskClick data: " + data);
        // Dispatches by the clicked view's id; play_image and image both start playback.
        switch (cardImageView.getId()) {
            case R.id.play_image:
            case R.id.image:
                playTask(data);
                break;
            case R.id.share:
                shareTask(data);
                break;
            case R.id.see_hot_video:
                openRankBoard();
                break;
            case R.id.start_auto_task:
                startAutoTask();
                break;
        }
    }

    /**
     * The empty card's texts are found by tag inside cardsView; a view that isn't found is
     * skipped.
     */
    private void setEmptyTitleAndInfo(String title, String info) {
        TextView emptyTitle = (TextView) cardsView.findViewWithTag(R.id.tag_auto_task_empty_title);
        TextView emptyInfo = (TextView) cardsView.findViewWithTag(R.id.tag_auto_task_empty_info);
        Log.d(TAG, "setEmptyText title: " + title + " info: " + info);
        Log.d(TAG, "setEmptyText emptyTitle: " + emptyTitle + " emptyInfo: " + emptyInfo);
        if (emptyTitle != null) {

            emptyTitle.setText(title);
        }
        if (emptyInfo != null) {
            emptyInfo.setText(info);
        }
    }

    /**
     * The hot-video button always becomes visible; the start button shows when visible is false,
     * e.g. in the UserUnable state, and hides when it is true.
     */
    private void setEmptyButtonsVisible(boolean visible) {
        View hotVideo = cardsView.findViewWithTag(R.id.tag_auto_task_empty_hot_video);
        View startAutoTask = cardsView.findViewWithTag(R.id.tag_auto_task_empty_start);
        Log.d(TAG, "setEmptyText hotVideo: " + hotVideo + " startAutoTask: " + startAutoTask);
        if (hotVideo != null) {
            hotVideo.setVisibility(View.VISIBLE);
        }
        if (startAutoTask != null) {
            startAutoTask.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    private Drawable getWarningDrawable() {
        if (warningDrawable == null) {
            // Created once and given its intrinsic bounds, which setCompoundDrawables needs in
            // order to draw it.
            warningDrawable = activity.getResources().getDrawable(R.drawable.yf_ic_warnning);
            warningDrawable.setBounds(0, 0, warningDrawable.getIntrinsicWidth(), warningDrawable.getIntrinsicHeight());
        }
        return warningDrawable;
    }

    /**
     * Status text and page dots take turns: showing text hides the dots, and showPageDots hides
     * the text.
     */
    private void showInfoText(String info , boolean warnningIcon) {
        titleInfoView.setText(info);
        titleInfoView.setVisibility(View.VISIBLE);
        dotsContainer.setVisibility(View.INVISIBLE);
        if (warnningIcon) {
            titleInfoView.setCompoundDrawables(getWarningDrawable(), null, null, null);
        } else {
            titleInfoView.setCompoundDrawables(null, null, null, null);
        }
    }
    private String getStateText(AutoTaskState state) {
        // States not listed, such as UserUnable, give null, which shows as empty text in a
        // TextView.
        String text = null;
        switch (state) {
            case NeedBattery:
                text = activity.getString(R.string.yf_download_auto_task_battery);
                break;
            case NeedStorage:
                text = activity.getString(R.string.yf_download_auto_task_storage);
                break;
            case NeedWifi:
                text = activity.getString(R.string.yf_download_auto_task_wifi);
                break;
            case Preparing:
                text = activity.getString(R.string.yf_download_auto_task_preparing);
                break;
        }

        return text;
    }

    private static final int MSG_DISMISS_UPDATE_COUNT = 1;
    private void refreshStateInfo(UpdateStateType type, int addSize) {

        // Any pending dismiss is cancelled first, so each refresh decides whether a new one is
        // scheduled.
        handler.removeMessages(MSG_DISMISS_UPDATE_COUNT);

        Log.d(TAG, "updateStateInfoView type: " + type + " newCount: " + addSize);
        List<AutoTaskInfo> items = cardAdapter.getDataList();
        int size = items != null ? items.size() : 0;
        AutoTaskState state = autoTaskManager.getTaskState();
        int index = cardsView.getShowingIndex();
        String summary = activity.getString(R.string.yf_download_auto_task_summary);
        String stateInfo = getStateText(state);
        String emptyInfo = activity.getString(R.string.yf_download_auto_task_empty);
        String updateInfo = null;
        if(addSize > 0 ){
            updateInfo = activity.getString(R.string.yf_download_auto_task_update,addSize);
        }
        String dots = String.format(PAGE_NUMBER_FORMAT,index+1,cardAdapter.getCount());
        Log.d(TAG, "updateStateInfoView state: " + state + " size: " + size + " index: " + index);
        // With no tasks the dots hide and the empty card explains why: the summary when the user
        // switch is off, otherwise the state text, with the empty text above the wifi text when
        // wifi is needed.
        if (size == 0) {
            dotsContainer.setVisibility(View.INVISIBLE);
            if (state == AutoTaskState.UserUnable) {
                titleInfoView.setVisibility(View.GONE);
                setEmptyButtonsVisible(false);
                setEmptyTitleAndInfo(summary, "");
            } else {
                setEmptyButtonsVisible(true);
                if (type == UpdateStateType.IntoPage) {
                    titleInfoView.setVisibility(View.VISIBLE);
                    showInfoText(summary,false);
                    setEmptyTitleAndInfo(stateInfo,"");
                } else {
                    titleInfoView.setVisibility(View.GONE);
                    if (state == AutoTaskState.NeedWifi) {
                        setEmptyTitleAndInfo(emptyInfo, stateInfo);
                    } else  {
                        setEmptyTitleAndInfo(stateInfo, "");
                    }
                }

            }
        } else {
            // Index equal to size is the position past the last task, so the empty card's text is
            // set there too.
            if (index == size) {
                setEmptyTitleAndInfo(emptyInfo, "");
            }
            if (addSize > 0) {
                // The badge is shown only when tasks were added while the page was not visible.
                if(!isVisibleToUser){
                    offlineBadge.show();
                }
            }
            titleInfoView.setVisibility(View.VISIBLE);

            if (type == UpdateStateType.IntoPage) {
                showInfoText(summary,false);
            } else {
                // Battery and storage needs win over the update count and the dots, and carry the
                // warning icon.
                if (state == AutoTaskState.NeedBattery || state == AutoTaskState.NeedStorage) {
                    showInfoText(stateInfo,true);
                } else {
                    if (!StringUtils.isEmpty(updateInfo)) {
                        showInfoText(updateInfo,false);
                        // E.g. an update adding 3 tasks shows its update text for 2000 ms; the
                        // dismiss message then refreshes with no added count, which shows the
                        // dots.
                        handler.sendEmptyMessageDelayed(MSG_DISMISS_UPDATE_COUNT,DELAY_HIDE_UPDATE_MS);
                    } else {
                        showPageDots(index,cardAdapter.getCount());
                    }
                }
            }
        }
    }

    /**
     * Adds or removes dots from the front until there are exactly total, e.g. 7 dots for total 5
     * loses 2, 3 gains 2, then marks only index as selected.
     */
    private void showPageDots(int index,int total){
        Log.d(TAG,"showPageNumber index="+index+"total="+total);
        dotsContainer.setVisibility(View.VISIBLE);
        titleInfoView.setVisibility(View.INVISIBLE);
        while(dotsContainer.getChildCount()!= total){
            int childCount = dotsContainer.getChildCount();
            if(childCount>total){
                dotsContainer.removeViewAt(0);
            }else if(childCount<total){
                ImageView view = new ImageView(activity);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(activity, 10),DisplayUtils.dipToPx(activity, 10));
                lp.setMargins(DisplayUtils.dipToPx(activity, 2.5f), 0, DisplayUtils.dipToPx(activity, 2.5f), 0);
                view.setLayoutParams(lp);
                dotsContainer.addView(view);
            }
        }
        for(int i = 0;i<dotsContainer.getChildCount();i++){
            View view = dotsContainer.getChildAt(i);
            ((ImageView)view).setImageDrawable(ThemeUtils.getDrawable(activity, R.attr.yf_selector_dot));
            if(i == index){
                view.setSelected(true);
            }else{
                view.setSelected(false);
            }
        }
    }

    @Override
    public void onAppear() {
        Log.d(TAG, "onAppear");
        isVisibleToUser = true;
        offlineBadge.hide();
        refreshStateInfo(UpdateStateType.IntoPage,0);
        // The clone view is obtained here and recycled in onDisappear; collect and delete use it
        // without a null check, so they rely on this having run.
        clonedCard = ClonedCardView.obtain(activity);
    }

    @Override
    public void onDisappear() {
        Log.d(TAG, "onDisAppear");
        isVisibleToUser = false;
        // Card, TV-off and fly-away animations are stopped before the clone is recycled; ending
        // the fly-away still runs its end listener.
        cardsView.cancelAnimation();
        cancelAnimations(tvOffAnimation,flyAnimator);
        ClonedCardView.recycle(activity,clonedCard);
    }

    private void cancelAnimations(TvOffAnimation tvOffAnimation, AnimatorSet flyAnimator) {
        if (tvOffAnimation != null) {
            tvOffAnimation.cancel();
        }

        if (flyAnimator != null && flyAnimator.isRunning()) {
            flyAnimator.end();
        }
    }

    private void fadeInBackground() {
        // Alpha goes from 0.7 to 0.8 over 1000 ms and fillAfter keeps 0.8, so the background is
        // always shown partly transparent.
        final float from = 0.7f;
        final float to = 0.8f;
        backgroundView.clearAnimation();
        Animation backAnimation = new AlphaAnimation(from, to);
        backAnimation.setDuration(1000);
        backAnimation.setRepeatCount(0);
        backAnimation.setFillAfter(true);
        backAnimation.setStartOffset(0);
        backAnimation.setInterpolator(new DecelerateInterpolator());
        backgroundView.setAnimation(backAnimation);
        backAnimation.startNow();
    }
}
