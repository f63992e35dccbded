/*
 * Two static helpers that differ only in the target passed to PushInstance.statPushClick; every
 * number argument is 0.
 */
package com.dravilix.topvideo.core.push;

import android.content.Context;

/**
 * Click reports of the push preview screens, which don't know the push channel: they go out as a
 * push click of channel 0 through {@link PushInstance#statPushClick}.
 */
public class PushReporter {

    /**
     * @param id the md of the video or the id of the topic that was opened
     */
    public static void reportClick(Context context, String msgId, Object id) {
        // String.valueOf turns a null id into the text "null" instead of failing.
        PushInstance.statPushClick(context, 0, 0, msgId, String.valueOf(id), 0);
    }

    public static void reportUrlClick(Context context, String msgId, String url) {
        PushInstance.statPushClick(context, 0, 0, msgId, url, 0);
    }
}
