/*
 * Turns a mixed list of BurstModel items into three kinds of row: a video post, a
 * recommended-content card and a strip of recommended users. getItemViewType picks the row kind
 * from each model's dataType, createViewHolder inflates the matching layout, and bindViewHolder
 * fills a row only when both the holder class and the model class match that kind. An optional
 * VideoPlayerPresenter is passed to each VideoHolder when the holder is built, and it is asked to
 * shrink or stop whenever the data is replaced. Taps on the topic prefix of a video title go to
 * the ClickListener set through setItemClickListener.
 */
package com.dravilix.topvideo.ui.burst.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravilix.base.image.transform.CircleCropTransformation;
import com.dravilix.base.image.DisplayImageOptions;
import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.widget.OverImageView;
import com.dravilix.base.widget.list.BaseListViewAdapter;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.IntentConstants;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.core.burst.model.BurstModel;
import com.dravilix.topvideo.core.burst.model.BurstRecommendContentDetail;
import com.dravilix.topvideo.core.burst.model.BurstRecommendContentModel;
import com.dravilix.topvideo.core.burst.model.BurstRecommendUser;
import com.dravilix.topvideo.core.burst.model.BurstRecommendUsersDetail;
import com.dravilix.topvideo.core.burst.model.BurstRecommendUsersModel;
import com.dravilix.topvideo.core.burst.model.BurstVideoDetail;
import com.dravilix.topvideo.core.burst.model.BurstVideoModel;
import com.dravilix.topvideo.core.player.VideoPlayerPresenter;
import com.dravilix.topvideo.ui.burst.widget.BurstAwardView;
import com.dravilix.topvideo.ui.burst.widget.BurstVideoViewWrapper;
import com.dravilix.topvideo.utils.DefaultImageOptions;

import io.github.telbevel.theme.ThemeManager;
import io.github.telbevel.theme.widget.TextViewThemeHandler;

import java.util.List;

/**
 * 突发adapter
 *
 */
public class BurstAdapter extends BaseListViewAdapter<BurstModel> {

    /**
     * Row kind ids returned by getItemViewType and used by createViewHolder; ListView requires
     * them to lie in 0..getViewTypeCount()-1.
     */
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_RECOMMEND_CONTENT = 1;
    public static final int TYPE_RECOMMEND_USERS = 2;
    private static final String TAG = "BurstDataAdapter";

    /**
     * Must equal the number of TYPE_ constants above, or ListView can be handed a view type
     * outside its range.
     */
    private static final int VIEW_TYPE_COUNT = 3; // 类型的数量
    /**
     * Fallback colour passed into the HTML source string when the model has no sourceColor.
     */
    private static final String DEFAULT_SOURCE_COLOR = "#4881df";
    /**
     * The topic part comes first, so the span in getSpannableTitle can run from 0 to the topic
     * length.
     */
    private static final String TOPIC_TITLE_FORMAT = "%s %s"; // 带颜色的topic title + video title

    /**
     * Read once in the constructor; it becomes the video height for square rows and the base for
     * scaled heights.
     */
    private int screenWidth;
    /**
     * Circle-cropped image options with the author placeholder used both while loading and on
     * error.
     */
    private DisplayImageOptions imageOptions;
    /**
     * One span instance, built once and attached to every topic title.
     */
    private ForegroundColorSpan titleColorSpan;
    
    /**
     * Stays null until setVideoPresenter is called; each null case below skips the player call.
     */
    private VideoPlayerPresenter videoPresenter;
    /**
     * May be null, in which case topic taps only log.
     */
    private ClickListener itemClickListener2;

    public interface ClickListener {
        void onTopicClick(BurstModel model);
    }

    /**
     * Resolves the screen width, avatar options and title colour once, so binding does not rebuild
     * them for each row.
     */
    public BurstAdapter(Context context) {
        super(context);
        this.screenWidth = DisplayUtils.getScreenWidth(context);

        this.imageOptions = new DisplayImageOptions.Builder().
                placeholder(R.drawable.yf_ic_burst_author).
                error(R.drawable.yf_ic_burst_author).
                transform(new CircleCropTransformation(this.context)).
                build();
        this.titleColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.yf_txt_blue));
    }
    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * dataType 2 gives TYPE_RECOMMEND_CONTENT and 3 gives TYPE_RECOMMEND_USERS; a null model or
     * any other value, such as 0 or 1, falls back to TYPE_VIDEO.
     */
    @Override
    public int getItemViewType(int position) {
        BurstModel model = getItem(position);
        if (model != null) {
            if (model.dataType == 2) {
                return TYPE_RECOMMEND_CONTENT;
            } else if (model.dataType == 3) {
                return TYPE_RECOMMEND_USERS;
            }
        }
        return TYPE_VIDEO;
    }
    
    /**
     * After the base class takes the new list, the presenter moves its video to small screen or
     * stops it; with no presenter set, only the data changes.
     */
    @Override
    public void setData(List<BurstModel> datas){
    	super.setData(datas);
    	if(videoPresenter!=null){
    		videoPresenter.toSmallScreenOrStop();
    	}
    }
    
    /**
     * Replaces any earlier listener; passing null turns off topic-tap callbacks.
     */
    public void setItemClickListener(ClickListener listener){
    	itemClickListener2 = listener;
    }

    /**
     * Has to be called before video rows are created, because each VideoHolder copies the
     * presenter in its constructor.
     */
    public void setVideoPresenter(VideoPlayerPresenter videoPresenter) {
        this.videoPresenter = videoPresenter;
    }

    /**
     * Skips null input, refreshes the theme, then picks a bind method by the runtime classes of
     * holder and model; if they do not pair up, no fields are rebound.
     */
    @Override
    protected void bindViewHolder(ListViewHolder holder, BurstModel model, int position) {
        if (model == null || holder == null) {
        	return;
        }
        // Runs before the field binding, so the per-field colour set later on authorNickname sits
        // on top of the refreshed theme.
        ThemeManager.refreshViewTheme(holder.getItemView());
        if (holder instanceof VideoHolder && model instanceof BurstVideoModel) {
        	bindVideo((VideoHolder)holder, (BurstVideoModel)model, position);
        } else if (holder instanceof RecommendContentHolder && model instanceof BurstRecommendContentModel) {
        	bindRecommendContent((RecommendContentHolder)holder, (BurstRecommendContentModel)model);
        } else if (holder instanceof RecommendUsersHolder && model instanceof BurstRecommendUsersModel) {
        	bindRecommendUsers((RecommendUsersHolder)holder, (BurstRecommendUsersModel)model);
        } 
    }
    
    /**
     * Fills every field of a video row, hiding the optional source and location labels when they
     * are empty, and sizes the video area from the aspect ratio.
     */
    private void bindVideo(VideoHolder holder, BurstVideoModel burstmodel, int position) {
    	BurstVideoDetail videoDetail = burstmodel.detail;
        
    	// Without a topic title the plain title is shown; otherwise the title gets a clickable,
    	// coloured topic prefix.
    	if (StringUtils.isEmpty(videoDetail.topicTitle)) {
            holder.videoTitle.setText(videoDetail.title);
        } else {
            holder.videoTitle.setText(getSpannableTitle(holder, burstmodel, position));
        }
        
        // Counts are formatted with the pattern "0.#", keeping at most one decimal digit.
        holder.comment.setText(StringUtils.formatNumber(videoDetail.commentCount, "0.#"));
        holder.praise.setText(StringUtils.formatNumber(videoDetail.praiseCount, "0.#"));
        
        // praised == 1 shows the box checked, and it can only be tapped when praised == 0; any
        // other value leaves it unchecked and not clickable.
        holder.praise.setChecked(videoDetail.praised == 1);
        holder.praise.setClickable(videoDetail.praised == 0);
        
        Log.d(TAG, "updateBurstVideo data.source: " + videoDetail.source);
        // The source text and colour are put into an HTML string resource and parsed with
        // Html.fromHtml.
        if (!StringUtils.isEmpty(videoDetail.source)) {
            holder.source.setVisibility(View.VISIBLE);
            String color = StringUtils.isEmpty(videoDetail.sourceColor) ? DEFAULT_SOURCE_COLOR : videoDetail.sourceColor;
            holder.source.setText(Html.fromHtml(context.getString(R.string.yf_burst_source_type, color, videoDetail.source)));
        } else {
            holder.source.setVisibility(View.GONE);
            // Text is cleared as well as hidden, so a recycled row cannot show an earlier item's
            // source.
            holder.source.setText(null);
        }
        
        Log.d(TAG, "updateBurstVideo detail.address: " + videoDetail.address);
        if (!StringUtils.isEmpty(videoDetail.address)) {
            holder.authorLocation.setVisibility(View.VISIBLE);
            holder.authorLocation.setText(context.getString(R.string.yf_burst_item_address, videoDetail.address));
        } else {
            holder.authorLocation.setVisibility(View.GONE);
            // Cleared for the same reason as the source label.
            holder.authorLocation.setText(null);
        }
        
        // postTime is scaled from seconds to milliseconds; the 1000l literal makes the product a
        // long before it is formatted as relative time.
        holder.info.setText(context.getString(R.string.yf_burst_item_info, StringUtils.formatRelativeTime(context, videoDetail.postTime * 1000l), StringUtils.formatNumber(videoDetail.playTimes, "0.#")));
        // The nickname colour then switches to text_color_01 when userId is empty and
        // text_color_06 otherwise.
        holder.authorNickname.setText(videoDetail.nick);
        
        ((TextViewThemeHandler) ThemeManager.getViewTheme(holder.authorNickname)).
                setTextColor(holder.authorNickname, StringUtils.isEmpty(videoDetail.userId) ? R.attr.text_color_01 : R.attr.text_color_06);
        
        ImageLoader.with(context).load(videoDetail.photo, imageOptions).into(holder.authorIcon);
        // The over-drawable on the avatar shows only when group == 1.
        holder.authorIcon.setOverDrawableVisible(videoDetail.group == 1);
        
        // Example: with screenWidth 1080 and ratio 0.5, videoHeight is 540 and the image is
        // requested at 480x240; a ratio of 0 or 1.5 keeps height 1080 and requests SQUARE_SIZE.
        int videoHeight = screenWidth;
        int minLineHeight = 480;
        if (videoDetail.ratio > 0 && videoDetail.ratio < 1) {
            videoHeight = (int) (videoDetail.ratio * screenWidth);
            minLineHeight = (int) (videoDetail.ratio * 480);
            // The sized URL is written back into the model's pic field, not into a local.
            videoDetail.pic = ApiRequestHelper.getSizedImageUrl(videoDetail.pic, String.format("%dx%d", 480, minLineHeight));
            Log.d(TAG, "updateBurstVideo ratio: " + videoDetail.ratio + " height: " + videoHeight + " imgHeight: " + minLineHeight);
        } else {
            videoDetail.pic = ApiRequestHelper.getSizedImageUrl(videoDetail.pic, IntentConstants.SQUARE_SIZE);
        }
        // Fresh params on each bind set the height and keep the video below the title inside the
        // RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);
        params.addRule(RelativeLayout.BELOW, R.id.video_title);
        holder.videoView.setLayoutParams(params);
        // The 480 width and the derived height are the same values used to size the cover image
        // URL above.
        holder.videoView.setData(videoDetail, 480, minLineHeight);
        
        // Award data goes to BurstAwardView as it is.
        holder.award.setBurstAwardModel(videoDetail.award);
    }

    /**
     * Builds "<topic> <title>" and gives only its first toptic.length() characters the click
     * handler and the blue colour.
     */
    private SpannableString getSpannableTitle(VideoHolder holder, final BurstModel model, int position) {
        BurstVideoDetail detail = ((BurstVideoModel) model).detail;
        
    	// The length of this wrapped string sets where both spans end.
    	String toptic = StringUtils.wrapTopicTitle(detail.topicTitle);
        String title = String.format(TOPIC_TITLE_FORMAT, toptic, detail.title);
        SpannableString spannableString = new SpannableString(title);
        spannableString.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View view) {
                // model is captured from the enclosing call, so each title reports its own item.
                Log.d(TAG, "getSpannableTitle click: " + model);
                if (itemClickListener2 != null) {
                    itemClickListener2.onTopicClick(model);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the default link drawing and then turns off the underline; the colour
                // comes from titleColorSpan.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 0, toptic.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Attaches the shared span instance over the same range as the click span.
        spannableString.setSpan(titleColorSpan, 0,
                toptic.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        return spannableString;
    }
    /**
     * Fills a recommended-content card: title, counts, badge labels chosen from the tag array,
     * icon and a center-cropped image.
     */
    private void bindRecommendContent(RecommendContentHolder holder, BurstRecommendContentModel model) {
        BurstRecommendContentDetail detail = model.detail;
    	holder.contentTitle.setText(detail.title);
    	holder.title.setText(detail.main_title);
    	holder.detail.setText(context.getString(R.string.yf_burst_topic_detail, StringUtils.formatNumber(detail.member, "0.#"), StringUtils.formatNumber(detail.reply_count, "0.#"),StringUtils.formatNumber(detail.video_count, "0.#")));
    	// All three badges are hidden first, so a recycled card never keeps badges from an earlier
    	// item.
    	holder.anonymity.setVisibility(View.GONE);
    	holder.prize.setVisibility(View.GONE);
    	holder.destroy.setVisibility(View.GONE);
    	// A null or empty tag array leaves every badge hidden; unknown tags are ignored and
    	// repeated tags only show the same badge again.
    	if (detail.tag != null && detail.tag.length > 0) {
    	    for (String s: detail.tag) {
    	        if ("anonymity".equals(s)) {
    	            holder.anonymity.setVisibility(View.VISIBLE);
    	        } else if ("destroy".equals(s)) {
    	            holder.destroy.setVisibility(View.VISIBLE);
    	        } else if ("prize".equals(s)) {
    	            holder.prize.setVisibility(View.VISIBLE);
    	        }
    	    }
    	}
    	ImageLoader.with(context).load(detail.icon).into(holder.icon);
    	// DefaultImageOptions and centerCrop are applied here but not to the icon above.
    	ImageLoader.with(context).load(detail.img, DefaultImageOptions.DEFAULT_OPTIONS).centerCrop().into(holder.contentImage);
    }

    /**
     * Fills up to four fixed user slots: slot n is shown when the list holds at least n users, and
     * users after the fourth are not displayed.
     */
    private void bindRecommendUsers(RecommendUsersHolder holder, BurstRecommendUsersModel model) {
    	BurstRecommendUsersDetail detail = model.detail;
    	holder.title.setText(detail.main_title);
    	ImageLoader.with(context).load(detail.icon).into(holder.icon);
    	// A null list counts as zero users; e.g. two users show slots 1 and 2 and hide slots 3 and
    	// 4.
    	int userCount = detail.list != null ? detail.list.size() : 0;
        if (userCount >= 4) {
         holder.userLayout4.setVisibility(View.VISIBLE);
         BurstRecommendUser recommendUser = detail.list.get(3);
         holder.nick4.setText(recommendUser.username);
         ImageLoader.with(context).load(recommendUser.photo, imageOptions).into(holder.avatar4);
         holder.avatar4.setOverDrawableVisible(recommendUser.group == 1);
        } else {
     	   holder.userLayout4.setVisibility(View.GONE);
        }
        if (userCount >= 3) {
         holder.userLayout3.setVisibility(View.VISIBLE);
         BurstRecommendUser recommendUser = detail.list.get(2);
         holder.nick3.setText(recommendUser.username);
         ImageLoader.with(context).load(recommendUser.photo, imageOptions).into(holder.avatar3);
         holder.avatar3.setOverDrawableVisible(recommendUser.group == 1);
        } else {
     	   holder.userLayout3.setVisibility(View.GONE);
        }
        if (userCount >= 2) {
         holder.userLayout2.setVisibility(View.VISIBLE);
         BurstRecommendUser recommendUser = detail.list.get(1);
         holder.nick2.setText(recommendUser.username);
         ImageLoader.with(context).load(recommendUser.photo).into(holder.avatar2);
         holder.avatar2.setOverDrawableVisible(recommendUser.group == 1);
        } else {
     	   holder.userLayout2.setVisibility(View.GONE);
        }
        if (userCount >= 1) {
        	holder.userLayout1.setVisibility(View.VISIBLE);
        	BurstRecommendUser recommendUser = detail.list.get(0);
        	holder.nick1.setText(recommendUser.username);
        	ImageLoader.with(context).load(recommendUser.photo, imageOptions).into(holder.avatar1);
        	holder.avatar1.setOverDrawableVisible(recommendUser.group == 1);
        } else {
        	holder.userLayout1.setVisibility(View.GONE);
        }
    	
    }
    
    /**
     * Inflates the layout for the given view type; any type other than the three constants returns
     * null.
     */
    @Override
    protected ListViewHolder createViewHolder(ViewGroup parent, int viewType) {
    	if (viewType == BurstAdapter.TYPE_VIDEO) {
    		return new VideoHolder(LayoutInflater.from(context).inflate(R.layout.yf_item_burst_video, null));
        } else if (viewType == BurstAdapter.TYPE_RECOMMEND_CONTENT) {
        	return new RecommendContentHolder(LayoutInflater.from(context).inflate(R.layout.yf_item_burst_recommend_content, null));
        } else if (viewType == BurstAdapter.TYPE_RECOMMEND_USERS) {
        	return new RecommendUsersHolder(LayoutInflater.from(context).inflate(R.layout.yf_item_burst_recommend_users, null));
        } 
    	return null;
    }

    /**
     * Holds the views of one video row and registers its clickable parts through bindOnClick.
     */
    public class VideoHolder extends ListViewHolder {

        View rootView;
        View commentLayout;
        TextView videoTitle;
        TextView info;
        TextView authorNickname;
        TextView authorLocation;
        TextView source;
        OverImageView authorIcon;
        ImageButton shareButton;
        TextView comment;
        CheckBox praise;
        BurstVideoViewWrapper videoView;
        BurstAwardView award;

        public VideoHolder(View view) {
            super(view);
            this.rootView = view;
            this.commentLayout = findView(R.id.yf_lo_comment);
            this.videoTitle = (TextView) findView(R.id.video_title);
            this.info = (TextView) findView(R.id.info);
            this.authorNickname = (TextView) findView(R.id.author_nickname);
            this.authorLocation = (TextView) findView(R.id.author_loc);
            this.source = (TextView) findView(R.id.source);
            this.authorIcon = (OverImageView) findView(R.id.author_icon);
            this.shareButton = (ImageButton) findView(R.id.yf_tv_btn_share);
            this.comment = (TextView) findView(R.id.comment);
            this.praise = (CheckBox) findView(R.id.praise);
            this.videoView = (BurstVideoViewWrapper) findView(R.id.yf_videoview);
            this.award = (BurstAwardView) findView(R.id.award);
            
            this.bindOnClick(shareButton);
            bindOnClick(comment);
            bindOnClick(praise);
            bindOnClick(authorIcon);
            bindOnClick(authorNickname);
            bindOnClick(source);
            bindOnClick(videoTitle);
            
            // Without LinkMovementMethod the ClickableSpan in the title would not receive taps.
            videoTitle.setMovementMethod(LinkMovementMethod.getInstance());
            // Reads the adapter's presenter at this moment, so a presenter set later does not
            // reach holders that already exist.
            videoView.setVideoPlayPresenter(videoPresenter);
        }

        /**
         * Exposes the wrapper so outside code can reach a row's player.
         */
        public BurstVideoViewWrapper getVideoView() {
            return videoView;
        }
    }
    

    /**
     * Holds the views of one recommended-content card; the header, image and title are registered
     * as click targets.
     */
    public class RecommendContentHolder extends ListViewHolder {

        View rootView;
        ImageView icon;
        TextView title;
        ImageView contentImage;
        TextView contentTitle;
        TextView detail;
        TextView anonymity;
        TextView prize;
        TextView destroy;

        public RecommendContentHolder(View view) {
            super(view);
            this.rootView = view;
            this.title = (TextView) findView(R.id.top_title);
            this.icon = (ImageView) findView(R.id.top_icon);
            this.contentImage = (ImageView) findView(R.id.content_image);
            this.contentTitle = (TextView) findView(R.id.content_title);
            this.detail = (TextView) findView(R.id.detail);
            this.anonymity = (TextView) findView(R.id.anonymity);
            this.prize = (TextView) findView(R.id.prize);
            this.destroy = (TextView) findView(R.id.destroy);
            
            this.bindOnClick(findView(R.id.content_top_title_layout));
            bindOnClick(contentImage);
            bindOnClick(contentTitle);
        }
    }
    
    /**
     * Holds the header and four fixed user slots; each slot layout and the header are registered
     * as click targets.
     */
    public class RecommendUsersHolder extends ListViewHolder {

        View rootView;
        ImageView icon;
        TextView title;
        
        View userLayout1;
        OverImageView avatar1;
        TextView nick1;
        View userLayout2;
        OverImageView avatar2;
        TextView nick2;
        View userLayout3;
        OverImageView avatar3;
        TextView nick3;
        View userLayout4;
        OverImageView avatar4;
        TextView nick4;

        public RecommendUsersHolder(View view) {
            super(view);
            this.rootView = view;
            this.title = (TextView) findView(R.id.top_title);
            this.icon = (ImageView) findView(R.id.top_icon);
            this.userLayout1 = findView(R.id.user_layout_1);
            this.avatar1 = (OverImageView) findView(R.id.avatar1);
            this.nick1 = (TextView) findView(R.id.nick1);
            this.userLayout2 = findView(R.id.user_layout_2);
            this.avatar2 = (OverImageView) findView(R.id.avatar2);
            this.nick2 = (TextView) findView(R.id.nick2);
            this.userLayout3 = findView(R.id.user_layout_3);
            this.avatar3 = (OverImageView) findView(R.id.avatar3);
            this.nick3 = (TextView) findView(R.id.nick3);
            this.userLayout4 = findView(R.id.user_layout_4);
            this.avatar4 = (OverImageView) findView(R.id.avatar4);
            this.nick4 = (TextView) findView(R.id.nick4);
            
            this.bindOnClick(findView(R.id.users_top_title_layout));
            bindOnClick(findView(R.id.user_layout_1));
            bindOnClick(findView(R.id.user_layout_2));
            bindOnClick(findView(R.id.user_layout_3));
            bindOnClick(findView(R.id.user_layout_4));
        }
    }
}
