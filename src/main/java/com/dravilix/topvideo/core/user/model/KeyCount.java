/*
 * Plain pair of a string key and an integer count.
 */
package com.dravilix.topvideo.core.user.model;

public class KeyCount {

    public String	key;
    public int		count;
}
