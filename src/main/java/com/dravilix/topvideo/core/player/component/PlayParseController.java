/*
 * Contract for resolving a VideoPlayBean into a play URL. Parsing can be started, stopped or
 * cancelled, and the outcome is delivered through ParseCallback.
 */
package com.dravilix.topvideo.core.player.component;

import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.videoparse.parser.ParseState;

public interface PlayParseController {
    void startParse(VideoPlayBean playBean);

    void stopParse(VideoPlayBean playBean);

    void cancelParse();

    void setParseCallback(ParseCallback callback);


    public interface ParseCallback {

        public void onParseStart(String md, int index);

        public void onParseResult(ParseState state, String makeId, String playUrl);
    }
}
