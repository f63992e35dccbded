/*
 * Integer codes for parse outcomes. Each error code is the ordinal of the matching ParseState
 * constant, so these values follow that enum's declaration order and change if it is reordered.
 * The start, success and retry codes are fixed literals and do not depend on ParseState.
 */
package com.dravilix.topvideo.core.player;

import com.dravilix.topvideo.core.videoparse.parser.ParseState;

public class ParseErrorCodes {
    public static final int PARSER_ERROR_CODE = ParseState.ParserError.ordinal();
    public static final int CAN_NOT_PLAY_CODE = ParseState.CanNotPlay.ordinal();
    public static final int SERVER_ERROR_CODE = ParseState.ServerError.ordinal();
    public static final int DESTROY_NOT_PLAY_CODE = ParseState.DestroyNotPlay.ordinal();
    public static final int FRIEND_VIDEO_CODE = ParseState.FriendVideo.ordinal();
    public static final int NEED_PAY_CODE = ParseState.NeedPay.ordinal();
    public static final int NEED_PWD_CODE = ParseState.NeedPwd.ordinal();
    public static final int NEED_VERIFY_CODE = ParseState.NeedVerify.ordinal();
    public static final int NO_MP4_CODE = ParseState.NoMP4.ordinal();
    public static final int NOT_APPROVED_CODE = ParseState.NotApproved.ordinal();
    public static final int NOT_SUPPORT_CODE = ParseState.NotSupport.ordinal();
    public static final int TIME_OUT_CODE = ParseState.TimeOut.ordinal();

    public static final int PARSE_START_CODE = 1;
    public static final int PARSE_SUCCESS_CODE = 2;

    public static final int PARSE_RETRY_CODE = 3;

}
