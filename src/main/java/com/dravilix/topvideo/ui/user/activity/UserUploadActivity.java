/*
 * Shows the user's uploaded videos as a paged list loaded through UploadReportsTaskMng, with
 * pull-to-refresh, load-more, and per-row actions for retry, play, share, delete, prize and
 * rejection reason. Results come back through dataListener, whose methods post their work to the
 * UI thread before touching the adapter or refresh widgets. The page and canLoadMore fields carry
 * paging state between the refresh listener, the load-more listener and onListLoaded. dataListener
 * is registered in initViews and removed in onDestroy. onResume turns the manager's notification
 * flag off and onPause turns it back on.
 */
package com.dravilix.topvideo.ui.user.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.ViewUtils;
import com.dravilix.base.utils.upload.NetModeUtils;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.base.widget.list.BaseRecyclerViewAdapter;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.activity.BaseToolBarActivity;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.player.PlayConditionController;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.social.ShareHelper;
import com.dravilix.topvideo.core.stat.VideoExtraStatInfo;
import com.dravilix.topvideo.core.upload.data.PrizeInfo;
import com.dravilix.topvideo.core.upload.data.State;
import com.dravilix.topvideo.core.upload.data.TransformParam;
import com.dravilix.topvideo.core.upload.data.UploadBurstInfo;
import com.dravilix.topvideo.core.upload.data.UploadMediaInfo;
import com.dravilix.topvideo.core.user.utils.CommonUtils;
import com.dravilix.topvideo.core.user.notice.MessageStateManager;
import com.dravilix.topvideo.core.user.notice.UploadReportsTaskMng;
import com.dravilix.topvideo.ui.comment.VideoDetailPageConfig;
import com.dravilix.topvideo.ui.emoji.widget.EmojiTextView;
import com.dravilix.topvideo.ui.user.adapter.UserUploadAdapter;
import com.dravilix.topvideo.ui.user.view.EmptyView;
import com.dravilix.topvideo.ui.widget.dialog.DialogHelper;
import com.dravilix.topvideo.ui.widget.refresh.TopvPtrLayout;
import com.dravilix.topvideo.ui.widget.refresh.TopvRefreshLayout;
import com.dravilix.topvideo.utils.LoadingDialogUtil;
import com.dravilix.topvideo.utils.SchemeHandler;
import com.dravilix.topvideo.utils.TextFormatUtils;
import com.dravilix.topvideo.utils.ToastUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.Date;
import java.util.List;

public class UserUploadActivity extends BaseToolBarActivity {

    private static final String TAG = UserUploadActivity.class.getSimpleName();

    //分页加载size
    private final int pageSize = 20;

    /**
     * Banner over the list that refreshDraftTip shows or hides on every resume, based on the
     * manager's upload count.
     */
    private View draftTipView = null;
    private EmptyView emptyView = null;
    private UserUploadAdapter uploadAdapter;
    private RecyclerView recyclerView;
    private TopvPtrLayout ptrLayout;
    /**
     * Last toast created; showToast cancels it before making the next one, so messages replace
     * each other instead of queueing.
     */
    private Toast toast = null;

    /**
     * Next page to request from loadBurstList; 1-based. A pull-to-refresh resets it to 1, and
     * onListLoaded advances it to offset + 1 only when offset is greater than 0.
     */
    private int page = 1;
    /**
     * More-pages flag from the last load with offset > 0. A refresh resets it to true, and
     * onListLoaded shows the no-more footer only when this and the incoming flag are both false.
     */
    private boolean canLoadMore = true;
    private TopvRefreshLayout refreshLayout;
    /**
     * md of the upload whose prize page was opened. onResume queries that upload by this md and then
     * clears it, so the query happens once, when the user comes back from the prize page.
     */
    private String pendingMd;

    /**
     * Handles a row's process button. If the path is empty or the file is gone, the entry can't be
     * resent, so it shows a transcode-specific or upload-specific message and deletes the entry;
     * otherwise restartUpload decides from the upload state whether to resend.
     */
    private UserUploadAdapter.ProcessClickListener retryListener = new UserUploadAdapter.ProcessClickListener() {

        @Override
        public void onProcessClick(UploadBurstInfo myReportDataItem) {
            if (myReportDataItem != null) {
                if (TextUtils.isEmpty(myReportDataItem.filePath) || !FileUtils.exists(myReportDataItem.filePath)) {
                    if (State.UploadState.FAIL_TRANSCODE == myReportDataItem.state) {
                        showToastById(R.string.yf_user_transcode_not_find_file);
                    } else {
                        showToastById(R.string.yf_user_upload_not_find_file);
                    }
                    deleteUpload(myReportDataItem);
                } else {
                    restartUpload(myReportDataItem);
                }
            }
        }
    };

    /**
     * An empty reason opens no dialog. The reason goes through TextFormatUtils.convertToHtml and
     * then Html.fromHtml, so markup in it is rendered rather than shown as text.
     */
    private UserUploadAdapter.ReasonClickListener reasonListener = new UserUploadAdapter.ReasonClickListener() {

        @Override
        public void onReasonClick(UploadBurstInfo uploadTaskInfo) {
            final UploadMediaInfo info = (UploadMediaInfo) uploadTaskInfo.getUploadData("UPLOAD_MEDIA_INFO");
            if (!TextUtils.isEmpty(info.reason)) {
                DialogHelper.DialogParams params = new DialogHelper.DialogParams();
                params.setRecommendText(getString(R.string.yf_topv_i_known));
                View view = LayoutInflater.from(UserUploadActivity.this).inflate(R.layout.yf_view_dialog_custom, null);
                EmojiTextView content = (EmojiTextView) view.findViewById(R.id.yf_dialog_content);
                content.setText(Html.fromHtml(TextFormatUtils.convertToHtml(info.reason)));
                TextView title = (TextView) view.findViewById(R.id.yf_dialog_title);
                title.setText(R.string.upload_detail_show);
                params.setDismissOnClick(true);
                params.setCustomView(view);
                params.setCanceledOnTouchOutside(true);

                DialogHelper.create(UserUploadActivity.this, params);
            }
        }
    };

    /**
     * Acts only when a prize with a non-empty URL exists, and saves the upload's md so onResume
     * re-queries that item when the user returns.
     */
    private UserUploadAdapter.PrizeClickListener prizeListener = new UserUploadAdapter.PrizeClickListener() {

        @Override
        public void onPrizeClick(UploadBurstInfo uploadTaskInfo) {
            final UploadMediaInfo info = (UploadMediaInfo) uploadTaskInfo.getUploadData("UPLOAD_MEDIA_INFO");
            PrizeInfo prizeInfo = info.prize;
            if (prizeInfo != null && !TextUtils.isEmpty(prizeInfo.prize_url)) {
                SchemeHandler.openUrl(UserUploadActivity.this, prizeInfo.prize_url);
                pendingMd = info.md;
            }
        }
    };

    /**
     * The id switch means only the draft banner opens the draft list; any other view given this
     * listener does nothing.
     */
    private View.OnClickListener draftTipClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.user_draft_tip:
                    Intent intent = new Intent(UserUploadActivity.this, UserDraftActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Opens the delete/share/cancel options for the pressed row and returns true to report the
     * long press as handled.
     */
    private BaseRecyclerViewAdapter.OnItemLongClickListener<UploadBurstInfo> itemLongClickListener = new BaseRecyclerViewAdapter.OnItemLongClickListener<UploadBurstInfo>() {

        @Override
        public boolean onItemLongClick(View view, final UploadBurstInfo info, BaseRecyclerViewAdapter.BaseViewHolder holder) {
            showItemOptionsDialog(info);
            return true;
        }
    };

    /**
     * Decides whether a row can be played and how, then opens the video detail page with a
     * shared-element transition from the row thumbnail.
     */
    private UserUploadAdapter.ItemClickListener itemClickListener = new UserUploadAdapter.ItemClickListener() {

        @Override
        public void onItemClick(View v, UploadBurstInfo myReportDataItem) {
            if (myReportDataItem == null) {
                Log.i(TAG, "myReportDataItem is null, return!!!");
                return;
            }

            UploadMediaInfo mediaInfo = (UploadMediaInfo) myReportDataItem.getUploadData("UPLOAD_MEDIA_INFO");
            // destroy_time is multiplied by 1000 to compare it with Date.getTime() milliseconds,
            // so it is read as seconds. For example, 1,000,000 becomes 1,000,000,000 ms, and any
            // later current time blocks playback. A value of 0 or less never expires.
            if ((mediaInfo.destroy_time > 0) && (mediaInfo.destroy_time * 1000 < new Date().getTime())) {
                Log.i(TAG, "The video is destroy !!!");
                showToastById(R.string.yf_burst_destroyed_not_play);
                return;
            }
            // System-deleted, rejected and handling-error uploads only show a toast and never
            // reach the player.
            if (State.ServerStatus.SYSTEM_DELETE == mediaInfo.status) {
                showToastById(R.string.yf_user_report_system_deleted);
                //因审核结果不通过而无法播放
            } else if (State.ServerStatus.CHECK_NOT_PASS == mediaInfo.status
                    || State.ServerStatus.SYSTEM_HANDLE_ERROR == mediaInfo.status) {
                showToastById(R.string.yf_play_toast_error_verify);
            } else {
                boolean fileExists = FileUtils.exists(myReportDataItem.filePath);
                VideoPlayBean videoPlayBean = new VideoPlayBean();
                videoPlayBean.picUrl = mediaInfo.img;
                videoPlayBean.md = mediaInfo.md;
                videoPlayBean.refUrl = mediaInfo.url;
                videoPlayBean.title = mediaInfo.title;
                // A missing local file leaves path null, which the later checks treat as having no
                // local copy.
                videoPlayBean.path = fileExists ? myReportDataItem.filePath : null;
                videoPlayBean.duration = mediaInfo.length;

                VideoExtraStatInfo statInfo = new VideoExtraStatInfo();
                statInfo.page = "mydisclosed";
                statInfo.vd = mediaInfo.vd;

                videoPlayBean.statInfo = statInfo;
                // Rotation applies when there is no remote URL or when a local path string is set,
                // even if that file is gone. A 90-degree rotation gives flipType 1; any other
                // angle, or no TransformParam, gives 0.
                if (StringUtils.isEmpty(mediaInfo.url) || !StringUtils.isEmpty(myReportDataItem.filePath)) {
                    TransformParam param = (TransformParam) myReportDataItem.getUploadData("UPLOAD_TRANSFORM_PARAM");
                    int rotationAngle = param == null ? 0 : param.rotationAngle;
                    Log.d(TAG, "myReportDataItem rotationAngle: " + rotationAngle + " filePath: " + myReportDataItem.filePath);
                    videoPlayBean.flipType = rotationAngle == 90 ? 1 : 0;
                    videoPlayBean.cropType = 0;
                }
                // Finished upload: a passed check prefers remote playback. While the server is
                // still handling it, only a local file can play, and control buttons are hidden.
                // Any other status prefers remote playback and hides the buttons.
                if (State.UploadState.FINISH == myReportDataItem.state) {
                    if (State.ServerStatus.CHECK_PASS == mediaInfo.status) {
                        videoPlayBean.putTag("vpb_args_remote_first", true);
                    } else if (State.ServerStatus.SYSTEM_HANDING == mediaInfo.status) {
                        if (TextUtils.isEmpty(videoPlayBean.path)) {
                            showToastById(R.string.yf_user_report_handing);
                            return;
                        }
                        videoPlayBean.putTag("vpb_args_show_control_buttons", false);
                    } else {
                        videoPlayBean.putTag("vpb_args_remote_first", true);
                        videoPlayBean.putTag("vpb_args_show_control_buttons", false);
                    }
                } else {
                    // Unfinished upload: a transcode in progress blocks playback, and a missing
                    // local file shows a toast and deletes the entry. Otherwise it plays locally
                    // with refUrl cleared, so no remote URL is used.
                    if (myReportDataItem.getUploadData("TRANSCODE_INFO") != null && State.UploadState.PROGRESS_TRANSCODE == myReportDataItem.state) {
                        showToastById(R.string.upload_transcoding);
                        return;
                    } else if (TextUtils.isEmpty(videoPlayBean.path)) {
                        showToastById(R.string.yf_user_play_not_find_file);
                        deleteUpload(myReportDataItem);
                        return;
                    }
                    videoPlayBean.refUrl = null;
                    videoPlayBean.putTag("vpb_args_show_control_buttons", false);
                }

                ImageView snapView = (ImageView) v.findViewById(R.id.my_report_img);
                // The thumbnail and its transition name give the detail page a shared-element
                // entry animation.
                Bundle data = com.transition.activity.options.SceneTransitions.createBundle(UserUploadActivity.this, snapView, ViewUtils.getTransitionName(snapView));
                videoPlayBean.putBundle(data);
                VideoDetailPageConfig pageConfig = new VideoDetailPageConfig().setTransitionAnimEnable(false)
                        .setVideoScalable(true)
                        .setBurstVideoEnterAnim(1);
                videoPlayBean.pageConfig = pageConfig;
                PlayConditionController.getInstance(UserUploadActivity.this).gotoVideoDetail(UserUploadActivity.this, videoPlayBean, 0, 0);
            }
        }
    };

    /**
     * Each callback wraps its work in runOnUiThread, so the adapter, refresh layout and loading
     * dialog are touched only on the UI thread.
     */
    private UploadReportsTaskMng.UploadCallback dataListener = new UploadReportsTaskMng.UploadCallback() {

        @Override
        public void onListLoaded(final int offset, final boolean canLoadMore, final List<UploadBurstInfo> list) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    boolean networkAvailable = NetworkUtils.isNetworkAvailable(UserUploadActivity.this);
                    Log.i(TAG, "onLoadAll page:" + offset + ", canLoadMore:" + canLoadMore + ", mCanLoadMore:" + UserUploadActivity.this.canLoadMore);

                    //1、如果networkAvailable 为已连接的状态，并且未加载完，不做任何事，让用户继续下拉加载, 保证底部的加载更多（icon and text）没有被数据填满时才显示。
                    if (offset > 0) {
                        uploadAdapter.setData(list);
                    } else if (networkAvailable && canLoadMore) {
                        if ((offset <= 0) && (uploadAdapter.getDataCount() <= 0)) {//已显示则不必设置
                            uploadAdapter.setData(list);
                        }
                    } else {
                        uploadAdapter.setData(list);
                    }

                    ptrLayout.startRefreshIfIdle();
                    Log.d(TAG, "finishLoadMore()");
                    refreshLayout.finishLoadMore();
                    // This reads the field before it is updated below, so it compares the previous
                    // flag. Example: field true, incoming false, offset 3 shows nothing now and
                    // sets the field to false; the next load that also reports false shows the
                    // no-more footer.
                    if (!UserUploadActivity.this.canLoadMore && !canLoadMore) {
                        Log.d(TAG, "showLoadingNoMore()");
                        refreshLayout.showNoMore();
                    }
                    // Paging advances only on loads with a positive offset. Example: offset 2 sets
                    // page to 3 for the next load-more request. A result with offset 0 leaves page
                    // where the refresh put it.
                    if (offset > 0) {
                        page = offset + 1;
                        UserUploadActivity.this.canLoadMore = canLoadMore;
                    }
                }
            });
        }

        @Override
        public void onUploadChanged(final UploadBurstInfo uploadTaskInfo) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Inserts the item or updates it in place as its state changes. A failure
                    // message is toasted only when CryptConfig.DEBUG_ENABLED is set.
                    uploadAdapter.upsertItem(uploadTaskInfo);
                    if (State.UploadState.FAIL == uploadTaskInfo.state && CryptConfig.DEBUG_ENABLED) {
                        showToast(uploadTaskInfo.faileMessage);
                    }
                }
            });
        }

        @Override
        public void onSizeQueried(final int taskType, int size) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Chooses the prompt by current connectivity: a network-check hint when
                    // offline, otherwise a load-failed retry hint.
                    if (!NetworkUtils.isNetworkAvailable(UserUploadActivity.this)) {
                        refreshLayout.showPrompt(R.string.yf_check_network);
                    } else {
                        refreshLayout.showPrompt(R.string.yf_load_fail_retry);
                    }
                }
            });
        }

        @Override
        public void onUploadDeleted(final UploadBurstInfo uploadTaskInfo, final boolean success) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Closes the loading dialog that deleteUpload opened. On failure it first
                    // shows a failure message in it; on success it removes the row.
                    if (!success) {
                        LoadingDialogUtil.updateAndDismiss(getString(R.string.yf_user_delete_fail));
                    } else {
                        LoadingDialogUtil.dismiss();
                        uploadAdapter.removeItem(uploadTaskInfo);
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_act_user_upload);
        setTrackId("9");
        setStatPageName("mydisclosed");
        setPageName("mydisclosed");
        setupActionBar();
        initViews();
        UploadReportsTaskMng.getInstance(this).loadBurstList(page, pageSize);
        MessageStateManager.getInstance(this).clearUnread(MessageStateManager.msgType1003Key);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 显示草稿tip
        refreshDraftTip();
        // Turned off while this screen is visible; onPause sets it back to true.
        UploadReportsTaskMng.getInstance(this).setShowNotification(false);
        if (!TextUtils.isEmpty(pendingMd)) {
            UploadReportsTaskMng.getInstance(UserUploadActivity.this).queryByMd(pendingMd);
        }
        pendingMd = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause.");
        UploadReportsTaskMng.getInstance(this).setShowNotification(true);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void initViews() {
        // Paired with removeCallback in onDestroy.
        UploadReportsTaskMng.getInstance(this).addCallback(dataListener);
        ptrLayout = (TopvPtrLayout) findViewById(R.id.ptr_frame_layout);
        ptrLayout.setRefreshListener(new TopvPtrLayout.RefreshListener() {

            @Override
            public void onRefresh(PtrFrameLayout frameLayout) {
                page = 1;
                canLoadMore = true;
                refreshLayout.showLoading();
                UploadReportsTaskMng.getInstance(UserUploadActivity.this).loadBurstList(page, pageSize);
            }
        });
        ptrLayout.updateHeaderTime();

        emptyView = (EmptyView) findViewById(R.id.yf_null_burst_content);
        emptyView.setButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openRecorder();
            }
        });

        uploadAdapter = new UserUploadAdapter(this);
        uploadAdapter.setItemClickListener(itemClickListener);
        uploadAdapter.setOnItemLongClickListener(itemLongClickListener);
        uploadAdapter.setProcessListener(retryListener);
        uploadAdapter.setPrizeClickListener(prizeListener);
        uploadAdapter.setReasonClickListener(reasonListener);
        // The adapter and the empty view are linked both ways, so the empty view can follow the
        // adapter's data.
        uploadAdapter.setEmptyView(emptyView);
        emptyView.setAdapter(uploadAdapter);

        recyclerView = (RecyclerView) findViewById(R.id.data_list);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(uploadAdapter);
        uploadAdapter.setRecyclerView(recyclerView);

        draftTipView = findViewById(R.id.user_draft_tip);

        refreshLayout = (TopvRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setRefreshView(recyclerView);
        // Requests the current page, which onListLoaded advances after each load with a positive
        // offset.
        refreshLayout.setLoadMoreListener(new TopvRefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.d(TAG, "onBeginLoadMore()");
                UploadReportsTaskMng.getInstance(UserUploadActivity.this).loadBurstList(page, pageSize);
            }

            @Override
            public void onLoadFinished() {
                Log.d(TAG, "onFinishLoadMore()");
            }
        });
    }

    private void refreshDraftTip() {
        // The count from the upload manager is formatted into the banner text. Zero or less hides
        // the banner.
        int draftSum = UploadReportsTaskMng.getInstance(this).getUploadCount();
        Log.i(TAG, "Draft sum : " + draftSum);

        if (draftSum > 0) {
            //refresh content view draft tip
            TextView msgTextView = (TextView) findViewById(R.id.user_draft_tip_msg);
            msgTextView.setText(String.format(getString(R.string.yf_user_draft_tip), draftSum));
            draftTipView.setOnClickListener(draftTipClickListener);
            draftTipView.setVisibility(View.VISIBLE);
        } else {
            draftTipView.setVisibility(View.GONE);
        }
    }

    /**
     * The removal is asynchronous. The loading dialog stays up until onUploadDeleted reports the
     * result. Exceptions are caught so a failed request shows a toast instead of crashing.
     */
    private void deleteUpload(UploadBurstInfo uploadTaskInfo) {
        try {
            UploadReportsTaskMng.getInstance(this).deleteUpload(uploadTaskInfo);
            LoadingDialogUtil.show(this, getString(R.string.yf_topv_deleteing));
        } catch (Exception e) {
            e.printStackTrace();
            showToastById(R.string.yf_user_delete_fail);
        }
    }

    private void openRecorder() {
        // Launches the recorder through an implicit action and tags the source of the publish for
        // stats.
        Intent openCameraIntent = new Intent("com.dravilix.topvideo.MEDIA_RECORDER");
        openCameraIntent.putExtra("publish_stat_src", "mydscls");
        startActivity(openCameraIntent);
    }

    private void restartUpload(UploadBurstInfo uploadTaskInfo) {
        // Acts only for failed, stopped, network-conflict and transcode-failed uploads; other
        // states are ignored. Without Wi-Fi, only transcode failures may go on. Next, a net mode
        // the current network does not allow asks the user first; otherwise the task restarts with
        // its stored mode.
        if ((State.UploadState.FAIL == uploadTaskInfo.state ||
                State.UploadState.STOP == uploadTaskInfo.state ||
                State.UploadState.NET_CONFLICT == uploadTaskInfo.state ||
                State.UploadState.FAIL_TRANSCODE == uploadTaskInfo.state)) {
            Log.i(TAG, "restart task taskId : " + uploadTaskInfo.taskId + ", netMode : " + uploadTaskInfo.netMode);
            if (!NetworkUtils.isWifiConnected(this) && (State.UploadState.FAIL_TRANSCODE != uploadTaskInfo.state)) {
                showToastById(R.string.upload_no_wifi_please_check);
            } else if (!NetModeUtils.isNetworkAllowed(this, uploadTaskInfo.netMode)) {
                showNetworkConfirmDialog(uploadTaskInfo);
            } else {
                startUploadTask(uploadTaskInfo.taskId, uploadTaskInfo.netMode);
            }
        }
    }

    private void showNetworkConfirmDialog(final UploadBurstInfo info) {
        // A stored size of 0 or less falls back to reading the file size from disk, for the cost
        // estimate in the dialog.
        long fileSize = (info.fileSize <= 0) ? FileUtils.getFileSize(info.filePath) : info.fileSize;

        DialogHelper.DialogParams params = new DialogHelper.DialogParams();

        View view = LayoutInflater.from(this).inflate(R.layout.yf_custom_new_version, null);

        TextView titleView = (TextView) view.findViewById(R.id.yf_custom_new_version_title);
        TextView infoView = (TextView) view.findViewById(R.id.yf_custom_new_version_info);

        titleView.setText(getString(R.string.yf_user_delete_title));
        infoView.setMovementMethod(ScrollingMovementMethod.getInstance());
        infoView.setText(String.format(getString(R.string.yf_user_maybe_cost), CommonUtils.formatFileSize(fileSize)));

        params.setCustomView(view);
        params.setPositiveText(getString(R.string.yf_user_upload_gono));
        params.setNegativeText(getString(R.string.yf_user_upload_wifi));
        params.setPositiveListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Wi-Fi is checked again at click time, since the network may have changed while
                // the dialog was open.
                if (!NetworkUtils.isWifiConnected(UserUploadActivity.this) && (State.UploadState.FAIL_TRANSCODE != info.state)) {//不是wifi,非转码错误
                    showToastById(R.string.upload_no_wifi_please_check);
                    dialog.dismiss();
                    return;
                }

                // The which value is matched against the dialog's button view ids. Negative keeps
                // Wi-Fi only, positive allows all networks, and any other id falls back to Wi-Fi
                // only.
                String netMode = "just wifi";
                switch (which) {
                    case R.id.btn_negative:
                        netMode = "just wifi";
                        break;

                    case R.id.btn_positive:
                        netMode = "all net";
                        break;

                    default:
                        break;
                }

                startUploadTask(info.taskId, netMode);
                dialog.dismiss();
            }
        });
        // The dialog can't be dismissed without a button, so the user must choose a net mode or
        // close it by a button.
        params.setCanceledOnTouchOutside(false);
        params.setCancelable(false);
        DialogHelper.create(this, params);
    }

    private void startUploadTask(String taskId, String netmode) {
        UploadReportsTaskMng.getInstance(this).restartTask(taskId, netmode);
    }

    private void showItemOptionsDialog(final UploadBurstInfo myReportDataItem) {
        final UploadMediaInfo mediaInfo = (UploadMediaInfo) myReportDataItem.getUploadData("UPLOAD_MEDIA_INFO");
        DialogHelper.DialogParams params = new DialogHelper.DialogParams();
        View view = LayoutInflater.from(this).inflate(R.layout.yf_dialog_upload_delete, null);
        params.setCustomView(view);
        params.setCanceledOnTouchOutside(true);
        final DialogInterface dlg = DialogHelper.create(this, params);
        TextView delView = (TextView) view.findViewById(R.id.delete);
        View line1 = view.findViewById(R.id.line1);
        delView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                confirmDelete(myReportDataItem);
            }
        });
        // A prize that forbids deletion hides the delete option and its divider.
        PrizeInfo prizeInfo = mediaInfo.prize;
        if (prizeInfo != null && !prizeInfo.isDelEnabled()) {
            delView.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        }

        TextView shareView = (TextView) view.findViewById(R.id.share);
        View line2 = view.findViewById(R.id.line2);
        boolean shareAvailable = false;
        // Sharing needs a finished upload whose server status is awaiting check, passed or normal.
        if (myReportDataItem.state == State.UploadState.FINISH && (State.ServerStatus.NEED_CHECK == mediaInfo.status
                || State.ServerStatus.CHECK_PASS == mediaInfo.status
                || State.ServerStatus.NORMAL == mediaInfo.status)) {
            shareAvailable = true;
        }
        // && binds tighter than ||, so the share option is hidden when the upload has expired or
        // when it isn't shareable.
        if ((mediaInfo.destroy_time > 0) && (mediaInfo.destroy_time * 1000 < new Date().getTime())
                || !shareAvailable) {
            shareView.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
        } else {
            shareView.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);
        }
        shareView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UploadMediaInfo info = (UploadMediaInfo) myReportDataItem.getUploadData("UPLOAD_MEDIA_INFO");
                shareUpload(info);
                dlg.dismiss();
            }
        });
        TextView cancelView = (TextView) view.findViewById(R.id.cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    private void confirmDelete(final UploadBurstInfo info) {
        // The negative button is labelled delete and the positive one cancel. Only the negative
        // button id triggers deleteUpload, and setDismissOnClick closes the dialog for either
        // button.
        final UploadMediaInfo mediaInfo = (UploadMediaInfo) info.getUploadData("UPLOAD_MEDIA_INFO");
        DialogHelper.DialogParams params = new DialogHelper.DialogParams();
        params.setNegativeText(getString(R.string.yf_app_delete));
        params.setPositiveText(getString(R.string.yf_dialog_cancel));
        View view = LayoutInflater.from(this).inflate(R.layout.yf_view_dialog_custom, null);
        EmojiTextView content = (EmojiTextView) view.findViewById(R.id.yf_dialog_content);
        content.setEmojiText(mediaInfo.title);
        TextView title = (TextView) view.findViewById(R.id.yf_dialog_title);
        title.setText(R.string.upload_delete_confirm);
        params.setCustomView(view);
        params.setPositiveListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dlg, int which) {
                switch (which) {
                    case R.id.btn_negative:// 确认删除
                        deleteUpload(info);
                        break;

                    default:
                        break;
                }
            }
        }).setDismissOnClick(true);

        params.setCanceledOnTouchOutside(true);
        DialogHelper.create(this, params);
    }

    private void shareUpload(UploadMediaInfo info) {
        // Sharing needs both a vd and an image; otherwise the tap does nothing.
        if (info != null && !StringUtils.isEmpty(info.vd) && !StringUtils.isEmpty(info.img)) {
            ShareHelper.share(this, ShareHelper.createUploadShareInfo(this, info));
        }
    }

    private void showToastById(int id) {
        String text = getString(id);
        showToast(text);
    }

    private void showToast(String text) {
        if (toast != null) {
            toast.cancel();
        }
        toast = ToastUtil.createToast(this, text, Toast.LENGTH_LONG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any loading dialog left open by a pending delete so it does not outlive the
        // activity.
        LoadingDialogUtil.dismiss();
        UploadReportsTaskMng.getInstance(this).removeCallback(dataListener);
        // Leaving the screen detaches the callback and has the service drop its cached finished uploads.
        UploadReportsTaskMng.getInstance(this).removeFinishCache();
    }
}
