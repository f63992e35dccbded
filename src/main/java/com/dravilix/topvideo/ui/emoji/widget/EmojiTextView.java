/*
 * Read-only text view that renders bracketed codes such as [da] as images on setText and on the
 * three-argument append. Both routes pass text through toEmojiText, which finds codes with the
 * pattern and attaches ImageSpans built by createEmojiSpan from an asset table. The table is
 * loaded in the constructor, or lazily on first use, because the base constructor can set text
 * before this class's constructor body has run.
 */
package com.dravilix.topvideo.ui.emoji.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dravilix.base.utils.BitmapUtils;
import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.core.comment.model.Emoji;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiTextView extends TextView {

    private static final int EMOJI_SIZE = 18; // dp unit，
    private static final int EMOJI_SCALE_BASE = 66; /** 缩放emoji比例的基数 */
    /**
     * The same bracketed-code pattern as the editor, written with the CJK range characters
     * directly.
     */
    private static final String EMOJI_PATTERN = "\\[([a-zA-Z0-9一-龥])+?\\]";

    private Context context;
    private List<Emoji> emojiList;
    private HashMap<String, String> emojiMap;

    public EmojiTextView(Context context) {
        super(context);
        this.context = context;
        loadEmojis();
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadEmojis();
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        loadEmojis();
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        loadEmojis();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // setText(CharSequence) also ends here, so setEmojiText adds nothing beyond plain setText.
        SpannableStringBuilder stringBuilder = toEmojiText(text);
        super.setText(stringBuilder, type);
    }

    /**
     * 设置文字带表情
     */
    public void setEmojiText(CharSequence text) {
        setText(text);
    }

    private SpannableStringBuilder toEmojiText(CharSequence text) {
        SpannableStringBuilder stringBuilder = null;
        // Empty or null text yields null, which TextView shows as empty text.
        if(!TextUtils.isEmpty(text)) {
            stringBuilder = new SpannableStringBuilder(text);
            Pattern pattern = Pattern.compile(EMOJI_PATTERN);
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                String emojiCode = matcher.group();
                Log.d("yf", "emoji text=" + emojiCode);
                ImageSpan emojiSpan = createEmojiSpan(emojiCode);
                // Codes without a table entry stay as plain text.
                if(emojiSpan != null) {
                    stringBuilder.setSpan(emojiSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return stringBuilder;
    }

    @Override
    public void append(CharSequence text, int start, int end) {
        // start and end still index correctly, because the builder holds the same characters as
        // the original text.
        SpannableStringBuilder stringBuilder = toEmojiText(text);
        super.append(stringBuilder, start, end);
    }

    public void appendText(CharSequence text) {
        // The base one-argument append forwards to the three-argument append overridden above, so
        // codes are still converted.
        super.append(text);
    }

    private void loadEmojis() {
        emojiMap = new HashMap<String, String>();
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
        // The base TextView constructor calls setText while both fields are still null, so the
        // context and table are filled here on first use; the constructor body later loads them
        // again.
        if (emojiMap == null) {
            context = getContext();
            loadEmojis();
        }
        String imageName = emojiMap.get(emojiCode);
        if (imageName != null) {
            Bitmap bitmap = FileUtils.readAssetBitmap(context, "emoji/" + imageName);
            float density = getContext().getResources().getDisplayMetrics().density;
            // Same density rules as the editor: at 1.5 the factor is 18 * 1.5 / 66 ≈ 0.409, and
            // densities other than 1.5 or less, 2 or 3 keep the asset size.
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
