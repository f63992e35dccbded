/*
 * Decides whether a view shows or hides an activity entry. updateActivityInfo compares the
 * server's ActivityInfo with the copy kept in StrategyStorage. Depending on equality, nullness and
 * isActive, it calls showEntry or hideEntry on the registered ActivityInfoView. isActive needs the
 * current time to fall inside the activity period and inside at least one daily range pair.
 * setView must be called before any result can reach the UI, and release clears both the view and
 * the context.
 */
package com.dravilix.topvideo.core.strategy;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.TimeUtils;
import com.dravilix.topvideo.core.strategy.api.result.ActivityInfo;

import java.util.Iterator;
import java.util.List;

public class ActivityInfoPresenter {
	private static final String TAG = "ActivityInfoPresenter";
	private ActivityInfoView view;
	private Context context;

	public ActivityInfoPresenter(Context context) {
		this.context = context;
	}

	public void setView(ActivityInfoView activityInfoView) {
		view = activityInfoView;
	}

	/**
	 * @param info 更新的活动数据，null表示服务器该字段为空
	 */
	public void updateActivityInfo(ActivityInfo info) {
		// The stored copy is written by StrategyController.handleResponse through setActivityInfo,
		// so whether it already matches info depends on which of the two ran first.
		ActivityInfo localActivityInfo = StrategyStorage.getActivityInfo(context);
		Log.d(TAG, " StrategyStorage.getActivityInfo()=" + localActivityInfo);
		if (info != null) {//更新的活动数据 (!= null)
			// info is non-null here, so by the equals contract a null local copy makes this false
			// and leads to the else branch.
			if (info.equals(localActivityInfo)) {//服务器最新活动数据 等于 本地数据（本地保存的活动数据）
				if(!isActive(info)){//同一个活动过期，隐藏入口
					if (view != null) {
						Log.d(TAG, "\u6d3b\u52a8\u8fc7\u671f\uff0c\u9690\u85cf\u60ac\u6d6e\u5165\u53e3");
						view.hideEntry(info);
					}
				}else{//同一个活动，在活动期内，重复展示即可
					if(view!=null){
						Log.d(TAG,"\u540c\u4e00\u4e2a\u6d3b\u52a8\uff0c\u5904\u4e8e\u6d3b\u52a8\u65f6\u95f4\uff0c\u91cd\u590d\u663e\u793a\u5373\u53ef");
						view.showEntry(info);
					}
				}
			} else {//服务器最新活动数据 不等于 本地数据（本地保存的活动数据）
				// No local copy exists, so hideEntry receives null rather than info.
				if(localActivityInfo==null){//本地未保存过活动数据
					Log.d(TAG,"\u670d\u52a1\u5668\u6700\u65b0\u6d3b\u52a8\u6570\u636e\u662f\u7a7a,\u9690\u85cf\u60ac\u6d6e\u5165\u53e3");
					if(view!=null){
						view.hideEntry(null);//因为服务器最新活动是空 所以UI不展示
					}
				}else{//本地保存过活动数据
					Log.d(TAG,"\u6d3b\u52a8\u6570\u636e\u6709\u66f4\u65b0\uff0c\u5224\u65ad\u65b0\u6d3b\u52a8\u662f\u5426\u8fc7\u671f\uff0c\u5426\uff0c\u66f4\u65b0ui\uff0c\u663e\u793a\u65b0\u6d3b\u52a8\u5165\u53e3");
					// In this branch the local copy, not the new info, is both tested and passed
					// to the view.
					if(isActive(localActivityInfo)){
						if(view!=null){//本地拿到的新活动处于活动时间，更新UI
							view.showEntry(localActivityInfo);
						}
					}else{//本地拿到的新活动不处于活动时间，隐藏活动入口
						Log.d(TAG,"\u66f4\u65b0\u7684\u6d3b\u52a8\u5df2\u8fc7\u671f\uff0c\u4e0d\u5c55\u793a");
						if(view!=null){
							view.hideEntry(localActivityInfo);
						}
					}
				}
			}
		} else {//服务器最新活动数据是空 (==null)(表示服务器返回的该字段为空)
			// When both the server value and the local copy are null, neither view method is
			// called and the view keeps its current state.
			if (localActivityInfo != null) {//本地活动存在
				//判断时间是否在活动时间段内
				if(isActive(localActivityInfo)){
					Log.d(TAG,"\u65b0\u6d3b\u52a8\u5904\u4e8e\u9700\u8981\u5c55\u793a\u7684\u65f6\u95f4\u6bb5\uff0c\u663e\u793a\u65b0\u6d3b\u52a8\u5165\u53e3");
					if(view!=null) {
						view.showEntry(localActivityInfo);
					}
				}else{
					Log.d(TAG,"\u65b0\u6d3b\u52a8\u4e0d\u5904\u4e8e\u5c55\u793a\u65f6\u95f4\u6bb5\uff0c\u4e0d\u5c55\u793a");
					if(view!=null){
						view.hideEntry(localActivityInfo);
					}
				}

			}
		}
	}

	/**
	 * Returns true only when TimeUtils.isNowInPeriod accepts start_time and end_time, and at least
	 * one entry of range has exactly two elements that isNowInDailyRange accepts. For example,
	 * with range [[a], [b, c]] the first entry is skipped for having size 1, and the answer
	 * depends only on the pair b, c.
	 */
	private boolean isActive(ActivityInfo localActivityInfo) {
		//处于活动时间且处于一天的展示时间段内,才展示
		if (localActivityInfo == null) {
			return false;
		}
		//判断时间是否在活动时间内
		if (TimeUtils.isNowInPeriod(localActivityInfo.start_time, localActivityInfo.end_time)) {
			//判断时间是否是当天的某时间段展示，否的话，不展示
			List<List<Integer>> range = localActivityInfo.range;
			// A null or empty range skips the loop and falls through to the final return false, so
			// an activity without daily ranges is never active.
			if (range != null && !range.isEmpty()) {
				Iterator<List<Integer>> iterator = range.iterator();
				while (iterator.hasNext()) {
					List<Integer> next = iterator.next();
					// Entries whose size isn't 2 are ignored rather than treated as errors, and
					// the first matching pair ends the search.
					if (next.size() == 2 && TimeUtils.isNowInDailyRange(next.get(0), next.get(1))) {
						Log.d(TAG, "\u6d3b\u52a8" + localActivityInfo.url + "\u5728\u6d3b\u52a8\u65f6\u95f4,\u5e76\u4e14\u5904\u4e8e\u4e00\u5929\u7684\u5c55\u793a\u65f6\u95f4\u6bb5\u5185");
						return true;
					}
				}
				Log.d(TAG, "\u6d3b\u52a8" + localActivityInfo.url + "\u5728\u6d3b\u52a8\u65f6\u95f4,\u4f46\u4e0d\u5904\u4e8e\u4e00\u5929\u7684\u5c55\u793a\u65f6\u95f4\u6bb5\u5185");
				return false;//不在一天的某个时间段，不展示
			}
		} else {
			Log.d(TAG, "\u6d3b\u52a8" + localActivityInfo.url + "\u4e0d\u5728\u6d3b\u52a8\u65f6\u95f4");
		}
		// This is reached when the period check fails or when range is null or empty.
		return false;
	}

	/**
	 * After this, view-guarded calls do nothing because view is null.
	 */
	public void release() {
		view = null;
		context = null;
	}

	/**
	 * Implemented by the UI. showEntry always receives a non-null info, while hideEntry may
	 * receive null.
	 */
	public interface ActivityInfoView {
		void showEntry(ActivityInfo info);

		void hideEntry(ActivityInfo info);
	}
}
