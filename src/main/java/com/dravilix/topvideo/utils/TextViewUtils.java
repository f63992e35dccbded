/*
 * Renders an HTML string into a TextView as styled text whose links react to taps. A null view is
 * ignored, and empty HTML clears the text.
 */
package com.dravilix.topvideo.utils;

import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * Helpers for text views.
 */
public class TextViewUtils {

    /**
     * Shows HTML in the view with clickable links; empty HTML empties the view.
     */
    public static void setHtmlText(TextView textView, String html) {
        if (textView == null) {
            return;
        }
        if (TextUtils.isEmpty(html)) {
            // The text is cleared rather than left alone, so old content never stays visible after
            // empty input.
            textView.setText("");
            return;
        }
        textView.setText(Html.fromHtml(html));
        // Without LinkMovementMethod, the link spans from fromHtml would be drawn but would not
        // respond to clicks.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
