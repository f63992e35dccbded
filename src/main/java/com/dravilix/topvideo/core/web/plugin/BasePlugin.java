package com.dravilix.topvideo.core.web.plugin;

/**
 * Empty common superclass shared by the JavaScript bridge plugins.
 */
public class BasePlugin {
}
