package com.dravilix.topvideo.core.videoparse;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.videoparse.parser.ParseOptions;
import com.dravilix.topvideo.core.videoparse.parser.ParseState;
import com.dravilix.topvideo.core.videoparse.parser.ParserStatus;
import com.dravilix.topvideo.core.videoparse.parser.ParserType;
import com.dravilix.topvideo.core.videoparse.video.VideoFormat;

/**
 * A named pipe of the older parse API, opened through VideoParseEngine. Parses run on the
 * engine's VideoParserPipe of the same type, and their ParseState is handed on as VideoParseState.
 */
public class VideoParsePipe {
	private static final String TAG = "VideoParsePipe";

	private final String name;
	private final VideoParserType type;
	private final VideoParseListener listener;
	private final Context appContext;
	/** md -> id of its parse task, so that a parse can be cancelled by its md */
	private final Map<String, String> taskIds = new HashMap<String, String>();

	VideoParsePipe(Context appContext, String name, VideoParserType type, VideoParseListener listener) {
		this.appContext = appContext;
		this.name = name;
		this.type = type;
		this.listener = listener;
	}

	public String getName() {
		return name;
	}

	public PipeConfigState getPipConfigState() {
		return toConfigState(getParserPipe(appContext).getParserStatus());
	}

	/**
	 * Parses refUrl for md and reports to the given listener; the result type picks mp4 or m3u8.
	 */
	public String parse(Context context, String md, String refUrl, VideoParserResultType resultType,
			VideoParseListener parseListener) {
		VideoFormat format = resultType == VideoParserResultType.mp4 ? VideoFormat.mp4 : VideoFormat.m3u8;
		ParseOptions options = new ParseOptions.Builder(context.getApplicationContext()).setVideoFormat(format).build();
		ParserTask task = new ParserTask(md, refUrl, new CallbackAdapter(parseListener, options.getTimeout()));
		return keepTaskId(md, getParserPipe(context).parseVideo(task, options));
	}

	/**
	 * Parses with the pipe's own options and reports to the listener the pipe was opened with.
	 */
	public String parse(String md, String format, String refUrl) {
		Log.d(TAG, "parse md: " + md + " format: " + format);
		VideoParserPipe pipe = getParserPipe(appContext);
		ParserTask task = new ParserTask(md, refUrl, new CallbackAdapter(listener, pipe.getParser().getTimeout()));
		return keepTaskId(md, pipe.parseVideo(task));
	}

	public boolean cancel(String taskId) {
		return getParserPipe(appContext).cancelTask(taskId);
	}

	/**
	 * Cancels the last parse started for md on this pipe, if any.
	 */
	public void cancelParse(String md) {
		String taskId;
		synchronized (taskIds) {
			taskId = taskIds.remove(md);
		}
		if (taskId != null) {
			cancel(taskId);
		}
	}

	private String keepTaskId(String md, String taskId) {
		if (md != null && taskId != null) {
			synchronized (taskIds) {
				taskIds.put(md, taskId);
			}
		}
		return taskId;
	}

	private VideoParserPipe getParserPipe(Context context) {
		return VideoParserEngine.getInstance(context).getPipe(ParserType.valueOf(type.name()));
	}

	static PipeConfigState toConfigState(ParserStatus status) {
		if (status == null) {
			return PipeConfigState.UnInit;
		}
		switch (status) {
			case Ok:
				return PipeConfigState.Ok;
			case Initializing:
				return PipeConfigState.Initing;
			case NetDisconnected:
				return PipeConfigState.NetDisconnected;
			case SystemError:
				return PipeConfigState.SytemError;
			default:
				return PipeConfigState.UnInit;
		}
	}

	/**
	 * The two request/response failures of the newer parser have no state of their own here and
	 * count as parser errors.
	 */
	static VideoParseState toParseState(ParseState state) {
		if (state == null || state == ParseState.RequestError || state == ParseState.ResponseDataError) {
			return VideoParseState.ParserError;
		}
		return VideoParseState.valueOf(state.name());
	}

	private class CallbackAdapter implements ParseCallback {
		private final VideoParseListener listener;
		private final int timeout;

		CallbackAdapter(VideoParseListener listener, int timeout) {
			this.listener = listener;
			this.timeout = timeout;
		}

		@Override
		public void onTaskStart(String taskId, int index) {
		}

		@Override
		public void onParseComplete(ParseState state, ParserTask task, String result) {
			synchronized (taskIds) {
				if (task.getTaskId() != null && task.getTaskId().equals(taskIds.get(task.getSourceId()))) {
					taskIds.remove(task.getSourceId());
				}
			}
			if (listener == null) {
				return;
			}
			VideoParseState parseState = toParseState(state);
			if (parseState == VideoParseState.TimeOut) {
				listener.onVideoParseTimeout(task.getSourceId(), timeout);
			}
			listener.onVideoParseCompleted(parseState, task.getSourceId(), result);
		}
	}
}
