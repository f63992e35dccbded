/*
 * Wraps one SocialPlatform as a ShareItem, mapping it through parallel switches to a name string
 * and an icon attribute; it never reports itself selected.
 */
package com.dravilix.topvideo.core.share.model;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.social.SocialPlatform;

public class SocialPlatformItem implements ShareItem {
	private static final String TAG = "ShareItem";
	
	public SocialPlatform platform = null;
	
	/**
	 * Private, so outside code must supply a platform to construct an item.
	 */
	@SuppressWarnings("unused")
	private SocialPlatformItem() {
		
	}
	
	public SocialPlatformItem(SocialPlatform platform) {
		this.platform = platform;
	}
	
	@Override
	public int getNameRes() {
		// A platform with no case yields -1, and a null platform makes the switch throw
		// NullPointerException.
		int nameRes = -1;
		switch (platform) {
		case QQ:
			nameRes = R.string.yf_ss_name_qq;
			break;
		case QZONE:
			nameRes = R.string.yf_ss_name_qzone;
			break;
		case Wechat:
			nameRes = R.string.yf_ss_name_wechat;
			break;
		case WechatMoments:
			nameRes = R.string.yf_ss_name_wechatcircle;
			break;
		case WechatFavorite:
			nameRes = R.string.yf_ss_name_favorite;
			break;
		case Weibo:
			nameRes = R.string.yf_ss_name_sina;
			break;
		case SMS:
			nameRes = R.string.yf_ss_name_sms;
			break;
		case LINK:
			nameRes = R.string.yf_ss_name_link;
			break;
		}
		
		return nameRes;
	}
	
	@Override
	public int getIconRes() {
		// The value is an R.attr theme attribute, which a caller resolves through the current
		// theme to reach the drawable; unmatched platforms give -1.
		int ico = -1;
		switch (platform) {
		case QQ:
			ico = R.attr.ss_ico_qq;
			break;
		case QZONE:
			ico = R.attr.ss_ico_qzone;
			break;
		case Wechat:
			ico = R.attr.ss_ico_wechat;
			break;
		case WechatMoments:
			ico = R.attr.ss_ico_wxcircle;
			break;
		case WechatFavorite:
			ico = R.attr.ss_ico_wxfavorite;
			break;
		case Weibo:
			ico = R.attr.ss_ico_sina;
			break;
		case SMS:
			ico = R.attr.ss_ico_sms;
			break;
		case LINK:
			ico = R.attr.ss_ico_link;
			break;
		}
		
		return ico;
	}
	
	@Override
	public boolean isSelected() {
		return false;
	}

	@Override
	public String getTitle() {
		// Unlike the resource getters, this tolerates a null platform by returning an empty
		// string.
		return platform == null ? "" : platform.toString();
	}
	
	@Override
	public String toString() {
		return "ShareItem{" +
				"mPlatform=" + platform +
				'}';
	}
}
