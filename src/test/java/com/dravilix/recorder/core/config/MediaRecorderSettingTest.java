/*
 * Robolectric tests of the rules that choose the recorder type and its parameters from a
 * device-type number and from settings stored in shared preferences. The camera-dependent checks
 * rely on ShadowCamera, with some tests replacing its camera list to build a device. The last two
 * tests check one watermark placement and CameraUtil's smallest and largest size choice.
 */
package com.dravilix.recorder.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;

import com.dravilix.recorder.core.BaseRecorder;
import com.dravilix.recorder.core.ConfigRecorderPresenter;
import com.dravilix.recorder.core.encode.SoftCodecRecorder;
import com.dravilix.recorder.util.CameraUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

/**
 * Rules that pick the recorder and its parameters from the device type and the debug settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaRecorderSettingTest {

    /**
     * Robolectric's application; its shared preferences are the store that the settings code
     * reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Opens the same preference file name that the settings are read from, so values written here
     * change what the config returns.
     */
    private SharedPreferences prefs() {
        return context.getSharedPreferences(RecorderConstants.SETTINGS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Registers a camera with the shadow so the Camera API reports it; only the facing is set, and
     * the orientation keeps its default.
     */
    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * Outside debug mode device type 2 yields the MediaCodec recorder, 1 the MediaRecorder one, 0
     * counts as software, and 7 gives no recorder.
     */
    @Test
    public void deviceTypePicksTheRecorderOutsideDebugMode() {
        assertEquals(RecorderConstants.RECORDER_TYPE_MEDIA_CODEC, MediaRecorderSetting.getRecorderType(context, 2));
        assertEquals(RecorderConstants.RECORDER_TYPE_MEDIA_RECORDER, MediaRecorderSetting.getRecorderType(context, 1));
        assertTrue(MediaRecorderSetting.isSoftwareRecorder(context, 0));
        assertFalse(MediaRecorderSetting.isSoftwareRecorder(context, 2));

        assertEquals(RecorderConstants.RECORDER_TYPE_MEDIA_RECORDER, new MediaRecorderConfig(context, 1).getRecorderType());
        assertEquals(RecorderConstants.RECORDER_TYPE_NONE, new MediaRecorderConfig(context, 7).getRecorderType());
    }

    @Test
    public void debugModeTakesTheStoredValues() {
        // commit writes synchronously, so the values are stored before the config below reads
        // them; the type and bit rate are stored as strings and the sample rate as an int.
        prefs().edit().putBoolean(RecorderConstants.DEBUG_KEY, true)
                .putString(RecorderConstants.RECORDER_TYPE_KEY, "1")
                .putString(RecorderConstants.VIDEO_BIT_RATE_KEY, "500000")
                .putInt(RecorderConstants.AUDIO_SAMPLE_RATE_KEY, 22050).commit();

        // With the debug flag on, the stored "1" wins over device type 2.
        assertEquals(RecorderConstants.RECORDER_TYPE_MEDIA_RECORDER, MediaRecorderSetting.getRecorderType(context, 2));
        MediaRecorderConfig config = new MediaRecorderConfig(context, 2);
        assertEquals(RecorderConstants.RECORDER_TYPE_MEDIA_RECORDER, config.getRecorderType());
        assertEquals(500000, config.getVideoBitRate());
        assertEquals(22050, config.getAudioSampleRate());
        // the frame rate was not stored: default
        assertEquals(RecorderConstants.DEFAULT_FRAME_RATE, config.getVideoFrameRate());
    }

    @Test
    public void encodingNeedsBothCameras() {
        // the device's back and front cameras
        MediaRecorderConfig both = new MediaRecorderConfig(context, 2);
        // With both default cameras present, device support is 0 and audio is stereo.
        assertTrue(both.isEncodeSupported());
        assertEquals(0, both.getDeviceSupport());
        assertEquals(2, both.getAudioChannelCount());

        // a device with a front camera only
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        MediaRecorderConfig frontOnly = new MediaRecorderConfig(context, 2);
        assertFalse(frontOnly.isEncodeSupported());
        // With no back camera, encoding is refused and the support code is 1.
        assertEquals(1, frontOnly.getDeviceSupport());
    }

    @Test
    public void thePresenterReadsTheCameraInUse() {
        // a device whose back camera's sensor is at 0 degrees and the front one's at 180
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 180;
        // The front camera gets id 1, the id switchCamera moves to from the back camera.
        ShadowCamera.addCameraInfo(1, front);
        BaseRecorder recorder = new SoftCodecRecorder(context);
        // The switch goes through stopPreview and startPreview, which makes the front camera the
        // one in use.
        recorder.switchCamera();
        // 180 is the front sensor's orientation, so the presenter reads the camera now in use
        // rather than the back one.
        assertEquals(180, new ConfigRecorderPresenter(recorder).getCameraOrientation());
        // Quits the recorder's background thread.
        recorder.release();
    }

    @Test
    public void centredGravitiesCentreAlongTheirOwnAxis() {
        WaterMarkConfig mark = new WaterMarkConfig();
        mark.width = 100;
        mark.height = 100;
        mark.marginTop = 10;
        mark.gravity = WaterMarkConfig.GRAVITY_CENTER_VERTICAL;
        // Centred vertically, the top is (480 - 100) / 2 = 190, and the 10 px top margin is not
        // added.
        assertEquals(190, mark.getWaterMarkY(480));
        mark.gravity = WaterMarkConfig.GRAVITY_CENTER_HORIZONTAL;
        // Centring horizontally leaves Y at the top margin, 10.
        assertEquals(10, mark.getWaterMarkY(480));
    }

    @Test
    public void smallestAndLargestSizesOfTheList() {
        // A camera must be open because Camera.Size can only be built through an instance.
        Camera camera = Camera.open();
        Camera.Size small = camera.new Size(320, 240), middle = camera.new Size(640, 480), large = camera.new Size(1280, 720);
        // The lists are given in mixed order, so the result cannot depend on position.
        assertEquals(small, CameraUtil.findSmallestSize(Arrays.asList(middle, small, large)));
        assertEquals(large, CameraUtil.findLargestSize(Arrays.asList(middle, large, small)));
        camera.release();
    }
}
