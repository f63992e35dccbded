/*
 * Plain holder for one media entry in a list: display name, file path, selection flag, duration
 * and an optional thumbnail bitmap. All fields are public; the getters and setters cover only name
 * and path, and the single-flag constructor leaves both null.
 */
package com.dravilix.topvideo.ui.record.model;

import android.graphics.Bitmap;

public class MediaItem {

    public String name;
    public String path = null;
    public boolean selected = false;
    public double duration;
    public Bitmap thumbnail = null;

    public MediaItem() {
        super();
    }

    public MediaItem(String name,String path) {
        super();
        this.name = name;
        this.path = path;
    }
    
    public MediaItem(boolean select){
    	this.selected = select;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
