/*
 * Full-screen landscape activity that shows a panorama video or image described by a
 * Pano360ConfigBundle from its intent. initPlayer reads the config, falling back to defaults, and
 * sets up the views. It then builds a VrPanoramaController on the GLSurfaceView, routes surface
 * touches to it, and maps PlayerToolbar callbacks onto the controller's helpers. In video mode, a
 * playback listener hides the buffering image and starts progress updates once playback is
 * prepared, and closes the activity when playback finishes; in image mode the toolbar is shown at
 * once. The pause, resume and destroy lifecycle calls are forwarded to the controller.
 */
package com.jalravex.ads.vrlib.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalravex.ads.vrlib.R;
import com.jalravex.ads.vrlib.PlaybackController;
import com.jalravex.ads.vrlib.constant.PanoMode;
import com.jalravex.ads.vrlib.constant.PanoStatus;
import com.jalravex.ads.vrlib.VrPanoramaController;
import com.jalravex.ads.vrlib.utils.ViewUtils;
import com.jalravex.ads.vrlib.filters.advanced.FilterType;

public class PanoPlayerActivity extends Activity {
    /**
     * The extra under this key must be a Pano360ConfigBundle; any other Serializable type makes
     * the cast in initPlayer throw ClassCastException.
     */
    public final static String CONFIG_BUNDLE_KEY = "configBundle";

    private ImageView bufferImage;
    private VrPanoramaController player;
    private PlayerToolbar toolbar;
    private Pano360ConfigBundle config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Landscape, full-screen and keep-screen-on are set before setContentView, so the first
        // layout already uses them.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.player_activity_layout);

        initPlayer();
    }

    private void initPlayer() {
        config = (Pano360ConfigBundle) getIntent().getSerializableExtra(CONFIG_BUNDLE_KEY);
        if (config == null) {
            // With no extra, the player runs with the bundle's default settings.
            config = Pano360ConfigBundle.newInstance();
        }

        // The full-screen button is shown only when window mode is enabled.
        findViewById(R.id.img_full_screen).setVisibility(config.isWindowModeEnabled() ? View.VISIBLE : View.GONE);

        bufferImage = (ImageView) findViewById(R.id.activity_imgBuffer);
        // The buffering image is used only for video, and the onPrepared callback hides it.
        ViewUtils.setVisible(bufferImage, !config.isImageModeEnabled());

        toolbar = new PlayerToolbar(
                (RelativeLayout) findViewById(R.id.player_toolbar_control),
                (RelativeLayout) findViewById(R.id.player_toolbar_progress),
                this,
                config.isImageModeEnabled()
        );

        TextView title = (TextView) findViewById(R.id.video_title);
        // The title is the last path segment, so "/sdcard/a/tour.mp4" shows "tour.mp4".
        Uri uri = Uri.parse(config.getFilePath());
        title.setText(uri.getLastPathSegment());

        GLSurfaceView surfaceView = (GLSurfaceView) findViewById(R.id.surface_view);

        // The controller is built before the touch listener and toolbar callbacks are set, because
        // both call into it.
        player = VrPanoramaController.with(this)
                .setConfig(config)
                .setGlSurfaceView(surfaceView)
                .build();

        if (config.isRemoveHotspot()) {
            player.removeHotspots();
        }

        // Any touch brings the toolbar back; the controller's result decides whether the touch is
        // consumed.
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                toolbar.show();
                return player.handleTouchEvent(event);
            }
        });

        toolbar.setControlsEnabled(true);

        toolbar.setToolbarListener(new PlayerToolbar.ToolbarListener() {
            @Override
            public void onActionRequested() {
                player.getToolbarHelper().performAction();
            }

            @Override
            public void onBackRequested() {
                finish();
            }

            @Override
            public void onDisplayModeToggled() {
                if (player.getStatusHelper().getDisplayMode() == PanoMode.DUAL_SCREEN) {
                    player.getStatusHelper().setDisplayMode(PanoMode.SINGLE_SCREEN);
                } else {
                    player.getStatusHelper().setDisplayMode(PanoMode.DUAL_SCREEN);
                }
            }

            @Override
            public void onInteractiveModeToggled() {
                if (player.getStatusHelper().getInteractiveMode() == PanoMode.MOTION) {
                    player.getStatusHelper().setInteractiveMode(PanoMode.TOUCH);
                } else {
                    player.getStatusHelper().setInteractiveMode(PanoMode.MOTION);
                }
            }

            @Override
            public void onPlayPauseToggled() {
                // Only the PLAYING and PAUSED_BY_USER statuses toggle; in any other status the
                // button does nothing.
                if (player.getStatusHelper().getPanoStatus() == PanoStatus.PLAYING) {
                    player.getPlaybackController().pause();
                } else if (player.getStatusHelper().getPanoStatus() == PanoStatus.PAUSED_BY_USER) {
                    player.getPlaybackController().resume();
                }
            }

            @Override
            public void onSeekTo(int i) {
                player.getPlaybackController().seekTo(i);
            }

            @Override
            public int getCurrentPosition() {
                return player.getPlaybackController().getCurrentPosition();
            }

            @Override
            public int getDuration() {
                return player.getPlaybackController().getDuration();
            }

            @Override
            public void onFilterChanged(FilterType filterType) {
                // The filterType argument is ignored; each request just moves to the next filter
                // in the filter helper.
                player.getFilterHelper().nextFilter();
            }
        });

        // Bound after the listener is set, so the helper works with a fully configured toolbar.
        player.getToolbarHelper().bindToolbar(toolbar);

        // Image mode has no playback, so no listener is registered and the toolbar is shown
        // straight away.
        if (!config.isImageModeEnabled()) {
            player.getPlaybackController().setPlaybackListener(new PlaybackController.PlaybackListener() {
                @Override
                public void onStatusChanged() {
                    toolbar.refreshStatus();
                }

                @Override
                public void onPrepared() {
                    ViewUtils.setVisible(bufferImage, false);
                    toolbar.show();
                    toolbar.startProgressUpdate();
                }

                @Override
                public void onFinished() {
                    // The end of playback closes the activity, which in turn triggers release in
                    // onDestroy.
                    finish();
                }
            });
        } else {
            toolbar.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The controller is paused and resumed with the activity, so rendering follows the
        // activity's lifecycle.
        player.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is released after super.onDestroy; player is set in onCreate, so it is
        // not null here.
        player.release();
    }
}
