/*
 * Each constructor runs the matching PlayerView constructor first and then initPlayer, which
 * passes 1 to setType, so every instance has that type set before use.
 */
package com.dravilix.mediaplayer.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AvatarPlayerView extends PlayerView{

    public AvatarPlayerView(Context context){
        super(context);
        initPlayer();
    }

    public AvatarPlayerView(Context context, AttributeSet attrs){
        super(context, attrs);
        initPlayer();
    }

    public AvatarPlayerView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initPlayer();
    }

    private void initPlayer(){
        super.setType(1);
    }
}
