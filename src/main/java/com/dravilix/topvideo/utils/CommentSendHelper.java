package com.dravilix.topvideo.utils;

import android.app.Activity;

import com.dravilix.base.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Follow-ups of sent comments: a sent comment that carries an app link ("yftv://...") pops that
 * link up through {@link SchemeHandler}.
 */
public class CommentSendHelper {

    private static final Pattern APP_LINK = Pattern.compile("yftv://\\S+");

    public static boolean hasPopup(String content) {
        return findPopupLink(content) != null;
    }

    /**
     * Opens the app link of the sent content, with the given window animation.
     */
    public static void showPopup(Activity activity, String content, int enterAnim) {
        String link = findPopupLink(content);
        // The animation is applied only when openUrl reports success, and the exit animation is 0.
        if (activity != null && link != null && SchemeHandler.openUrl(activity, link)) {
            activity.overridePendingTransition(enterAnim, 0);
        }
    }

    private static String findPopupLink(String content) {
        if (StringUtils.isEmpty(content)) {
            return null;
        }
        Matcher matcher = APP_LINK.matcher(content);
        // Only the first link counts; later links in the same content are ignored.
        return matcher.find() ? matcher.group() : null;
    }
}
