package com.dravilix.topvideo.core.videocache.model;

import com.danikula.videocache.SourceInfo;

/**
 * One cache segment of an original url: the url the proxy serves it under, its cache file, its
 * place among the segments and, once known, the source's length and mime.
 */
public class CacheInfo {
    public String url;
    public String mappingUrl;
    public String cacheFile;
    public int cacheIndex;
    public SourceInfo sourceInfo;
}
