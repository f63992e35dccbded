/*
 * Editable text view that shows bracketed codes such as [da] as bitmap images. The constructor
 * loads a code-to-image-name table from an asset JSON file. setEmojiText and insertEmoji turn
 * matched codes into ImageSpans through createEmojiSpan, which reads and scales the image asset.
 * backspace removes a whole code when the cursor sits at its end, using isEmojiEndingAt to confirm
 * that the text there matches the pattern.
 */
package com.dravilix.topvideo.ui.emoji.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import com.dravilix.base.utils.BitmapUtils;
import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.base.widget.AdvancedEditText;
import com.dravilix.topvideo.core.comment.model.Emoji;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiEditText extends AdvancedEditText {

    /**
     * An opening bracket, one or more letters, digits or CJK ideographs matched lazily, then a
     * closing bracket; '[ab c]' does not match because of the space.
     */
    private static final String EMOJI_PATTERN = "\\[([a-zA-Z0-9\u4e00-\u9fa5])+?\\]";
    private static final int EMOJI_SIZE = 18; // dp unit，
    /**
     * The scale factor is EMOJI_SIZE * density / EMOJI_SCALE_BASE, e.g. 18 * 2 / 66 ≈ 0.545 at
     * density 2.
     */
    private static final int EMOJI_SCALE_BASE = 66; // 缩放emoji比例的基数

    private Context context;
    private List<Emoji> emojiList;
    private HashMap<String, String> emojiMap;

    public EmojiEditText(Context context) {
        super(context);
        this.context = context;
        loadEmojis();
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadEmojis();
    }

    public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        loadEmojis();
    }

    public EmojiEditText(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle);
        this.context = context;
        loadEmojis();
    }

    /**
     * 设置含有表情文字
     */
    public void setEmojiText(CharSequence text) {
        // Empty or null input returns early, so the current text is left unchanged rather than
        // cleared.
        if(TextUtils.isEmpty(text)) {
            return;
        }
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
        Pattern pattern = Pattern.compile(EMOJI_PATTERN);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String emojiCode = matcher.group();
            Log.d("yf", "emoji text=" + emojiCode);
            ImageSpan emojiSpan = createEmojiSpan(emojiCode);
            // Codes missing from the table remain plain text.
            if(emojiSpan != null) {
                stringBuilder.setSpan(emojiSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(stringBuilder);
    }

    /**
     * 插入表情
     */
    public void insertEmoji(String emojiCode) {
        // maxLength and lengthLimitListener come from the parent class. The whole current length
        // is checked before any selection is removed: with maxLength 100, 98 characters and
        // '[da]', 102 > 100, so nothing is inserted.
        if(getText().length() + emojiCode.length() > maxLength) {
            lengthLimitListener.onLengthExceeded();
        } else {
            int end = Selection.getSelectionEnd(getText());
            int start = Selection.getSelectionStart(getText());
            if(start != end) { // 如果有选择了一些值，要把选中的值删除
                getText().replace(start, end, "");
            }

            SpannableStringBuilder emojiText = new SpannableStringBuilder(emojiCode);
            // The range starts at 0 and covers the whole code, so the code displays as one image.
            emojiText.setSpan(createEmojiSpan(emojiCode), emojiText.length() - emojiCode.length(), emojiText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Selection start is read again because the deletion above moved the cursor to start.
            int index = Selection.getSelectionStart(getText());
            getText().insert(index, emojiText); // 光标所在位置插入文字
        }
    }

    public void backspace() {
        Spanned spanned = getEditableText();

        if(getText().length() == 0) {
            return;
        }
        int end = Selection.getSelectionEnd(getText());
        int start = Selection.getSelectionStart(getText());
        if(end <= 0) {
            return;
        }

        if(end == start) { // 无选择
            ImageSpan emojiSpan = null;
            // If several ImageSpans end at the cursor, the last one returned wins.
            for(ImageSpan span : getText().getSpans(0, end, ImageSpan.class)) {
                if(spanned.getSpanEnd(span) == end) {
                    emojiSpan = span;
                }
            }
            // The span and the regex must agree; with '123[da]|45', the cursor at 7 and a span
            // over 3..7, the range 3..7 is deleted, leaving '12345'.
            if(isEmojiEndingAt(end) && emojiSpan != null) { // 判断发生在表情结尾
                // This deletes exactly the range of the ImageSpan that ends at the cursor.
                getText().delete(spanned.getSpanStart(emojiSpan), end);
            } else {
                // Otherwise a single character before the cursor is removed.
                getText().delete(end - 1, end); // 删除文字
            }
        } else { // 有选择
            getText().delete(start, end);
        }

    }

    /**
     * 光标是否在表情结尾，例如 123[da]|45  则返回true
     */
    private boolean isEmojiEndingAt(int index) {
        // Only the prefix before the index is scanned, and any match whose end equals the index
        // counts.
        String text = getText().toString().substring(0, index);
        Pattern pattern = Pattern.compile(EMOJI_PATTERN);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            if(matcher.end() == index) {
                return true;
            }
        }
        return false;
    }

    private void loadEmojis() {
        emojiMap = new HashMap<String, String>();
        // If parsing yields null, the table stays empty and no codes become images.
        String emojiJson = FileUtils.readAsset(context, "emoji/emoji.json");
        emojiList = JacksonUtils.shareJacksonUtils().parseJson2List(emojiJson, Emoji.class);
        if(emojiList != null) {
            for(Emoji emoji : emojiList) {
                emojiMap.put(emoji.emoji_string, emoji.emoji_img);
            }
        }
    }

    private ImageSpan createEmojiSpan(String emojiCode) {
        ImageSpan emojiSpan = null;
        String imageName = emojiMap.get(emojiCode);
        if (imageName != null) {
            Bitmap bitmap = FileUtils.readAssetBitmap(context, "emoji/" + imageName);
            float density = getContext().getResources().getDisplayMetrics().density;
            // Densities of 1.5 or less, exactly 2 and exactly 3 are scaled; any other value, such
            // as 2.625, keeps the asset's own size. At density 3 the factor is 18 * 3 / 66 ≈
            // 0.818.
            if (density <= 1.5) {
                bitmap = BitmapUtils.scale(bitmap, EMOJI_SIZE * density / EMOJI_SCALE_BASE);
            }
            if(density == 2.0f) {
                bitmap = BitmapUtils.scale(bitmap, EMOJI_SIZE * density / EMOJI_SCALE_BASE);
            }
            if(density == 3.0f) {
                bitmap = BitmapUtils.scale(bitmap, EMOJI_SIZE * density / EMOJI_SCALE_BASE);
            }
            emojiSpan = new ImageSpan(context, bitmap);
        }
        return emojiSpan;
    }
}
