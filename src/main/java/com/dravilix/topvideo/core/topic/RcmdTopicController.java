/*
 * Pages through recommended topics, merging every page into one sorted, duplicate-free set and
 * giving the listener a copy of the whole set after each non-empty load. Each request continues
 * from the id of the last item in the set, and the response handler stores the page index from the
 * request tag and decides whether more data exists.
 */
package com.dravilix.topvideo.core.topic;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.core.topic.api.TopicApi;
import com.dravilix.topvideo.core.topic.api.result.TopicItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class RcmdTopicController {
	private static final String TAG = "RCMDTopicController";
	public static final int PAGE_SIZE = 12;
	private Context context;

	public interface RcmdTopicListener {
		public void onNoMoreData();

		public void onHasMoreData();

		public void onLoadFailed();

		public void onTopicsLoaded(List<TopicItem> items);

	}

	private RcmdTopicListener listener;

	public RcmdTopicController(Context ctx) {
		super();
		this.context = ctx;
	}

	public void setListener(RcmdTopicListener listener) {
		this.listener = listener;
	}

	/**
	 * A TreeSet with no comparator, so TopicItem's own ordering decides both the order and which
	 * items count as duplicates; its last element supplies the next request's start id.
	 */
	private TreeSet<TopicItem> topicItems = new TreeSet();
	private int pageIndex = -1;

	public void requestTopics() {
		Log.d(TAG, "requestRCMDTopics");
		int limit = 12;
		// pageIndex -1 means nothing has loaded yet: the first call asks for page 0 with limit 11
		// and start id 0, and after page 0 the next call asks for page 1 with limit 12.
		if (pageIndex == -1) {
			limit = 11;
		}
		int id = getLastTopicItemId();
		TopicApi.loadTopicList(context, id, limit, pageIndex + 1, responseHandler);
	}

	public void loadNextPage() {
		requestTopics();
	}

	private HttpResponseListener responseHandler = new HttpResponseListener() {

		@Override
		public void onResponse(String url, int state, Object data, int requestType, Request request, Map<String, String> map) {
			Log.d(TAG, "requestRCMDTopics->state=" + state);

			if (state == 1 && data != null) {
				List<TopicItem> dataList = (List<TopicItem>) data;

				if (dataList.size() > 0) {
					pageIndex = (Integer) request.getTag();

					topicItems.addAll(dataList);
					Log.d(TAG, "requestRCMDTopics->topicItems.size()=" + topicItems.size() + " mPageIndex=" + pageIndex);
					if (listener != null) {
						List<TopicItem> list = new ArrayList<TopicItem>();
						list.addAll(topicItems);
						listener.onTopicsLoaded(list);

						// Example: page 0 with 11 items reports more; page 1 with 7 items is below
						// PAGE_SIZE and reports no more. Page 0 with fewer than 11 items gets
						// neither call.
						if (pageIndex > 0) {
							if (dataList.size() < PAGE_SIZE) {
								listener.onNoMoreData();
							} else {
								listener.onHasMoreData();
							}
						} else if (pageIndex == 0) {
							if (dataList.size() == (PAGE_SIZE - 1)) {
								listener.onHasMoreData();
							}
						}
					}
				} else {
					// An empty page means the end when items are already held, otherwise nothing
					// has loaded at all.
					if (topicItems.size() > 0) {
						if (listener != null) {
							listener.onNoMoreData();
						}
					} else {
						if (listener != null) {
							listener.onLoadFailed();
						}

					}
				}
			} else {
				if (listener != null) {
					listener.onLoadFailed();
				}
			}
		}
	};

	private int getLastTopicItemId() {
		int id = 0;
		if (topicItems != null && topicItems.size() > 0) {
			Iterator<TopicItem> it = topicItems.descendingIterator();
			if (it.hasNext()) {
				TopicItem tpi = it.next();
				id = tpi.id;

			}

		}
		Log.d(TAG, "getLastTopicItemId id=" + id);
		return id;
	}
}
