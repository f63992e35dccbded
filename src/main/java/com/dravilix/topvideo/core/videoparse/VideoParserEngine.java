/*
 * Keeps one VideoParserPipe per ParserType in a single shared instance, creating the pipe and its
 * VideoParser on first request and reusing it afterwards. The static release resets every pipe's
 * parser and drops the instance, so the next getInstance builds a new engine with no pipes.
 */
package com.dravilix.topvideo.core.videoparse;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.videoparse.parser.ParserType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 视频地址解析引擎
 * 
 * 
 */
public class VideoParserEngine {
	private static final String TAG = "VideoParserEngine";
	private static VideoParserEngine instance = null;
	/**
	 * Filled on demand by getPipe; entries leave through removePipe or releasePipes.
	 */
	private HashMap<ParserType, VideoParserPipe> pipes = new HashMap<ParserType, VideoParserPipe>();
	private Context appContext;

	private VideoParserEngine() {

	}

	private VideoParserEngine(Context context) {
		Log.d(TAG, "VideoParserEngine");

		// The application context is kept rather than the one passed in, which may be an Activity.
		this.appContext = context.getApplicationContext();
	}

	public static VideoParserEngine initInstance(Context context) {
		Log.d(TAG, "init");
		// Double-checked creation: only the first call's context is used, and later contexts are
		// ignored.
		if (instance == null) {
			synchronized (VideoParserEngine.class) {
				if (instance == null) {
					instance = new VideoParserEngine(context);
				}
			}
		}

		return instance;
	}

	public static VideoParserEngine getInstance(Context context) {
		Log.d(TAG, "getInstance " + (instance == null));
		// Behaves like initInstance, so it creates the engine on first use.
		initInstance(context);
		
		return instance;
	}

	public VideoParserPipe getPipe(ParserType type){
		
		Log.d(TAG, "getPipe type="+type);
		VideoParserPipe pipe = null;
		if (!pipes.containsKey(type)) {
			pipe = new VideoParserPipe(appContext, createVideoParser(type));
			pipes.put(type, pipe);
		}else{
			pipe = pipes.get(type);
		}
		
		return pipe;

	}
	
	public boolean removePipe(ParserType type) {
		boolean success = false;
		if (pipes.containsKey(type)) {
			VideoParserPipe pipe = pipes.get(type);
			// releaseResources resets the parser, clearing its tasks and stopping its cleaner,
			// rather than calling its release method.
			pipe.releaseResources();
			pipes.remove(type);
			success = true;
		}
		
		return success;
	}

	private VideoParser createVideoParser(ParserType type) {
		return VideoParserFactory.createParser(appContext, type);
	}

	private void releasePipes() {
		if (pipes != null) {
			Iterator<Map.Entry<ParserType, VideoParserPipe>> iterator = pipes.entrySet().iterator();  
			while (iterator.hasNext()) {  
				Map.Entry<ParserType, VideoParserPipe> entry = iterator.next();  
				VideoParserPipe pipe = entry.getValue();
				
				if (pipe != null) {				
					pipe.releaseResources();
				}
				// Removing through the iterator keeps the loop valid while the map shrinks.
				iterator.remove();
			}
		}
	}

	public static void release() {
		Log.d(TAG, "release");
		if (instance != null) {
			instance.releasePipes();
			instance = null;
		}
	}
}
