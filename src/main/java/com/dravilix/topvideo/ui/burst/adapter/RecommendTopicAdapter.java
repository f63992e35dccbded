/*
 * Builds each page of a circular topic banner as an ImageView loaded from the topic's image url at
 * 750 by 300 pixels, with taps reported through OnTopicClickListener. CirclePageAdapter supplies
 * getItem, while instantiateItem inflates the view, loads the image, tags the view with the url
 * and adds it to the container. getItemPosition returns POSITION_NONE, so a data change rebuilds
 * every page.
 */
package com.dravilix.topvideo.ui.burst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.burst.model.BurstTopicModel;
import com.dravilix.topvideo.ui.widget.viewpager.CirclePageAdapter;

public class RecommendTopicAdapter extends CirclePageAdapter<BurstTopicModel> {
    private static final String TAG = "RecommendTopicAdapter";
    private static final int IMAGE_WIDTH = 750;
    private static final int IMAGE_HEIGHT = 300;
    /**
     * Equals IMAGE_WIDTH divided by IMAGE_HEIGHT, 750 / 300 = 2.5.
     */
    public static final float ASPECT_RATIO = 2.5f;
    private Context context;
    /**
     * Holds the topic of the most recently instantiated page, which need not be the displayed one,
     * since ViewPager creates neighbouring pages ahead of time.
     */
    private BurstTopicModel currentTopic;
    private OnTopicClickListener listener;

    public void setOnTopicClickListener(OnTopicClickListener listener) {
        this.listener = listener;
    }

    public interface OnTopicClickListener {
        void onTopicClick(View rootView, int position, BurstTopicModel data);
    }

    public RecommendTopicAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        Log.d(TAG, "instantiateItem" + position);
        ImageView view = (ImageView) LayoutInflater.from(context).inflate(R.layout.yf_item_topic_recommend, container, false);
        currentTopic = getItem(position);
        ImageLoader.with(context).load(currentTopic.img).override(IMAGE_WIDTH, IMAGE_HEIGHT).into(view);
        view.setTag(currentTopic.img);
        // The handler reads getItem(position) again at tap time, so it reports the data at that
        // position rather than currentTopic, which later pages overwrite.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onTopicClick(v, position, getItem(position));
                }
            }
        });
        // The view must be added and returned, as PagerAdapter uses the returned object as the key
        // for this page.
        container.addView(view);
        return view;
    }

    /**
     * -2 is PagerAdapter.POSITION_NONE, so on notifyDataSetChanged ViewPager destroys each page
     * and instantiates it again.
     */
    @Override
    public int getItemPosition(Object object) {
        // 总是重建页面
        return -2;
    }
}
