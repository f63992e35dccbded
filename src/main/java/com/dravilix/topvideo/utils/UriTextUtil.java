/*
 * Turns text into clickable TextView content in two ways. setHtmlContent parses HTML, then swaps
 * every anchor's URLSpan for a TopvUrlSpan over the same range. linkifyUrls scans plain text with
 * a regex and marks each match with a NoLineUrlSpan. Both span types draw the same blue underlined
 * style and send clicks to SchemeHandler.openUrl. Both methods set LinkMovementMethod, without
 * which the spans would not receive taps.
 */
package com.dravilix.topvideo.utils;

import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.dravilix.base.utils.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UriTextUtil {
    private static final String TAG = "UriTextUtil";

    /**
     * htmlContent must be non-null, since replace is called on it directly.
     */
    public static void setHtmlContent(TextView textView, String htmlContent) {
        Log.d(TAG, "setTextViewContent（）htmlContent=" + htmlContent);
        //NOTE: 解析一遍换行符，html的字符串解析本身无法解析单换行，会直接被吞掉，
        //所以这里先解析一遍单换行，变成<br/>
        CharSequence charSequence = Html.fromHtml(htmlContent.replace("\n", "<br/>"));
        textView.setText(charSequence);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // The text is read back from the TextView rather than reusing the parsed sequence, and
        // only a Spannable result is rewritten; otherwise the plain HTML rendering stays.
        charSequence = textView.getText();
        if (charSequence instanceof Spannable) {
            Log.d(TAG, "setTopicContent is spannable!");
            int end = charSequence.length();
            Spannable spannable = (Spannable) textView.getText();
            URLSpan[] urlSpans = spannable.getSpans(0, end, URLSpan.class);
            // Spans are removed and added on a copy, while start and end are still read from the
            // TextView's text, so removing a span never loses the positions needed for its
            // replacement.
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(charSequence);
            for (URLSpan span : urlSpans) {
                Log.d(TAG, String.format("setTopicContent urlspan=%s,%d,%d", span.toString(), spannable.getSpanStart(span), spannable.getSpanEnd(span)));
                stringBuilder.removeSpan(span);
                TopvUrlSpan topvUrlSpan = new TopvUrlSpan(span.getURL());
                stringBuilder.setSpan(topvUrlSpan, spannable.getSpanStart(span), spannable.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Setting the copy means clicks go to TopvUrlSpan instead of the default URLSpan
            // handling.
            textView.setText(stringBuilder);
        }
    }

    public static void linkifyUrls(TextView textView, String content) {
        Pattern pattern = Pattern.compile("(https://|http://){0,1}([a-zA-Z0-9]{1,}[a-zA-Z0-9\\-]{0,}\\.){0,4}([a-zA-Z0-9]{1,}[a-zA-Z0-9\\-]{0,}\\.[a-zA-Z0-9]{1,})/{0,1}", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(content);
        int position = 0;
        SpannableStringBuilder spannable = new SpannableStringBuilder(content);
        // Every match is at least three characters long, so position always moves forward and the
        // loop ends; find(position) restarts the search at the previous match end.
        while (matcher.find(position)) {
            position = matcher.end();
            String url = matcher.group();
            NoLineUrlSpan span = new NoLineUrlSpan(url);
            // position minus the match length is the match start.
            spannable.setSpan(span, position - url.length(), position, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static class NoLineUrlSpan extends ClickableSpan {
        private String url;

        public NoLineUrlSpan(String url) {
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#4881df"));
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            Log.d(TAG, "NoLineURLSpan onClick()" + url);
            if (!TextUtils.isEmpty(url)) {
                //支持www形式的网站
                if (url.toLowerCase().startsWith("www.")) {
                    SchemeHandler.openUrl(widget.getContext(), "http://" + url);
                } else {
                    SchemeHandler.openUrl(widget.getContext(), url);
                }
            }
        }
    }

    private static class TopvUrlSpan extends ClickableSpan {
        private String url;

        TopvUrlSpan(String url) {
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#4881df"));
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            Log.d(TAG, "TopvURLSpan go topvideo browser " + url);
            // The URL comes straight from the HTML anchor, with no prefixing or empty check.
            SchemeHandler.openUrl(widget.getContext(), url);
        }
    }
}
