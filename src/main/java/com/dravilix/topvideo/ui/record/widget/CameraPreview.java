/*
 * Hosts a square camera preview (a TextureView, a CameraGLView or a plain SurfaceView) and turns
 * touches on it into focus, exposure and zoom requests to a ConfigRecorderPresenter. addPreview
 * creates the surface, setOnSurfaceListener routes surface lifecycle events, and
 * setConfigRecorderPresenter reads the preview size, exposure range and maximum zoom that later
 * gestures are clamped to. A tap calls focusAt, which draws the focus marker and places the
 * exposure bar beside it; a vertical drag goes through adjustExposure and setExposure; a
 * two-finger pinch goes through zoomPreview to the zoom bar. Once an autofocus result has arrived,
 * accelerometer changes refocus the centre. Overlays are hidden by delayed runnables, and each
 * show cancels the pending hide first.
 */
package com.dravilix.topvideo.ui.record.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.dravilix.base.utils.Log;
import com.dravilix.base.widget.VerticalSeekBar;
import com.dravilix.recorder.core.CameraWrapper;
import com.dravilix.recorder.core.ConfigRecorderPresenter;
import com.dravilix.recorder.util.DeviceSupport;
import com.dravilix.recorder.view.CameraGLView;
import com.dravilix.recorder.view.CameraTextureView;
import com.dravilix.topvideo.R;

public class CameraPreview extends RelativeLayout {
    private static final String TAG = CameraPreview.class.getSimpleName();
    /**
     * Written only by the SurfaceView branch of setConfigRecorderPresenter, as the margins given
     * to that view.
     */
    private int mPreviewLeftMargin = 0;
    private int mPreviewTopMargin = 0;
    /**
     * Last focus point and the time it was requested; setExposure treats a non-positive coordinate
     * as no focus yet and refocuses when the request is older than 2000 ms.
     */
    private float mFocusX = 0;
    private float mFocusY = 0;
    private long mFocusTime = 0;
    /**
     * Signed step accumulated over a pinch: its sign follows the pinch direction and it is
     * multiplied by each scale factor, so repeated moves in one direction compound.
     */
    private float mZoomStep = 1;

    /**
     * Primary pointer position at the last MOVE; -1 (initially and after each UP) means no move
     * since the finger went down.
     */
    private float mLastTouchX = -1;
    private float mLastTouchY = -1;
    /**
     * Second pointer position used as the starting distance for a pinch; it only advances when a
     * zoom step is applied.
     */
    private float mLastPointerX = -1;
    private float mLastPointerY = -1;
    /**
     * Down position, used for the tap test on UP and for the drag direction on MOVE.
     */
    private float mDownX = -1;
    private float mDownY = -1;
    /**
     * Baseline for exposure dragging; it moves to the current Y only when a drag actually changed
     * exposure, so small moves accumulate.
     */
    private float mStartY = -1;

    private long mDownTime = 0;
    /**
     * Maximum zoom from the presenter, used both as the zoom bar maximum and as the upper clamp
     * for every zoom change.
     */
    private int mMaxFocusProgress = 0;
    private int mMaxExposure = 0;
    private int mMinExposure = 0;

    /**
     * Exposure compensation steps per pixel of vertical drag, chosen so a drag of half the view
     * height covers the whole range.
     */
    private float mExposureUnit = 0;

    private ConfigRecorderPresenter mRecorderPresenter = null;

    private Context mContext = null;

    /**
     * addPreview fills one of these per call; the rest of the class checks them in the order GL
     * view, texture view, SurfaceView.
     */
    private SurfaceView mSurfaceView = null;
    private CameraTextureView mTextureView = null;
    private CameraGLView mGLView = null;

    /**
     * Receives surface lifecycle calls from the texture and SurfaceView callbacks below; a GL view
     * is given it directly.
     */
    private CameraGLView.OnSurfaceListener mSurfaceListener = null;

    private ImageView mFocusView = null;
    /**
     * Natural size of the focus marker measured in initView; the marker is treated as square, so
     * its width also serves as its height.
     */
    private int mFocusWidth = 0;
    private int mFocusHeight = 0;
    private Animation mFocusAnimation = null;
    private View mFocusLayout = null;
    private SeekBar mFocusSeekBar = null;

    private View mExposureLayout = null;
    private VerticalSeekBar mExposureSeekBar = null;
    /**
     * Natural size of the exposure layout, used by layoutExposure to place it beside the marker.
     */
    private int mExposureWidth = 0;
    private int mExposureHeight = 0;

    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    /**
     * The zoom buttons move by about a tenth of the maximum zoom.
     */
    private static final int PROGRESS_STEP = 10;
    /**
     * Milliseconds the focus, exposure and zoom overlays stay visible after their last change.
     */
    private static final int FOCUS_HIDE_DELAY = 3500;
    /**
     * Change in any accelerometer axis between two consecutive readings that counts as moving the
     * phone.
     */
    private static final float TILT_THRESHOLD = 0.6f;

    /**
     * True between the created and destroyed callbacks of a texture or SurfaceView; resume uses it
     * to replay the surface size.
     */
    private boolean mSurfaceReady = false;

    /**
     * Set when an autofocus result arrives and cleared by focusCenter, so tilt refocusing waits
     * for the previous focus to report back.
     */
    private boolean mFocusDone = false;

    /**
     * The first reading only seeds the last values, so it produces no delta.
     */
    private boolean mSensorInitialized = false;
    private float mLastSensorX = 0;
    private float mLastSensorY = 0;
    private float mLastSensorZ = 0;

    public CameraPreview(Context context) {
        super(context);
        initView(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions receive the spec of the shorter side, so the view is square; for
        // 1080x1920 the width spec is used and the result is 1080x1080.
        final int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        final int measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        int target = measuredWidth > measuredHeight ? heightMeasureSpec : widthMeasureSpec;
        Log.i(TAG, "target = " + target);
        super.onMeasure(target, target);
    }

    /**
     * Forwards to whichever of the GL or texture view exists; a SurfaceView is sized in
     * setConfigRecorderPresenter instead.
     */
    public void setVideoSize(int width, int height) {
        Log.d(TAG, "setVideoSize width:" + width + ",height:" + height);
        if (mGLView != null) {
            mGLView.setVideoSize(width, height);
        }
        if (mTextureView != null) {
            mTextureView.setVideoSize(width, height);
        }
    }

    /**
     * Call after layout: the SurfaceView branch uses getMeasuredWidth and the exposure unit
     * divides by half of getHeight.
     */
    public void setConfigRecorderPresenter(ConfigRecorderPresenter configRecorder) {
        mRecorderPresenter = configRecorder;
        Camera.Size size = configRecorder.getPreviewSize();
        if (size != null) {
            mVideoWidth = size.width;
            mVideoHeight = size.height;
        }
        if (mGLView != null) {
            mGLView.setRotation(configRecorder.getCameraOrientation());
            if (size != null) {
                mGLView.setVideoSize(size.width, size.height);
            }
        } else if (mTextureView != null) {
            mTextureView.setRotation(configRecorder.getCameraOrientation());
            if (size != null) {
                mTextureView.setVideoSize(size.width, size.height);
            }
        } else if (mSurfaceView != null) {
            // The SurfaceView is made taller than the square, with the preview aspect ratio, and
            // centred by negative top and bottom margins so the square shows its middle. For a
            // 1280x720 preview in a 1080 wide view, the height is 1920, the offset is 420, and
            // both margins become -420.
            try {
                int viewSize = getMeasuredWidth();
                int viewheight = (int)((double)size.width / size.height * viewSize);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewSize, viewheight);
                int offset = (viewheight - viewSize) / 2;
                layoutParams.topMargin = -offset + layoutParams.topMargin;
                layoutParams.bottomMargin = -offset + layoutParams.bottomMargin;
                mPreviewLeftMargin = layoutParams.leftMargin;
                mPreviewTopMargin = layoutParams.topMargin;
                Log.i(TAG, "viewSize = " + viewSize + ", height = " + viewheight + ", topMargin=" + layoutParams.topMargin + ", bottomMargin=" + layoutParams.bottomMargin);
                mSurfaceView.setLayoutParams(layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mMaxExposure = configRecorder.getMaxExposureCompensation();
        mMinExposure = configRecorder.getMinExposureCompensation();
        // Example: compensation -12..12 with a 1080 px tall view gives max 540 and a unit of
        // 24/540, about 0.044 steps per pixel.
        int max = getHeight() / 2;
        mExposureUnit = (float)(mMaxExposure - mMinExposure) / max;
        // The zoom bar's range matches the camera's zoom range, so bar progress and zoom values
        // are used interchangeably.
        mMaxFocusProgress = configRecorder.getMaxZoom();
        mFocusSeekBar.setMax(mMaxFocusProgress);
        Log.i(TAG, "maxExposure = " + mMaxExposure + ", minExposure = " + mMinExposure + ", exposureUnit = " + mExposureUnit);
    }

    /**
     * Returns null if addPreview has not been called.
     */
    public View getSurfaceView() {
        return mGLView != null ? mGLView : (mTextureView != null ? mTextureView : mSurfaceView);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * A GL view resumes itself; for the other kinds, if the surface still exists, onSurfaceChanged
     * is replayed with the current view size so the listener can restart its preview on it.
     */
    public void resume() {
        if (mGLView != null) {
            mGLView.onResume();
        } else if (mSurfaceReady && mSurfaceListener != null) {
            mSurfaceListener.onSurfaceChanged(getWidth(), getHeight());
        }
    }

    /**
     * Only the GL view needs a pause call; the other surfaces report their own destruction through
     * callbacks.
     */
    public void pause() {
        if (mGLView != null) {
            mGLView.onPause();
        }
    }

    /**
     * Type 0 adds a texture view, 1 a GL view and 2 a SurfaceView; any other value adds nothing.
     * Each is inserted at index 0 so it is drawn beneath the inflated overlays.
     */
    public void addPreview(int previewType, int encodeWidth, int encodeHeight) {
        switch (previewType) {
            case 0:
                mTextureView = new CameraTextureView(mContext);
                mTextureView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
                addView(mTextureView, 0);
                break;

            case 1:
                mGLView = new CameraGLView(mContext);
                mGLView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mGLView.setScaleMode(3);
                // The encode size is passed height first, swapped against this method's
                // parameters.
                mGLView.setVideoSize(encodeHeight, encodeWidth);
                addView(mGLView, 0);
                break;

            case 2:
                mSurfaceView = new SurfaceView(mContext);
                mSurfaceView.getHolder().addCallback(mSurfaceHolderCallback);
                addView(mSurfaceView, 0, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                break;
        }
    }

    public void setOnShowFocusProgressListener(ShowFocusProgressListener listener) {
        mShowFocusProgressListener = listener;
    }

    private ShowFocusProgressListener mShowFocusProgressListener;

    /**
     * Told true when the zoom bar is shown and false when it is hidden.
     */
    public interface ShowFocusProgressListener {
        void onShowFocusProgress(boolean viewFinder);
    }

    /**
     * The plus and minus buttons step zoom by touchRange = round(max / 10); with max 99 that is
     * 10.
     */
    private View.OnClickListener mFocusClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            try {
                int progress = 0;
                if (mRecorderPresenter != null) {
                    removeCallbacks(mHideProgressRunnable);
                    int touchRange = (int) Math.round((double) mMaxFocusProgress / PROGRESS_STEP);
                    int curProgress = mRecorderPresenter.getZoom();
                    switch (view.getId()) {
                        case R.id.focus_minus:
                            // Worked example with max 60, range 6 and current zoom 14: minus gives
                            // 14 - 6 = 8 and plus gives 20. At zoom 0, minus stays 0 and plus
                            // gives 6.
                            progress = 0 == curProgress ? 0 : Math.max(curProgress / touchRange * touchRange, curProgress) - touchRange;
                            break;

                        case R.id.focus_add:
                            progress = (0 == curProgress ? 0 : Math.max(curProgress / touchRange * touchRange, curProgress)) + touchRange;
                            break;
                    }
                    if (progress >= mMaxFocusProgress) {
                        progress = mMaxFocusProgress;
                    }
                    if (progress < 0) {
                        progress = 0;
                    }
                    // The bar is moved only if the presenter accepts the new zoom, so it never
                    // shows a value the camera rejected.
                    if (curProgress != progress) {
                        if (mRecorderPresenter.setZoom(progress)) {
                            mFocusSeekBar.setProgress(progress);
                        }
                    }
                    postDelayed(mHideProgressRunnable, FOCUS_HIDE_DELAY);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * onProgressChanged also fires when code calls setProgress, so the comparison with the current
     * zoom stops those calls from being applied again.
     */
    private SeekBar.OnSeekBarChangeListener mFocusSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (mRecorderPresenter != null) {
                if (progress != mRecorderPresenter.getZoom()) {
                    removeCallbacks(mHideProgressRunnable);
                    // If the camera rejects the value, the bar snaps back to the real zoom.
                    if (!mRecorderPresenter.setZoom(progress)) {
                        mFocusSeekBar.setProgress(mRecorderPresenter.getZoom());
                    }
                    postDelayed(mHideProgressRunnable, FOCUS_HIDE_DELAY);
                }
            }
        }
    };

    /**
     * Inflates the overlays into this layout and wires the zoom controls. The exposure bar is
     * disabled, so it only displays a value and dragging on the preview changes exposure instead.
     */
    private void initView(Context context) {
        View view = null;
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.yf_view_camera_preview, this);
        mFocusView = (ImageView) view.findViewById(R.id.record_focusing);
        mFocusLayout = view.findViewById(R.id.focus_layout);
        mFocusSeekBar = (SeekBar) view.findViewById(R.id.focus_progress);
        mFocusSeekBar.setOnSeekBarChangeListener(mFocusSeekBarListener);

        mExposureLayout = view.findViewById(R.id.exposure_layout);
        mExposureSeekBar = (VerticalSeekBar) view.findViewById(R.id.exposure_progress);
        mExposureSeekBar.setEnabled(false);
        view.findViewById(R.id.focus_add).setOnClickListener(mFocusClickListener);
        view.findViewById(R.id.focus_minus).setOnClickListener(mFocusClickListener);
        // Get measured size for focus.
        int w = MeasureSpec.makeMeasureSpec(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        mFocusView.measure(w, h);

        mFocusWidth = mFocusView.getMeasuredWidth();
        Log.i(TAG, "mFocusWidth=" + mFocusWidth + "," + mFocusView.getMeasuredHeight());
        w = MeasureSpec.makeMeasureSpec(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        h = MeasureSpec.makeMeasureSpec(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        // Get measured size for focus with exposure.
        mExposureLayout.measure(w, h);
        mExposureWidth = mExposureLayout.getMeasuredWidth();
        mExposureHeight = mExposureLayout.getMeasuredHeight();

        // registerSensor and unregisterSensor both use this manager; they are meant to be called
        // in pairs.
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    private SensorManager mSensorManager = null;

    public void registerSensor() {
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(mSensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unregisterSensor() {
        mSensorManager.unregisterListener(mSensorListener);
    }

    /**
     * Each axis is compared with the previous reading, not with a fixed baseline, so only sudden
     * movement counts: x changing from 0.1 to 0.8 gives 0.7, above 0.6. focusCenter clears
     * mFocusDone, so at most one refocus happens per reading.
     */
    private SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            if (!mSensorInitialized) {
                mLastSensorX = x;
                mLastSensorY = y;
                mLastSensorZ = z;
                mSensorInitialized = true;
            }
            float deltaX = Math.abs(mLastSensorX - x);
            float deltaY = Math.abs(mLastSensorY - y);
            float deltaZ = Math.abs(mLastSensorZ - z);
            if (deltaX > TILT_THRESHOLD && mFocusDone) {
                focusCenter();
            }
            if (deltaY > TILT_THRESHOLD && mFocusDone) {
                focusCenter();
            }
            if (deltaZ > TILT_THRESHOLD && mFocusDone) {
                focusCenter();
            }
            mLastSensorX = x;
            mLastSensorY = y;
            mLastSensorZ = z;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * The GL view receives the listener only if it already exists, so in GL mode call this after
     * addPreview.
     */
    public void setOnSurfaceListener(CameraGLView.OnSurfaceListener surfaceListener) {
        mSurfaceListener = surfaceListener;
        if (mGLView != null) {
            mGLView.setOnSurfaceListener(surfaceListener);
        }
    }

    /**
     * Relays texture surface events to mSurfaceListener and keeps mSurfaceReady in step with them.
     */
    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            mSurfaceReady = true;
            if (mSurfaceListener != null) {
                mSurfaceListener.onSurfaceCreated();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            if (mSurfaceListener != null) {
                // Reports the size of this view rather than the surface size passed in.
                mSurfaceListener.onSurfaceChanged(getWidth(), getHeight());
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (mSurfaceListener != null) {
                mSurfaceListener.onSurfaceDestroyed();
            }
            mSurfaceReady = false;
            // Returning true lets the framework release the SurfaceTexture after this callback.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    /**
     * Same relay for SurfaceView mode. surfaceChanged reports this view's size, which differs from
     * the surface's own when the negative margins make it taller.
     */
    private SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.d(TAG, "surfaceCreated");
            mSurfaceReady = true;
            if (mSurfaceListener != null) {
                mSurfaceListener.onSurfaceCreated();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (mSurfaceListener != null) {
                mSurfaceListener.onSurfaceChanged(getWidth(), getHeight());
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d(TAG, "surfaceDestroyed");
            if (mSurfaceListener != null) {
                mSurfaceListener.onSurfaceDestroyed();
            }
            mSurfaceReady = false;
        }
    };

    /**
     * Hides the focus marker and the exposure bar together, because the exposure bar is always
     * placed relative to the marker.
     */
    private Runnable mHideFocusRunnable = new Runnable() {

        @Override
        public void run() {
            mFocusView.setVisibility(View.GONE);
            mExposureLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Hides the zoom bar and tells the listener it is gone.
     */
    private Runnable mHideProgressRunnable = new Runnable() {

        @Override
        public void run() {
            mFocusLayout.setVisibility(View.GONE);
            if (mShowFocusProgressListener != null) {
                mShowFocusProgressListener.onShowFocusProgress(false);
            }
        }
    };

    /**
     * Touches are consumed and true is returned for every event while the device supports focus
     * areas; otherwise default handling applies. A second finger is detected from the pointer
     * count during MOVE, since pointer-down actions match no case.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (!DeviceSupport.supportsFocusAreas()) {
                return super.onTouchEvent(event);
            }
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mPointerState = 1;
                    mIsZooming = false;
                    mDownTime = System.currentTimeMillis();
                    mDownX = event.getX();
                    mDownY = event.getY();
                    mStartY = event.getY();
                    break;

                case MotionEvent.ACTION_UP:
                    // Focus on a tap, or when no move was recorded.
                    if (mLastTouchX < 0 || mLastTouchY < 0
                            || !mIsZooming && System.currentTimeMillis() - mDownTime <= 1000
                            && Math.abs(mLastTouchX - mDownX) < 50 && Math.abs(mLastTouchY - mDownY) < 50) {
                        focusAt(event.getX(), event.getY());
                    }
                    // The hide timer restarts after every lift, even without a focus, so overlays
                    // shown by an exposure drag also disappear.
                    postDelayed(mHideFocusRunnable, FOCUS_HIDE_DELAY);
                    mLastTouchX = -1;
                    mLastTouchY = -1;
                    break;

                case MotionEvent.ACTION_MOVE:
                    float currentX = event.getX();
                    float currentY = event.getY();
                    int nCounts = event.getPointerCount();
                    Log.i(TAG, "nCounts : " + nCounts);
                    // mPointerState holds the previous pointer count. When a second finger first
                    // appears, its position is stored as the pinch baseline and no zoom happens on
                    // that event.
                    if (1 == nCounts) {
                        mPointerState = 1;
                    } else if (1 == mPointerState) {
                        mLastPointerX = event.getX(event.getPointerId(nCounts - 1));
                        mLastPointerY = event.getY(event.getPointerId(nCounts - 1));
                        mPointerState = nCounts;
                    } else if (2 == nCounts) {
                        float nLastX = event.getX(event.getPointerId(nCounts - 1));
                        float nLastY = event.getY(event.getPointerId(nCounts - 1));
                        // The old distance pairs the primary finger's previous MOVE position with
                        // the second finger's baseline.
                        double nLengthOld = distance(mLastTouchX, mLastTouchY, mLastPointerX, mLastPointerY);
                        double nLengthNow = distance(currentX, currentY, nLastX, nLastY);
                        mIsZooming = true;
                        // A 20 px dead zone; the change in distance is divided by the view width
                        // and turned into a factor of 20^d. With width 1080, spreading by 540 px
                        // gives d = 0.5 and a factor of about 4.47, while pinching in by 540 px
                        // gives about 0.22.
                        if (Math.abs(nLengthNow - nLengthOld) > 20) {
                            float d = (float) ((nLengthNow - nLengthOld) / getWidth());
                            Log.i(TAG, "nLengthNow : " + nLengthNow + ", nLengthOld : " + nLengthOld + " , d : " + d);
                            zoomPreview((float) Math.pow(20, d), (currentX + nLastX) / 2 / getWidth(),
                                    (currentY + nLastY) / 2 / getHeight());
                            mLastPointerX = nLastX;
                            mLastPointerY = nLastY;
                        }
                    }
                    // Only single-finger gestures without a pinch adjust exposure, and only when
                    // the vertical move from the down point dominates and is at least 50 px;
                    // dragging up gives a positive distance and raises exposure.
                    if (!mIsZooming && 1 == nCounts) {
                        float deltaX = currentX - mDownX;
                        float deltaY = currentY - mDownY;
                        if (Math.abs(deltaY) > Math.abs(deltaX) && Math.abs(deltaY) >= 50) {
                            if (adjustExposure(mStartY - currentY)) {
                                mStartY = currentY;
                            }
                        }
                    }
                    mLastTouchX = currentX;
                    mLastTouchY = currentY;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private boolean mIsZooming = false;
    private int mPointerState;

    /**
     * Converts pixels to whole compensation steps by truncation and returns false when that is
     * zero, so the caller keeps its baseline. With a unit of 0.044, a 100 px drag gives 4 steps,
     * added to the current value and clamped to the range.
     */
    private boolean adjustExposure(float distance) {
        int currentExposure = 0;
        boolean ret = false;
        Log.i(TAG, "exposure length = " + distance);

        if (mRecorderPresenter != null) {
            currentExposure = (int)(mExposureUnit * distance);
            if (0 != currentExposure) {
                currentExposure = mRecorderPresenter.getExposureCompensation() + currentExposure;
                if (currentExposure >= mMaxExposure) {
                    currentExposure = mMaxExposure;
                }

                if (currentExposure < mMinExposure) {
                    currentExposure = mMinExposure;
                }
                Log.i(TAG, "after currentExposure = " + currentExposure);
                ret = setExposure(currentExposure);
            }
        }
        return ret;
    }

    /**
     * Returns true only when a new value was requested. The bar is synced when the asynchronous
     * result arrives, posted to the UI thread. A new focus is requested at the centre if none
     * exists yet, or at the last point if that is older than 2000 ms; otherwise the overlays are
     * just kept visible with their hide cancelled. An unchanged value, such as at a limit, only
     * reshows the overlays.
     */
    private boolean setExposure(int exposure) {
        boolean ret = false;
        if (exposure != mRecorderPresenter.getExposureCompensation()) {
            mRecorderPresenter.setExposureCompensation(exposure, new CameraWrapper.ExposureCallback() {
                @Override
                public void onResult(boolean success) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            syncExposureBar();
                        }
                    });
                }
            });
            if (mFocusX <= 0 || mFocusY <= 0) {
                focusAt(getWidth() / 2, getHeight() / 2);
            } else {
                if (System.currentTimeMillis() - mFocusTime > 2000) {
                    focusAt(mFocusX, mFocusY);
                } else {
                    removeCallbacks(mHideFocusRunnable);
                    mFocusView.setVisibility(View.VISIBLE);
                    mExposureLayout.setVisibility(View.VISIBLE);
                }
            }
            ret = true;
        } else {
            removeCallbacks(mHideFocusRunnable);
            syncExposureBar();
            mFocusView.setVisibility(View.VISIBLE);
            mExposureLayout.setVisibility(View.VISIBLE);
        }
        return ret;
    }

    /**
     * Maps the compensation linearly onto the bar: with range -12..12, bar max 100 and
     * compensation 6, progress is 100 * 18 / 24 = 75.
     */
    private void syncExposureBar() {
        int maxExposureProgress = mExposureSeekBar.getMax();
        int minExposureProgress = 0;
        int exposureSubSize = mMaxExposure - mMinExposure;
        int progress = (int)(maxExposureProgress * ((double)(minExposureProgress + mRecorderPresenter.getExposureCompensation() - mMinExposure) / exposureSubSize));
        mExposureSeekBar.setProgress(progress);
    }

    /**
     * Posts both hide runnables to this view's queue instead of running them directly, so it can
     * be called from threads other than the UI thread.
     */
    public void hideOverlays() {
        post(mHideFocusRunnable);
        post(mHideProgressRunnable);
    }

    /**
     * The step resets to +1 or -1 when the pinch direction reverses and is then multiplied by the
     * factor. From zoom 10 with step 1 and factor 1.5, the step becomes 1.5 and the target is
     * (int) 11.5 = 11. The bar shows the real zoom when setZoom fails or nothing changed.
     */
    private void zoomPreview(float d, float x, float y) {
        boolean ret = false;
        if (mRecorderPresenter != null && mRecorderPresenter.isZoomSupported()) {
            int curScale = mRecorderPresenter.getZoom();
            boolean isZoomSmall = (d < 1.0f);
            if (isZoomSmall && mZoomStep >= 0.0f) {
                mZoomStep = -1.0f;
            } else if (!isZoomSmall && mZoomStep < 0.0f) {
                mZoomStep = 1.0f;
            }
            mZoomStep *= d;
            int targetScale = (int) (curScale + mZoomStep);
            if (targetScale >= mMaxFocusProgress) {
                targetScale = mMaxFocusProgress;
            }

            if (targetScale < 0) {
                targetScale = 0;
            }

            if (targetScale != curScale) {
                ret = mRecorderPresenter.setZoom(targetScale);
            }

            if (ret) {
                showFocusProgress(targetScale);
            } else {
                showFocusProgress(mRecorderPresenter.getZoom());
            }
        }
    }

    /**
     * Cancels the pending hide before showing, so continued zooming keeps the bar up until 3500 ms
     * after the last change.
     */
    private void showFocusProgress(int progress) {
        if (mShowFocusProgressListener != null) {
            mShowFocusProgressListener.onShowFocusProgress(true);
        }
        removeCallbacks(mHideProgressRunnable);
        mFocusSeekBar.setProgress(progress);
        mFocusLayout.setVisibility(View.VISIBLE);
        postDelayed(mHideProgressRunnable, FOCUS_HIDE_DELAY);
    }

    /**
     * Puts the exposure bar to the right of the marker, or to its left if it would pass the right
     * edge. Example: view width 1080, marker at 900 with width 120 and bar width 80 gives 1100 >
     * 1080, so the left margin becomes 900 - 80 - margin.
     */
    private void layoutExposure(int focusMarginLeft, int focusMarginTop) {
        if (mRecorderPresenter != null) {
            syncExposureBar();
            int focusRight = focusMarginLeft + mFocusWidth;
            int expRight = focusRight + mExposureWidth;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mExposureLayout.getLayoutParams();
            Log.i(TAG, "focusMarginLeft : " + focusMarginLeft + ", focusRight : " + focusRight + ", expWidth : " + mExposureWidth);
            final int focusMargin = mContext.getResources().getDimensionPixelSize(R.dimen.yf_rc_focus_margin);
            if (expRight > getWidth()) {
                lp.leftMargin = focusMarginLeft - mExposureWidth - focusMargin;
            } else {
                lp.leftMargin = focusRight + focusMargin;
            }
            // Centres the bar vertically on the marker and then clamps it inside the view: marker
            // top 400, bar height 300 and marker 120 give 400 - (150 - 60) = 310.
            int topMargin = focusMarginTop - (mExposureHeight / 2 - mFocusWidth / 2);
            if (topMargin < 0) {
                topMargin = 0;
            } else {
                if (topMargin + mExposureHeight > getHeight()) {
                    topMargin = getHeight() - mExposureHeight;
                }
            }
            lp.topMargin = topMargin;
            Log.i(TAG, "lp.leftMargin : " + lp.leftMargin + ", lp.topMargin : " + lp.topMargin);
            mExposureLayout.setLayoutParams(lp);
            mExposureLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Euclidean distance between two points, used for the pinch spans.
     */
    private double distance(float x1, float y1, float x2, float y2) {
        return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    /**
     * The preview surface gets the same visibility; getSurfaceView must not be null, so addPreview
     * must already have run.
     */
    @Override
    public void setVisibility(int visibility) {
        getSurfaceView().setVisibility(visibility);
        super.setVisibility(visibility);
    }

    /**
     * Clearing mFocusDone stops tilt refocusing until this focus reports back; nothing happens
     * before layout, while the size is zero.
     */
    public void focusCenter() {
        if (mRecorderPresenter != null) {
            mFocusDone = false;
            if (getWidth() != 0 && getHeight() != 0) {
                focusAt(getWidth() / 2, getHeight() / 2);
            }
        }
    }

    /**
     * Stores the point and time that setExposure checks, passes the view width and marker size to
     * the presenter, and runs showFocus whatever focusAtTouch returns. An exception is logged and
     * false is returned.
     */
    private boolean focusAt(float x, float y) {
        boolean ret = false;
        if (mRecorderPresenter != null) {
            try {
                mFocusX = x;
                mFocusY = y;
                mFocusTime = System.currentTimeMillis();
                if (!mRecorderPresenter.focusAtTouch(mAutoFocusCallback, getWidth(), new int[] {
                        (int) x, (int) y
                }, mFocusWidth)) {
                    mFocusView.setVisibility(View.GONE);
                }
                showFocus(x, y);
                ret = true;
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return ret;
    }

    /**
     * Centres the marker on the point: x = 540 with width 120 gives a left margin of 480. The
     * animation is loaded once and reused, and the exposure bar is placed from the same margins.
     */
    private void showFocus(float focusX, float focusY) {
        removeCallbacks(mHideFocusRunnable);
        Log.i(TAG, "X = " + focusX + ", Y = " + focusY);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mFocusView.getLayoutParams();
        lp.leftMargin = (int) (focusX - mFocusWidth / 2);
        lp.topMargin = (int) (focusY - mFocusWidth / 2);
        Log.i(TAG, "leftMargin = " + lp.leftMargin + ", topMargin = " + lp.topMargin);
        mFocusView.setLayoutParams(lp);
        mFocusView.setVisibility(View.VISIBLE);
        if (mFocusAnimation == null) {
            mFocusAnimation = AnimationUtils.loadAnimation(mContext, R.anim.yf_anim_record_focus);
        }
        layoutExposure(lp.leftMargin, lp.topMargin);
        mFocusView.startAnimation(mFocusAnimation);
        postDelayed(mHideFocusRunnable, FOCUS_HIDE_DELAY);
    }

    /**
     * Marks focus as done whether or not it succeeded, which enables tilt refocusing in the sensor
     * listener.
     */
    private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            Log.d(TAG, "onAutoFocus success: " + success);
            mFocusDone = true;
        }
    };
}
