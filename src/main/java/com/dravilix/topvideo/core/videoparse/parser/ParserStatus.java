package com.dravilix.topvideo.core.videoparse.parser;

/**
 * Lists the lifecycle and health states of a parser.
 */
public enum ParserStatus {
    UnInit, Initializing, Ok, NetDisconnected, SystemError
}
