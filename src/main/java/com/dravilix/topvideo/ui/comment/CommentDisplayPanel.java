/*
 * Shows the comments of one item in a pull-to-refresh list, with a loading view, an empty or error
 * view and a no-more footer. open creates a CommentLoader for the item's md and starts a refresh.
 * The loader's callbacks are packed into Messages and handled by DisplayHandler on the thread that
 * built the panel, which swaps the adapter data and switches the list mode. Pulling down refreshes
 * and pulling up loads more, but pull-up is only enabled once data is shown. close releases the
 * loader, after which the pull listeners and onCommentAdded do nothing.
 */
package com.dravilix.topvideo.ui.comment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.base.widget.ptr.PullToRefreshBase;
import com.dravilix.base.widget.ptr.PullToRefreshListView;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.comment.CommentLoader;
import com.dravilix.topvideo.core.comment.model.Comment;
import com.dravilix.topvideo.ui.comment.adapter.CommentAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommentDisplayPanel extends LinearLayout implements CommentLoader.CommentListener,
        CommentInputPanel.CommentChangeListener, CommentPanel {
    private static final String TAG = "CommentDisplayPanel";

    private Context context;
    private View coverView;
    private View displayArea;
    private PullToRefreshListView pullListView;
    private CommentAdapter adapter;

    private View loadingView;
    private View emptyView;
    private TextView emptyInfoText;

    /**
     * Non-null only while the no-more footer is attached to the list.
     */
    private View footerView = null;

    /**
     * Null before open and after close; callers that may run at other times check for null.
     */
    private CommentLoader commentManager;

    private CommentCountListener countListener;

    /**
     * Created with no Looper argument, so it is bound to the Looper of the thread that constructs
     * the panel, and all list updates run there.
     */
    private Handler handler = new DisplayHandler();

    public CommentDisplayPanel(Context context) {
        this(context, null);
    }

    public CommentDisplayPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The adapter exists before inflation finishes so initViews can attach it at once.
        adapter = new CommentAdapter(this.context);
    }

    @Override
    protected void onFinishInflate() {
        initViews();
    }

    private void initViews() {
        coverView = findViewById(R.id.yf_comment_display_cover);
        displayArea = findViewById(R.id.yf_comment_display_area);

        pullListView = (PullToRefreshListView) findViewById(R.id.yf_comment_list);
        pullListView.setAdapter(adapter);
        // Inflated without a parent; it only joins the hierarchy when passed to setEmptyView.
        emptyView = LayoutInflater.from(context).inflate(R.layout.yf_item_comment_empty_view, null);
        emptyInfoText = (TextView) emptyView.findViewById(R.id.yf_comment_empty_info);
        loadingView = findViewById(R.id.yf_comment_display_loading);

        setRefreshLabels();
        pullListView.setOnPullEventListener(new PullEventListener());
        pullListView.setOnRefreshListener(new RefreshListener());
        // Only pull-down is allowed until setDatas switches the mode to BOTH.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    public void open(ICommentData data) {
        Log.d(TAG, "open md=" + data.getMd());
        commentManager = new CommentLoader(this.context);
        commentManager.setListener(this);

        // Clearing the adapter first keeps the previous item's comments from showing while the new
        // ones load.
        adapter.setData(null);
        adapter.notifyDataSetChanged();

        // The loading view is shown at once, without the fade used when hiding it.
        setLoadingVisible(true, true);
        commentManager.setMd(data.getMd());
        commentManager.refresh();
    }

    @Override
    public void close() {
        Log.d(TAG, "close");
        // Assumes open ran first; with no loader this throws NullPointerException.
        commentManager.release();
        commentManager = null;
    }

    @Override
    public void onShow() {}

    public void setDisplayAreaHeight(int coverHeight, int displayAreaHeight) {
        Log.d(TAG, "setDisplayAreaHeight itemHeight=" + coverHeight + " panelHeight=" + displayAreaHeight);
        // The 2-pixel shift moves height from the cover to the display area while their sum stays
        // displayAreaHeight: a cover of 300 and a panel of 1000 give 298 and 702.
        coverView.getLayoutParams().height = coverHeight - 2;
        displayArea.getLayoutParams().height = displayAreaHeight - coverHeight + 2;
    }

    private void setRefreshLabels() {
        pullListView.getLoadingLayoutProxy(true, false).setPullLabel(this.context.getString(R.string.yf_comment_ptr_refresh_txt));
        pullListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(this.context.getString(R.string.yf_comment_load_txt));
        pullListView.getLoadingLayoutProxy(true, false).setReleaseLabel(this.context.getString(R.string.yf_comment_ptr_release_txt));
    }

    private void setLoadMoreLabels() {
        // The (false, true) proxy targets only the pull-up footer, while setRefreshLabels uses
        // (true, false) for the header; these labels are set once load-more is turned on.
        pullListView.getLoadingLayoutProxy(false, true).setPullLabel(this.context.getString(R.string.yf_topv_pull_up_more));
        pullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(this.context.getString(R.string.yf_topv_pull_up_more_refreshing));
        pullListView.getLoadingLayoutProxy(false, true).setReleaseLabel(this.context.getString(R.string.yf_topv_pull_up_more_release));
    }

    private class PullEventListener implements PullToRefreshBase.OnPullEventListener<ListView> {

        @Override
        public void onPullEvent(PullToRefreshBase refreshView, PullToRefreshBase.State state,
                PullToRefreshBase.Mode direction) {}

    }

    private class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // Pulls can arrive after close, when the loader is gone.
            if (commentManager != null) {
                commentManager.refresh();
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            if (commentManager != null) {
                commentManager.loadMore();
            }
        }

    }

    @Override
    public void onCommentsLoaded(int resultCode, List<Comment> datas) {
        // Results are sent as Messages so the view work happens on the handler's thread rather
        // than in the callback.
        Message msg = handler.obtainMessage(DisplayHandler.WHAT_LOAD);
        msg.arg1 = resultCode;

        Bundle bd = new Bundle();
        // The list must be serializable for this cast and must be an ArrayList, or null, for the
        // cast in handleMessage.
        bd.putSerializable(DisplayHandler.KEY_LIST, (Serializable) datas);
        msg.setData(bd);
        msg.sendToTarget();
    }

    @Override
    public void onMoreCommentsLoaded(int resultCode, List<Comment> datas, int new_since_id) {
        Message msg = handler.obtainMessage(DisplayHandler.WHAT_MORE);
        msg.arg1 = resultCode;

        Bundle bd = new Bundle();
        // new_since_id travels under KEY_MORE; the handler treats a value above zero as more
        // comments found.
        bd.putInt(DisplayHandler.KEY_MORE, new_since_id);
        bd.putSerializable(DisplayHandler.KEY_LIST, (Serializable) datas);
        msg.setData(bd);
        msg.sendToTarget();
    }

    @Override
    public void onCommentCountLoaded(int count) {
        Message msg = handler.obtainMessage(DisplayHandler.WHAT_COUNT);
        // Only arg1 is set, so the handler's list lookup yields null for this message.
        msg.arg1 = count;
        msg.sendToTarget();
    }

	@Override
	public void onCommentAdded() {
		Log.d(TAG, "onCommentSendSuc");
		if (commentManager != null) {
			// A full refresh reloads from the start so the newly added comment appears; nothing
			// happens once the panel is closed.
			commentManager.refresh();
		}
	}

    public class DisplayHandler extends Handler {
        public static final int WHAT_LOAD = 1;
        public static final int WHAT_MORE = 2;
        public static final int WHAT_COUNT = 3;
        public static final String KEY_LIST = "display_list";
        public static final String KEY_MORE = "display_more";

        @Override
        public void handleMessage(Message msg) {
            // Read for every message kind; it is null for count messages, which never use it.
            List<Comment> list = (ArrayList<Comment>) msg.getData().getSerializable(KEY_LIST);

            int resultCode = msg.arg1;
            Log.d(TAG, "resultCode=" + resultCode + " list size=" + (list == null ? 0 : list.size()));
            switch (msg.what) {
                case WHAT_LOAD: {
                    // A new first page removes any no-more footer so pull-up can show again later.
                    if (footerView != null) {
                        ((ListView) pullListView.getRefreshableView()).removeFooterView(footerView);
                        pullListView.postInvalidate();
                        footerView = null;
                    }

                    // 结果码 1：有数据，2：加载失败
                    if (resultCode == 1 && list != null && list.size() > 0) {
                        setDatas(list);
                        ((ListView) pullListView.getRefreshableView()).setSelection(0);
                    } else if (resultCode == 2) {
                        showErrorView();
                    } else {
                        if (adapter.getCount() != 0) {
                            adapter.setData(null);
                            adapter.notifyDataSetChanged();
                        }
                        showEmptyView();
                    }
                    // Hides the loading view with the fade-out and fades the list in.
                    setLoadingVisible(false, false);
                    break;
                }
                case WHAT_MORE: {
                    int more = msg.getData().getInt(KEY_MORE);
                    // setDatas replaces the adapter contents with the received list rather than
                    // appending to them.
                    if (resultCode == 1 && more > 0) {
                        setDatas(list);
                    } else if (resultCode == 2) {
                        // On failure the comments already shown stay; only the pull spinner stops
                        // and a toast appears.
                        pullListView.onRefreshComplete();
                        showToast(R.string.yf_comment_net_error);
                    } else {
                        // Any other result, including code 1 with a since id of zero or less, ends
                        // paging with the footer.
                        showNoMoreFooter();
                    }
                    break;
                }
                case WHAT_COUNT: {
                    if (countListener != null) {
                        // Count updates are dropped when no listener is set.
                        countListener.onCountChanged(msg.arg1);
                    }
                    break;
                }
            }

            super.handleMessage(msg);
        }

    }

    public void setCommentCountChangeListener(CommentCountListener listener) {
        countListener = listener;
    }

    private void setDatas(List<Comment> datas) {
        // Null or empty lists are ignored, leaving the adapter and the mode unchanged.
        if (datas == null || datas.size() < 1) {
            return;
        }
        pullListView.onRefreshComplete();
        adapter.setData(datas);
        adapter.notifyDataSetChanged();
        // Data is now shown, so pulling up for more becomes possible and its labels are set.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        setLoadMoreLabels();
    }

    private void showEmptyView() {
        pullListView.onRefreshComplete();
        emptyInfoText.setText(this.context.getString(R.string.yf_comment_null_txt));
        pullListView.setEmptyView(emptyView);
        // Back to pull-down only, since there is nothing to page after.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    private void showErrorView() {
        pullListView.onRefreshComplete();
        emptyInfoText.setText(this.context.getString(R.string.yf_comment_error_txt));
        pullListView.setEmptyView(emptyView);
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The toast appears only when the device has no network; other load failures show just the
        // error text.
        if (!NetworkUtils.isNetworkAvailable(this.context)) {
            showToast(R.string.yf_comment_net_error);
        }
    }

    private void showToast(int res) {
        Toast.makeText(this.context, res, Toast.LENGTH_SHORT).show();
    }

    private void showNoMoreFooter() {
        pullListView.onRefreshComplete();
        // The footer is inflated and added only once; later calls only reset the mode.
        if (footerView == null) {
            footerView = LayoutInflater.from(this.context).inflate(R.layout.yf_footer_no_more, null);
            ((ListView) pullListView.getRefreshableView()).addFooterView(footerView);
        }
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    private void setLoadingVisible(boolean visible, boolean nowImmediately) {
        // Returns early when the loading view is already in the requested state, so no animation
        // restarts.
        if (visible && loadingView.getVisibility() == View.VISIBLE
                || !visible && loadingView.getVisibility() == View.GONE) {
            return;
        }
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Only a delayed hide animates: the loading view fades out over 1000 ms while the list
        // fades in over 1200 ms and is made visible. open passes (true, true) to show the loading
        // view at once, and the load handler passes (false, false).
        if (!nowImmediately && !visible) {
            Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.alpha_out);
            fadeOut.setDuration(1000);
            Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
            fadeIn.setDuration(1200);
            loadingView.startAnimation(fadeOut);
            pullListView.startAnimation(fadeIn);
            pullListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives the total from onCommentCountLoaded, delivered on the handler's thread.
     */
    public static interface CommentCountListener {
        void onCountChanged(int count);
    }
}
