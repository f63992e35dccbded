/*
 * Turns markup in content into plain text by parsing it with Html.fromHtml and keeping only the
 * characters of the result.
 */
package com.dravilix.topvideo.utils;

import android.text.Html;

import com.dravilix.base.utils.StringUtils;

/**
 * Turns text that comes with markup (comments ...) into plain text.
 */
public class TextFormatter {

    /**
     * The text with its HTML markup and entities resolved.
     */
    public static String formatContent(String content) {
        if (StringUtils.isEmpty(content)) {
            // Empty input is handed back as it came, without a parse.
            return content;
        }
        // fromHtml gives a styled Spanned, and toString drops the styles, leaving only the text.
        return Html.fromHtml(content).toString();
    }
}
