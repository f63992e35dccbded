/*
 * Wraps one CodecJniWrapper native preview session. startPreview creates the JNI object when none
 * is held and opens the url, the getters forward to it, and releasePreview stops it, releases it
 * and drops the reference. While no session is held, each getter returns -1 without calling native
 * code. A second startPreview reuses the held JNI object without stopping the earlier preview.
 */
package com.dravilix.recorder.core.preview;

import com.dravilix.base.utils.Log;
import com.dravilix.recorder.codec.jni.CodecJniWrapper;

public class PreviewWrapper  {
    
    private static final String TAG = "NativiePreviewWrapper";
    
    private CodecJniWrapper jni;
    
    public int startPreview(String url){
        Log.d(TAG, "startPreview url=" + url + "   taskId=");
        if (null == jni){
            jni = new CodecJniWrapper();
        } 
        int res = jni.nativeStartPreview(url);
        Log.d(TAG, "startPreview startPreview res: " + res);
        return res;
    }
    
    public int releasePreview(){
        Log.d(TAG, "releasePreview");
        int ret = -1;
        if (null != jni){
            // The preview is stopped before the JNI object is released. Clearing the field makes
            // later getters return -1 and lets the next startPreview build a fresh object.
            jni.nativeStopPreview();
            jni.release();
            jni = null;
            // 1 means a session was released; -1 means none was held.
            ret = 1;
        }
        return ret;
    }
    
    public double getPreviewDuration(){
        Log.d(TAG, "getPreviewDuration + \"   taskId=\" + mTaskId");
        double duration = -1.0f;
        if (null != jni){
        	duration =  jni.nativeGetPreviewDuration();
        }
        return duration;
    }
    
    public int setPreviewPos(double pos,int flipType,int clipType){
    	Log.d(TAG, "setPreivewPos pos=" + pos + " flipType=" + flipType + " clipType=" + clipType);
    	// Callers treat a positive result as the byte size to allocate for getPreviewData.
    	return null != jni ? jni.nativeSetPreviewImg(pos, flipType, clipType):-1;
    }
    /**
     * Copies the current preview image into outData; returns -1 when no preview is running.
     */
    public int getPreviewData(byte[] outData, int maxSize){
    	Log.d(TAG, "getPreviewData len=" + maxSize);
    	return null != jni ? jni.nativeGetPreviewImgData(outData, maxSize):-1;
    }
    
    public double getPreviewFrameRate(){
    	Log.d(TAG, "getPreviewFrameRate");
    	return null != jni ? jni.nativeGetPreviewFrameRate():-1;
    }
    
    public long getPreviewBitRate(){
    	Log.d(TAG, "getPreviewBitRate");
    	long bitrate = -1;
    	if (null != jni){
    	}
    	return bitrate;
    }
    
    public int getPreviewWidth(){
    	Log.d(TAG, "getPreviewWidth");
    	return null != jni ? jni.nativeGetPreviewWidth():-1;
    }
    
    public int getPreviewHeight(){
    	Log.d(TAG, "getPreviewHeight");
    	return null != jni ? jni.nativeGetPreviewHeight():-1;
    }
    
    public int getPreviewFlipType(){
        return null != jni ? jni.nativeGetPreviewFlipType():-1;
    }
}
