package com.dravilix.topvideo.core.videoparse;

import android.content.Context;

import com.dravilix.base.utils.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry of the older parse API: named pipes over the VideoParserEngine, which the application
 * initialises at start.
 */
public class VideoParseEngine {
	private static final String TAG = "VideoParseEngine";

	private static VideoParseEngine instance;

	private final Map<String, VideoParsePipe> pipes = new HashMap<String, VideoParsePipe>();
	private Context appContext;

	private VideoParseEngine() {
	}

	public static synchronized VideoParseEngine getInstance() {
		if (instance == null) {
			instance = new VideoParseEngine();
		}
		return instance;
	}

	public static void init(Context context) {
		getInstance().appContext = context.getApplicationContext();
		VideoParserEngine.initInstance(context);
	}

	/**
	 * Returns the pipe of that name, creating it on first use.
	 */
	public synchronized VideoParsePipe openPipe(String name, VideoParserType type, VideoParseListener listener) {
		VideoParsePipe pipe = pipes.get(name);
		if (pipe == null) {
			pipe = createPipe(name, type, listener);
		}
		return pipe;
	}

	/**
	 * A new pipe replaces one of the same name; its listener hears at once when the parser is
	 * ready.
	 */
	public synchronized VideoParsePipe createPipe(String name, VideoParserType type, VideoParseListener listener) {
		Log.d(TAG, "createPipe name: " + name + " type: " + type);
		VideoParsePipe pipe = new VideoParsePipe(appContext, name, type, listener);
		pipes.put(name, pipe);
		if (listener != null && appContext != null && pipe.getPipConfigState() == PipeConfigState.Ok) {
			listener.onVideoParseConfigCompleted(name, type.ordinal());
		}
		return pipe;
	}

	public static synchronized void destroy() {
		if (instance != null) {
			instance.pipes.clear();
			instance = null;
		}
	}
}
