/*
 * Receives loaded data together with the request's varargs tags, or an error code and message.
 */
package com.dravilix.topvideo.base.data;

/**
 * A view showing loaded data: it gets each loaded part with the tags of the request, or the
 * error.
 */
public interface DataView<T, A> {

    void onDataLoaded(T data, A... tags);

    void onError(int code, String msg);
}
