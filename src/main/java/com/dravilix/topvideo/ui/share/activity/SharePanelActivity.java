/*
 * Bottom share sheet with two horizontal rows. initLayout binds the views, fills the first row
 * with the fixed platform list and the second with video actions. Both rows share one click
 * handler, which either shares to a platform or runs the action through moreOptHelper. The helper
 * is built only when the intent carries the more-option data, and only then are the actions that
 * use it offered. The window is pinned to the bottom at full width, and the view binding is
 * released in onDestroy.
 */
package com.dravilix.topvideo.ui.share.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravilix.base.widget.list.BaseRecyclerViewAdapter;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.share.model.ShareItem;
import com.dravilix.topvideo.core.share.model.SocialPlatformItem;
import com.dravilix.topvideo.core.share.other.OtherAction;
import com.dravilix.topvideo.core.share.other.OtherActionItem;
import com.dravilix.topvideo.core.social.SocialPlatform;
import com.dravilix.topvideo.core.social.VideoMoreOptHelper;
import com.dravilix.topvideo.ui.pub.model.VideoMoreOptData;
import com.dravilix.topvideo.ui.share.activity.adapter.ShareAdapter;

import java.util.ArrayList;
import java.util.List;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/**
 * 底部分享面板：上排为分享平台，下排为视频的其他操作（下载、收藏、举报、复制链接），
 * 其他操作只在带有 "KEY_SHARE_OTHER_CONTENT" 时显示。
 */
public class SharePanelActivity extends AbsSharePanelActivity {

    View mTopTitleLayout;
    TextView mTopTitle;
    ImageView mTopIcon;
    LinearLayout mShareListContainer;
    RecyclerView mYfRecyclerViewShare;
    FrameLayout mYfDivider;
    RecyclerView mYfRecyclerViewOtherAction;
    RecyclerView mShareGridRecyclerView;
    TextView mYfSsBtnCancel;

    private Unbinder unbinder;
    private VideoMoreOptHelper moreOptHelper;

    /**
     * The order here is the order of the platform row.
     */
    private static final SocialPlatform[] PLATFORMS = {
            SocialPlatform.Wechat, SocialPlatform.WechatMoments, SocialPlatform.WechatFavorite,
            SocialPlatform.QQ, SocialPlatform.QZONE, SocialPlatform.Weibo, SocialPlatform.SMS};

    @Override
    protected void initLayout() {
        setContentView(R.layout.yf_act_share_panel);
        configureWindow();
        // Binding must follow setContentView and come before bindRow, which reads the RecyclerView
        // fields it fills.
        unbinder = new SharePanelActivity_Unbinder<SharePanelActivity>(this, Finder.ACTIVITY, this);

        List<ShareItem> platforms = new ArrayList<ShareItem>();
        for (SocialPlatform platform : PLATFORMS) {
            platforms.add(new SocialPlatformItem(platform));
        }
        bindRow(mYfRecyclerViewShare, platforms);

        VideoMoreOptData moreOptData = getIntent().getParcelableExtra("KEY_SHARE_OTHER_CONTENT");
        List<ShareItem> actions = new ArrayList<ShareItem>();
        // Example: with the extra and a downloadable video, the row is Download, Collect,
        // Complaint, CopyLink. Without the extra it is CopyLink alone, and moreOptHelper stays
        // null.
        if (moreOptData != null) {
            moreOptHelper = new VideoMoreOptHelper(this, moreOptData);
            if (moreOptHelper.isDownloadable()) {
                actions.add(new OtherActionItem(OtherAction.Download));
            }
            actions.add(new OtherActionItem(OtherAction.Collect));
            actions.add(new OtherActionItem(OtherAction.Complaint));
        }
        actions.add(new OtherActionItem(OtherAction.CopyLink));
        bindRow(mYfRecyclerViewOtherAction, actions);
    }

    private void bindRow(RecyclerView recyclerView, List<ShareItem> items) {
        // Each row gets its own adapter, but both route clicks to onShareItemClick, which tells
        // platforms and actions apart by item type.
        ShareAdapter adapter = new ShareAdapter(this);
        adapter.setMarginsEnabled(true);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<ShareItem>() {
            @Override
            public void onItemClick(View v, ShareItem item, BaseRecyclerViewAdapter.BaseViewHolder holder) {
                onShareItemClick(item);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        adapter.setData(items);
    }

    private void onShareItemClick(ShareItem item) {
        if (item instanceof SocialPlatformItem) {
            share(((SocialPlatformItem) item).platform);
        } else if (item instanceof OtherActionItem) {
            switch (((OtherActionItem) item).action) {
                case Download:
                    // moreOptHelper is non-null here, because Download, Collect and Complaint
                    // items are only added after it is built.
                    moreOptHelper.downloadVideo();
                    dismiss();
                    break;
                case Collect:
                    // Toggles to the opposite of the current collected state, then closes the
                    // panel.
                    moreOptHelper.toggleCollection(!moreOptHelper.isCollected());
                    dismiss();
                    break;
                case Complaint:
                    // The reason dialog is shown on this panel, so the panel stays open under it.
                    moreOptHelper.reportComplaint();
                    break;
                case CopyLink:
                    // Copying the link goes through the share path with the LINK platform instead
                    // of the helper, so it works without the extra.
                    share(SocialPlatform.LINK);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is handled; clicks from any other view are ignored.
        if (v.getId() == R.id.yf_ss_btn_cancel) {
            dismiss();
        }
    }

    // 面板贴在屏幕底部，宽度占满
    protected void configureWindow() {
        Window w = getWindow();
        w.setGravity(Gravity.BOTTOM);
        // Attributes are read, changed and written back with setAttributes, so the new size takes
        // effect.
        WindowManager.LayoutParams wlp = w.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        w.setAttributes(wlp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
