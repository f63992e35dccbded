package com.dravilix.topvideo.core.videoparse;

/**
 * 视频解析状态码
 */
public enum VideoParseState {
	/**
	 * 解析成功
	 */
	Success,
	/**
	 * 不支持该网站
	 */
	NotSupport,
	/**
	 * 需要购买
	 */
	NeedPay,
	/**
	 * 需要密码
	 */
	NeedPwd,
	/**
	 * 好友不可见
	 */
	FriendVideo,

	/**
	 * 解析错误
	 */
	ParserError,
	/**
	 * 不支持mp4（m3u8）
	 */
	NoMP4,
	/**
	 * 无法播放
	 */
	CanNotPlay,
	/**
	 * 解析超时
	 */
	TimeOut,

	/**
	 * 不允许解析
	 */
	NotApproved,
	/**
	 * 视频找不到，或已被删除
	 */
	VideoNotFound,

	/**
	 * 服务端错误
	 */
	ServerError,

	/**
	 * 需要验证
	 */
	NeedVerify,

	/**
	 * 解析管道销毁,不能播放
	 */
	DestroyNotPlay;
}
