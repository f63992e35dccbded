/*
 * Shows a series group as a timeline grouped by day, inside a nested vertical list.
 * bindSeriesGroup hands the group's items to TimeLineAdapter. Its setItems inserts a date header
 * before each new day, and resolveItemType then picks a video, image pager, text or date row for
 * every entry, each drawn by its own nested holder. The outer holder keeps statistics page values
 * and a player presenter and forwards them to the adapter, which copies them into video holders
 * only when those holders are created. A divider decoration hides the line at day boundaries and
 * below headers.
 */
package com.dravilix.topvideo.ui.series.adapter.viewholder;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.TimeUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.player.VideoPlayerPresenter;
import com.dravilix.topvideo.core.series.model.SeriesGroupModel;
import com.dravilix.topvideo.core.series.model.SeriesItemModel;
import com.dravilix.topvideo.core.video.model.TopVideoDetail;
import com.dravilix.topvideo.ui.series.adapter.BaseRecyclerViewAdapter;
import com.dravilix.topvideo.ui.series.adapter.ViewHolder;
import com.dravilix.topvideo.ui.series.widget.TimeLineVideoViewWrapper;
import com.dravilix.topvideo.ui.video.VideoPlayBeanFactory;
import com.dravilix.topvideo.ui.widget.viewpager.AutoScrollViewPager;
import com.dravilix.topvideo.ui.widget.viewpager.CirclePageAdapter;

import io.github.telbevel.theme.ThemeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SeriesTimeLineViewHolder extends ViewHolder {

    /**
     * Created in initView, so setVideoPlayPresenter and bindSeriesGroup need initView to have run
     * first.
     */
    private TimeLineAdapter adapter;
    /**
     * Statistics page name and id, copied into the adapter on each bindSeriesGroup; they stay
     * "videolist" and an empty id until the setters are called.
     */
    private String statPage = "videolist";
    private String statPageId = "";

    @Override
    public void bind(Object item) {
        // The cast is unchecked, so only SeriesGroupModel items may be bound to this holder.
        bindSeriesGroup((SeriesGroupModel) item);
    }

    public SeriesTimeLineViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.yf_layout_series_timeline);
    }

    @Override
    public void initView(View itemView) {
        super.initView(itemView);
        final RecyclerView recyclerView = findView(R.id.recycler_view);
        // Nested scrolling is off so the inner list does not scroll on its own but moves with the
        // list that hosts this holder.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new TimeLineAdapter(context);

        HorizontalDividerItemDecoration.Builder builder = new HorizontalDividerItemDecoration.Builder(context)
                .marginResId(R.dimen.yf_series_timeline_divider_margin_left, R.dimen.yf_series_timeline_divider_margin_right)
                .visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
                    // true when the next item falls on another day or this item is a date header
                    @Override
                    public boolean shouldHideDivider(int position, RecyclerView parent) {
                        // With rows [header D1, A on D1, B on D1, header D2], the divider under
                        // the first header is hidden because it is a header. The one under A shows
                        // because B falls on the same day. The one under B is hidden because the
                        // next header is on D2. Lines therefore only separate items within one
                        // day.
                        SeriesItemModel item = null;
                        SeriesItemModel nextItem = null;
                        if (position < adapter.getItemCount()) {
                            item = (SeriesItemModel) adapter.getItem(position);
                            nextItem = (SeriesItemModel) adapter.getItem(position + 1);
                            // Both times are in seconds and become milliseconds before comparing.
                            // The caller only hands in positions below adapter.getItemCount(), so position +
                            // 1 is assumed to be a valid index.
                            return !TimeUtils.isSameDay(item.newsTime * 1000L, nextItem.newsTime * 1000L) || adapter.getItemViewType(position) == TimeLineAdapter.TYPE_TIME;
                        }
                        return false;
                    }
                })
                .drawable(ThemeUtils.getDrawable(context, R.attr.divider_horizontal));

        final RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // Auto-measure lets the layout manager size the nested list from its rows rather than from
        // a fixed height.
        linearLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(builder.build());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Forwards straight to the adapter, so it only works after initView; the adapter passes the
     * presenter on to video holders it creates afterwards.
     */
    public void setVideoPlayPresenter(VideoPlayerPresenter videoPlayPresenter) {
        adapter.setVideoPlayPresenter(videoPlayPresenter);
    }

    /**
     * Takes effect at the next bindSeriesGroup, which copies the value into the adapter.
     */
    public void setStatPage(String statPage) {
        this.statPage = statPage;
    }

    public void setStatPageId(String statPageId) {
        this.statPageId = statPageId;
    }

    /**
     * A null group leaves the previous rows in place. The stat values reach the adapter before
     * notifyDataSetChanged, but only video holders created after that pick them up; holders
     * already built keep the values they got at creation.
     */
    public void bindSeriesGroup(SeriesGroupModel group) {
        if (group != null) {
            adapter.setItems(group.items);
            adapter.setStatPageId(statPageId);
            adapter.setStatPage(statPage);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Flattens series items into a timeline with date headers and maps each row to one of four
     * view types; these constants are what viewTypeFor returns and onCreateItemHolder switches on.
     */
    public static class TimeLineAdapter extends BaseRecyclerViewAdapter {

        public static final int TYPE_VIDEO = 1;
        public static final int TYPE_IMAGE_PAGER = 2;
        public static final int TYPE_TEXT = 3;
        public static final int TYPE_TIME = 4;

        public TimeLineAdapter(Context context) {
            super(context);
        }

        /**
         * Presenter and statistics values handed to each video holder when it is created; changing
         * them later does not reach holders that already exist.
         */
        private VideoPlayerPresenter videoPlayPresenter;
        private String statPage = "videolist";
        private String statPageId = "";

        public void setVideoPlayPresenter(VideoPlayerPresenter videoPlayPresenter) {
            this.videoPlayPresenter = videoPlayPresenter;
        }

        public void setStatPage(String statPage) {
            this.statPage = statPage;
        }

        public void setStatPageId(String statPageId) {
            this.statPageId = statPageId;
        }

        @Override
        public ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
            // A type outside the four constants would leave holder null; resolveItemType only
            // returns those four.
            ViewHolder holder = null;
            switch (viewType) {
                case TYPE_VIDEO:
                    // Video rows receive the presenter and stat values here, once per holder,
                    // since binding does not set them again.
                    holder = new TimeLineVideoViewHolder(context, parent, R.layout.yf_item_series_timeline_video);
                    ((TimeLineVideoViewHolder) holder).setVideoPlayPresenter(videoPlayPresenter);
                    ((TimeLineVideoViewHolder) holder).setStatPage(statPage);
                    ((TimeLineVideoViewHolder) holder).setStatPageId(statPageId);
                    break;
                case TYPE_IMAGE_PAGER:
                    holder = new SimpleImagePagerViewHolder(context, parent, R.layout.yf_item_series_timeline_image_pager);
                    break;
                case TYPE_TEXT:
                    // Text rows and date headers share SimpleTimeLineViewHolder and differ only by
                    // layout; its bindItem switches on the view type to fill the matching views.
                    holder = new SimpleTimeLineViewHolder(context, parent, R.layout.yf_item_series_timeline_txt);
                    break;
                case TYPE_TIME:
                    holder = new SimpleTimeLineViewHolder(context, parent, R.layout.yf_item_series_timeline_time);
                    break;
            }
            return holder;
        }

        @Override
        public int viewTypeFor(int position, Object item) {
            return resolveItemType(position, (SeriesItemModel) item);
        }

        @Override
        public void setItems(List items) {
            List<SeriesItemModel> timelineItems = new ArrayList<>();
            // lastTime holds the time, in seconds, of the latest header. Starting at -1 gives the
            // first item a header unless it falls on the same day as one second before the epoch.
            long lastTime = -1;
            for (SeriesItemModel item : (List<SeriesItemModel>) items) {
                // Each item is compared with the last header, not with the previous item, so input
                // is taken to be in time order. Days D1, D1, D2, D1 produce headers before the
                // first, third and fourth items, giving two D1 headers.
                if (!TimeUtils.isSameDay(lastTime * 1000, item.newsTime * 1000)) {
                    lastTime = item.newsTime;
                    // The header is a fresh model whose only set field is newsTime, equal to the
                    // time of its day's first item; resolveItemType sends it to TYPE_TIME as long
                    // as its md, pictures and description stay empty.
                    SeriesItemModel timeLineItem = new SeriesItemModel();
                    timeLineItem.newsTime = lastTime; // date header carrying only the time
                    timelineItems.add(timeLineItem);
                }
                timelineItems.add(item);
            }
            // The base adapter stores the expanded list, so getItem positions, including those the
            // divider provider uses, count the headers too.
            super.setItems(timelineItems);
        }

        /**
         * Checks run in priority order. An item with an md value is a video row even if it also
         * has pictures or a description, and pictures win over a description. Anything left is a
         * date row.
         */
        public int resolveItemType(int position, SeriesItemModel item) {
            if (!TextUtils.isEmpty(item.md)) {
                return TYPE_VIDEO;
            } else if (item.newsPics != null && item.newsPics.length > 0) {
                return TYPE_IMAGE_PAGER;
            } else if (!TextUtils.isEmpty(item.newsDesc)) {
                return TYPE_TEXT;
            }
            return TYPE_TIME;
        }


        /**
         * Video row: shows optional description text and a video wrapper built from the item, and
         * opens the video in page mode when the description is tapped.
         */
        private static class TimeLineVideoViewHolder extends ViewHolder implements View.OnClickListener {

            public TimeLineVideoViewHolder(Context context, ViewGroup parent, @LayoutRes int layoutResId) {
                super(context, parent, layoutResId);
            }

            @Override
            public void bind(Object item) {
                bindItem((SeriesItemModel) item);
            }

            private VideoPlayerPresenter videoPlayPresenter;
            private String statPage = "videolist";
            private String statPageId = "";

            public void setStatPage(String statPage) {
                this.statPage = statPage;
            }

            public void setStatPageId(String statPageId) {
                this.statPageId = statPageId;
            }

            /**
             * Also hands the presenter to the wrapper view, so the wrapper and onClick use the
             * same presenter.
             */
            public void setVideoPlayPresenter(VideoPlayerPresenter videoPlayPresenter) {
                this.videoPlayPresenter = videoPlayPresenter;
                ((TimeLineVideoViewWrapper) findView(R.id.video_view)).setVideoPlayPresenter(videoPlayPresenter);
            }

            @Override
            public void initView(View itemView) {
                super.initView(itemView);
                // Only the description view is made clickable here; taps on it run onClick.
                setClickListener(R.id.news_desc, this);
            }

            public void bindItem(SeriesItemModel item) {
                super.bind(item);
                setVisible(R.id.news_desc, !TextUtils.isEmpty(item.newsDesc));
                setText(R.id.news_desc, item.newsDesc);

                // Builds a new TopVideoDetail from the item on each bind, tagged with the stat
                // values this holder received at creation, and gives it to the wrapper, which
                // onClick later reads back.
                final TopVideoDetail detail = new TopVideoDetail();
                detail.picUrl = item.pic;
                detail.refUrl = item.url;
                detail.sourceName = item.ly;
                detail.commentCount = item.commentCount;
                detail.md = item.md;
                detail.title = item.title;
                detail.duration = item.duration;
                detail.praiseCount = item.praiseCount;
                detail.isPraised = item.praised;
                detail.playTimes = item.playTimes;
                detail.postTime = item.pubTime;
                detail.statPage = statPage;
                detail.statPageId = statPageId;
                ((TimeLineVideoViewWrapper) findView(R.id.video_view)).setData(detail);
            }

            @Override
            public void onClick(View v) {
                // Taps with no bound item are skipped. The play bean is built from the detail held
                // by the wrapper, so it reflects the last bindItem, and openDetailWay is set
                // before the presenter receives it.
                if (data != null) {
                    TimeLineVideoViewWrapper videoView = findView(R.id.video_view);
                    VideoPlayBean videoPlayBean = VideoPlayBeanFactory
                            .fromTopVideoDetail(videoView.getTopVideoDetail());
                    videoPlayBean.statInfo.openDetailWay = 2;
                    videoPlayPresenter.prepareToPageModeWithListener(videoView, videoPlayBean, null);
                }
            }
        }

        /**
         * Draws text rows and date headers; which views it fills depends on the view type the
         * holder was created for.
         */
        public static class SimpleTimeLineViewHolder extends ViewHolder {

            public SimpleTimeLineViewHolder(Context context, ViewGroup parent, @LayoutRes int layoutResId) {
                super(context, parent, layoutResId);
            }

            @Override
            public void bind(Object item) {
                bindItem((SeriesItemModel) item);
            }

            public void bindItem(SeriesItemModel item) {
                super.bind(item);
                switch (viewType) {
                    case TYPE_TEXT:
                        setVisible(R.id.news_desc, !TextUtils.isEmpty(item.newsDesc));
                        setText(R.id.news_desc, item.newsDesc);
                        break;
                    case TYPE_TIME:
                        // newsTime is in seconds, so it is scaled to milliseconds before being
                        // formatted as a year-month-day date.
                        setText(R.id.pub_date, StringUtils.formatDate(item.newsTime * 1000, "yyyy-MM-dd"));
                        break;
                }
            }
        }

        /**
         * Image row: an auto-scrolling pager over the item's picture URLs, a row of dots that
         * tracks the current page, and optional description text.
         */
        public static class SimpleImagePagerViewHolder extends ViewHolder implements ViewPager.OnPageChangeListener {
            private static final String TAG = "SimpleImagePagerViewHolder";

            @Override
            public void bind(Object item) {
                bindItem((SeriesItemModel) item);
            }

            /**
             * Pages are inflated on demand, each loading one picture URL into its ImageView and
             * adding itself to the container.
             */
            private static class ImagePagerAdapter extends CirclePageAdapter<String> {

                private Context context;

                public ImagePagerAdapter(Context context) {
                    super(context);
                    this.context = context;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    View convertView = LayoutInflater.from(context).inflate(R.layout.yf_item_series_image_pager, container, false);
                    final String item = getItem(position);
                    ImageView imageView = (ImageView) ButterKnife.findById(convertView, R.id.image);
                    ImageLoader.with(context).load(item).into(imageView);
                    container.addView(convertView);
                    return convertView;
                }

                @Override
                public int getItemPosition(Object object) {
                    // POSITION_NONE makes ViewPager drop and recreate every page on
                    // notifyDataSetChanged, so rebinding the holder to another item's pictures
                    // replaces the old images.
                    return POSITION_NONE;
                }
            }

            /**
             * Passed to setInterval in initView as the auto-scroll period.
             */
            public static final int AUTO_SCROLL_INTERVAL = 3000;

            AutoScrollViewPager viewPager;
            LinearLayout indicatorLayout;
            ImagePagerAdapter pagerAdapter;

            public SimpleImagePagerViewHolder(Context context, ViewGroup parent, @LayoutRes int layoutResId) {
                super(context, parent, layoutResId);
            }

            @Override
            public void initView(View itemView) {
                super.initView(itemView);
                viewPager = (AutoScrollViewPager) findView(R.id.auto_scroll_view_pager);
                indicatorLayout = findView(R.id.viewpager_indicator);
                pagerAdapter = new ImagePagerAdapter(context);
                viewPager.setInterval(AUTO_SCROLL_INTERVAL);
                // The listener is added before the adapter is set, so onPageSelected keeps the
                // dots in step from the first page change.
                viewPager.addOnPageChangeListener(this);
                viewPager.setAdapter(pagerAdapter);
            }

            public void bindItem(SeriesItemModel item) {
                super.bind(item);
                setVisible(R.id.news_desc, !TextUtils.isEmpty(item.newsDesc));
                setText(R.id.news_desc, item.newsDesc);

                // resolveItemType gives this holder only rows with at least one picture. With a
                // single picture the dots are hidden; with more, the dot count is matched to the
                // pictures and the first dot is selected.
                if (item.newsPics != null && item.newsPics.length > 0) {
                    pagerAdapter.setItems(Arrays.asList(item.newsPics));
                    pagerAdapter.notifyDataSetChanged();
                    if (item.newsPics.length > 1) {
                        indicatorLayout.setVisibility(View.VISIBLE);
                        updateIndicator(item.newsPics.length);
                        indicatorLayout.getChildAt(0).setSelected(true);
                    } else {
                        indicatorLayout.setVisibility(View.GONE);
                    }
                }
                // Auto-scroll is started on every bind as well as in onAttach.
                viewPager.startAutoScroll();
            }

            /**
             * Grows or shrinks the dot row to length children, reusing the dots it has. With 5
             * dots and length 3 the last two are removed; with 2 dots and length 4, two more are
             * inflated from the dot layout. A length of 0 or 1 removes all dots, and the selection
             * of kept dots is left as it was.
             */
            public void updateIndicator(int length) {
                if (length <= 1) {
                    indicatorLayout.removeAllViews();
                } else {
                    if (indicatorLayout == null || indicatorLayout.getChildCount() == length) {
                        return;
                    } else if (indicatorLayout.getChildCount() > length) {
                        while (indicatorLayout.getChildCount() > length) {
                            indicatorLayout.removeViewAt(indicatorLayout.getChildCount() - 1);
                        }
                    } else if (indicatorLayout.getChildCount() < length) {
                        while (indicatorLayout.getChildCount() < length) {
                            ImageView dot = (ImageView) LayoutInflater.from(itemView.getContext())
                                    .inflate(R.layout.yf_dot_red_gray, indicatorLayout, false);
                            indicatorLayout.addView(dot);
                        }
                    }
                }
            }

            @Override
            public void onAttach() {
                // Auto-scroll runs from here until onDetach stops it.
                super.onAttach();
                viewPager.startAutoScroll();
            }

            @Override
            public void onDetach() {
                super.onDetach();
                viewPager.stopAutoScroll();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected");
                // Positions at or beyond the picture count are folded back with modulo: with 3
                // pictures, position 7 becomes 1 and the second dot is selected.
                if (data != null && ((SeriesItemModel) data).newsPics != null && position >= ((SeriesItemModel) data).newsPics.length) {
                    position = position % ((SeriesItemModel) data).newsPics.length;
                }
                // Selects only the dot matching the folded position and clears the others; a
                // position with no matching dot leaves every dot cleared.
                for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                    if (position == i && position < indicatorLayout.getChildCount()) {
                        indicatorLayout.getChildAt(position).setSelected(true);
                    } else {
                        indicatorLayout.getChildAt(i).setSelected(false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        }

    }

}
