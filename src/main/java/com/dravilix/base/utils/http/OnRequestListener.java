/*
 * Callback contract for a finished request, without the request object or headers.
 */
package com.dravilix.base.utils.http;

/**
 * Short answer callback: state (1 = success), the parsed result and the request type.
 */
public interface OnRequestListener {

    void onResponse(String url, int state, Object result, int type);
}
