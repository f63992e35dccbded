/*
 * Base for presenters that load, page, refresh and delete the messages of one topic, sharing a
 * listener and the current subject id; subclasses supply the loading and lifecycle behaviour
 * through the abstract methods.
 */
package com.dravilix.topvideo.core.topic;

import com.dravilix.topvideo.core.topic.model.TopicMessage;

import java.util.List;

public abstract class TopicMessagePresenter {
	public interface TopicMessageListener {

		public void onPageLoaded(String subjectId, int serverTotal, int size, List<TopicMessage> messages);

		public void onMessagesLoaded(int serverTotal, int localTotal, List<TopicMessage> msgList);

		public void onNewerLoaded(int serverTotal, int localTotal, List<TopicMessage> msgList);

		public void onOlderLoaded(int serverTotal, int localTotal, List<TopicMessage> msgList);

		public void onLoadError(String subjectId);

		public void onNoMoreMessage();

		public void onNoNewerMessage();

		public void onRequestError(int type, int errCode);

		public void onMessageAdded(TopicMessage message);

		public void onTopicAdded();
	}

	public static final String EMPTY = "";
	public static final String TYPE_VIDEO = "video";
	public static final String TYPE_TEXT = "txt";
	public static final int PAGE_LIMIT = 25;

	/**
	 * Same values as the codes in TextMsgSendController, so a listener can check codes from either
	 * class against one set.
	 */
	public static final int CODE_SERVER_ERROR = 32;

	public static final int CODE_NO_NETWORK = 33;

	public static final int CODE_SEND_REJECTED = 34;

	protected TopicMessageListener listener;

	/**
	 * Starts as the empty string rather than null until setSubjectId is called.
	 */
	protected String subjectId = EMPTY;

	public void setListener(TopicMessageListener listener) {
		this.listener = listener;
	}

	/**
	 * Lets subclasses read the current listener, which is null until setListener is called.
	 */
	protected TopicMessageListener getListener() {
		return listener;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public abstract void deleteMessages(List<String> ids);

	public abstract void refresh();

	public abstract void loadMore();

	public abstract void pause();

	public abstract void resume();

	public abstract void loadCache();

	public abstract void loadNewer();

}
