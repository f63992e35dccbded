/*
 * Callback that receives the three ints a native codec session reports for each event.
 */
package com.dravilix.recorder.codec.jni;

/**
 * Receives the events that the native codec session raises (event code, sub code, return code).
 */
public interface NativeEventListener {
    void onNativeEvent(int eventCode, int subCode, int retCode);
}
