/*
 * Shows a list of video models as one kind of card: title, tag and info line, optional HTML extra
 * text, an uploader row with follow state, an inline video view, and comment, praise and share
 * controls. The adapter works out the video height and the round avatar options once, at
 * construction. Each VideoViewHolder binds in two steps, bindBaseInfo then bindDetail, both
 * reading the holder's data field. Taps are routed by view id to the source link, sharing,
 * praising, or the detail page through the play presenter, which reports praise and comment counts
 * back through the VideoDetailFragment.Listener callbacks. setPlayPresenter comes before holders
 * are created, since initView hands the presenter to each video view.
 */
package com.dravilix.topvideo.ui.series.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.image.DisplayImageOptions;
import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.image.transform.CircleCropTransformation;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.widget.OverImageView;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.IntentConstants;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.player.VideoPlayerPresenter;
import com.dravilix.topvideo.core.social.SharePrepareInfo;
import com.dravilix.topvideo.core.social.ShareHelper;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.core.user.UserPraiseController;
import com.dravilix.topvideo.core.video.model.TopModel;
import com.dravilix.topvideo.core.video.model.TopVideoDetail;
import com.dravilix.topvideo.core.video.model.TopVideoModel;
import com.dravilix.topvideo.core.video.model.TopVideoUserInfo;
import com.dravilix.topvideo.ui.emoji.widget.EmojiTextView;
import com.dravilix.topvideo.ui.player.fragment.VideoDetailFragment;
import com.dravilix.topvideo.ui.pub.model.VideoMoreOptData;
import com.dravilix.topvideo.ui.video.VideoPlayBeanFactory;
import com.dravilix.topvideo.ui.video.widget.TopVideoViewWrapper;
import com.dravilix.topvideo.utils.SchemeHandler;
import com.dravilix.topvideo.utils.ToastUtil;

import io.github.telbevel.theme.widget.TextViewThemeHandler;
import io.github.telbevel.theme.ThemeUtils;

public class SeriesVideoAdapter extends BaseRecyclerViewAdapter<TopVideoModel> {
    private static final String TAG = "TopAdapter";

    private VideoPlayerPresenter playPresenter;

    /**
     * The only view type this adapter produces; it matches the base viewTypeFor default.
     */
    public static final int defaultType = 0;
    private int imageHeight;
    private DisplayImageOptions imageOptions;
    private String listType = "videolist";
    private String category = "";

    public SeriesVideoAdapter(Context context) {
        super(context);
        // Keeps a 16:9 ratio over the screen width less 20dp. On a 1080 px wide screen at density
        // 3, 20dp is 60 px, so (1080 - 60) * 9 / 16 = 573.75, truncated to 573.
        imageHeight = (int) ((DisplayUtils.getScreenWidth(context) - DisplayUtils.dipToPx(context,20.0F)) * 9f / 16);
        // Avatars are cropped to a circle, and the same drawable shows while loading and on
        // failure.
        imageOptions = new DisplayImageOptions.Builder()
                .placeholder(R.drawable.yf_ic_burst_author)
                .error(R.drawable.yf_ic_burst_author)
                .transform(new CircleCropTransformation(context))
                .build();
    }

    @Override
    public ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(context,parent);
    }

    public void setPlayPresenter(VideoPlayerPresenter playPresenter) {
        this.playPresenter = playPresenter;
    }

    /**
     * A null list type is accepted; getListType then falls back to "videolist".
     */
    public void setListType(String listType) {
        this.listType = listType;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    private String getListType(){
        return listType == null ? "videolist" : listType;
    }


    /**
     * Unlike the list type, a null category is returned as it is.
     */
    private String getCategory() {
        return category;
    }

    /**
     * Holds one card's views and serves both as click listener for them and as detail-page
     * listener for its current item.
     */
    private class VideoViewHolder extends ViewHolder
            implements View.OnClickListener, VideoDetailFragment.Listener {
        View rootView;
        EmojiTextView titleView;
        TextView infoView;
        TextView tagView;
        TextView moreInfoView;
        View lastRefreshView;

        View userInfoLayout;
        OverImageView avatarView;
        TextView nickView;
        Button followButton;

        TopVideoViewWrapper videoView;

        TextView commentView;
        TextView praiseView;
        ImageButton shareButton;

        @Override
        public void bind(Object topModel) {
            bindVideoModel((TopVideoModel) topModel);
        }

        private VideoViewHolder(Context context, ViewGroup parent) {
            super(context, parent, R.layout.yf_item_top_big_image_video);
        }

        @Override
        public void initView(View contentView) {
            this.rootView = contentView;
            titleView = (EmojiTextView) findView(R.id.title);
            infoView = (TextView) findView(R.id.info);
            tagView = (TextView) findView(R.id.tag);
            moreInfoView = (TextView) findView(R.id.more_info);
            lastRefreshView = findView(R.id.last_refresh);
            userInfoLayout = findView(R.id.user_info_layout);
            avatarView = (OverImageView) findView(R.id.icon);
            nickView = (TextView) findView(R.id.nick);
            followButton = (Button) findView(R.id.operate);
            commentView = (TextView) findView(R.id.comment);
            praiseView = (TextView) findView(R.id.praise);
            shareButton = (ImageButton) findView(R.id.share);
            videoView = (TopVideoViewWrapper) findView(R.id.video_view);
            setClickListener(R.id.title, this);
            setClickListener(R.id.info, this);
            setClickListener(R.id.comment, this);
            setClickListener(R.id.praise, this);
            setClickListener(R.id.share, this);
            videoView.setVideoPlayPresenter(SeriesVideoAdapter.this.playPresenter);
        }

        public void bindVideoModel(TopVideoModel model) {
            // A null model leaves every view as it was. Both steps read the holder's data field
            // rather than the argument, so data must already hold this model.
            if (model != null) {
                bindBaseInfo();
                bindDetail();
            }
        }

        private void bindBaseInfo() {
            TopVideoModel model = (TopVideoModel) data;
            titleView.setText(model.getTitle());
            String info = model.getInfoString(context, 0);
            // Prefers tagType as the tag, and then folds any contentType into the info line
            // through the yf_topv_item_info1 format; with only contentType, that becomes the tag,
            // and with neither the tag is hidden. For example, tagType "Hot" and contentType
            // "Clip" show the tag "Hot" and an info line built from "Clip" and the base info.
            if (!StringUtils.isEmpty(model.tagType)) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setText(model.tagType);
                if (!StringUtils.isEmpty(model.contentType)) {
                    info = context.getString(R.string.yf_topv_item_info1, model.contentType, info);
                }
            } else if (!StringUtils.isEmpty(model.contentType)) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setText(model.contentType);
            } else {
                tagView.setVisibility(View.GONE);
            }
            infoView.setText(info);
            // Extra text shows only when moreType is positive and a more block exists; its content
            // is turned into HTML markup and rendered.
            if (model.moreType > 0 && model.more != null) {
                String moreContent = StringUtils.toHtmlContent(model.more.content);
                moreInfoView.setVisibility(View.VISIBLE);
                moreInfoView.setText(Html.fromHtml(moreContent));
            } else {
                moreInfoView.setVisibility(View.GONE);
            }
            if (data instanceof TopVideoModel) {
                TopVideoDetail detail = ((TopVideoModel) data).detail;
                // The uploader row needs both a detail and its uinfo; if either is missing, the
                // whole row is hidden.
                TopVideoUserInfo uinfo = detail != null ? detail.uinfo : null;
                if (uinfo != null) {
                    userInfoLayout.setVisibility(View.VISIBLE);
                    nickView.setText(uinfo.nick);
                    ((TextViewThemeHandler) io.github.telbevel.theme.ThemeManager.getViewTheme(nickView))
                            .setTextColor(nickView, StringUtils.isEmpty(uinfo.user_id) ? R.attr.text_color_01 : R.attr.text_color_06);
                    ImageLoader.with(context).load(uinfo.avatar, imageOptions).into(avatarView);
                    // The avatar overlay drawable shows only when group is 1.
                    avatarView.setOverDrawableVisible(uinfo.group == 1);
                    // A follow_byme of -1 hides the follow button, and so does an uploader id
                    // equal to the logged-in user name. Otherwise 1 gets the followed style and
                    // any other value the add-follow style.
                    if (uinfo.follow_byme != -1) {
                        if (!StringUtils.isEqual(uinfo.user_id,LoginManager.getInstance(context).getUserName())) {
                            followButton.setVisibility(View.VISIBLE);
                            if (uinfo.follow_byme == 1) {
                                followButton.setText(R.string.yf_already_follow);
                                followButton.setBackgroundDrawable(ThemeUtils.getDrawable(context, R.attr.yf_user_follow_already_btn));
                                followButton.setTextColor(ThemeUtils.getColor(context, R.attr.text_color_01));
                            } else {
                                followButton.setText(R.string.yf_add_follow);
                                followButton.setBackgroundDrawable(ThemeUtils.getDrawable(context, R.attr.yf_user_follow_btn));
                                followButton.setTextColor(ThemeUtils.getColor(context, R.attr.text_color_04));
                            }
                        } else {
                            followButton.setVisibility(View.GONE);
                        }
                    } else {
                        followButton.setVisibility(View.GONE);
                    }
                } else {
                    userInfoLayout.setVisibility(View.GONE);
                }
            }
            Log.d(TAG, "updateBaseTopView data.listPosType: " + ((TopVideoModel) data).listPosType);
            // The last-refresh marker shows only for the LastFirst position; the null check comes
            // first, so a missing listPosType hides it.
            lastRefreshView.setVisibility(((TopVideoModel) data).listPosType != null &&
                    ((TopVideoModel) data).listPosType == TopModel.ListPosType.LastFirst ? View.VISIBLE : View.GONE);
        }

        private void bindDetail() {
            // The height is applied on every bind; setViewHeight asks for a new layout only when
            // the height differs.
            setViewHeight(videoView, imageHeight);
            if (((TopVideoModel) data).detail != null) {
                TopVideoDetail detail = ((TopVideoModel) data).detail;
                // Rewrites picUrl on the model's own detail to the large thumbnail size before the
                // video view gets it. With no detail, the video view and the counters are not
                // updated.
                detail.picUrl = ApiRequestHelper.getSizedImageUrl(detail.picUrl, IntentConstants.THUMB_SIZE_LARGE);
                videoView.setData(detail);
                commentView.setText(StringUtils.formatNumber(detail.commentCount, "0.#"));
                praiseView.setText(StringUtils.formatNumber(detail.praiseCount, "0.#"));
                praiseView.setSelected(detail.isPraised == 1);
            }
        }

        private void setViewHeight(View view, int height) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Assumes the view already has layout params.
            if (params.height != height) {
                params.height = height;
                view.setLayoutParams(params);
            }
        }

        @Override
        public void onClick(View v) {
            // Comment and title taps both open the detail page, passing 1 and 2 as the open-detail
            // way and the video view as its anchor.
            switch (v.getId()) {
                case R.id.info:
                    onSourceClick();
                    break;
                case R.id.share:
                    onShareClick();
                    break;
                case R.id.praise:
                    onPraiseClick((TopModel) data, (TextView) v);
                    break;
                case R.id.comment:
                    openDetailVideo((TopVideoModel) data, findView(R.id.video_view), 1);
                    break;
                case R.id.title:
                    openDetailVideo((TopVideoModel) data, findView(R.id.video_view), 2);
                    break;
            }
        }

        /**
         * Acts only on a detail not yet praised, where isPraised is 0. On success the model is
         * marked praised and its count goes up by one, so 41 becomes 42; on failure the view is
         * deselected and an error toast appears. The interaction stat is sent in both cases, but
         * nothing at all happens for an item already praised.
         */
        private void onPraiseClick(TopModel item, TextView v) {
            Log.d(TAG, "onItemPraiseClick");
            if (item != null && item instanceof TopVideoModel) {
                TopVideoDetail detail = ((TopVideoModel) item).detail;
                if (detail != null && detail.isPraised == 0) {
                    boolean praised = UserPraiseController.praiseVideo(context, detail.md);
                    Log.d(TAG, "onItemPraiseClick praise: " + praised + " praiseCount: " + detail.praiseCount);
                    if (praised) {
                        detail.isPraised = 1;
                        detail.praiseCount++;
                        v.setSelected(true);
                        v.setText(StringUtils.formatNumber(detail.praiseCount, "0.#"));
                    } else {
                        v.setSelected(false);
                        ToastUtil.createToast(context, R.string.yf_praise_error,
                                Toast.LENGTH_SHORT);
                    }
                    StatEventFactory.triggerInteractionEvent(context, detail.md,
                            getListType(), getCategory(), "recommend");
                }
            }
        }

        private void openDetailVideo(TopVideoModel item, View itemView, int openDetailWay) {
            Log.d(TAG, "gotoDetailVideo item: " + item + " itemView: " + itemView);
            if (item != null) {
                // Builds the play bean from the detail and records how the page was opened. It
                // passes this holder as the listener, so count changes made on the detail page
                // come back to this row; playPresenter must be set by then.
                VideoPlayBean videoPlayBean = VideoPlayBeanFactory.fromTopVideoDetail(item.detail);
                videoPlayBean.statInfo.openDetailWay = openDetailWay;
                playPresenter.prepareToPageModeWithListener(itemView, videoPlayBean, this);
            }
        }

        private void onShareClick() {
            Log.d(TAG, "shareItem=" + data);
            // Sharing needs a detail; the share stat event is sent before the share info and
            // more-options data go to ShareHelper.share.
            if (data != null && ((TopVideoModel) data).detail != null) {
                TopVideoDetail detail = ((TopVideoModel) data).detail;
                StatEventFactory.triggerInteractionEvent(context, detail.md,
                        getListType(), getCategory(), "share");
                SharePrepareInfo info = ShareHelper.createTopVideoDetailShareInfo(context, ((TopVideoModel) data).detail);
                VideoMoreOptData optData = new VideoMoreOptData(((TopVideoModel) data).detail, getListType(), getCategory());
                ShareHelper.share(context, info, optData);
            }
        }

        private void onSourceClick() {
            Log.d(TAG, "onItemSourceClick item: " + data);
            if (data != null) {
                TopVideoDetail detailInfo = ((TopVideoModel) data).detail;
                if (detailInfo != null) {
                    String url = detailInfo.sourceUrl;
                    Log.d(TAG, "onItemSourceClick url: " + url);
                    // The source url opens only when it is non-empty, but the source-click stat is
                    // sent for any row with a detail, even with an empty url, and categoryId is
                    // passed as a string.
                    if (!StringUtils.isEmpty(url)) {
                        Log.d(TAG, "onItemSourceClick host: " + Uri.parse(url).getHost());
                        SchemeHandler.openUrl(context, url);
                    }
                    StatEventFactory.triggerVideoSourceClick(context, detailInfo.md, getListType(),
                            String.valueOf(detailInfo.categoryId), 1, url, detailInfo.sourceName);
                }
            }
        }

        @Override
        public void onPraiseCountChanged(int praiseCount) {
            // A praise count arriving from the detail page also marks the item praised, so the
            // praise view turns selected along with the new number.
            if (data != null && ((TopVideoModel) data).detail != null) {
                TopVideoDetail detail = ((TopVideoModel) data).detail;
                detail.isPraised = 1;
                detail.praiseCount = praiseCount;
                praiseView.setText(StringUtils.formatNumber(detail.praiseCount, "0.#"));
                praiseView.setSelected(detail.isPraised == 1);
            }
        }

        @Override
        public void onCommentCountChanged(int commentCount) {
            // Keeps the model's comment count in step with the detail page, so a later rebind
            // shows the same number.
            if (data != null && ((TopVideoModel) data).detail != null) {
                TopVideoDetail detail = ((TopVideoModel) data).detail;
                detail.commentCount = commentCount;
                commentView.setText(StringUtils.formatNumber(detail.commentCount, "0.#"));
            }
        }
    }
}
