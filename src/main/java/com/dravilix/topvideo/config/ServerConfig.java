package com.dravilix.topvideo.config;

/**
 * Server addresses for code outside the API wrappers: the base address is the one of
 * {@link ApiConfig}, set by {@link ApiConfig#init}.
 */
public class ServerConfig {

    public static String BASE_URL;

    /**
     * Size asked for cover images ("WIDTHxHEIGHT").
     */
    public static final String COVER_IMAGE_SIZE = IntentConstants.THUMB_SIZE_LARGE;
}
