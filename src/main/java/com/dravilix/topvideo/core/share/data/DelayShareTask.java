/*
 * Mutable data holder with public fields; platforms may be null until set, and each entry maps
 * back through SocialPlatform.valueOf(int).
 */
package com.dravilix.topvideo.core.share.data;

/**
 * A share waiting to be sent: what is shared (id, title, picture, link), the platforms it goes to
 * (SocialPlatform ordinals) and whether it is ready to send.
 */
public class DelayShareTask {
    public String id;
    public String img;
    public String title;
    public String url;
    public boolean ready;
    public int[] platforms;
}
