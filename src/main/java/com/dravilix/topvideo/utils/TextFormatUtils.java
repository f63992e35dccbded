/*
 * Escapes markup characters in server text and turns every CRLF or LF into a <br> tag; null or
 * empty input gives an empty string.
 */
package com.dravilix.topvideo.utils;

import android.text.TextUtils;

/**
 * Turns plain text from the server into HTML for Html.fromHtml: markup characters are escaped and
 * line breaks become &lt;br&gt;.
 */
public class TextFormatUtils {

    public static String convertToHtml(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // CRLF is replaced before LF, so a Windows line ending becomes one <br> rather than two.
        return TextUtils.htmlEncode(text).replace("\r\n", "<br>").replace("\n", "<br>");
    }
}
