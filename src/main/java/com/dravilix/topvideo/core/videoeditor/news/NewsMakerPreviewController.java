/*
 * Drives the editing preview. It loops the recorded video muted under a cover layer that holds the
 * template background and an editable title, and plays the template music in a separate looping
 * MediaPlayer. attachPlayer must run first: it inflates the cover view, and applyVideoPath and
 * applyTemplate use that view. Three flags coordinate the music with user pause and resume,
 * activity lifecycle calls and stopSound, so that each path restarts music only when it should.
 * captureTitle renders the typed title into a bitmap for the overlay that goes into the exported
 * video.
 */
package com.dravilix.topvideo.core.videoeditor.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.ViewUtils;
import com.dravilix.base.widget.AdvancedEditText;
import com.dravilix.player.widget.MediaPlayerView;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.videoeditor.news.model.NewsTemplateItem;
import com.dravilix.topvideo.core.videoeditor.news.model.TextWaterMarkConfig;

import java.io.IOException;

/**
 * 快闪编辑播放效果控制
 */
public class NewsMakerPreviewController {
    private static final String TAG = "NewsMakerPreviewController";

    private FrameLayout coverRoot;
    private AdvancedEditText titleEditor;
    private ImageView backgroundView;
    private NewsTemplateItem template;

    /**
     * Music path built from the template's bgm name. It stays null until applyTemplate runs, so
     * playSound does nothing before then.
     */
    private String soundPath;
    private MediaPlayer soundPlayer;
    private Context context;
    private MediaPlayerView playerView;

    /**
     * Set while the activity is paused, so that a video applied in the background is suspended at
     * once.
     */
    private boolean mIsActivityBackground = false;
    /**
     * Whether resume paths may restart the music. It is cleared by user pause and by the silent
     * video mode.
     */
    private boolean mPlaySoundEnable = true;
    /**
     * True after stopSound. resume reads it so music stopped on purpose stays stopped.
     */
    private boolean mSoundStopped = false;

    // 文字大小
    private final static int DEFAULT_TEXT_SIZE = 40;

    public NewsMakerPreviewController(Context c) {
        context = c;
        soundPlayer = new MediaPlayer();

    }

    /**
     * Inflates once and caches the views. Later calls return the same root, so the player is never
     * given a second cover.
     */
    private View inflateCoverView() {
        if (coverRoot == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            coverRoot = (FrameLayout) layoutInflater.inflate(R.layout.yf_sub_news_preview_controller,
                    null);
            backgroundView = (ImageView) coverRoot.findViewById(R.id.background);
            titleEditor = (AdvancedEditText) coverRoot.findViewById(R.id.title);
        }
        return coverRoot;
    }

    public void attachPlayer(MediaPlayerView playerView){
        this.playerView = playerView;
        playerView.setCoverView(inflateCoverView());
    }

    /**
     * Restarts the player on a new path with crop type 1 and looping. With needPlaySound true, the
     * video is muted, the cover is shown and the template music restarts. With false, the cover is
     * hidden and the music stops.
     */
    public void applyVideoPath(String path,boolean needPlaySound,int flipType) {
        Log.d(TAG, "setVideoPath path: " + path + " isEditState: " + needPlaySound + " mIsActivityBackground: " + mIsActivityBackground);

        playerView.stop();
        playerView.setSurfaceViewVisibility(View.INVISIBLE);

        playerView.setVideoPath(path);
        playerView.setVideoCropType(1);
        playerView.setSurfaceViewVisibility(View.VISIBLE);
        playerView.setVideoFlipType(flipType);
        playerView.setLooping(true);
        if (needPlaySound) {
            playerView.setVolume(0);
            coverRoot.setVisibility(View.VISIBLE);
            mPlaySoundEnable = true;
            playSound();
        } else {
            coverRoot.setVisibility(View.INVISIBLE);
            mPlaySoundEnable = false;
            stopSound();
        }
        // The player was restarted above, so it has to be suspended again if the activity is not
        // in the foreground.
        if (mIsActivityBackground) {
            onActivityPause();
        }
    }

    /**
     * Shows the template background, points the music at the template's bgm and starts it from the
     * beginning, then lays out the title editor from the bigTitle config.
     */
    public void applyTemplate(NewsTemplateItem item) {
        template = item;
        ImageLoader.with(context)
                .load(item.background)
                .into(backgroundView);
        String cState = NewsFileHelper.getBgmPath(context, item.bgm);
        Log.d(TAG, "setNewsTemplate item bgm: " + cState);
        soundPath = cState;

        playSound();
        // 设定水印参数
        TextWaterMarkConfig bigTitle = item.effectConfig.bigTitle;
        updateTitle(bigTitle);
        titleEditor.resizeText();
    }

    /**
     * Sizes the title box to width by height*4/3 and places it height/6 above y, giving height/6
     * of room above and below the text. On a 1080 px screen with width 400, height 60, x 20 and y
     * 100, the box is 900 by 180 at margins 45 and 202, with text size 135. NewsOverlayMaker
     * applies the same y - height/6 offset, so the captured bitmap lands where the preview shows
     * it.
     */
    private void updateTitle(TextWaterMarkConfig bigTitle) {
        int width = NewsFileHelper.scaleToScreen(context, bigTitle.width);
        int height = NewsFileHelper.scaleToScreen(context, bigTitle.height * 4 / 3);
        Log.d(TAG, "updateTitle config: " + bigTitle
                + " width: " + width
                + " height: " + height
                + " root width: " + coverRoot.getWidth()
                + " root height: " + coverRoot.getHeight());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.leftMargin = NewsFileHelper.scaleToScreen(context, bigTitle.x);
        lp.topMargin = NewsFileHelper.scaleToScreen(context, bigTitle.y - bigTitle.height / 6);
        lp.gravity = Gravity.START | Gravity.TOP;
        titleEditor.setLayoutParams(lp);
        int textSize = NewsFileHelper.scaleToScreen(context, bigTitle.height);
        // Only the first colour in the config list is used.
        int color = Color.parseColor(bigTitle.color.get(0));
        titleEditor.setResizeTextEnabled(true);
        titleEditor.setOriginalTextSize(textSize);
        titleEditor.setHanziLengthLimited(true);
        titleEditor.setMaxLength(bigTitle.max_length);
        titleEditor.setHintTextColor(Color.parseColor(bigTitle.hint_color));
        ViewUtils.setCursorColor(titleEditor, Color.parseColor(bigTitle.cursor_color));
        titleEditor.setTextColor(color);
        titleEditor.setTypeface(Typeface.defaultFromStyle(bigTitle.bold == 1 ? Typeface.BOLD : Typeface.NORMAL));
        // Uses a fixed blur radius of 0.2 and offsets the shadow by drop_shadow on both axes.
        titleEditor.setShadowLayer(0.2f, bigTitle.drop_shadow, bigTitle.drop_shadow,
                Color.parseColor(bigTitle.drop_shadow_color));
        titleEditor.setGravity(Gravity.START | Gravity.TOP);
        titleEditor.invalidate();
    }

    /**
     * MediaPlayer accepts setDataSource only after reset, so the player is stopped and reset
     * first. After an IOException the music stays off and mSoundStopped keeps its old value.
     */
    private void playSound() {
        Log.d(TAG, "playSound mSoundPath: " + soundPath);
        if (!StringUtils.isEmpty(soundPath)) {
            try {
                soundPlayer.stop();
                soundPlayer.reset();
                soundPlayer.setDataSource(soundPath);
                soundPlayer.prepare();
                soundPlayer.start();
                mSoundStopped = false;
                soundPlayer.setLooping(true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records the stop so that resume and onActivityResume do not restart the music.
     */
    private void stopSound() {
        soundPlayer.stop();
        mSoundStopped = true;
    }

    /**
     * Both players are unusable afterwards, and no further calls are guarded.
     */
    public void release(){
        playerView.release();
        soundPlayer.release();
    }

    /**
     * Clears mPlaySoundEnable so that an activity resume does not undo the user's pause.
     */
    public void pause() {
        mPlaySoundEnable = false;
        playerView.pause();
        soundPlayer.pause();
    }

    /**
     * Music restarts only if it was not stopped by stopSound.
     */
    public void resume() {
        mPlaySoundEnable = !mSoundStopped;
        playerView.resume();
        if (mPlaySoundEnable) {
            soundPlayer.start();
        }
    }

    /**
     * Marks the activity as backgrounded. The flag is read by applyVideoPath.
     */
    public void onActivityPause() {
        Log.d(TAG, "onActivityPause mPlaySoundEnable: " + mPlaySoundEnable
                + " mIsActivityBackground: " + mIsActivityBackground);
        mIsActivityBackground = true;
        playerView.suspend();
        soundPlayer.pause();
    }

    public void onActivityResume() {
        Log.d(TAG, "onActivityResume mPlaySoundEnable: " + mPlaySoundEnable + " mIsActivityBackground: " + mIsActivityBackground);
        mIsActivityBackground = false;
        playerView.resume();
        if (mPlaySoundEnable) {
            soundPlayer.start();
        }
    }

    /**
     * Hides the cursor so it is not drawn into the bitmap. An empty title is replaced by a space
     * while the cache is built, then cleared again. The returned bitmap is the view's own drawing
     * cache, not a copy.
     */
    public Bitmap captureTitle() {
        boolean isTmpText = false;
        titleEditor.setCursorVisible(false);
        if (StringUtils.isEmpty(titleEditor.getText().toString())) {
            titleEditor.setText(" ");
            isTmpText = true;
        }
        titleEditor.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        titleEditor.setDrawingCacheEnabled(true);
        titleEditor.buildDrawingCache();

        Bitmap titleBitmap = titleEditor.getDrawingCache();
        titleEditor.setCursorVisible(true);
        if (isTmpText) {
            titleEditor.getText().clear();
        }
        return titleBitmap;
    }

    public String getTitle() {
        return titleEditor.getText().toString();
    }

}
