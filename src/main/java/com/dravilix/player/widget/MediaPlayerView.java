/*
 * Plays video inside a RelativeLayout: a SurfaceView at the bottom, a preview ImageView above it
 * and an optional cover view on top. Playback calls pass straight to a PlayerController, which is
 * a SurfacePlayerController at first or a MediaPlayer after setRendererView. That controller's
 * callbacks come back to this view, which acts on a few of them and forwards each one to the
 * listener set by setMediaPlayerListener. When the player reports a new video size, or the ratio
 * mode or layout changes, computeSurfaceLayoutParams works out the surface's size and centred
 * rectangle. onLayout then places the surface at that rectangle after the normal layout pass.
 */
package com.dravilix.player.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravilix.base.utils.BitmapUtils;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.player.core.MediaPlayer;
import com.dravilix.player.core.MediaPlayerStatus;
import com.dravilix.player.core.PlayerController;
import com.dravilix.player.core.SurfacePlayerController;
import com.dravilix.player.core.MediaPlayerListener;

public class MediaPlayerView extends RelativeLayout implements MediaPlayerListener {
    private static final String TAG = "MediaPlayerView";

	private SurfaceView surfaceView;
   private PlayerController player;
    /**
     * Ratio modes for setSurfaceRatioMode: fit keeps the whole picture inside the view, crop fills
     * the view and lets the picture overflow, and stretch fills the view whatever the aspect
     * ratio.
     */
    public static final int RATIO_FIT = 100;
    public static final int RATIO_CROP = 200;
    public static final int RATIO_STRETCH = 300;
    private int surfaceRatioMode = RATIO_FIT;
    /**
     * Last video size reported through onVideoSizeChange; while either is 0 the surface simply
     * fills the view.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Rectangle, in this view's coordinates, where onLayout puts the surface; only
     * computeSurfaceOffsets writes it, and in crop mode it can start at negative values or end
     * past the view's edges.
     */
    private int surfaceLeft = 0;
    private int surfaceTop = 0;
    private int surfaceRight = 0;
    private int surfaceBottom = 0;
    private MediaPlayerListener mediaPlayerListener;
    /**
     * Shows a still picture over the surface until rendering starts.
     */
    private ImageView previewView;
    /**
     * Optional view kept above everything else by setCoverView; release removes it.
     */
    private View coverView;
    /**
     * The player of a renderer view set by setRendererView; null while the built-in SurfaceView
     * is used.
     */
    protected MediaPlayer mediaPlayer;

    public MediaPlayerView(Context context) {
        super(context, null);
        initViews();
    }

    public MediaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initViews();
    }

    public MediaPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Called from onVideoSizeChange only when the size really differs, so the surface is resized
     * only on a change.
     */
    protected void updateVideoSize(int width, int height) {
        videoHeight = height;
        videoWidth = width;
        refreshSurfaceLayout();

    }

    /**
     * 初始化 创建视频区域
     */
    private void initViews() {
        setBackgroundColor(Color.BLACK);

        // The order of addView sets the stacking: the surface goes in first and lies below the
        // preview, so a visible preview hides the video.
        surfaceView = new SurfaceView(getContext());
        player = new SurfacePlayerController(surfaceView);
        player.setPlayerListener(this);

        surfaceView.setBackgroundColor(Color.TRANSPARENT);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		MediaPlayerView.super.addView(surfaceView, lp);//add the surface view into this layout

        previewView = new ImageView(getContext());
        previewView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The preview stays hidden until setPreviewData receives a non-null bitmap.
        previewView.setVisibility(View.GONE);
        previewView.setBackgroundColor(Color.WHITE);
        LayoutParams lpreview = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		MediaPlayerView.super.addView(previewView, lpreview);
    }

    /**
     * Shows the video in the given renderer view instead of the built-in SurfaceView: the view
     * takes the SurfaceView's place under the preview, and a new player draws into its surface.
     */
    protected void setRendererView(RenderTarget renderTarget) {
        // The old player is released before its surface view is removed. The new view is cast to
        // SurfaceView, so getRendererView must return one.
        player.release();
        removeView(surfaceView);
        surfaceView = (SurfaceView) renderTarget.getRendererView();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setPlayerListener(this);
        renderTarget.setMediaPlayerModule(mediaPlayer);
        player = mediaPlayer;
        // Index 0 keeps the new surface below the preview and cover, in the same place the
        // built-in surface had.
        MediaPlayerView.super.addView(surfaceView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSurfaceViewVisibility(int visibility) {
        if (surfaceView.getVisibility() != visibility) {
            surfaceView.setVisibility(visibility);
        }
    }

    /**
     * Hands the current surface to the player; reset calls this after player.reset, so the reset
     * player gets the surface again.
     */
    private void resetSurfaceView() {
        Log.d(TAG, "resetSurfaceView");
        player.resetSurfaceView(this.surfaceView);
    }

    /**
     * A null bitmap clears the picture and restores the black background but leaves the preview's
     * visibility as it was. A non-null bitmap shows the preview and uses a blurred copy of it as
     * the background around the video.
     */
    public void setPreviewData(Bitmap bitmap) {
        Log.d(TAG, "setPreviewData bitmap: " + bitmap);
        previewView.setImageBitmap(bitmap);
        if (bitmap != null) {
               previewView.setVisibility(View.VISIBLE);
              setBackgroundDrawable(new BitmapDrawable(BitmapUtils.blur(bitmap,0.6f,40)));
        } else {
            setBackgroundColor(Color.BLACK);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow");
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.d(TAG, "onFinishInflate");
    }


    /**
     * The normal RelativeLayout pass places the surface from its LayoutParams, and the explicit
     * layout call then moves it to the stored rectangle. Example: a 1600x900 view with 800x800
     * video in fit mode puts the surface at 350,0 to 1250,900.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Log.d(TAG, "onLayout change:" + changed + " l: " + l + " t: " + t + " r: " + r + " b: " + b);
        if (surfaceView != null) {
            // Sizes are recomputed only when this view's bounds changed; otherwise the last stored
            // rectangle is reused.
            if (changed) {
                Log.i(TAG, "onLayout rest params");
                refreshSurfaceLayout();
            }
            surfaceView.layout(surfaceLeft, surfaceTop, surfaceRight, surfaceBottom);
        }
    }

    /**
     * 按当前比例模式和视频尺寸重新设置视频区域大小
     */
    public void refreshSurfaceLayout() {
        // Computing the params also updates the offsets that onLayout uses, and setting them on
        // the surface requests a new layout pass.
        RelativeLayout.LayoutParams lp = computeSurfaceLayoutParams(surfaceRatioMode, videoWidth, videoHeight);
        surfaceView.setLayoutParams(lp);
    }

    /**
     * 计算 surfaceView大小设置
     * @param ratio
     *            the ratio mode
     * @param srcWidth
     *            视频的宽度
     * @param srcHeight
     *            视频的高度
     */
    private RelativeLayout.LayoutParams computeSurfaceLayoutParams(int ratio, int srcWidth, int srcHeight){
        // Before the first layout this view's size is 0, and before the first size report the
        // video size is 0. In either case the surface fills the view and the offsets span the
        // whole view.
        final int contentWidth = getWidth();
        final int contentHeight = getHeight();
        if(contentWidth == 0 || contentHeight == 0 || srcWidth == 0 || srcHeight == 0){
            Log.w(TAG, "getSurfaceviewLayoutParams>>>container size is zero.");
            computeSurfaceOffsets(contentWidth, contentHeight, contentWidth, contentHeight);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            return lp;
        }

        // Comparing width-to-height ratios shows which side limits: a larger container ratio means
        // the view is relatively wider than the video.
        final float containerRatio = (float)contentWidth / contentHeight;
        final float mediaRatio = (float)srcWidth / srcHeight;

        int w = 0, h = 0;
        switch (ratio) {
            // Fit: the limiting side fills the view and the other side shrinks. Example: a
            // 1600x900 view (ratio 1.78) and 800x800 video (ratio 1.0) give 900x900, which leaves
            // 350 pixels on the left and on the right.
            case RATIO_FIT: {
                // Zero sizes already returned above, so only negative sizes reach this 4:3 box.
                if(srcWidth <= 0 || srcHeight <= 0){
                    w = Math.min(contentHeight*4/3, contentWidth);
                    h = Math.min(contentWidth*3/4, contentHeight);
                } else {
                    if (containerRatio > mediaRatio) {
                        w = (int) (contentHeight * mediaRatio);
                        h = contentHeight;
                    } else {
                        w = contentWidth;
                        h = (int) (contentWidth / mediaRatio);
                    }
                }
                break;
            }
            // Crop: the other side fills the view and the limiting side overflows. Example: the
            // same 1600x900 view and 800x800 video give 1600x1600, so the top offset becomes
            // (900-1600)/2 = -350.
            case RATIO_CROP: {//裁剪，保持原始宽高比，填满屏幕
                if(srcWidth <= 0 || srcHeight <= 0){
                    /**
                     * 设置一个宽高值，来保持 4x3 的比例。
                     */
                    w = Math.min(contentHeight*4/3, contentWidth);
                    h = Math.min(contentWidth*3/4, contentHeight);
                } else {
                    if (containerRatio > mediaRatio) {
                        w = contentWidth;
                        h = (int) (contentWidth / mediaRatio);
                    } else {
                        h = contentHeight;
                        w = (int) (contentHeight * mediaRatio);
                    }
                }
                break;
            }
            case RATIO_STRETCH: {//拉伸
                w = contentWidth;
                h = contentHeight;
                break;
            }
            // Unknown modes get the largest 4:3 box that fits. Example: a 1920x1080 view gives
            // min(1440,1920) by min(1440,1080), that is 1440x1080.
            default: {
                w = Math.min(contentHeight*4/3, contentWidth);
                h = Math.min(contentWidth*3/4, contentHeight);
                break;
            }
        }

        Log.i(TAG, "getSurfaceviewLayoutParams>>>container size:"+contentWidth+"x"+contentHeight+",surface size:"+srcWidth+"x"+srcHeight+",target size:"+w+"x"+h);
        // The offsets are stored here as a side effect, so every call changes where onLayout will
        // place the surface.
        computeSurfaceOffsets(contentWidth, contentHeight, w, h);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        return lp;
    }

    /**
     * Centres a selfW by selfH box in the container using integer halves; a box larger than the
     * container gives a negative left or top.
     */
    private void computeSurfaceOffsets(int containerW, int containerH, int selfW, int selfH) {
        surfaceLeft = (containerW-selfW)/2;
        surfaceTop = (containerH-selfH)/2;
        surfaceRight = surfaceLeft+selfW;
        surfaceBottom = surfaceTop+selfH;
    }

    public void setMediaPlayerListener(MediaPlayerListener listener) {
        this.mediaPlayerListener = listener;
    }

    /**
     * Any earlier cover is removed first; the new one is added last, so it lies above the surface
     * and the preview.
     */
    public void setCoverView(View view) {
        if (coverView != null) {
            removeView(coverView);
        }
        coverView = view;
        super.addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Any int is accepted; values other than the three constants use the 4:3 default in
     * computeSurfaceLayoutParams.
     */
    public void setSurfaceRatioMode(int mode) {
        surfaceRatioMode = mode;
        refreshSurfaceLayout();
    }

    /**
     * setVideoPath 设置播放的视频
     */

    public void setVideoPath(String videoPath) {
    	// The context is cast to Activity to keep the screen on, so this view must be created with
    	// an Activity context; release and reset clear the flag again.
    	player.setVideoPath(videoPath);
    	player.getStatus();
        DisplayUtils.keepScreenOn((Activity) getContext());
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void stop() {
    	player.stop();
    }

    public void setStartPos(int pos) {
    	player.setStartPos(pos);
    }

    public void setVideoCropType(int type) {
    	player.setVideoCropType(type);
    }

    public void setDisplayParams(int vOutW, int vOutH, int vOutFps) {
    	player.setDisplayParams(vOutW, vOutH, vOutFps);
    }

    public int getDefaultRotation() {
        return player.getDefaultRotation();
    }

    public void setVideoFlipType(int type) {
    	player.setVideoFlipType(type);
    }

    public void setPreviewPath(String path, int width, int height) {
    	player.setPreviewPath(path, width, height);
    }

    public void setPreviewTail(String path, long size, int width, int height) {
        Log.d(TAG, "setPreviewTail path=" + path + " x=" + width + " y=" + height);
        player.setPreviewTail(path, size, width, height);
    }

    public void setBufferRange(long a, long b) {
    	player.setBufferRange(a, b);
    }

    public void setVolume(int volume) {
    	player.setVolume(volume);
    }

    public void setLooping(boolean loop){
    	player.setLooping(loop);
	};

    public void start() {
    	player.start();
    }

    public void pause() {
    	player.pause();
    }

    public int getDuration() {
        return player.getDuration();
    }

    /**
     * After completion the full duration is returned instead of the player's current position.
     */
    public int getCurrentPosition() {
        return player.getStatus() == MediaPlayerStatus.COMPLETED ? player.getDuration() : player.getCurrentPosition();
    }

    public void seekTo(int pos) {
        player.seekTo(pos);
    }

    /**
     * The video is open: prepared, playing, paused, stopped or completed.
     */
    public boolean isReady() {
        MediaPlayerStatus status = player.getStatus();
        return status != MediaPlayerStatus.IDLE && status != MediaPlayerStatus.PREPARING
                && status != MediaPlayerStatus.ERROR;
    }

    public byte[] getCurrentPlayFrame() {
        return player.getCurrentPlayFrame();
    }

    public String getHostIP() {
        return player.getHostIP();
    }

    public long getBitrate() {
        return player.getBitrate();
    }

    public int getDownloadSpeed() {
        return player.getDownloadSpeed();
    }

    public boolean isLive() {
        return player.isLive();
    }

    public void setDecodeMode(int mode){
      player.setDecodeMode(mode);
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    /**
     * Releases the player and drops the cover, but leaves the preview image and the surface in
     * place.
     */
    public void release() {
        Log.d(TAG, "release");
        player.release();
        if (coverView != null) {
            removeView(coverView);
            coverView = null;
        }
        DisplayUtils.clearKeepScreenOn((Activity) getContext());
    }

    /**
     * Resets the player rather than releasing it, clears the preview image and hands the surface
     * back through resetSurfaceView.
     */
    public void reset() {
        Log.d(TAG, "reset");
        player.reset();
        previewView.setImageBitmap(null);
        resetSurfaceView();
        DisplayUtils.clearKeepScreenOn((Activity) getContext());
    }

    public void resume() {
    	player.resume();
    }

    public void suspend() {
    	player.suspend();
    }

    @Override
    public void onRenderStart() {
        Log.d(TAG, "onRenderStart");
        // Hides the preview so that the first rendered frame is not covered, then forwards the
        // event.
        previewView.setVisibility(View.GONE);
        if (mediaPlayerListener != null) {
            mediaPlayerListener.onRenderStart();
        }
    }

    @Override
    public void onBufferStart() {
        Log.d(TAG, "onBufferStart");
        // Each callback forwards to the outer listener only when one is set; with no listener set,
        // events are only logged.
        if (mediaPlayerListener != null) {
            mediaPlayerListener.onBufferStart();
        }
    }

    @Override
    public void onBufferUpdate(int percent) {
        Log.d(TAG, "onBufferUpdate");
        if (mediaPlayerListener != null) {
            mediaPlayerListener.onBufferUpdate(percent);
        }
    }

    @Override
    public void onBufferEnd(int sec) {
        Log.d(TAG, "onBufferEnd speed: " + sec);
        if (mediaPlayerListener != null) {
            mediaPlayerListener.onBufferEnd(sec);
        }
    }

    @Override
    public void onCompleted() {
        Log.d(TAG, "onCompleted");
        if (mediaPlayerListener != null) {
            mediaPlayerListener.onCompleted();
        }
    }

    @Override
    public void onError(int error) {
        Log.d(TAG, "onError");
        if (mediaPlayerListener != null) {
            mediaPlayerListener.onError(error);
        }
    }

    @Override
    public void onPrepared() {
        Log.d(TAG, "onPrepared");
        if (mediaPlayerListener != null) {
            mediaPlayerListener.onPrepared();
        }
    }

    @Override
    public void onPlayed() {
        Log.d(TAG, "onPlayed");
        if (mediaPlayerListener != null) {
            mediaPlayerListener.onPlayed();
        }
    }

    @Override
    public void onPaused() {
        Log.d(TAG, "onPaused");
        if (mediaPlayerListener != null) {
            mediaPlayerListener.onPaused();
        }
    }

    @Override
    public void onVideoSizeChange(int width, int height) {

        // Repeated reports of the same size are dropped, and the outer listener does not hear of
        // them either. A new size is stored and the surface resized before the listener is told.
        if (videoWidth != width || videoHeight != height) {
            Log.d(TAG, "onVideoSizeChange width =" + width + " height=" + height);
            updateVideoSize(width, height);
            if (mediaPlayerListener != null) {
                mediaPlayerListener.onVideoSizeChange(width, height);
            }
        }
    }


}
