/*
 * Drives the control overlay of one list video. initControls looks up the views and wires the play
 * button, the state line and the hold-to-seek forward button; after that, the player view's
 * callbacks and the owner's setters change what is shown. The playing flag, the stored duration
 * and the lock flag are shared by the touch handling, two main-thread runnables and the player
 * callbacks. setPlaying(true) starts polling the player's position once a second, and holding the
 * forward button repeats a seek request every half second. initControls must run before any method
 * that touches a view, and setPlayer must be called before any position can be polled.
 */
package com.dravilix.topvideo.ui.topic.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.mediaplayer.core.bean.MediaItem;
import com.dravilix.mediaplayer.video.VideoPlayer;
import com.dravilix.mediaplayer.widget.PlayerViewListener;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.upload.data.State.UploadState;
import com.dravilix.topvideo.ui.player.widget.ProxyVideoView;

import java.util.BitSet;

/**
 * The controls over a topic item video (layout yf_view_item_video_control): cover, play/pause button,
 * a button that seeks forward while it is held, progress and time, loading and a state line
 * (play failure, destroy time, upload progress). It hears the player view's events and hands the
 * user's actions to its {@link ControlViewListener}.
 */
public class ControlViewHolder implements PlayerViewListener {
    private static final String TAG = "ControlViewHolder";
    /**
     * Period of the position poll in progressRunnable.
     */
    private static final int PROGRESS_INTERVAL_MS = 1000;
    /**
     * Delay between seek steps while the forward button is held. A 1.6 s hold runs steps at 0,
     * 500, 1000 and 1500 ms, four in all.
     */
    private static final int HOLD_SEEK_INTERVAL_MS = 500;

    private Context context;
    private View controlView;
    private ProxyVideoView playerView;
    private VideoPlayer player;
    private ControlViewListener listener;

    private ImageView thumbnail;
    private ImageView playButton;
    private View loadingView;
    private TextView stateText;
    private View controlBar;
    private SeekBar seekBar;
    private TextView timeText;
    private View forwardButton;

    /**
     * Length last applied by setDuration. A value of 0 or less means it is unknown, which is the
     * only case in which setGuessDuration changes it.
     */
    private int duration = 0;
    private boolean playing = false;
    private boolean startedPlay = false;
    /**
     * True from the forward button's press until its release or endHoldSeek; the owner reads it
     * through isControlLocked.
     */
    private boolean controlLocked = false;
    /**
     * When false, the forward button ignores touches and stays disabled even if
     * setControlsEnabled(true) is called.
     */
    private boolean seekEnabled = true;
    /**
     * Wall-clock milliseconds, compared with System.currentTimeMillis in showState. A value of 0
     * or any past time shows nothing.
     */
    private long destroyTime = 0L;
    /**
     * Bound to the main looper, so both runnables run on the UI thread and may change views
     * directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Actions handed to the owner. The boolean results of the click methods are not read by this
     * class.
     */
    public interface ControlViewListener {
        void onStartHoldToSeek();

        /** @return the position sought to, or -1 when no seek was made */
        int onHoldToSeek(int seekTime);

        void onHoldToSeekEnd();

        void onSeekEnd();

        boolean onReplayClick();

        boolean onPauseClick();

        boolean onTransferEnd();
    }

    /**
     * Only stores the arguments; no view is looked up until initControls.
     */
    public ControlViewHolder(Context context, View controlView) {
        this.context = context;
        this.controlView = controlView;
    }

    public void bindPlayerView(ProxyVideoView playerView) {
        this.playerView = playerView;
    }

    public void setPlayer(VideoPlayer player) {
        this.player = player;
    }

    public void setControlViewListener(ControlViewListener listener) {
        this.listener = listener;
    }

    public void initControls() {
        thumbnail = (ImageView) controlView.findViewById(R.id.yf_item_control_thumbnail);
        playButton = (ImageView) controlView.findViewById(R.id.yf_item_control_play);
        loadingView = controlView.findViewById(R.id.yf_item_control_loading);
        stateText = (TextView) controlView.findViewById(R.id.yf_item_control_state);
        controlBar = controlView.findViewById(R.id.yf_item_control_bar);
        seekBar = (SeekBar) controlView.findViewById(R.id.yf_item_control_seek);
        timeText = (TextView) controlView.findViewById(R.id.yf_item_control_time);
        forwardButton = controlView.findViewById(R.id.yf_item_control_forward);

        // The icon follows the playing flag, so a tap while playing asks for a pause and any other
        // tap asks for a replay.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (playing) {
                    listener.onPauseClick();
                } else {
                    listener.onReplayClick();
                }
            }
        });
        // A failed play is tried again from the start by tapping the state line.
        stateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplayClick();
                }
            }
        });
        forwardButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so with no listener or with seeking
                // off a hold never starts.
                if (listener == null || !seekEnabled) {
                    return false;
                }
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The lock is set and the first step is posted with no delay; holdSeekRunnable
                    // then reposts itself every HOLD_SEEK_INTERVAL_MS until a release removes it.
                    controlLocked = true;
                    listener.onStartHoldToSeek();
                    handler.post(holdSeekRunnable);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The pending step is removed before the owner is told, so no seek runs after
                    // onHoldToSeekEnd and onSeekEnd, which always come in that order.
                    handler.removeCallbacks(holdSeekRunnable);
                    controlLocked = false;
                    listener.onHoldToSeekEnd();
                    listener.onSeekEnd();
                    return true;
                default:
                    return true;
                }
            }
        });
        // The bar is enabled nowhere in this class, so it only displays progress and cannot be
        // dragged.
        seekBar.setEnabled(false);
        setPlaying(false);
    }

    /** Each step while the button is held seeks on by the listener's step and shows the result. */
    private Runnable holdSeekRunnable = new Runnable() {
        @Override
        public void run() {
            // The argument is always 0; the listener chooses the step and returns the new
            // position. A negative result (no seek made) leaves the display as it is.
            int position = listener.onHoldToSeek(0);
            if (position >= 0) {
                setPlayPosition(position);
            }
            // Reposts unconditionally, so only removeCallbacks in the release branch or in
            // endHoldSeek stops the chain.
            handler.postDelayed(this, HOLD_SEEK_INTERVAL_MS);
        }
    };

    /** While playing, the position is read from the player every second. */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The chain stops by itself once playing turns false or no player is set.
            if (player != null && playing) {
                // Passing the player's own duration lets setProgress replace a guessed or changed
                // length.
                setProgress(player.getCurrentPosition(), player.getDuration());
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    private void startProgress() {
        // Removing first keeps a single chain. Without it, two setPlaying(true) calls would run
        // two polls and update twice a second.
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
    }

    public void stopProgress() {
        handler.removeCallbacks(progressRunnable);
    }

    public void setControlsEnabled(boolean enabled) {
        // A hold still in progress is ended before the buttons are disabled, so the owner always
        // receives the end callbacks.
        if (!enabled && controlLocked) {
            endHoldSeek();
        }
        playButton.setEnabled(enabled);
        // The forward button needs both this argument and seekEnabled.
        forwardButton.setEnabled(enabled && seekEnabled);
    }

    public void setSeekEnabled(boolean enabled) {
        seekEnabled = enabled;
        forwardButton.setEnabled(enabled);
        // The flag is already false at this point, so a new press is refused straight away.
        if (!enabled && controlLocked) {
            endHoldSeek();
        }
    }

    /** A disabled button hears no release, so a running hold is ended here. */
    private void endHoldSeek() {
        // Same steps in the same order as the release branch of the touch listener, so the owner
        // sees a forced end exactly like a release.
        handler.removeCallbacks(holdSeekRunnable);
        controlLocked = false;
        if (listener != null) {
            listener.onHoldToSeekEnd();
            listener.onSeekEnd();
        }
    }

    public boolean isControlLocked() {
        return controlLocked;
    }

    public void setControlVisible(boolean visible) {
        // Hides the play button and the bar together; the cover, the loading view and the state
        // line are left as they are.
        playButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        controlBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The small size shows only the cover and the play button. */
    public void setSizeMode(boolean isSmall) {
        controlBar.setVisibility(isSmall ? View.GONE : View.VISIBLE);
    }

    public void resetControls(String reason) {
        Log.d(TAG, "resetControls reason=" + reason);
        stopProgress();
        // Stops the poll and shows the play icon. The cover is shown again explicitly, because
        // setPlaying only ever hides it.
        setPlaying(false);
        thumbnail.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        // The state line shows a pending destroy time or goes away, which also clears a failure
        // message.
        showState();
        // Progress returns to 0 while the stored duration is kept; with a stored 60000 the text
        // reads 0 of 60000.
        setProgress(0, duration);
    }

    /** Before a play starts only the cover stays. */
    public void clearControls() {
        playButton.setVisibility(View.GONE);
        stateText.setVisibility(View.GONE);
        controlBar.setVisibility(View.GONE);
    }

    public void setLoading(boolean loading, String reason) {
        Log.d(TAG, "setLoading loading=" + loading + " reason=" + reason);
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public void setStartedPlay(boolean startedPlay) {
        this.startedPlay = startedPlay;
        // Clearing the flag also hides the spinner; setting it changes nothing on screen.
        if (!startedPlay) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        playButton.setImageResource(playing ? R.drawable.yf_btn_pause_big : R.drawable.yf_btn_play_big);
        if (playing) {
            // The cover is hidden when play starts and is not shown again on pause; only
            // resetControls brings it back.
            thumbnail.setVisibility(View.GONE);
            startProgress();
        } else {
            stopProgress();
        }
    }

    public void showPlayFailure() {
        // Stops polling and the spinner, then puts the retry text on the state line. Tapping that
        // line asks the owner to replay, through the listener set in initControls.
        setPlaying(false);
        loadingView.setVisibility(View.GONE);
        stateText.setVisibility(View.VISIBLE);
        stateText.setText(R.string.yf_load_fail_retry);
    }

    public void bindMediaItem(MediaItem mediaItem) {
        // With no item or no image URL, the cover keeps whatever it showed before.
        if (mediaItem != null && !StringUtils.isEmpty(mediaItem.imageUrl)) {
            ImageLoader.with(context).load(mediaItem.imageUrl).into(thumbnail);
        }
    }

    public ImageView getThumbnail() {
        return thumbnail;
    }

    public void setGuessDuration(int guessDuration) {
        // A guess is applied only while no positive length is known. Once onPlayPrepared or
        // setProgress has stored one, later guesses are ignored.
        if (duration <= 0) {
            setDuration(guessDuration);
        }
    }

    public void setDuration(int duration) {
        this.duration = duration;
        // A non-positive length gives the bar a max of 0, and the time text restarts at 0 until
        // the next setProgress.
        seekBar.setMax(duration > 0 ? duration : 0);
        timeText.setText(StringUtils.formatDuration(0) + "/" + StringUtils.formatDuration(duration));
    }

    public void setPlayPosition(int position) {
        setProgress(position, duration);
    }

    public void setProgress(int progress, int duration) {
        // A new positive length replaces the stored one first: with 0 stored, a call with 5000 and
        // 60000 sets the max to 60000 and then shows 5000 of 60000. A length of 0 or less keeps
        // the stored one.
        if (duration > 0 && duration != this.duration) {
            setDuration(duration);
        }
        seekBar.setProgress(progress);
        timeText.setText(StringUtils.formatDuration(progress) + "/" + StringUtils.formatDuration(this.duration));
    }

    /** A positive destroy time still to come is shown as the time left. */
    public void setDestroyTime(long destroyTime) {
        this.destroyTime = destroyTime;
        showState();
    }

    /**
     * The remaining time is formatted once per call. Nothing here refreshes it as time passes, so
     * it changes only when setDestroyTime, resetControls or setUploadState runs again.
     */
    private void showState() {
        if (destroyTime > System.currentTimeMillis()) {
            stateText.setVisibility(View.VISIBLE);
            stateText.setText(context.getString(R.string.yf_burst_destroy_time,
                    StringUtils.formatRemainingTime(context, destroyTime, true)));
        } else {
            stateText.setVisibility(View.GONE);
        }
    }

    /** While the own video is still being uploaded, its progress replaces the play button. */
    public void setUploadState(String vd, String md, int uploadState, int progress) {
        // Only WAIT and UPLOADING count as uploading. Any other state brings the play button back
        // and gives the line to showState.
        boolean uploading = uploadState == UploadState.WAIT.getValue()
                || uploadState == UploadState.UPLOADING.getValue();
        playButton.setVisibility(uploading ? View.GONE : View.VISIBLE);
        if (uploading) {
            stateText.setVisibility(View.VISIBLE);
            // For example, a progress of 42 appends " 42%" to the uploading text.
            stateText.setText(context.getString(R.string.upload_file_uploading) + " " + progress + "%");
        } else {
            showState();
        }
    }

    @Override
    public void onPlayProgress(int progress) {
        setPlayPosition(progress);
    }

    @Override
    public void onPlayPrepared(int width, int height, int duration) {
        // The player's real length replaces any guess, and the spinner is hidden here even before
        // play starts.
        setDuration(duration);
        setLoading(false, "onPlayPrepared");
    }

    @Override
    public void onPlayFinished(int sourceType) {
        setPlaying(false);
        // Moves the bar to the end, e.g. 60000 of 60000. setPlaying(false) has just stopped the
        // poll, and its last reading may lie before the end.
        setProgress(duration, duration);
    }

    @Override
    public void onPlayStarted() {
        // Clears a failure or destroy-time text left on the state line.
        stateText.setVisibility(View.GONE);
        setLoading(false, "onPlayStarted");
        setPlaying(true);
    }

    @Override
    public void onPlayPaused() {
        setPlaying(false);
    }

    @Override
    public void onBufferUpdate(int percent, int arg1, int arg2) {
        // Turns the buffered share into a bar position: 50 percent of a 60000 duration gives
        // 30000. With a duration of 0, the secondary bar stays at 0.
        seekBar.setSecondaryProgress(duration * percent / 100);
    }

    @Override
    public void onTrackInfoChanged(BitSet validJumpPointSet, int source) {
    }

    @Override
    public void onPlayError(int errorType) {
        // The view that owns the holder shows the failure itself.
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int extraType) {
    }

    @Override
    public void onPlayerClosed() {
        setPlaying(false);
    }

    @Override
    public void onPlayStateStarted() {
        // The spinner shown here is hidden again by onPlayPrepared, onPlayStarted or
        // onPlayStateStopped.
        setLoading(true, "onPlayStateStarted");
    }

    @Override
    public void onPlayStatePaused() {
        setPlaying(false);
    }

    @Override
    public void onPlayStateStopped() {
        setPlaying(false);
        setLoading(false, "onPlayStateStopped");
    }
}
