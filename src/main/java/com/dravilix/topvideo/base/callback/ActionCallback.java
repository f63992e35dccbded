/*
 * Reports the outcome of an action as a success flag and a message.
 */
package com.dravilix.topvideo.base.callback;

/**
 * The result of an action (delete, send ...): whether it worked and the server's message.
 */
public interface ActionCallback {

    void onResult(boolean success, String message);
}
