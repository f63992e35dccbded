/*
 * Lists the outcomes a parse can report: Success, or one specific reason why a video cannot be
 * returned or played.
 */
package com.dravilix.topvideo.core.videoparse.parser;

public enum ParseState {
    Success, // 解析成功
    NotSupport,
    NeedPay, // 需要VIP权限观看
    NeedPwd, // 需要密码观看
    FriendVideo,    // 好友专享视频
    ParserError,
    NoMP4,   // 没有MP4, 只有m3u8
    CanNotPlay, // 不能播放
    TimeOut,    // 解析超时
    NotApproved, // 未通过视频认证
    VideoNotFound,   // 视频已删除
    ServerError, // 解析服务器错误
    NeedVerify,  // 验证码验证
    DestroyNotPlay,  // 视频已删除
    RequestError,    // 请求错误
    ResponseDataError,  // 响应数据错误
}
