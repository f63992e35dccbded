/*
 * A video player view for editing: it shows the video through an OpenGL renderer with editable
 * overlay elements, and plays separate dub audio clips in step with the video. Incoming edit
 * elements are split by type, with GL elements going to the inner renderer view and dub elements
 * to the DubPlayer. While the video plays, a handler loop reads the video position every 65 ms and
 * pushes it to the renderer, the dub player and an optional listener, and it pauses and seeks back
 * when a play range ends. The renderer view stores scene settings in a pending config while no GL
 * scene exists, and it saves and restores the scene state across surface loss.
 */
package com.dravilix.player.core.edit.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.dravilix.base.utils.Log;
import com.dravilix.base.widget.OesTextureRenderer;
import com.dravilix.player.core.PlayerController;
import com.dravilix.player.core.edit.MediaEditor;
import com.dravilix.player.core.edit.OnMediaEditElementClickListener;
import com.dravilix.player.core.edit.model.MediaDubElement;
import com.dravilix.player.core.edit.model.MediaEditElement;
import com.dravilix.player.core.edit.model.MediaGLEditElement;
import com.dravilix.player.core.edit.widget.scene.MediaEditScene;
import com.dravilix.player.core.PlaybackListener;
import com.dravilix.player.widget.GLSurfaceRendererView;
import com.dravilix.player.widget.MediaPlayerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class GLMediaEditView extends MediaPlayerView implements MediaEditor<MediaEditElement> {
    private static final String TAG = "GLMediaEditView";
    /**
     * Delay between two progress ticks, so positions update about 15 times a second while playing.
     */
    private static final int UPDATE_INTERVAL_MS = 65;
    private OnPlayerProgressChangeListener progressListener = null;
    /**
     * Set by selectElement and cleared by clearSelection; hasSelection reports this flag rather
     * than asking the scene.
     */
    private boolean elementSelected = false;
    private DubPlayer dubPlayer;

    /**
     * Gates the progress loop: updateProgress returns at once when this is false, so a tick still
     * queued after stopUpdateProgress does nothing.
     */
    private boolean progressUpdating = false;
    /**
     * Posted again by updateProgress itself after each tick, which forms the loop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };
    /**
     * A Handler made with no Looper argument uses the looper of the constructing thread, so
     * progress ticks run on that thread.
     */
    private Handler handler = new Handler();
    private MediaEditRendererView rendererView;
    /**
     * The played range in ms; playback pauses and goes back to playStartPos when it reaches
     * playEndPos. -1 = the whole video.
     */
    private int playStartPos = -1;
    private int playEndPos = -1;

    public GLMediaEditView(Context context) {
        this(context, null);
    }

    public GLMediaEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLMediaEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rendererView = new MediaEditRendererView(context);
        setRendererView(rendererView);
        // Asks ijkplayer for accurate seeking, so seeks such as the jump back to the range start
        // aim at the given ms rather than a nearby keyframe.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
        dubPlayer = new DubPlayer();
    }

    @Override
    public void setMode(int mode) {
        rendererView.setMode(mode);
    }

    @Override
    public void setElements(ArrayList<MediaEditElement> elements) {
        // Elements of neither type are dropped, and a null list clears both the renderer and the
        // dub player, because each gets an empty list.
        ArrayList<MediaGLEditElement> editElements = new ArrayList<>();
        ArrayList<MediaDubElement> dubElements = new ArrayList<>();
        for (int i = 0; elements != null && i < elements.size(); i++) {
            MediaEditElement element = elements.get(i);
            if (element instanceof MediaGLEditElement) {
                editElements.add((MediaGLEditElement) element);
            } else if (element instanceof MediaDubElement) {
                dubElements.add((MediaDubElement) element);
            }
        }
        rendererView.setElements(editElements);
        // The dub player keeps this new list and sorts it by start position.
        dubPlayer.setDubElements(dubElements);
    }

    @Override
    public void setPosition(int position) {
        rendererView.setPosition(position);
    }

    public void setOnMediaEditElementClickListener(OnMediaEditElementClickListener listener) {
        rendererView.setOnMediaEditElementClickListener(listener);
    }

    @Override
    public void addElement(MediaEditElement element) {
        if (element instanceof MediaGLEditElement) {
            rendererView.addElement((MediaGLEditElement) element);
        } else if (element instanceof MediaDubElement) {
            dubPlayer.addDubElement((MediaDubElement) element);
        }
    }

    @Override
    public void removeElement(MediaEditElement element) {
        if (element instanceof MediaGLEditElement) {
            rendererView.removeElement((MediaGLEditElement) element);
        } else if (element instanceof MediaDubElement) {
            dubPlayer.removeDubElement((MediaDubElement) element);
        }
    }

    @Override
    public void selectElement(MediaEditElement element) {
        // The flag is set for any argument, but only a GL element is forwarded to the renderer.
        elementSelected = true;
        if (element instanceof MediaGLEditElement) {
            rendererView.selectElement((MediaGLEditElement) element);
        }
    }

    @Override
    public void updateElement(MediaEditElement element) {
        if (element instanceof MediaGLEditElement) {
            rendererView.updateElement((MediaGLEditElement) element);
        }
    }

    @Override
    public void clearSelection() {
        elementSelected = false;
        rendererView.clearSelection();
        rendererView.requestRender();
    }

    @Override
    public boolean hasSelection() {
        return elementSelected;
    }

    public void setDubPlayEnable(boolean enable) {
        dubPlayer.setEnabled(enable);
    }

    @Override
    public void setVideoSize(int width, int height) {
        // The size goes both to the parent view and to the renderer scene, or to the renderer's
        // pending config when there is no scene yet.
        super.updateVideoSize(width, height);
        rendererView.setVideoSize(width, height);
    }

    public void setDubVolume(float volume) {
        if (dubPlayer != null) {
            dubPlayer.setVolume(volume);
        }
    }

    public int getSurfaceWidth() {
        return rendererView.getSurfaceWidth();
    }

    public int getSurfaceHeight() {
        return rendererView.getSurfaceHeight();
    }

    /**
     * Plays only startPos..endPos (ms): playback starts at startPos and stops at endPos.
     */
    public void setPlayRange(int startPos, int endPos) {
        // Kept for updateProgress. Example: with range 2000..5000, a tick that reads 5010 pauses
        // playback and seeks back to 2000.
        playStartPos = startPos;
        playEndPos = endPos;
        setStartPos(startPos);
        // Moves the scene to the start frame of the range before playback reaches it.
        rendererView.setPosition(startPos);
    }

    @Override
    public void resume() {
        super.resume();
        rendererView.resume();
    }

    @Override
    public void suspend() {
        super.suspend();
        rendererView.pause();
    }

    public void setOnPlayerProgressChangeListener(OnPlayerProgressChangeListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void start() {
        super.start();
        // Marks the dub player as requested to play, so a clip it loads on a later tick starts
        // right away.
        dubPlayer.onRequestPlay();
    }

    @Override
    public void pause() {
        super.pause();
        dubPlayer.onRequestPause();
    }

    @Override
    public void onPlayed() {
        super.onPlayed();
        Log.d(TAG, "onPlayed");
        // The progress loop runs only between onPlayed and onPaused/onCompleted.
        startUpdateProgress();
        if (dubPlayer != null) {
            dubPlayer.onPlayed();
        }
    }

    @Override
    public void onPaused() {
        super.onPaused();
        Log.d(TAG, "onPaused");
        stopUpdateProgress();
        if (dubPlayer != null) {
            dubPlayer.onPaused();
        }
    }

    @Override
    public void onCompleted() {
        Log.d(TAG, "onCompleted");
        // The loop stops before the parent handles completion, so no tick reads the position
        // during that handling.
        stopUpdateProgress();
        super.onCompleted();
        if (dubPlayer != null) {
            dubPlayer.onCompleted();
        }
    }

    @Override
    public void release() {
        super.release();
        if (dubPlayer != null) {
            dubPlayer.release();
        }
    }

    @Override
    public void stop() {
        super.stop();
        // Stopping the video only pauses the dub audio; its clip stays loaded.
        dubPlayer.onRequestPause();
    }

    private void startUpdateProgress() {
        Log.d(TAG, "startUpdateProgress");
        // Removes any queued tick first, so repeated onPlayed calls never leave two loops posting
        // at once.
        stopUpdateProgress();
        progressUpdating = true;
        // The first tick runs at once, on the calling thread, instead of after the delay.
        updateProgress();
    }

    private void stopUpdateProgress() {
        Log.d(TAG, "stopUpdateProgress");
        progressUpdating = false;
        handler.removeCallbacks(progressUpdater);
    }

    private void updateProgress() {
        if (!progressUpdating) return;
        // One position read feeds the renderer, the dub player and the listener, so all three see
        // the same value in a tick.
        int current = mediaPlayer.getCurrentPosition();

        if (rendererView != null) {
            rendererView.setPosition(current);
        }

        // Dub audio follows the video only while the video is playing, so a tick in another state
        // never starts a clip.
        if (dubPlayer != null && isPlaying()) {
            dubPlayer.updateCurrentPosition(current);
        }

        if (progressListener != null) {
            progressListener.onProgressChanged(current);
        }
        // Checked after the listener call, so the listener still gets the position that passed the
        // end once. A playEndPos of -1 or 0 disables the check.
        if (playEndPos > 0 && current >= playEndPos) {
            pause();
            seekTo(playStartPos);
            // No repost here, so the loop ends until the next start of the progress loop.
            return;
        }
        handler.postDelayed(progressUpdater, UPDATE_INTERVAL_MS);
    }

    public interface OnPlayerProgressChangeListener {
        void onProgressChanged(int positionMs);
    }

    /**
     * Plays dub clips through one IjkMediaPlayer shared by all clips. Elements are kept sorted by
     * startPos; overIndex is the clip that covers the current video position (-1 for none) and
     * lastIndex is the clip before it, used to pick a search direction.
     */
    private static class DubPlayer extends PlaybackListener {
        private IjkMediaPlayer player;
        private ArrayList<MediaDubElement> elements = new ArrayList<>();
        private int overIndex = -1;
        private int lastIndex = -1;
        /**
         * Turned off by setDubPlayEnable(false); while false no new clip is loaded.
         */
        private boolean enabled = true;
        /**
         * True between onRequestPlay and onRequestPause/onCompleted; a newly loaded clip starts
         * only while this holds.
         */
        private boolean playRequested = false;

        private Comparator<MediaDubElement> comparator = new Comparator<MediaDubElement>() {
            @Override
            public int compare(MediaDubElement lhs, MediaDubElement rhs) {
                // Ascending by startPos; Collections.sort is stable, so clips with equal starts
                // keep their insertion order.
                return lhs.startPos > rhs.startPos ? 1 : (lhs.startPos < rhs.startPos ? -1 : 0);
            }
        };

        public DubPlayer() {
            player = new IjkMediaPlayer();
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setVolume(float volume) {
            // Maps the caller's scale onto the player's: 50 gives 1.0, 100 gives 2.0 and 0 gives
            // silence.
            float actualVolume = volume * 2 / 100;
            Log.d(TAG, " DubPlayer setVolume " + actualVolume);
            player.changeAudioVolume(actualVolume);
        }

        public void setDubElements(ArrayList<MediaDubElement> elements) {
            // Keeps the given list itself and sorts it in place, so the caller's list is reordered
            // too.
            this.elements = elements;
            Collections.sort(this.elements, comparator);
        }

        public void addDubElement(MediaDubElement element) {
            elements.add(element);
            Collections.sort(this.elements, comparator);
        }

        public void removeDubElement(MediaDubElement element) {
            // Removal keeps the order sorted, but overIndex and lastIndex are left as they are;
            // findOverIndex checks the element at those indices against the position instead of
            // trusting them.
            elements.remove(element);
        }

        public void release() {
            // The player is reset before it is released.
            player.reset();
            player.release();
        }

        public void updateCurrentPosition(int position) {
            Log.d(TAG, "DubPlayer   updateCurrentPosition   " + position);
            // Each call either keeps the current clip, pauses when no clip covers the position, or
            // loads the clip that does.
            int newOverIndex = findOverIndex(position);

            // Same clip as before: it is only restarted when the player has stopped, seeking to
            // the offset inside the clip. Example: clip startPos 3000 and position 4200 give
            // seekTo(1200).
            if (newOverIndex == overIndex) {
                if (overIndex > -1 && enabled) {
                    MediaDubElement element = elements.get(overIndex);
                    if (!player.isPlaying()) {
                        setVolume(element.volume);
                        player.seekTo(position - element.startPos);
                        player.start();
                        Log.e(TAG, "DubPlayer start with same overIndex,position:" + position + ",dub.startPos:" + element.startPos);
                    }
                }
                return;
            }

            // The clip changed, so the old one becomes lastIndex for the next search.
            lastIndex = overIndex;
            overIndex = newOverIndex;
            // The position lies in a gap between clips or outside them all, so the audio pauses.
            if (overIndex < 0) {
                player.pause();
                return;
            }

            // When disabled, no clip is loaded and overIndex is cleared, so a later tick loads the
            // clip once playback is enabled again.
            if (!enabled) {
                overIndex = -1;
                return;
            }

            MediaDubElement dub = elements.get(overIndex);
            Log.d(TAG, "DubPlayer   prepare play   " + overIndex);
            // The shared player is reset and loaded with the new clip's file, then given its
            // volume and the offset into the clip.
            player.reset();
            player.setDataSource(dub.dubPath);
            player.prepareAsync();
            setVolume(dub.volume);
            player.seekTo(position - dub.startPos);
            Log.e(TAG, "DubPlayer start  position:" + position + ",dub.startPos:" + dub.startPos);

            // Without a play request the clip stays loaded and seeked; a later tick with the same
            // overIndex starts it through the branch above.
            if (playRequested) {
                Log.d(TAG, "DubPlayer   start play   " + (position - dub.startPos));
                player.start();
            }

        }

        public void onRequestPlay() {
            Log.d(TAG, "DubPlayer  onRequestPlay");
            playRequested = true;
        }

        public void onRequestPause() {
            Log.d(TAG, "DubPlayer  onRequestPause");
            playRequested = false;
            // Pausing here also stops a clip that is playing, not only new starts.
            player.pause();
        }

        @Override
        public void onCompleted() {
            Log.d(TAG, "DubPlayer  onCompleted");
            super.onCompleted();
            playRequested = false;
            player.pause();
        }

        private int findOverIndex(int position) {
            // Fast path: the clip in use still covers the position, so no search runs.
            if (overIndex > -1 && overIndex < elements.size()) {
                MediaDubElement element = elements.get(overIndex);
                if (element.startPos <= position && position < element.endPos) {
                    return overIndex;
                }
            }

            // search from the last index, backwards if the position lies before it
            int step = 1;
            // Example: clips 0-1000, 2000-3000 and 5000-6000 with lastIndex 2 and position 2500;
            // clip 2 starts at 5000 > 2500, so step is -1 and the scan checks 2 then 1 and returns
            // 1.
            if (lastIndex > -1 && lastIndex < elements.size()) {
                MediaDubElement element = elements.get(lastIndex);
                if (element.startPos > position) {
                    step = -1;
                }
            }

            // The scan runs from lastIndex (or 0) toward one end of the list only, and gives -1
            // when no clip there has startPos <= position < endPos.
            for (int i = lastIndex > -1 ? lastIndex : 0; i > -1 && i < elements.size(); i += step) {
                MediaDubElement element = elements.get(i);
                if (element.startPos <= position && position < element.endPos) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * A GL surface view that draws each video frame from an OES texture, then the edit scene on
     * top. The scene exists only between onSurfaceCreated and onHolderDestroyed; setters reach the
     * live scene, or store values in pendingConfig until the next scene is built.
     */
    private static class MediaEditRendererView extends GLSurfaceRendererView
            implements MediaEditor<MediaGLEditElement> {
        private MediaEditScene scene;
        private OesTextureRenderer textureHelper;

        /**
         * Settings made while there is no scene; applied to the next scene and then cleared.
         */
        private MediaEditScene.Config pendingConfig;
        /**
         * Scene state saved when the surface goes away, restored into the next scene.
         */
        private MediaEditScene.State pendingSceneState = null;

        public MediaEditRendererView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public MediaEditRendererView(Context context) {
            this(context, null);
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouchEvent(MotionEvent event) {
            // Touches the scene consumes trigger a redraw. Without a scene, touches go to the
            // default handling.
            if (scene != null && scene.handleTouchEvent(event)) {
                requestRender();
                return true;
            }
            return super.onTouchEvent(event);
        }

        /**
         * Creates the config lazily, so a scene that is built with no pending setting skips
         * applyTo.
         */
        public MediaEditScene.Config obtainConfig() {
            if (pendingConfig == null) {
                pendingConfig = new MediaEditScene.Config();
                // After the surface was lost, the settings start from the saved scene state, so a
                // setting left alone keeps its saved value.
                if (pendingSceneState != null) {
                    pendingConfig.mode = pendingSceneState.mode;
                    pendingConfig.elements = pendingSceneState.elements;
                    pendingConfig.videoWidth = pendingSceneState.videoWidth;
                    pendingConfig.videoHeight = pendingSceneState.videoHeight;
                    pendingConfig.position = pendingSceneState.position;
                    pendingConfig.clickListener = pendingSceneState.clickListener;
                }
            }
            return pendingConfig;
        }

        @Override
        public void setMode(int mode) {
            if (scene != null) {
                // Mode, size, position and listener go straight to the scene on the calling
                // thread, while element changes run on the GL thread through queueEvent.
                scene.setMode(mode);
            } else {
                obtainConfig().mode = mode;
            }
        }

        @Override
        public void setElements(final ArrayList<MediaGLEditElement> elements) {
            if (scene != null) {
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        scene.setElements(elements);
                    }
                });

            } else {
                // Stored until the scene exists; the list itself is kept, not a copy.
                obtainConfig().elements = elements;
            }
        }

        @Override
        public void addElement(final MediaGLEditElement element) {
            if (scene != null) {
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        scene.addElement(element);
                    }
                });
            }
            // Asks for a redraw so the queued change shows in the next frame.
            requestRender();
        }

        @Override
        public void removeElement(final MediaGLEditElement element) {
            if (scene != null) {
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        scene.removeElement(element);
                    }
                });
            }
            requestRender();
        }

        @Override
        public void selectElement(final MediaGLEditElement element) {
            if (scene != null) {
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        scene.selectElement(element);
                    }
                });
            }
            requestRender();
        }

        @Override
        public void updateElement(final MediaGLEditElement element) {
            if (scene != null) {
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        scene.updateElement(element);
                    }
                });
            }
        }

        @Override
        public void clearSelection() {
            if (scene != null) {
                scene.clearSelection();
            }
            requestRender();
        }

        @Override
        public boolean hasSelection() {
            // Without a scene there is no selection to report.
            return scene != null && scene.hasSelection();
        }

        @Override
        public void setVideoSize(int width, int height) {
            if (scene != null) {
                scene.setVideoSize(width, height);
            } else {
                obtainConfig().videoWidth = width;
                obtainConfig().videoHeight = height;
            }
        }

        @Override
        public void setPosition(int position) {
            if (scene != null) {
                scene.setPosition(position);
            } else {
                obtainConfig().position = position;
            }
        }

        public void setOnMediaEditElementClickListener(OnMediaEditElementClickListener listener) {
            if (scene != null) {
                scene.setOnMediaEditElementClickListener(listener);
            } else {
                obtainConfig().clickListener = listener;
            }
        }

        @Override
        protected SurfaceTexture createSurfaceTexture() {
            // Video frames are decoded into this OES texture; the same texture id is handed to
            // every scene built on the GL thread.
            textureHelper = new OesTextureRenderer();
            return new SurfaceTexture(textureHelper.getTextureId());
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            Log.d(TAG, "onSurfaceCreated surfaceTexture:" + surfaceTexture + " mediaEditScene: " + scene);
            super.onSurfaceCreated(gl, config);
            // A scene can still exist when the surface is created again; its state is saved and
            // the scene destroyed so the new one starts from that state.
            if (scene != null) {
                pendingSceneState = scene.saveState();
                scene.destroy();
                scene = null;
            }
            scene = new MediaEditScene(getContext());
            scene.setTextureId(textureHelper.getTextureId());
            // a saved scene state is restored first; settings made while there was no surface go
            // on top of it
            int seekPosition = pendingSceneState == null ? -1
                    : pendingConfig != null ? pendingConfig.position : pendingSceneState.position;
            // Restoring first lets the config win. Example: state saved at 8000, then
            // setPosition(9500) while surfaceless, gives seekPosition 9500; with no saved state it
            // is -1 and no seek runs.
            if (pendingSceneState != null) {
                scene.restoreState(pendingSceneState);
                pendingSceneState = null;
            }
            if (pendingConfig != null) {
                // The config is applied once and dropped, so later setters go straight to the
                // scene.
                pendingConfig.applyTo(scene);
                pendingConfig = null;
            }

            // The player reference can be empty, and then the seek is skipped.
            PlayerController player = mediaPlayerRef.get();
            // The seek runs only for a restored state, to its latest position. The position in a
            // config made before the first surface is applied only to the scene.
            if (player != null && seekPosition >= 0) {
                player.seekTo(seekPosition);
            }

            Log.d(TAG, "onSurfaceCreated end surfaceTexture:" + surfaceTexture + " mediaEditScene: " + scene);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            Log.d(TAG, "onSurfaceChanged width:" + width + ",height:" + height + " mediaEditScene: " + scene);
            super.onSurfaceChanged(gl, width, height);
            // Draws across the whole surface, and the scene learns the same size for its own
            // layout.
            gl.glViewport(0, 0, width, height);
            if (scene != null) {
                scene.setSurfaceSize(width, height);
            }
        }

        @Override
        public void onHolderDestroyed(SurfaceHolder holder) {
            Log.d(TAG, "onSurfaceDestroyed surfaceTexture:" + surfaceTexture + " mediaEditScene" + scene);
            if (scene != null) {
                // Saving here lets the next onSurfaceCreated rebuild the scene, and setting scene
                // to null sends later setters to pendingConfig.
                pendingSceneState = scene.saveState();
                scene.destroy();
            }
            scene = null;
            if (textureHelper != null) {
                textureHelper.release();
            }
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // The newest video frame is latched and drawn first with its texture transform, and
            // the scene is drawn over it.
            surfaceTexture.updateTexImage();
            textureHelper.updateTransform(surfaceTexture);
            textureHelper.draw();
            scene.drawFrame(surfaceTexture);
        }
    }
}
