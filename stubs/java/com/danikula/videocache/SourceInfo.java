// Stand-in for AndroidVideoCache's com.danikula.videocache.SourceInfo (not served) as the app modified it:
// besides url, length and mime it carries whether the source reports its progress (the cache mapping
// tables store it).
package com.danikula.videocache;

public class SourceInfo {
    public final String url;
    public final long length;
    public final String mime;
    public final boolean availableProgress;

    public SourceInfo(String url, long length, String mime, boolean availableProgress) {
        this.url = url;
        this.length = length;
        this.mime = mime;
        this.availableProgress = availableProgress;
    }
}
