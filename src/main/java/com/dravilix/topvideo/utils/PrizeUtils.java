package com.dravilix.topvideo.utils;

/**
 * Texts of the prize uploads.
 */
public class PrizeUtils {

    /**
     * The prize status text from the server as HTML.
     */
    public static String formatPrizeStatus(String prizeStatus) {
        return TextFormatUtils.convertToHtml(prizeStatus);
    }
}
