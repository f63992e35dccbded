/*
 * JSON body for the feedback request; its public field names become the JSON keys when FeedBackApi
 * serializes it with Jackson.
 */
package com.dravilix.topvideo.core.setting.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class FeedBackParam implements BaseJsonData {
	public String uid;
	public String user_id;
	public String contact;
	public String content;

	public FeedBackParam(String uid, String feedbackUid, String feedbackContent, String feedbackContact) {
		super();
		this.uid = uid;
		this.user_id = feedbackUid;
		this.contact = feedbackContact;
		this.content = feedbackContent;
	}
}
