/*
 * Supplies banner pages to a circular pager. The constructor flag picks one of two page layouts.
 * Each page is inflated, tagged with its BannerAdInfo, added to the container and given its image
 * through ImageLoader. One shared click handler reads the tag back and passes the banner to the
 * listener.
 */
package com.dravilix.topvideo.ui.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dravilix.base.image.ImageLoader;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.category.model.BannerAdInfo;
import com.dravilix.topvideo.ui.widget.viewpager.CirclePageAdapter;

public class BannerPagerAdapter extends CirclePageAdapter<BannerAdInfo> implements View.OnClickListener {
	private OnBannerClickListener listener;
	private boolean isAdMode = true;
	private final int layoutRes;

	public BannerPagerAdapter(Context context, boolean isAdMode) {
		super(context);
		this.isAdMode = isAdMode;
		// The layout is fixed here; isAdMode is not read again after construction.
		this.layoutRes = this.isAdMode ? R.layout.yf_item_category_banner_ad : R.layout.yf_item_burst_banner;
	}

	public void setOnBannerClickListener(OnBannerClickListener listener) {
		this.listener = listener;
	}

	@Override
	public Object instantiateItem(final ViewGroup container, int position) {
		View v = LayoutInflater.from(container.getContext()).inflate(layoutRes, container, false);
		ViewHolder holder = new ViewHolder(v);
		final BannerAdInfo bannerAdInfo = getItem(position);
		// The tag carries the item so that the one shared onClick can tell which banner was
		// tapped.
		holder.mYfBannerAdImg.setTag(bannerAdInfo);
		holder.mYfBannerAdImg.setOnClickListener(this);
		// ViewPager expects instantiateItem to add the page to the container itself and return the
		// key that identifies it, which here is the view.
		container.addView(v);
		ImageLoader.with(container.getContext()).load(bannerAdInfo.getImg()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.mYfBannerAdImg);
		return v;
	}

	@Override
	public void onClick(View v) {
		BannerAdInfo bannerInfo = (BannerAdInfo) v.getTag();
		if (listener != null) {
			listener.onBannerClick(v, bannerInfo);
		}
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes ViewPager drop and rebuild every page on notifyDataSetChanged
		// instead of keeping existing ones.
		return POSITION_NONE;
	}

	public interface OnBannerClickListener {
		void onBannerClick(View view, BannerAdInfo bannerAdInfo);
	}

	class ViewHolder {
		@BindView(R.id.yf_banner_ad_img)
		ImageView mYfBannerAdImg;
		@BindView(R.id.yf_banner_ad_close_btn)
		Button mYfBannerAdCloseBtn;
		@BindView(R.id.yf_banner_ad_holder)
		FrameLayout mYfBannerAdHolder;

		ViewHolder(View view) {
			// Both banner layouts must contain all three ids, since ButterKnife throws when a
			// required @BindView target is missing.
			ButterKnife.bind(this, view);
		}
	}
}
