/*
 * Plain holder that pairs a name with an integer code.
 */
package com.dravilix.topvideo.core.location.model;

public class CodeEntry{
    public String name;
    public int code;
}
