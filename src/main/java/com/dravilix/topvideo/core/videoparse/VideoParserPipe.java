/*
 * Wraps one VideoParser with a default ParseOptions built from the app context and the stored
 * definition setting. Each parseVideo overload ends by attaching options to the task and
 * submitting it to the parser, with the default used unless the caller supplies options. release
 * forwards to the parser's release, while releaseResources resets the parser and drops both
 * references.
 */
package com.dravilix.topvideo.core.videoparse;

import android.content.Context;

import com.dravilix.topvideo.core.videoparse.parser.ParseOptions;
import com.dravilix.topvideo.core.videoparse.parser.ParserStatus;

/**
 * 每个VideoParserPipe对应一个视频地址解析器的管道。
 *
 */
public class VideoParserPipe {

	private static final String TAG = "VideoParserPipe";

	
	private ParseOptions parser = null;

	private VideoParser videoParser;

	public VideoParserPipe(Context appContext, VideoParser videoParser) {
		this.videoParser = videoParser;
		// The definition setting is read once here, so a later change applies only after setParser
		// replaces these options.
		this.parser = new ParseOptions.Builder(appContext)
				.setDefinition(
				VideoDefinitionHelper.getVideoDefinition(appContext)).build();
	}

	public ParseOptions getParser() {
		return parser;
	}

	public void setParser(ParseOptions parser) {
		this.parser = parser;
	}
	
	public ParserStatus getParserStatus() {
		return videoParser.getParserStatus();
	}

	public void release() {
		if (videoParser != null) {
			videoParser.release();
		}
	}

	/**
	 * 根据任务id取消解析的任务
	 */
	public boolean cancelTask(String taskId) {
		return this.videoParser.cancelTask(taskId);
	}

	public String parseVideo(String sourceId, String videoUrl,
			ParseCallback callback) {

		ParserTask task = new ParserTask(sourceId, videoUrl, callback);

		return this.parseVideo(task);
	}

	public String parseVideo(ParserTask task) {
		return this.parseVideo(task, this.getParser());
	}

	public String parseVideo(ParserTask task, ParseOptions customParser) {
		// Tasks using the default share this one options object, so changing it affects all of
		// them.
		task.setParser(customParser);
		return this.videoParser.parseVideo(task);
	}
	
	protected void releaseResources() {
		if (videoParser != null) {
			videoParser.reset();
			// After this the pipe holds no parser; the engine removes it from its map at the same
			// time.
			videoParser= null;
		}
		
		parser = null;
	}

}
