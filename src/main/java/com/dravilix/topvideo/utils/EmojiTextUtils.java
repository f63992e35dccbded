/*
 * Both helpers ignore a null view and pass the text on to setEmojiText; setHtml first parses the
 * string with Html.fromHtml and makes its links clickable.
 */
package com.dravilix.topvideo.utils;

import android.text.Html;
import android.text.method.LinkMovementMethod;

import com.dravilix.topvideo.ui.emoji.widget.EmojiTextView;

/**
 * Puts text with emoji codes into an {@link EmojiTextView}, which turns the codes into images.
 */
public class EmojiTextUtils {

    public static void setText(EmojiTextView view, String text) {
        if (view != null) {
            view.setEmojiText(text);
        }
    }

    /**
     * The text is HTML: its markup is shown and its links can be clicked.
     */
    public static void setHtml(EmojiTextView view, String html) {
        if (view != null) {
            // A null html is passed on as null rather than parsed.
            view.setEmojiText(html != null ? Html.fromHtml(html) : null);
            // Without LinkMovementMethod, the parsed links would be shown but would not react to
            // taps.
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
