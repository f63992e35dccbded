/*
 * Turns the error code strings that the parser script reports into ParseState values.
 * FlvcdJavaScriptBridge.onParseEnd passes the code field of an error response to toParseState, and
 * the state it gets back goes to FlvcdListener.onParseFinished.
 */
package com.dravilix.topvideo.core.videoparse.flvcd;

import com.dravilix.topvideo.core.videoparse.parser.ParseState;

public class FlvcdErrorMapper {

    public static final String ERR_NOT_SUPPORT_URL = "NOT_SUPPORT_URL";
    public static final String ERR_NEED_PAY = "NEED_PAY";
    public static final String ERR_NEED_PWD = "NEED_PWD";
    public static final String ERR_FRIEND_VIDEO = "FRIEND_VIDEO";
    public static final String ERR_PARSE_ERROR = "PARSE_ERROR";
    public static final String ERR_NO_MP4 = "NO_MP4";
    public static final String ERR_CAN_NOT_PLAY = "CAN_NOT_PLAY";
    public static final String ERR_JSON_DATA = "JSON_DATA_ERROR";
    public static final String ERR_NOT_PASS = "NOT_PASS";
    public static final String ERR_NOT_FOUND_VIDEO = "NOT_FOUND_VIDEO";
    public static final String ERR_SYS_ERROR = "SYS_ERROR";
    public static final String ERR_NEED_SHENHE = "NEED_SHENHE";
    public static final String ERR_DESTROY_NOT_PLAY = "DESTROY_NOT_PLAY";

    /**
     * Compares code against each constant in turn and returns the first match; for example
     * "NEED_PAY" gives NeedPay and "NO_MP4" gives NoMP4. Each comparison calls equals on the
     * constant, so a null code never throws. Package visibility lets the bridge in this package
     * call it.
     */
    protected static ParseState toParseState(String code) {
        // TimeOut is the default, so a null, empty or unknown code is reported as a timeout.
        // Matching is case-sensitive, so "need_pay" also ends up as TimeOut.
        ParseState state = ParseState.TimeOut;
        if (ERR_NOT_SUPPORT_URL.equals(code)) {
            state = ParseState.NotSupport;
        } else if (ERR_NEED_PAY.equals(code)) {
            state = ParseState.NeedPay;
        } else if (ERR_NEED_PWD.equals(code)) {
            state = ParseState.NeedPwd;
        } else if (ERR_FRIEND_VIDEO.equals(code)) {
            state = ParseState.FriendVideo;
        } else if (ERR_PARSE_ERROR.equals(code)) {
            state = ParseState.ParserError;
        } else if (ERR_NO_MP4.equals(code)) {
            state = ParseState.NoMP4;
        } else if (ERR_CAN_NOT_PLAY.equals(code)) {
            state = ParseState.CanNotPlay;
        } else if (ERR_NOT_PASS.equals(code)) {
            state = ParseState.NotApproved;
        } else if (ERR_NOT_FOUND_VIDEO.equals(code)) {
            state = ParseState.VideoNotFound;
        } else if (ERR_SYS_ERROR.equals(code)) {
            state = ParseState.ServerError;
        } else if (ERR_NEED_SHENHE.equals(code)) {
            state = ParseState.NeedVerify;
        } else if (ERR_DESTROY_NOT_PLAY.equals(code)) {
            state = ParseState.DestroyNotPlay;
        } else if (ERR_JSON_DATA.equals(code)) {
            state = ParseState.ResponseDataError;
        }
        return state;
    }
}
