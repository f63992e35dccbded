/*
 * Result entry holding a name and a url, with a toString that prints both.
 */
package com.dravilix.topvideo.core.topic.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

public class SubscribeTopInfo implements BaseJsonData {
    
    public String name;
    public String url;
    
    @Override
    public String toString() {
        return "SubscribeTopInfo:[name:"+name+", url:"+url+"]";
    }

    
    
}
