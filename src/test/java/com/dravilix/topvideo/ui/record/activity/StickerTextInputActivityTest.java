/*
 * Exercises the sticker text screen through its views. The first test covers the preset content,
 * refusal of empty text, the 140-character cut and the returned result. The second opens the emoji
 * panel and checks how delete treats a bracketed code typed after an inserted emoji. findGrid
 * locates the emoji grid by walking the panel's view tree depth-first.
 */
package com.dravilix.topvideo.ui.record.activity;

import android.content.Intent;
import android.os.Looper;
import android.text.Selection;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.ui.emoji.widget.EmojiEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sticker text: empty text is refused with a toast, text over 140 characters is cut to 140 with a
 * toast, and send hands the text back (result 4098, extra content_input).
 */
@RunWith(RobolectricTestRunner.class)
public class StickerTextInputActivityTest {

    @Test
    public void stickerTextIsCutTo140AndReturned() {
        StickerTextInputActivity activity = Robolectric.buildActivity(StickerTextInputActivity.class,
                new Intent().putExtra("sticker_content", "old")).setup().get();
        EmojiEditText editText = (EmojiEditText) activity.findViewById(R.id.yf_comment_fake_input_edt);
        // The sticker_content extra pre-fills the input.
        assertEquals("old", editText.getText().toString());

        editText.setText("");
        activity.findViewById(R.id.yf_send_comment_btn).performClick();
        // Empty text must not finish the screen; it only raises the first toast.
        assertFalse(activity.isFinishing());
        assertEquals(1, ShadowToast.shownToastCount());

        StringBuilder text = new StringBuilder();
        // Builds 150 letters cycling a..z, so the text is 10 characters over the limit.
        for (int i = 0; i < 150; i++) {
            text.append((char) ('a' + i % 26));
        }
        editText.setText(text);
        // Runs posted work so the cut and its toast have both happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(140, editText.getText().length());
        // This is the second toast in total: one for the empty text, one for the over-length text.
        assertEquals(2, ShadowToast.shownToastCount());

        activity.findViewById(R.id.yf_send_comment_btn).performClick();
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(4098, shadow.getResultCode());
        // The returned text is exactly the first 140 characters of what was set.
        assertEquals(text.substring(0, 140), shadow.getResultIntent().getStringExtra("content_input"));
        assertTrue(shadow.getResultIntent().getBooleanExtra("comment_input_need_send", false));
    }

    @Test
    public void deleteKeyRemovesOneCharOfATypedCodeAndKeepsTheEmojiBeforeIt() {
        StickerTextInputActivity activity = Robolectric.buildActivity(StickerTextInputActivity.class,
                new Intent().putExtra("sticker_content", "")).setup().get();
        EmojiEditText editText = (EmojiEditText) activity.findViewById(R.id.yf_comment_fake_input_edt);
        activity.findViewById(R.id.yf_switch_emoji_keyboard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = findGrid(activity.findViewById(R.id.yf_frag_emoji_input));
        // Item 0 inserts the first emoji, which appears in the text as [smile].
        grid.performItemClick(null, 0, 0);
        editText.getText().append("[abc]");
        // Moves the cursor to the end so delete acts on the last typed character.
        Selection.setSelection(editText.getText(), editText.getText().length());

        // The grid's last item acts as the delete key.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        // [abc] was typed, not inserted from the grid, so delete removes only its ']' and the
        // [smile] before it stays whole.
        assertEquals("[smile][abc", editText.getText().toString());
    }

    /**
     * Searches depth-first and returns the first GridView found, or null when the subtree holds
     * none.
     */
    private static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }
}
