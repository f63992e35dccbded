/*
 * Drives the control overlay of one burst video. The owner builds it with the control layout, sets
 * the player view, player and listener, and calls initViews before anything else, since the other
 * methods use the views found there. Player-view events arrive through the PlayerViewListener
 * methods and update the paused flag, cover, loading view, progress and duration. Taps become
 * listener calls. A main-thread handler runs two repeating tasks: a progress poll every second
 * while playing, and a seek step every 500 ms while the forward button is held.
 */
package com.dravilix.topvideo.ui.burst.widget;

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
import com.dravilix.topvideo.ui.player.widget.ProxyVideoView;

import java.util.BitSet;

/**
 * The controls over a burst item video (layout yf_view_item_video_control): cover, play/pause
 * button, a button that seeks forward while it is held, progress and time, loading, the topic line
 * and a state line (play failure, destroy time). It hears the player view's events and hands the
 * user's actions to its {@link BurstControlListener}.
 */
public class BurstControlViewHolder implements PlayerViewListener {
    private static final String TAG = "BurstControlViewHolder";
    private static final int PROGRESS_INTERVAL_MS = 1000;
    private static final int HOLD_SEEK_INTERVAL_MS = 500;

    private Context context;
    private View controlView;
    private ProxyVideoView playerView;
    private VideoPlayer player;
    private BurstControlListener listener;

    private ImageView thumbnail;
    private ImageView playButton;
    private View loadingView;
    private TextView topicText;
    private TextView stateText;
    private View controlBar;
    private SeekBar seekBar;
    private TextView timeText;
    private View forwardButton;

    /**
     * The last known duration, in the same unit as positions. It is 0 until known, and
     * initDuration fills it only then.
     */
    private int duration = 0;
    /**
     * Starts true, so the first tap on the play button asks to play.
     */
    private boolean paused = true;
    private boolean holdingToSeek = false;
    /**
     * Compared with System.currentTimeMillis as epoch milliseconds. Zero or a past time shows no
     * destroy line.
     */
    private long destroyTime = 0L;
    /**
     * The handler runs on the main looper, so posted tasks update views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * This class ignores the booleans returned by onPlayClick and onPauseClick.
     */
    public interface BurstControlListener {
        boolean onPauseClick();

        void onStartHoldToSeek();

        /** @return the position sought to, or -1 when no seek was made */
        int onHoldToSeek(int velocity);

        void onStopHoldToSeek();

        boolean onFullScreenClick();

        boolean onPlayClick();

        void onControlAreaClick();

        void onTopicClick();
    }

    public BurstControlViewHolder(Context context, View controlView) {
        this.context = context;
        this.controlView = controlView;
    }

    public void setPlayerView(ProxyVideoView playerView) {
        this.playerView = playerView;
    }

    public void setPlayer(VideoPlayer player) {
        this.player = player;
    }

    public void setControlListener(BurstControlListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the views and wires their listeners. The seek bar is disabled here, so the user
     * moves through the video only with the forward button.
     */
    public void initViews() {
        thumbnail = (ImageView) controlView.findViewById(R.id.yf_item_control_thumbnail);
        playButton = (ImageView) controlView.findViewById(R.id.yf_item_control_play);
        loadingView = controlView.findViewById(R.id.yf_item_control_loading);
        topicText = (TextView) controlView.findViewById(R.id.title);
        stateText = (TextView) controlView.findViewById(R.id.yf_item_control_state);
        controlBar = controlView.findViewById(R.id.yf_item_control_bar);
        seekBar = (SeekBar) controlView.findViewById(R.id.yf_item_control_seek);
        timeText = (TextView) controlView.findViewById(R.id.yf_item_control_time);
        forwardButton = controlView.findViewById(R.id.yf_item_control_forward);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // The paused flag, not the icon shown, decides which listener method runs.
                if (paused) {
                    listener.onPlayClick();
                } else {
                    listener.onPauseClick();
                }
            }
        });
        thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onControlAreaClick();
                }
            }
        });
        topicText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTopicClick();
                }
            }
        });
        forwardButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Without a listener the touch is not consumed.
                if (listener == null) {
                    return false;
                }
                switch (event.getAction()) {
                // Down starts the repeating seek at once through post. Up or cancel stops it, so
                // seeking also ends when the system cancels the gesture. All other actions are
                // consumed so the gesture stays on this button.
                case MotionEvent.ACTION_DOWN:
                    holdingToSeek = true;
                    listener.onStartHoldToSeek();
                    handler.post(holdSeekRunnable);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    handler.removeCallbacks(holdSeekRunnable);
                    holdingToSeek = false;
                    listener.onStopHoldToSeek();
                    return true;
                default:
                    return true;
                }
            }
        });
        seekBar.setEnabled(false);
    }

    /** Each step while the button is held seeks on by the listener's step and shows the result. */
    private Runnable holdSeekRunnable = new Runnable() {
        @Override
        public void run() {
            // The velocity passed is always 0, so the listener decides the step. A negative result
            // means no seek was made, and the bar is left as it was. The task reposts itself every
            // 500 ms until the touch ends.
            int position = listener.onHoldToSeek(0);
            if (position >= 0) {
                setPlayPosition(position);
            }
            handler.postDelayed(this, HOLD_SEEK_INTERVAL_MS);
        }
    };

    /** While playing, the position is read from the player every second. */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops repeating on its own once paused or without a player; setPaused starts it
            // again.
            if (player != null && !paused) {
                setProgress(player.getCurrentPosition(), player.getDuration());
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    /** A key is kept from the view while the forward button is held. */
    public boolean interceptKeyDown() {
        return holdingToSeek;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        setPauseIconVisible(!paused);
        // Removing first keeps a single progress loop running, even when setPaused(false) is
        // called repeatedly.
        handler.removeCallbacks(progressRunnable);
        if (!paused) {
            handler.post(progressRunnable);
        }
    }

    /** The pause icon shows while playing; the play icon otherwise. */
    public void setPauseIconVisible(boolean visible) {
        playButton.setImageResource(visible ? R.drawable.yf_btn_pause_big : R.drawable.yf_btn_play_big);
    }

    public void setFullScreenMode(boolean isFullScreen) {
        topicText.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns the overlay to its idle look: paused, with cover and play button shown and loading
     * hidden. The state line is re-evaluated, and progress goes to 0 while the known duration is
     * kept.
     */
    public void reset(String reason) {
        Log.d(TAG, "reset reason=" + reason);
        setPaused(true);
        setCoverVisible(true);
        setPlayButtonVisible(true, reason);
        loadingView.setVisibility(View.GONE);
        showState();
        setProgress(0, duration);
    }

    public void hideCover() {
        setCoverVisible(false);
    }

    public void setCoverVisible(boolean visible) {
        thumbnail.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPlayButtonVisible(boolean visible, String reason) {
        Log.d(TAG, "setPlayButtonVisible visible=" + visible + " reason=" + reason);
        playButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Unlike setPlayButtonVisible, this also shows or hides the control bar.
     */
    public void setControlsVisible(boolean visible) {
        playButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        controlBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void hideControlBar() {
        controlBar.setVisibility(View.GONE);
    }

    public void setLoadingVisible(boolean visible) {
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The retry text stays in the state line until onPlayStarted hides it or showState replaces or
     * hides it.
     */
    public void showErrorState() {
        setPaused(true);
        loadingView.setVisibility(View.GONE);
        stateText.setVisibility(View.VISIBLE);
        stateText.setText(R.string.yf_load_fail_retry);
    }

    public void setMediaItem(MediaItem mediaItem) {
        // Without an image URL the cover already loaded stays in place.
        if (mediaItem != null && !StringUtils.isEmpty(mediaItem.imageUrl)) {
            ImageLoader.with(context).load(mediaItem.imageUrl).into(thumbnail);
        }
    }

    public ImageView getThumbnailView() {
        return thumbnail;
    }

    public void setTopicInfo(String brand, String tag) {
        // Without a tag only the brand shows. Otherwise the tag, wrapped by
        // StringUtils.wrapTopicTitle, follows the brand after a space.
        topicText.setText(StringUtils.isEmpty(tag) ? brand : brand + " " + StringUtils.wrapTopicTitle(tag));
    }

    public void initDuration(int duration) {
        // Only fills in a duration not yet known (0 or negative), so a value already set from the
        // player is kept.
        if (this.duration <= 0) {
            setDuration(duration);
        }
    }

    public void setDuration(int duration) {
        this.duration = duration;
        // A negative duration gives a max of 0, so the bar never gets a negative range.
        seekBar.setMax(duration > 0 ? duration : 0);
        timeText.setText(StringUtils.formatDuration(0) + "/" + StringUtils.formatDuration(duration));
    }

    public void setPlayPosition(int position) {
        setProgress(position, duration);
    }

    public void setProgress(int progress, int duration) {
        // A new positive duration replaces the stored one first, so the bar's max and the time
        // text agree; 0 or an unchanged value keeps it. For example, setProgress(30000, 120000)
        // with a stored 0 sets the max to 120000, then the progress to 30000.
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

    private void showState() {
        // Only a destroy time still in the future is shown. The text is not refreshed on its own
        // and changes only when showState runs again.
        if (destroyTime > System.currentTimeMillis()) {
            stateText.setVisibility(View.VISIBLE);
            stateText.setText(context.getString(R.string.yf_burst_destroy_time,
                    StringUtils.formatRemainingTime(context, destroyTime, true)));
        } else {
            stateText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlayProgress(int progress) {
        setPlayPosition(progress);
    }

    @Override
    public void onPlayPrepared(int width, int height, int duration) {
        setDuration(duration);
        setLoadingVisible(false);
    }

    @Override
    public void onPlayFinished(int sourceType) {
        setPaused(true);
        // Fills the bar to the end when playback finishes.
        setProgress(duration, duration);
    }

    @Override
    public void onPlayStarted() {
        // Starting playback clears any retry or destroy-time text from the state line.
        stateText.setVisibility(View.GONE);
        setLoadingVisible(false);
        hideCover();
        setPaused(false);
    }

    @Override
    public void onPlayPaused() {
        setPaused(true);
    }

    @Override
    public void onBufferUpdate(int percent, int arg1, int arg2) {
        // The buffered percent maps onto the bar: a duration of 200000 at 25 percent marks 50000.
        seekBar.setSecondaryProgress(duration * percent / 100);
    }

    @Override
    public void onTrackInfoChanged(BitSet validJumpPointSet, int source) {
    }

    @Override
    public void onPlayError(int errorType) {
        // The view that owns the holder shows the error state itself.
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int extraType) {
    }

    @Override
    public void onPlayerClosed() {
        setPaused(true);
    }

    @Override
    public void onPlayStateStarted() {
        // Loading shows as the player starts, and is hidden again by onPlayPrepared, onPlayStarted
        // or a stop.
        setLoadingVisible(true);
    }

    @Override
    public void onPlayStatePaused() {
        setPaused(true);
    }

    @Override
    public void onPlayStateStopped() {
        setPaused(true);
        setLoadingVisible(false);
    }
}
