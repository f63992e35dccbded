/*
 * Public-field data holder for one audio item; TopAudioModel reads title, img, ly, read_times and
 * pt, treating pt as seconds.
 */
package com.dravilix.topvideo.core.video.model;

import com.dravilix.base.utils.json.BaseJsonData;

public class TopAudioDetail implements BaseJsonData{
    public int pt;
    public String album_title;
    public String current_audio_id;
    public int duration;
    public String web_url;
    public String url;
    public String img;
    public String title;
    public String source;
    public String site_url;
    public String ly;
    public String md;
    public int lyid;
    public int read_times;
    public TopAudioDetail(){
    	
    }
	
}
