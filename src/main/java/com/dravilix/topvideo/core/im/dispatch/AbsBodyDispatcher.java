/*
 * Fans out a batch of decoded message bodies of one body type. The subclass hook
 * onMessagesReceived runs first, then the callbacks registered for that message id, then the
 * callbacks registered for every id. Callbacks live in a SparseArray of HashSets keyed by message
 * id plus one global HashSet, so each registration is deduplicated by equals and hashCode. The
 * showNotification flag is shared with subclasses, which decide what to do with it.
 */
package com.dravilix.topvideo.core.im.dispatch;

import android.content.Context;
import android.util.SparseArray;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.im.callback.ImCallback;
import com.dravilix.topvideo.core.im.callback.MessageListCallback;
import com.dravilix.topvideo.core.im.data.MessageData;
import com.dravilix.topvideo.core.im.protocol.BaseBody;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class AbsBodyDispatcher<T extends BaseBody> implements ImCallback<T> {

	public static final String TAG = "AbsBodyDispatcher";
	
	protected Context context;
	protected boolean showNotification = true;
	/**
	 * Each set is created on the first typed registration for its id and stays in the array even
	 * after removeReceiver has emptied it.
	 */
	private SparseArray<Set<MessageListCallback<T>>> receiversByType;
	private Set<MessageListCallback<T>> globalReceivers;
	
	public AbsBodyDispatcher(Context context) {
		super();
		receiversByType = new SparseArray<Set<MessageListCallback<T>>>();
		globalReceivers = new HashSet<MessageListCallback<T>>();
		this.context = context;
	}
	
	@Override
	public void onMessagesLoaded(int messageId, List<MessageData<T>> msgData) {
		// Null or empty batches reach neither the subclass hook nor any receiver.
		if (msgData == null || msgData.isEmpty()) {
			return;
		}
		onMessagesReceived(messageId, msgData);
		notifyReceivers(messageId, msgData);
	}
	
	public abstract void onMessagesReceived(int messageId, List<MessageData<T>> msgData);
	
	private void notifyReceivers(int messageId, List<MessageData<T>> msgData) {
		Set<MessageListCallback<T>> receivers = null;
		receivers = receiversByType.get(messageId);
		if (receivers != null) {
			// Typed receivers are called before global ones, so a callback registered both ways
			// for id 2001 is called twice for a 2001 batch.
			for (Iterator<MessageListCallback<T>> iterator = receivers.iterator(); iterator.hasNext();) {
				iterator.next().onMessageListLoaded(messageId, msgData);
			}
		}
		for (Iterator<MessageListCallback<T>> iterator = globalReceivers.iterator(); iterator.hasNext();) {
			iterator.next().onMessageListLoaded(messageId, msgData);
		}
	}

	@Override
	public void setShowNotification(boolean showNotification) {
		this.showNotification = showNotification;
	}
	
	public void addTypedReceiver(int type, MessageListCallback<T> receiver) {
		Set<MessageListCallback<T>> set = receiversByType.get(type);
		if (set == null) {
			set = new HashSet<MessageListCallback<T>>();
		}
		// The contains check keeps put from rewriting an entry that is already there; the HashSet
		// alone would already ignore the duplicate.
		if (!set.contains(receiver)) {
			set.add(receiver);
			receiversByType.put(type, set);
		}
		Log.i(TAG, "addMessageBodyReceiver receiverArray:" + receiversByType);
	}
	
	public void addReceiver(MessageListCallback<T> receiver) {
		globalReceivers.add(receiver);
		Log.i(TAG, "addMessageBodyReceiver receiverSet:" + globalReceivers);
	}
	
	public void removeReceiver(MessageListCallback<T> receiver) {
		// Removing from every typed set means the caller does not need to know which ids the
		// receiver was registered under.
		for (int i = 0; i < receiversByType.size(); ++i) {
			Set<MessageListCallback<T>> set = receiversByType.valueAt(i);
			if (set != null) {
				set.remove(receiver);
			}
		}
		globalReceivers.remove(receiver);
		Log.i(TAG, "removeMessageBodyReceiver receiverArray:" + receiversByType);
		Log.i(TAG, "removeMessageBodyReceiver receiverSet:" + globalReceivers);
	}
	
	@Override
	public void onRelease() {
		// Only typed registrations are dropped here; globalReceivers keeps its entries.
		receiversByType.clear();
	}
	
}
