// Stand-in for the VR panorama player library (com.jalravex.ads.vrlib, not served): the player's controls,
// built into the two given bars: back, play/pause, one/two screens, motion/touch, colour filter and
// re-centre in the control bar; a seek bar with the time in the progress bar (video only). Shown on demand,
// the bars hide again after a few seconds.
package com.jalravex.ads.vrlib.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalravex.ads.vrlib.filters.advanced.FilterType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlayerToolbar {
    private static final long HIDE_DELAY_MS = 4000;
    private static final long PROGRESS_INTERVAL_MS = 500;

    public interface ToolbarListener {
        void onActionRequested();

        void onBackRequested();

        void onDisplayModeToggled();

        void onInteractiveModeToggled();

        void onPlayPauseToggled();

        void onSeekTo(int position);

        int getCurrentPosition();

        int getDuration();

        void onFilterChanged(FilterType filterType);
    }

    private final RelativeLayout controlBar;
    private final RelativeLayout progressBar;
    private final boolean imageMode;
    private final List<View> controls = new ArrayList<View>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SeekBar seekBar;
    private final TextView timeView;
    private ToolbarListener toolbarListener;
    private FilterType filterType = FilterType.ORIGINAL;
    private boolean tracking;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            controlBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    };

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            refreshStatus();
            // Stops with the screen: nothing is updated once the bars have left the window.
            if (controlBar.isAttachedToWindow()) {
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public PlayerToolbar(RelativeLayout controlBar, RelativeLayout progressBar, Activity activity, boolean imageMode) {
        this.controlBar = controlBar;
        this.progressBar = progressBar;
        this.imageMode = imageMode;

        LinearLayout buttons = new LinearLayout(activity);
        controlBar.addView(buttons, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        addButton(buttons, "\u2190", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolbarListener != null) {
                    toolbarListener.onBackRequested();
                }
            }
        });
        if (!imageMode) {
            addButton(buttons, "\u25B6\u2759\u2759", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (toolbarListener != null) {
                        toolbarListener.onPlayPauseToggled();
                    }
                }
            });
        }
        addButton(buttons, "1|2", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolbarListener != null) {
                    toolbarListener.onDisplayModeToggled();
                }
            }
        });
        addButton(buttons, "\u21BB", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolbarListener != null) {
                    toolbarListener.onInteractiveModeToggled();
                }
            }
        });
        addButton(buttons, "\u25D0", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterType = filterType.next();
                if (toolbarListener != null) {
                    toolbarListener.onFilterChanged(filterType);
                }
            }
        });
        addButton(buttons, "\u2316", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolbarListener != null) {
                    toolbarListener.onActionRequested();
                }
            }
        });

        LinearLayout progressRow = new LinearLayout(activity);
        progressBar.addView(progressRow, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        seekBar = new SeekBar(activity);
        timeView = new TextView(activity);
        progressRow.addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        progressRow.addView(timeView);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                tracking = false;
                if (toolbarListener != null) {
                    toolbarListener.onSeekTo(bar.getProgress());
                }
            }
        });
        controls.add(seekBar);
        progressBar.setVisibility(imageMode ? View.GONE : progressBar.getVisibility());
    }

    private void addButton(LinearLayout parent, String label, View.OnClickListener listener) {
        Button button = new Button(parent.getContext());
        button.setText(label);
        button.setOnClickListener(listener);
        parent.addView(button);
        controls.add(button);
    }

    public void setToolbarListener(ToolbarListener toolbarListener) {
        this.toolbarListener = toolbarListener;
    }

    public void setControlsEnabled(boolean enabled) {
        for (View control : controls) {
            control.setEnabled(enabled);
        }
    }

    public void show() {
        controlBar.setVisibility(View.VISIBLE);
        if (!imageMode) {
            progressBar.setVisibility(View.VISIBLE);
        }
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, HIDE_DELAY_MS);
    }

    /** Brings the seek bar and the time up to the player's position. */
    public void refreshStatus() {
        if (toolbarListener == null || tracking) {
            return;
        }
        int duration = toolbarListener.getDuration();
        int position = toolbarListener.getCurrentPosition();
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        timeView.setText(format(position) + "/" + format(duration));
    }

    public void startProgressUpdate() {
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
    }

    private static String format(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
