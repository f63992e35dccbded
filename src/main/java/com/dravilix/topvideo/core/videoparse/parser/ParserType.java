package com.dravilix.topvideo.core.videoparse.parser;

/**
 * Names the available parser kinds; Flvcd is the only one.
 */
public enum ParserType {
    Flvcd
}
