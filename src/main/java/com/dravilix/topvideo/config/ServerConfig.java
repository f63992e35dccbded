/*
 * BASE_URL stays null until ApiConfig.init sets it; COVER_IMAGE_SIZE is a fixed size string in
 * "WIDTHxHEIGHT" form.
 */
package com.dravilix.topvideo.config;

/**
 * Server addresses for code outside the API wrappers: the base address is the one of
 * {@link ApiConfig}, set by {@link ApiConfig#init}.
 */
public class ServerConfig {

    public static String BASE_URL;

    /**
     * Size asked for cover images ("WIDTHxHEIGHT"), the large thumbnail size.
     */
    public static final String COVER_IMAGE_SIZE = "750x420";
}
