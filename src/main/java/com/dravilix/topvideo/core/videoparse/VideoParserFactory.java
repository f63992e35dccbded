/*
 * Builds the VideoParser for a ParserType: Flvcd gets a FlvcdVideoParser, and any other type
 * yields null.
 */
package com.dravilix.topvideo.core.videoparse;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.videoparse.flvcd.FlvcdVideoParser;
import com.dravilix.topvideo.core.videoparse.parser.ParserType;

/**
 * 根据解析器类型，返回对应的视频地址解析器
 * 
 */
public class VideoParserFactory {

	private static final String TAG = "VideoParserFactory";

	/**
	 * Protected static, so it can be called from this package, as VideoParserEngine does.
	 */
	protected static VideoParser createParser(Context context,
			ParserType parserType) {
		Log.d(TAG, "getVideoParser parserType = " + parserType);
		VideoParser parser = null;
		switch (parserType) {
		case Flvcd:
			parser = new FlvcdVideoParser(context);
			break;
		default:
			break;
		}

		return parser;
	}
}
