/*
 * Shows one page of emojis. Each page parses the whole emoji list from the asset again and keeps
 * only its own slice: page p shows entries p*PAGE_SIZE to p*PAGE_SIZE+19, plus one extra cell for
 * delete. Clicks go to the OnEmojiActionListener set by the host; with none set, taps do nothing.
 * Cell images are read from the asset folder each time a cell is bound.
 */
package com.dravilix.topvideo.ui.emoji.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.core.comment.model.Emoji;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the emoji panel: a grid of PAGE_SIZE emojis (read from the emoji/emoji.json asset)
 * followed by a delete key.
 */
public class EmojiFragment extends Fragment {
    private static final String TAG = "EmojiFragment";
    /**
     * Emojis per page, not counting the delete cell. With 7 columns, the 21 cells fill exactly 3
     * rows.
     */
    public static final int PAGE_SIZE = 20;
    private static final int COLUMNS = 7;
    private static final String KEY_PAGE = "emoji_page";

    private OnEmojiActionListener emojiActionListener;
    /**
     * The slice this page shows. It stays empty until onCreateView runs.
     */
    private List<Emoji> emojis = new ArrayList<Emoji>();

    public interface OnEmojiActionListener {
        void onEmojiClick(Emoji emoji);

        void onDeleteClick();
    }

    public static EmojiFragment newInstance(int page) {
        EmojiFragment fragment = new EmojiFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * All emojis of the asset list, an empty list when it can't be read.
     */
    public static List<Emoji> loadEmojis(Context context) {
        String json = FileUtils.readAsset(context, Emoji.EMOJI_JSON);
        // A missing asset and a failed parse both end in an empty list.
        List<Emoji> list = json != null ? JacksonUtils.shareJacksonUtils().parseJson2List(json, Emoji.class) : null;
        return list != null ? list : new ArrayList<Emoji>();
    }

    public void setOnEmojiActionListener(OnEmojiActionListener listener) {
        this.emojiActionListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, page 0 is shown.
        int page = getArguments() != null ? getArguments().getInt(KEY_PAGE) : 0;
        List<Emoji> all = loadEmojis(getActivity());
        // Clamped so a page past the end gets an empty slice. For example, with 45 emojis, page 2
        // takes 40..44, and page 3 runs from 45 to 45 and holds nothing.
        int from = Math.min(page * PAGE_SIZE, all.size());
        // Copied so the page keeps its own list rather than a view of the parsed one.
        emojis = new ArrayList<Emoji>(all.subList(from, Math.min(from + PAGE_SIZE, all.size())));

        GridView grid = new GridView(getActivity());
        grid.setNumColumns(COLUMNS);
        grid.setGravity(Gravity.CENTER);
        grid.setAdapter(new EmojiAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (emojiActionListener == null) {
                    return;
                }
                // The last cell is the delete key.
                if (position == emojis.size()) {
                    emojiActionListener.onDeleteClick();
                } else {
                    emojiActionListener.onEmojiClick(emojis.get(position));
                }
            }
        });
        return grid;
    }

    private class EmojiAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One cell more than the emojis, for the delete key; an empty page still shows it.
            return emojis.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // null for the delete cell.
            return position < emojis.size() ? emojis.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled ImageView is reused; any other view is replaced with a new one.
            ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
            if (position < emojis.size()) {
                // Decoded from the assets every time a cell is bound; nothing here caches the
                // bitmaps.
                Bitmap bitmap = FileUtils.readAssetBitmap(parent.getContext(), Emoji.EMOJI_DIR + emojis.get(position).emoji_img);
                view.setImageBitmap(bitmap);
            } else {
                view.setImageResource(android.R.drawable.ic_input_delete);
            }
            return view;
        }
    }
}
