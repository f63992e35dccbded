/*
 * Starts EmojiInputActivity for a result from a fragment or an activity, passing an optional reply
 * hint and previous text as intent extras, plus a cache id from fragments; null or empty values
 * are left out.
 */
package com.dravilix.topvideo.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.dravilix.topvideo.ui.emoji.EmojiInputActivity;

public class CommentInputUtils {


    /**
     * Same as the four-argument form with no cache id.
     */
    public static void startFromFragment(Fragment fragment, String key, String lastText) {
        startFromFragment(fragment, key, lastText, null);
    }

    /**
     * As above; a non-empty inputCacheId lets the panel restore and keep the draft of that item.
     */
    public static void startFromFragment(Fragment fragment, String key, String lastText, String inputCacheId) {
        // Nothing starts if the fragment or getActivity() is null.
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), EmojiInputActivity.class);
        if (!TextUtils.isEmpty(key)) {
            intent.putExtra("hint_reply", key);
        }
        if (!TextUtils.isEmpty(lastText)) {
            intent.putExtra("last_text", lastText);
        }
        if (!TextUtils.isEmpty(inputCacheId)) {
            intent.putExtra("input_cache_id", inputCacheId);
        }
        // The result comes back to this fragment's onActivityResult with request code 8210, which
        // the caller must check for.
        fragment.startActivityForResult(intent, 8210);
    }

    public static void startFromActivity(Activity activity, String key, String lastText) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, EmojiInputActivity.class);
        if (!TextUtils.isEmpty(key)) {
            intent.putExtra("hint_reply", key);
        }
        if (!TextUtils.isEmpty(lastText)) {
            intent.putExtra("last_text", lastText);
        }
        // Here the activity receives the result, again under request code 8210; this path never
        // sends a cache id.
        activity.startActivityForResult(intent, 8210);
    }
}
