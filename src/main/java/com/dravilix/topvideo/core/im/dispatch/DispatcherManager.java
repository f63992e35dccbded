/*
 * Holds one process-wide set of three dispatchers, keyed by MessageHandleType and created together
 * with the lazily built singleton. Callers look up a dispatcher either by handling type or by
 * numeric message id, which maps to a type by range. setShowNotificationForAll and release act
 * only on the live instance. After release, the next lookup builds fresh dispatchers with no
 * receivers and showNotification back at true.
 */
package com.dravilix.topvideo.core.im.dispatch;

import android.content.Context;

import com.dravilix.topvideo.core.im.MessageHandleType;
import com.dravilix.topvideo.core.im.callback.ImCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class DispatcherManager {
	
	private static DispatcherManager instance;
	
	private Context context;
	private Map<MessageHandleType, ImCallback> dispatchers;
	
	private DispatcherManager(Context context) {
		super();
		dispatchers = new HashMap<MessageHandleType, ImCallback>();
		// The application context is kept, so the singleton does not hold an Activity; only the
		// context from the first call is used.
		this.context = context.getApplicationContext();
		dispatchers.put(MessageHandleType.MESSAGE_TYPE_PUSH, new PushMsgBodyDispatcher(this.context));
		dispatchers.put(MessageHandleType.MESSAGE_TYPE_CHAT, new ChatBodyDispatcher(this.context));
		dispatchers.put(MessageHandleType.MESSAGE_TYPE_SERVICE, new ServiceBodyDispatcher(this.context));
	}
	
	private static DispatcherManager getInstance(Context context) {
		if (instance == null) {
			synchronized (DispatcherManager.class) {
				if (instance == null) {
					instance = new DispatcherManager(context);
				}
			}
		}
		return instance;
	}
	
	// 1001-2000 push, 2001-3000 chat, 3001-4000 service; other ids have no dispatcher
	public static <T extends ImCallback> T getDispatcherByMessageId(Context context, int messageId) {
		ImCallback cb = null;
		synchronized (DispatcherManager.class) {
			if (1001 <= messageId && messageId <= 2000) {
				cb = getDispatcherByType(context, MessageHandleType.MESSAGE_TYPE_PUSH);
			} else if (2001 <= messageId && messageId <= 3000) {
				cb = getDispatcherByType(context, MessageHandleType.MESSAGE_TYPE_CHAT);
			} else if (3001 <= messageId && messageId <= 4000) {
				cb = getDispatcherByType(context, MessageHandleType.MESSAGE_TYPE_SERVICE);
			}
			// Ids outside the three ranges, such as 0 or 4001, give null. Because of the unchecked
			// cast, a caller asking for the wrong dispatcher class gets a ClassCastException at
			// the assignment.
			return (T) cb;
		}
	}
	
	public static <T extends ImCallback> T getDispatcherByType(Context context, MessageHandleType type) {
		ImCallback dispatcher = getInstance(context).dispatchers.get(type);
		return (T) dispatcher;
	}
	
	public static void setShowNotificationForAll(boolean showNotification) {
		// Before the first lookup there is no instance, so the flag is not stored and dispatchers
		// created later start at true.
		if (instance != null) {
			Set<Entry<MessageHandleType, ImCallback>> entrySet = instance.dispatchers.entrySet();
			for (Iterator<Entry<MessageHandleType, ImCallback>> iterator = entrySet.iterator(); iterator.hasNext();) {
				iterator.next().getValue().setShowNotification(showNotification);
			}
		}
	}
	
	public static void release() {
		if (instance != null) {
			Set<Entry<MessageHandleType, ImCallback>> entrySet = instance.dispatchers.entrySet();
			for (Iterator<Entry<MessageHandleType, ImCallback>> iterator = entrySet.iterator(); iterator.hasNext();) {
				iterator.next().getValue().onRelease();
			}
			instance.dispatchers.clear();
			instance = null;
		}
	}
}
