/*
 * Turns each TopModel of a list into one of two row layouts. getItemViewType sends TopVideoModel
 * items to ItemViewHolder, which plays the video in the row and shows its author, counters and
 * follow button. Every other model goes to InfoViewHolder, which shows a title and up to three
 * pictures. Both holders share bindBase for the title, info, extra line and last-refresh marker,
 * and both hand their clickable views to bindOnClick. All video rows share the presenter set
 * through setVideoPlayerPresenter and the imageHeight computed once in the constructor.
 */
package com.dravilix.topvideo.ui.video.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.widget.list.BaseListViewAdapter;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.player.VideoPlayerPresenter;
import com.dravilix.topvideo.core.video.model.TopModel;
import com.dravilix.topvideo.core.video.model.TopSeriesModel;
import com.dravilix.topvideo.core.video.model.TopVideoDetail;
import com.dravilix.topvideo.core.video.model.TopVideoModel;
import com.dravilix.topvideo.core.video.model.TopVideoUserInfo;
import com.dravilix.topvideo.core.video.model.TopWebModel;
import com.dravilix.topvideo.ui.video.widget.TopVideoViewWrapper;

/**
 * Rows of a headline page: video items play in their row, every other item (series, topic,
 * category, web) shows its title and pictures after its view_type.
 */
public class TopvCommonAdapter extends BaseListViewAdapter<TopModel> {
    private static final String TAG = "TopvCommonAdapter";

    /**
     * View types must stay in the range 0 to getViewTypeCount() - 1, because ListView keeps one
     * recycle pool per type.
     */
    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_OTHER = 1;

    /**
     * Null until setVideoPlayerPresenter is called; each bind of a video row passes the current
     * value to the row's player, null included.
     */
    private VideoPlayerPresenter videoPlayerPresenter;
    /**
     * Height in pixels of the video view in every video row; it is fixed at construction and
     * follows the screen width at that moment.
     */
    private int imageHeight;

    /**
     * Example: on a 1080 px wide screen where 20 dp is 60 px, the height is (1080 - 60) * 9 / 16 =
     * 573.75, which the int cast cuts to 573 px.
     */
    public TopvCommonAdapter(Context context) {
        super(context);
        // 16:9 across the screen width minus 20dp, as in the series list.
        imageHeight = (int) ((DisplayUtils.getScreenWidth(context) - DisplayUtils.dipToPx(context, 20.0F)) * 9f / 16);
    }

    /**
     * Rows already on screen keep the old presenter until the list binds them again.
     */
    public void setVideoPlayerPresenter(VideoPlayerPresenter videoPlayerPresenter) {
        this.videoPlayerPresenter = videoPlayerPresenter;
    }

    /**
     * Must not be lower than the number of distinct values getItemViewType returns, which is two.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof TopVideoModel ? TYPE_VIDEO : TYPE_OTHER;
    }

    @Override
    protected ListViewHolder createViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The view type picks both the layout and the holder class, so bindViewHolder can tell the
        // row kind from the holder alone.
        if (viewType == TYPE_VIDEO) {
            return new ItemViewHolder(inflater.inflate(R.layout.yf_item_top_big_image_video, parent, false));
        }
        return new InfoViewHolder(inflater.inflate(R.layout.yf_item_topv_common, parent, false));
    }

    @Override
    protected void bindViewHolder(ListViewHolder viewHolder, TopModel data, int position) {
        if (data == null) {
            return;
        }
        // The cast to TopVideoModel holds because an ItemViewHolder is only created for the video
        // type, and getItemViewType gives that type only to TopVideoModel items.
        if (viewHolder instanceof ItemViewHolder) {
            ((ItemViewHolder) viewHolder).bind((TopVideoModel) data);
        } else if (viewHolder instanceof InfoViewHolder) {
            ((InfoViewHolder) viewHolder).bind(data);
        }
    }

    /**
     * The tag view shows tagType, else contentType; the extra line shows when moreType is positive.
     */
    private void bindBase(TopModel model, TextView titleView, TextView infoView, TextView tagView,
                          TextView moreInfoView, View lastRefreshView, int viewType) {
        titleView.setText(model.getTitle());
        // viewType is passed on to getInfoString: video rows always pass 0, and other rows pass
        // their model's own viewType.
        String info = model.getInfoString(context, viewType);
        // Only video rows have a tag view; InfoViewHolder passes null, so this step is skipped for
        // them.
        if (tagView != null) {
            if (!StringUtils.isEmpty(model.tagType)) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setText(model.tagType);
            } else if (!StringUtils.isEmpty(model.contentType)) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setText(model.contentType);
            } else {
                tagView.setVisibility(View.GONE);
            }
        }
        infoView.setText(info);
        // Both conditions are needed: a positive moreType with a null more still hides the line.
        // The content passes through StringUtils.toHtmlContent and then Html.fromHtml before it is
        // shown.
        if (model.moreType > 0 && model.more != null) {
            moreInfoView.setVisibility(View.VISIBLE);
            moreInfoView.setText(Html.fromHtml(StringUtils.toHtmlContent(model.more.content)));
        } else {
            moreInfoView.setVisibility(View.GONE);
        }
        // The last-refresh marker shows only on the item whose list position is LastFirst; it is
        // set to GONE otherwise because rows are recycled.
        lastRefreshView.setVisibility(model.listPosType == TopModel.ListPosType.LastFirst ? View.VISIBLE : View.GONE);
    }

    /**
     * Holds the views of a video row; they are looked up once in the constructor and reused
     * whenever the row is recycled.
     */
    public class ItemViewHolder extends ListViewHolder {
        TextView titleView;
        TextView infoView;
        TextView tagView;
        TextView moreInfoView;
        View lastRefreshView;
        View userInfoLayout;
        ImageView avatarView;
        TextView nickView;
        TextView followButton;
        TextView commentView;
        TextView praiseView;
        TopVideoViewWrapper videoView;

        /**
         * The share view is registered for clicks but kept in no field, since bind never changes
         * it.
         */
        ItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) findView(R.id.title);
            infoView = (TextView) findView(R.id.info);
            tagView = (TextView) findView(R.id.tag);
            moreInfoView = (TextView) findView(R.id.more_info);
            lastRefreshView = findView(R.id.last_refresh);
            userInfoLayout = findView(R.id.user_info_layout);
            avatarView = (ImageView) findView(R.id.icon);
            nickView = (TextView) findView(R.id.nick);
            followButton = (TextView) findView(R.id.operate);
            commentView = (TextView) findView(R.id.comment);
            praiseView = (TextView) findView(R.id.praise);
            videoView = (TopVideoViewWrapper) findView(R.id.video_view);
            bindOnClick(titleView);
            bindOnClick(infoView);
            bindOnClick(moreInfoView);
            bindOnClick(lastRefreshView);
            bindOnClick(avatarView);
            bindOnClick(nickView);
            bindOnClick(followButton);
            bindOnClick(commentView);
            bindOnClick(praiseView);
            bindOnClick(findView(R.id.share));
        }

        public View getVideoContainer() {
            return videoView;
        }

        void bind(TopVideoModel model) {
            bindBase(model, titleView, infoView, tagView, moreInfoView, lastRefreshView, 0);
            // The presenter may be set after the holder was made, so it is handed on at each bind.
            videoView.setVideoPlayPresenter(videoPlayerPresenter);
            // The height is written only when it differs from imageHeight, so rebinding a row that
            // already has that height requests no new layout.
            ViewGroup.LayoutParams params = videoView.getLayoutParams();
            if (params != null && params.height != imageHeight) {
                params.height = imageHeight;
                videoView.setLayoutParams(params);
            }
            // Without detail, the row gets only the base texts; the player, counters and user info
            // are not touched.
            TopVideoDetail detail = model.detail;
            if (detail == null) {
                return;
            }
            videoView.setData(detail);
            commentView.setText(StringUtils.formatNumber((double) detail.commentCount, "0.#"));
            praiseView.setText(StringUtils.formatNumber((double) detail.praiseCount, "0.#"));
            // The praise view is selected only when isPraised is exactly 1; any other value leaves
            // it unselected.
            praiseView.setSelected(detail.isPraised == 1);
            TopVideoUserInfo uinfo = detail.uinfo;
            // Missing author info hides the whole author block, follow button included.
            if (uinfo == null) {
                userInfoLayout.setVisibility(View.GONE);
                return;
            }
            userInfoLayout.setVisibility(View.VISIBLE);
            nickView.setText(uinfo.nick);
            ImageLoader.with(context).load(uinfo.avatar).into(avatarView);
            // follow_byme -1 hides the button, as does the logged-in user's own item.
            if (uinfo.follow_byme == -1
                    || StringUtils.isEqual(uinfo.user_id, LoginManager.getInstance(context).getUserId())) {
                followButton.setVisibility(View.GONE);
            } else {
                // follow_byme 1 shows the already-following text; any other value except -1, such
                // as 0, shows the offer to follow.
                followButton.setVisibility(View.VISIBLE);
                followButton.setText(uinfo.follow_byme == 1 ? R.string.yf_already_follow : R.string.yf_add_follow);
            }
        }
    }

    /**
     * Holds the views of every non-video row: one large image for single-image types, and a strip
     * of three small images for the multi-image type.
     */
    class InfoViewHolder extends ListViewHolder {
        TextView titleView;
        TextView infoView;
        TextView moreInfoView;
        View lastRefreshView;
        ImageView imageView;
        /**
         * Fixed at three slots, so a row shows at most three pictures of its list and ignores the
         * rest.
         */
        ImageView[] imageViews = new ImageView[3];

        InfoViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) findView(R.id.title);
            infoView = (TextView) findView(R.id.info);
            moreInfoView = (TextView) findView(R.id.more_info);
            lastRefreshView = findView(R.id.last_refresh);
            imageView = (ImageView) findView(R.id.image_view);
            imageViews[0] = (ImageView) findView(R.id.image_view1);
            imageViews[1] = (ImageView) findView(R.id.image_view2);
            imageViews[2] = (ImageView) findView(R.id.image_view3);
            bindOnClick(titleView);
            bindOnClick(infoView);
            bindOnClick(moreInfoView);
            bindOnClick(lastRefreshView);
            bindOnClick(imageView);
            for (ImageView view : imageViews) {
                bindOnClick(view);
            }
        }

        void bind(TopModel model) {
            // Other rows pass null for the tag view and pass their own viewType to bindBase.
            bindBase(model, titleView, infoView, null, moreInfoView, lastRefreshView, model.viewType);
            // Only series and web models that have a detail carry pictures; any other model, or
            // one without a detail, binds with zero pictures.
            String[] pics = null;
            if (model instanceof TopSeriesModel && ((TopSeriesModel) model).detail != null) {
                pics = ((TopSeriesModel) model).detail.picList;
            } else if (model instanceof TopWebModel && ((TopWebModel) model).detail != null) {
                pics = ((TopWebModel) model).detail.picList;
            }
            int count = pics != null ? pics.length : 0;
            Log.d(TAG, "bind viewType: " + model.viewType + " pics: " + count);
            boolean multi = model.viewType == TopModel.VIEW_TYPE_MUTI_IMAGE;
            // Example: viewType MUTI_IMAGE makes multi true and single false. A type other than
            // MUTI_IMAGE and NO_IMAGE with at least one picture shows pics[0] large. The same type
            // with no pictures shows no image at all.
            boolean single = !multi && model.viewType != TopModel.VIEW_TYPE_NO_IMAGE && count > 0;
            imageView.setVisibility(single ? View.VISIBLE : View.GONE);
            if (single) {
                ImageLoader.with(context).load(pics[0]).into(imageView);
            }
            ((View) imageViews[0].getParent()).setVisibility(multi ? View.VISIBLE : View.GONE);
            // The strip's parent is visible only for multi rows. Example: multi with two pictures
            // shows slots 0 and 1 and sets slot 2 to INVISIBLE, which keeps its space, so the two
            // pictures stay at slot width. With five pictures, only the first three are loaded.
            for (int i = 0; i < imageViews.length; i++) {
                boolean shown = multi && i < count;
                imageViews[i].setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
                if (shown) {
                    ImageLoader.with(context).load(pics[i]).into(imageViews[i]);
                }
            }
        }
    }
}
