/*
 * Shows a paged list of comments for one piece of content, keyed by the "md" argument, and lets
 * the user like, reply to, copy, report or delete a comment. newInstance stores the arguments.
 * onViewCreated builds the adapter, reads the arguments and starts the first load through
 * CommentDataManager, whose first-page and next-page callbacks fill the adapter and drive the
 * RefreshLayout's load-more state. The option popup stores the tapped comment in selectedComment,
 * which each option action reads before the popup is dismissed. New comments and replies are typed
 * in an input panel whose result goes to CommentPresenter, and the presenter reports success back
 * through onCommentSendSuc.
 */
package com.dravilix.topvideo.ui.comment.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravilix.base.utils.ClipboardUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.RxUtils;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.callback.ActionCallback;
import com.dravilix.topvideo.base.callback.DataCallback;
import com.dravilix.topvideo.base.fragment.BaseFragment;
import com.dravilix.topvideo.base.http.entity.BasePageData;
import com.dravilix.topvideo.core.comment.CommentPresenter;
import com.dravilix.topvideo.core.comment.model.Comment;
import com.dravilix.topvideo.core.comment.model.CommentParam;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.stat.StatTracker;
import com.dravilix.topvideo.core.stat.UniStatTracker;
import com.dravilix.topvideo.core.user.CommentLikeChecker;
import com.dravilix.topvideo.core.user.model.UserInfoData;
import com.dravilix.topvideo.core.user.storage.UserInfoStorage;
import com.dravilix.topvideo.ui.comment.adapter.CommentAdapter;
import com.dravilix.topvideo.ui.comment.data.CommentDataManager;
import com.dravilix.topvideo.ui.comment.listener.CommentSendListener;
import com.dravilix.topvideo.ui.complaint.ComplaintLauncher;
import com.dravilix.topvideo.ui.user.activity.UserHomePageActivity;
import com.dravilix.topvideo.ui.widget.EmptyView;
import com.dravilix.topvideo.ui.widget.refresh.RefreshLayout;
import com.dravilix.topvideo.utils.CommentSendHelper;
import com.dravilix.topvideo.utils.InputPanelUtil;
import com.dravilix.topvideo.utils.TextFormatter;
import com.dravilix.topvideo.utils.ToastUtil;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.List;

import rx.Subscription;
import rx.functions.Action0;

/**
 * The optional host supplies the empty view, binds the list, shows the total count and picks the
 * scroll position after a send. setHost must run before the view is created, because setupViews
 * uses emptyView, which only the host provides.
 */
public class CommentListFragment extends BaseFragment implements CommentSendListener {
    private static final String TAG = "CommentListFragment";
    /**
     * A first page with at least this many comments is treated as possibly having more, so
     * load-more is enabled.
     */
    private static final int PAGE_SIZE = 20;

    private static final String KEY_PAGE = "page";
    private static final String KEY_PAGE_ID = "pageId";
    private static final String KEY_CTYPE = "ctype";
    private static final String KEY_DATA_TYPE = "data_type";
    /**
     * The option popup closes itself after 4000 ms unless it is dismissed earlier.
     */
    private static final int POPUP_DISMISS_DELAY_MS = 4 * 1000;

    @BindView(R.id.comment_list_view)
    ListView mListView;
    @BindView(R.id.refresh_layout)
    RefreshLayout mRefreshLayout;
    EmptyView emptyView;

    private String contentMd;
    private String statPage;
    private String statPageId;
    private String ctype;
    private CommentDataManager dataManager;
    private CommentAdapter adapter;
    private CommentPresenter commentService;
    /**
     * -1 means no page has been loaded yet, so the first result always differs and is always
     * reported to the host, even a total of 0.
     */
    private int totalCount = -1;
    private PopupWindow popupWindow = null;
    /**
     * Set when the option popup opens and read by the delete, reply, copy and report actions.
     * dismissOptionsPopup clears it after the action runs.
     */
    private Comment selectedComment = null;
    /**
     * Pending auto-dismiss timer for the popup. It is cancelled when the popup is dismissed by
     * hand.
     */
    private Subscription popupDismissSubscription;
    private CommentListHost host;

    /**
     * 创建评论列表
     */
    public static CommentListFragment newInstance(String md, String dataType, String page, String pageId, String ctype) {
        Bundle args = new Bundle();
        // The "md" key is a literal rather than a constant, and initData must read the same
        // literal.
        args.putString("md", md);
        args.putString(KEY_PAGE, page);
        args.putString(KEY_PAGE_ID, pageId);
        args.putString(KEY_CTYPE, ctype);
        args.putString(KEY_DATA_TYPE, dataType);
        CommentListFragment fragment = new CommentListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.yf_frag_comment_list, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        initData();
    }

    private void setupViews() {
        adapter = new CommentAdapter(getActivity());
        adapter.setListener(adapterListener);

        if (host != null) {
            emptyView = host.getEmptyView();
        }

        // Tapping the error image shows the loading state and reloads from the first page.
        emptyView.setErrorImageListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyView.showLoading();
                refreshComments();
            }
        });

        if (host != null) {
            host.bindListView(mListView);
        }

        mListView.setAdapter(adapter);
        emptyView.setAdapter(adapter);
    }

    private void initData() {
        Bundle args = getArguments();
        // Without arguments there is no content id to load, so the hosting activity is closed
        // instead.
        if (args == null) {
            getActivity().finish();
            return;
        }
        contentMd = args.getString("md");
        statPage = args.getString(KEY_PAGE);
        statPageId = args.getString(KEY_PAGE_ID);
        ctype = args.getString(KEY_CTYPE);
        String type = args.getString(KEY_DATA_TYPE);

        // The data manager and presenter must exist before refreshComments runs at the end of this
        // method, because the load and the send path both use them.
        dataManager = new CommentDataManager(getActivity(), contentMd);
        commentService = new CommentPresenter(getActivity());
        CommentParam param = new CommentParam();
        param.md = contentMd;
        param.dataType = type;
        commentService.setParam(param);
        // The fragment receives send results through onCommentSendSuc. onDestroy detaches this
        // listener again.
        commentService.setCommentSendListener(this);

        mRefreshLayout.setLoadMoreListener(new RefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.i(TAG, "onBeginLoadMore.");
                loadMoreComments();
            }

            @Override
            public void onLoadMoreFinished() {

            }
        });
        mRefreshLayout.setRefreshView(mListView);

        // 开始获取数据
        refreshComments();
    }

    private OnClickListener optionClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // After any option, known or not, the popup is dismissed below, and that also clears
            // selectedComment.
            int id = v.getId();
            switch (id) {
                case R.id.yf_comment_opt_delete:
                    Log.d(TAG, "comment opt delete");
                    deleteComment();
                    break;
                case R.id.yf_comment_opt_reply:
                    Log.d(TAG, "comment opt reply");
                    replyToComment();
                    break;
                case R.id.yf_comment_opt_copy:
                    Log.d(TAG, "comment opt copy");
                    copyComment();
                    break;
                case R.id.yf_comment_opt_complaint:
                    Log.d(TAG, "comment opt complaintVideo");
                    reportComment();
                    break;
                default:
                    break;
            }
            dismissOptionsPopup();
        }
    };

    public void reportComment() {
        if (selectedComment != null) {
            createStatBuilder().contentType("commt").elementType("popup").action("report").build().send(getActivity());
            // The report screen receives the content id together with the comment's id, text and
            // author name.
            ComplaintLauncher.reportComment(getActivity(), contentMd, selectedComment._id, selectedComment.content, selectedComment.user_name);
        }
    }

    public void copyComment() {
        if (selectedComment != null) {
            createStatBuilder().contentType("commt").elementType("popup").action("copy").build().send(getActivity());
            // The comment text is wrapped in a localized template and passed through TextFormatter
            // before it is put on the clipboard.
            String comments = String.format(getString(R.string.yf_comment_copy_content), selectedComment.content);
            comments = TextFormatter.formatContent(comments);
            ClipboardUtils.setClipboardText(getActivity(), comments);
            ToastUtil.createToast(getActivity(), R.string.yf_comment_copy_ok, Toast.LENGTH_SHORT);
        }
    }

    public void replyToComment() {
        if (selectedComment != null) {
            createStatBuilder().contentType("commt").elementType("popup").action("reply").build().send(getActivity());
            // The reply target is stored in the presenter, so the text that comes back in
            // onActivityResult is sent as a reply to this comment.
            commentService.setReplyComment(selectedComment._id, selectedComment.uid, selectedComment.user_id, selectedComment.content, selectedComment.user_name);

            String hint = String.format(getString(R.string.yf_comment_reply_hint), selectedComment.user_name);
            InputPanelUtil.InputPanelOption option = new InputPanelUtil.InputPanelOption();
            // The comment id is the input cache key, so a draft reply is kept separately for each
            // comment. Login is required before input.
            option.setHint(hint).setInputCacheId(selectedComment._id).setMustLogin(true);
            InputPanelUtil.show(this, option);
        }
    }

    public void deleteComment() {
        if (selectedComment != null) {
            // On success the whole list is reloaded from the first page rather than removing the
            // row locally. On failure a toast is shown for 1000 ms.
            dataManager.deleteComment(selectedComment._id, new ActionCallback() {
                @Override
                public void onResult(boolean success, String message) {
                    if (success) {
                        refreshComments();
                    } else {
                        ToastUtil.createToast(getActivity(), R.drawable.yf_ic_pub_failure, getString(R.string.yf_comment_delete_fail), 1000);
                    }
                }
            });
            createStatBuilder().elementType("popup").contentType("commt").action("del").build().send(getActivity());
        }
    }

    public void openCommentInput() {
        // Clearing the reply target makes the next send a top-level comment, not a reply left over
        // from an earlier reply action.
        commentService.clearReplyComment();
        createStatBuilder().elementType("interaction").action("comt").build().send(getActivity());

        InputPanelUtil.InputPanelOption option = new InputPanelUtil.InputPanelOption();
        // Top-level drafts are cached under the content id, while reply drafts use the comment id.
        option.setHint(getString(R.string.yf_comment_fake_input_hint)).setInputCacheId(contentMd).setMustLogin(true);
        InputPanelUtil.show(this, option);
    }

    private StatTracker.StatEventBuilder createStatBuilder() {
        // The content id is attached to the event only when ctype is non-empty, otherwise md is
        // set to null.
        return StatTracker.create().page(statPage).pageId(statPageId).contentType(ctype).md(TextUtils.isEmpty(ctype) ? null : contentMd);
    }

    private CommentAdapter.CommentAdapterListener adapterListener =  new CommentAdapter.CommentAdapterListener() {
        @Override
        public void onLikeClick(CheckBox like, Comment comment) {
            if (comment != null) {
                // tryLike decides whether this like is allowed. Only then is the row updated
                // locally, without reloading the list.
                boolean canZan = CommentLikeChecker.tryLike(getActivity(), comment._id, contentMd, comment.uid, comment.user_id);

                if (canZan) {
                    like.setChecked(true);
                    // Disabling the checkbox stops a second like on the same row.
                    like.setEnabled(false);
                    comment.zan++;
                    // For example, a count of 99 becomes 100 and shows the "99+" string, while a
                    // count of 4 becomes 5 and shows "5".
                    if (comment.zan > 99) {
                        like.setText(R.string.yf_comment_reply_99plus);
                    } else {
                        like.setText(comment.zan > 0 ? String.valueOf(comment.zan) : "");
                    }
                    comment.zanbyme = 1;
                    createStatBuilder().elementType("interaction").action("like").build().send(getActivity());
                }
            }
        }

        @Override
        public void onUserClick(Comment comment) {
            openUserHomePage(comment);
        }

        @Override
        public void onReplyClick(Comment comment) {
            if (comment != null) {
                createStatBuilder().elementType("interaction").action("reply").build().send(getActivity());

                commentService.setReplyComment(comment._id, comment.uid, comment.user_id, comment.content, comment.user_name);

                String hint = String.format(getString(R.string.yf_comment_reply_hint), comment.user_name);
                InputPanelUtil.InputPanelOption option = new InputPanelUtil.InputPanelOption();
                option.setHint(hint).setInputCacheId(comment._id).setMustLogin(true);
                InputPanelUtil.show(CommentListFragment.this, option);
            }
        }

        @Override
        public void onOptionClick(View anchor, Comment comment) {
            showOptionsPopup(anchor, comment);
        }
    };

    private void openUserHomePage(Comment comment) {
        // Comments without a user_id do not open a profile, because the profile screen is keyed by
        // user id.
        if (comment != null && comment.user_id != null) {
            UserInfoData data = new UserInfoData();
            data.userId = comment.user_id;
            data.nick = comment.user_name;
            data.avatar = comment.user_photo;
            Intent intent = new Intent(getActivity(), UserHomePageActivity.class);
            intent.putExtra("extra_user_info_data", data);
            startActivity(intent);
        }
    }

    private void showOptionsPopup(View anchor, Comment comment) {
        // The old popup is dismissed first because dismissOptionsPopup clears selectedComment.
        // Reversing these two lines would lose the new selection.
        dismissOptionsPopup();
        selectedComment = comment;

        // 弹出操作菜单
        boolean isOwn = isOwnComment(selectedComment);
        View contentView = View.inflate(getActivity(), R.layout.yf_layout_comment_opt, null);
        contentView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        View delete = contentView.findViewById(R.id.yf_comment_opt_delete);
        // Delete is offered only for the user's own comments, as decided by isOwnComment.
        if (isOwn) {
            delete.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.GONE);
        }
        View reply = contentView.findViewById(R.id.yf_comment_opt_reply);
        View copy = contentView.findViewById(R.id.yf_comment_opt_copy);
        View complaint = contentView.findViewById(R.id.yf_comment_opt_complaint);
        delete.setOnClickListener(optionClickListener);
        reply.setOnClickListener(optionClickListener);
        copy.setOnClickListener(optionClickListener);
        complaint.setOnClickListener(optionClickListener);

        // Measuring with unspecified specs gives the popup's natural size, which is needed to
        // centre it before it is shown.
        contentView.measure(0, 0);
        final int width = contentView.getMeasuredWidth();
        final int height = contentView.getMeasuredHeight();

        popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set together with outside-touchable, so a tap outside the popup
        // closes it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.setOutsideTouchable(true);

        // 显示操作项（置于点击按钮中间）
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // The popup is centred on the anchor. For example, an anchor at x=600 that is 40 wide and
        // a popup 200 wide give 600 + 20 - 100 = 520.
        int xoff = location[0] + anchor.getWidth() / 2 - width / 2;
        int yoff = location[1] + anchor.getHeight() / 2 - height / 2;
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xoff, yoff);
        // 倒数n秒时间后自动关闭
        popupDismissSubscription = RxUtils.runDelayed(new Action0() {
            @Override
            public void call() {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }, POPUP_DISMISS_DELAY_MS);
    }

    private boolean isOwnComment(Comment comment) {
        Context context = getActivity().getApplicationContext();
        // A logged-in comment matches on user_id. A comment without a user_id falls back to the
        // device uid from DeviceUtils.
        if (!StringUtils.isEmpty(comment.user_id) && LoginManager.getInstance(context).isLoggedIn() && comment.user_id.equals(LoginManager.getInstance(context).getUserId())) {
            return true;
        } else if (StringUtils.isEmpty(comment.user_id) && !StringUtils.isEmpty(comment.uid) && comment.uid.equals(DeviceUtils.getUuid(context))) {
            return true;
        }
        return false;
    }

    private void dismissOptionsPopup() {
        // Cancelling the timer stops a late auto-dismiss from acting on a popup opened later.
        if (popupDismissSubscription != null) {
            popupDismissSubscription.unsubscribe();
            selectedComment = null;
        }
        // The reference is cleared only when the popup was still showing. If it had already
        // closed, the stale reference stays until it is replaced.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult()");
        // Only results from the input panel are handled. The text is sent only when the panel
        // returned its own result code and asked for a send.
        if (data != null && requestCode == InputPanelUtil.REQUEST_CODE) {
            if (resultCode == InputPanelUtil.RESULT_CODE) {
                String input = data.getStringExtra("content_input");
                boolean needSend = data.getBooleanExtra("comment_input_need_send", false);
                if (needSend) {
                    Log.d(TAG, "send comment=" + input);
                    // The presenter sends a reply or a top-level comment, depending on which
                    // target was set before the panel opened.
                    commentService.sendComment(input);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void refreshComments() {
        // Load-more stays off while the first page loads. firstPageCallback turns it back on only
        // when a full page arrives.
        mRefreshLayout.setLoadMoreEnable(false);
        mRefreshLayout.setRefreshing(true);
        dataManager.loadFirstPage(firstPageCallback);
    }

    private void loadMoreComments() {
        dataManager.loadNextPage(moreCallback);
    }

    private DataCallback<BasePageData<Comment>> firstPageCallback = new DataCallback<BasePageData<Comment>>() {
        @Override
        public void onSuccess(BasePageData<Comment> data) {
            List<Comment> comments = extractComments(data);
            Log.i(TAG, "refresh on load data:" + comments);
            boolean empty;
            adapter.setData(comments);
            adapter.notifyDataSetChanged();
            mListView.startLayoutAnimation();
            empty = comments == null || comments.isEmpty();
            // For example, 20 comments enable load-more, while 12 comments, or none, leave it
            // disabled because the list is already complete.
            mRefreshLayout.setLoadMoreState(!empty, !empty && comments.size() >= PAGE_SIZE);
            if (empty || comments.size() < PAGE_SIZE) {
                mRefreshLayout.setLoadMoreEnable(false);
            } else {
                mRefreshLayout.setLoadMoreEnable(true);
                mRefreshLayout.finishLoadMore();
            }
        }

        @Override
        public void onFailure(int code, String message) {
            // A failed first load shows the error state, and tapping its image retries through
            // setupViews' listener.
            emptyView.showError();
        }
    };

    private DataCallback<BasePageData<Comment>> moreCallback = new DataCallback<BasePageData<Comment>>() {
        @Override
        public void onSuccess(BasePageData<Comment> data) {
            List<Comment> comments = extractComments(data);
            Log.i(TAG, "load more on load data:" + comments);
            boolean empty;
            // Next pages are appended after the rows already in the adapter.
            adapter.appendData(comments);
            adapter.notifyDataSetChanged();
            empty = comments == null || comments.isEmpty();
            mRefreshLayout.setLoadMoreState(!empty, !empty);
            // An empty next page marks the end of the list, so no more load-more requests are
            // made.
            if (empty) {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                mRefreshLayout.finishLoadMore();
            }
        }

        @Override
        public void onFailure(int code, String message) {
            Log.i(TAG, "load more failed.");
            // When the device is still online, the retry click listener is removed. When offline,
            // the footer shows the error state.
            if (NetworkUtils.isNetworkConnected(getContext())) {
                mRefreshLayout.setLoadMoreClickListener(null);
            } else {
                mRefreshLayout.finishLoadMoreWithError();
            }
        }
    };

    private List<Comment> extractComments(BasePageData<Comment> data) {
        int preCount = totalCount;
        List<Comment> comments = null;
        if (data != null) {
            comments = data.list;
            // A null page resets the total to 0. The host is told only when the total actually
            // changes.
            totalCount = data.total_rows;
        } else {
            totalCount = 0;
        }
        if (totalCount != preCount) {
            if (host != null) {
                host.setTotalCount(totalCount);
            }
        }
        return comments;
    }

    @Override
    public void onCommentSendSuc(String commentId, String uid, String replyId, String content) {
        Log.d(TAG, "onCommentSendSuc");
        // The host chooses which row to scroll to for the new comment or reply. Without a host the
        // list jumps to the top before reloading.
        mListView.setSelection(host == null ? 0 : host.findCommentPosition(commentId, uid, replyId));
        refreshComments();

        // The reply id is recorded when this was a reply, otherwise the new comment's own id is
        // recorded.
        if (!TextUtils.isEmpty(replyId)) {
            UserInfoStorage.getInstance().addCommentedId(replyId);
        } else {
            UserInfoStorage.getInstance().addCommentedId(commentId);
        }
        CommentSendHelper.showPopup(getActivity(), content, R.anim.yf_base_dialog_in);
        // The popup event is tracked only when CommentSendHelper has a popup for this content.
        if (CommentSendHelper.hasPopup(content)) {
            UniStatTracker.create().page(statPage).pageId(statPageId).event("uniPop").build().send(getActivity());
        }
    }

    public void setHost(CommentListHost host) {
        this.host = host;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i(TAG, "onDestroy.");
        if (dataManager != null) {
            // Releases the data manager's work, and detaching the listener stops the presenter
            // from calling into a destroyed fragment.
            dataManager.release();
        }
        if (commentService != null) {
            commentService.setCommentSendListener((CommentSendListener)null);
        }
    }

    /**
     * The embedding screen implements this. findCommentPosition returns the list index to select
     * after a successful send.
     */
    public interface CommentListHost {
        int findCommentPosition(String commentId, String uid, String replyId);

        EmptyView getEmptyView();

        void setTotalCount(int totalCount);

        void bindListView(ListView listView);
    }
}
