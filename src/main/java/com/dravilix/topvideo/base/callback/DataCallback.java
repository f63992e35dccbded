/*
 * Delivers a request's data through onSuccess, or a failure code and message through onFailure.
 */
package com.dravilix.topvideo.base.callback;

/**
 * The result of a data request: the data, or the failure code and message.
 */
public interface DataCallback<T> {

    void onSuccess(T data);

    void onFailure(int code, String message);
}
