/*
 * Shows a swipeable series of feature images in a ViewPager with a circle page indicator. The last
 * page uses a different layout that carries a finish control, and clicking that control completes
 * the launch step with this fragment's arguments.
 */
package com.dravilix.topvideo.ui.launch.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravilix.base.utils.Log;
import com.dravilix.base.widget.CirclePageIndicator;
import com.dravilix.topvideo.R;

public class FunctionShowFragment extends BaseStepFragment implements View.OnClickListener {

    private static final String LOG_TAG = "FunctionShowFragment";
    
    private ViewPager pager;
    private CirclePageIndicator pageIndicator;

    private static final int[] pageImages = new int[] {
    };


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater);
    }

    private View inflateView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.yf_frag_func_show, null);
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
        pager.setAdapter(new FunctionPagerAdapter());
        pageIndicator.setViewPager(pager);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.func_show_finish:
                // Passes the fragment's own arguments on to the next step unchanged.
                stepFinish(getArguments());
                break;
        }
    }

    /**
     * One page for each entry in pageImages, built on demand and removed when the pager destroys
     * it.
     */
    class FunctionPagerAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            return pageImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.d(LOG_TAG, "instantiateItem container: " + container + " position: " + position);
            View pageRoot;
            ImageView pageImg;
            // Only the final position gets the finish layout and its click listener; every other
            // page is a bare ImageView from yf_func_show_page. With three images, positions 0 and
            // 1 are plain and position 2 shows the finish control.
            if (position == pageImages.length - 1) {
                pageRoot = LayoutInflater.from(getActivity()).inflate(R.layout.yf_func_show_finish_page, null);
                pageImg = (ImageView) pageRoot.findViewById(R.id.func_show_image);
                pageRoot.findViewById(R.id.func_show_finish).setOnClickListener(FunctionShowFragment.this);
            } else {
                pageImg =  (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.yf_func_show_page, null);
                pageRoot = pageImg;
            }
            pageImg.setImageResource(pageImages[position]);
            // The page must be added to the container here; destroyItem later removes this same
            // view object.
            container.addView(pageRoot);
            return pageRoot;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
