/*
 * Maps the stored video definition setting to a VideoDefinition: a setting of 1 gives Super and
 * any other value gives Normal.
 */
package com.dravilix.topvideo.core.videoparse;

import android.content.Context;

import com.dravilix.topvideo.core.setting.SettingHelper;
import com.dravilix.topvideo.core.videoparse.video.VideoDefinition;

public class VideoDefinitionHelper {
	
	public static VideoDefinition getVideoDefinition(Context context) {
		// The initial Super is always overwritten by one of the two branches below.
		VideoDefinition videoDefinition = VideoDefinition.Super;
		int settingDefition = SettingHelper.getVideoDefinition(context);
		if(settingDefition == 1){//超清
			videoDefinition = VideoDefinition.Super;
		} else {//流畅
			videoDefinition = VideoDefinition.Normal;
		}
		return videoDefinition;
	}
}
