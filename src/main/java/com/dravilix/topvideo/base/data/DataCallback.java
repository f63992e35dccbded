/*
 * Delivers loaded data through onSuccess, or an error code and message through onError.
 */
package com.dravilix.topvideo.base.data;

/**
 * The result of loading one piece of data: the data, or the error code and message.
 */
public interface DataCallback<T> {

    void onSuccess(T data);

    void onError(int code, String msg);
}
