/*
 * Wraps one OtherAction as a ShareItem, with its name and icon chosen by switches; only Follow
 * reads the mutable selected flag, so setSelected flips it between follow and already-followed
 * text and icon.
 */
package com.dravilix.topvideo.core.share.other;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.share.model.ShareItem;

public class OtherActionItem implements ShareItem {
	private static final String TAG = "OtherActionItem";

	/**
	 * Other actions report this through isSelected, but their resources ignore it.
	 */
	private boolean mIsSelect = false;
	public OtherAction action;
	
	public OtherActionItem(OtherAction action) {
		this.action = action;
	}


	@Override
	public int getNameRes() {
		// An unmatched action gives -1, and a null action throws NullPointerException in the
		// switch.
		int nameRes = -1;
		switch (action) {
		case Follow:
			nameRes = mIsSelect ? R.string.yf_already_follow : R.string.yf_follow;
			break;
		case Download:
			nameRes = R.string.yf_burst_more_opt_download;
			break;
		case Collect:
			nameRes = R.string.yf_burst_more_opt_collect;
			break;
		case Complaint:
			nameRes = R.string.yf_burst_more_opt_complaint;
			break;
		case CopyLink:
			nameRes = R.string.yf_ss_name_link;
			break;
		}

		return nameRes;
	}

	@Override
	public int getIconRes() {
		// Returns a theme attribute id like SocialPlatformItem, and CopyLink reuses the same link
		// attribute as that class's LINK platform.
		int ico = -1;
		switch (action) {
		case Follow:
			ico = mIsSelect ?   R.attr.ss_ico_followed : R.attr.ss_ico_follow;
			break;
		case Download:
			ico = R.attr.ss_ico_download;
			break;
		case Collect:
			ico = R.attr.ss_ico_collect;
			break;
		case Complaint:
			ico = R.attr.ss_ico_complaint;
			break;
		case CopyLink:
			ico = R.attr.ss_ico_link;
			break;
		}

		return ico;
	}


	@Override
	public boolean isSelected() {
		return mIsSelect;
	}

	public void setSelected(boolean isSelected){
		this.mIsSelect = isSelected;
	}

	@Override
	public String getTitle() {
		return action == null ? "" : action.toString();
	}
	
	@Override
	public String toString() {
		return "OtherActionItem{" +
				"mAction=" + action +
				", mIsSelect=" + mIsSelect  +
				'}';
	}
}
