/*
 * Static helpers that pick camera preview parameters, compute rotation angles, choose
 * CamcorderProfile recording qualities, and size a preview view to an aspect ratio. The size and
 * frame-rate pickers share one pattern: an exact match first, otherwise the closest value on one
 * side, then a fallback. Several results are cached in static fields on the first call and never
 * reset, so the first parameters or camera id passed decide later answers. Profile choice goes
 * through getSupportedQualities, which probes each QUALITY_ORDER entry with
 * isCamcorderProfileSupported and caches the supported list.
 */
package com.dravilix.recorder.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dravilix.base.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class CameraUtil {
	private static final String TAG = "CameraUtil";
	/**
	 * Used as the cache key in getSupportedQualities and isCamcorderProfileSupported, where a
	 * camera id is compared with this facing constant.
	 */
	private static final int DEFAULT_CAMERA_ID = Camera.CameraInfo.CAMERA_FACING_FRONT;
	
	public static final int INVALID_VALUE = -1;
	public static final int FORMAT_YV12 = 0x32315659;
	
	public static final int FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
	public static final int FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

	/**
	 * Zero means not chosen yet; once getPreferredPreviewFormat sets it, it is returned for every
	 * later call whatever parameters are passed.
	 */
	private static int previewFormat = 0;
	/**
	 * Overwritten by getSmallestPreviewSize on each call; it is not read back as a cache here.
	 */
	private static Camera.Size smallestPreviewSize = null;
	/**
	 * One cached range for all cameras: the first range computed is returned for every later call,
	 * even with other parameters.
	 */
	private static int[] previewFpsRange = null;
	/**
	 * This order becomes the order of the supported-quality lists, which decides which profile
	 * wins ties in findProfileBySize and findPreferredProfile.
	 */
	private static final int QUALITY_ORDER[] = new int[]{
			CamcorderProfile.QUALITY_HIGH,
			CamcorderProfile.QUALITY_LOW,
			CamcorderProfile.QUALITY_1080P,
			CamcorderProfile.QUALITY_480P,
			CamcorderProfile.QUALITY_720P,
			CamcorderProfile.QUALITY_CIF,
			CamcorderProfile.QUALITY_QCIF,
			CamcorderProfile.QUALITY_QVGA,
	};
	
	/**
	 * Lazily filled lists of supported quality constants; frontQualities serves DEFAULT_CAMERA_ID
	 * and backQualities serves every other id.
	 */
	private static List<Integer> frontQualities = null;
	private static List<Integer> backQualities = null;
	
	public static int getPreferredPreviewFormat(Camera.Parameters parameters) {
		if(previewFormat != 0){
			return previewFormat;
		}
		// The loop only logs JPEG and NV21 support; the result below is NV21 whether or not the
		// parameters list it.
		boolean findNV21 = false;
		List<Integer> previewFormats = parameters.getSupportedPreviewFormats();
		for (Integer format : previewFormats) {
			if (format == ImageFormat.JPEG) {
				Log.i(TAG, "getPreferredPreviewFormat>>>It supports JPEG" );
			}else if(format == ImageFormat.NV21){
				Log.i(TAG, "getPreferredPreviewFormat>>>It supports NV21" );
				findNV21 = true;
			}
		}
		if(!findNV21){
			Log.w(TAG, "getPreferredPreviewFormat>>>Can NOT find NV21" );
		}
		previewFormat = ImageFormat.NV21;
		return previewFormat;
	}

	public static String getFormatName(int format){
		String formatName = "";
		switch (format) {
		case FORMAT_YV12:
			formatName="YV12";
			break;
		case ImageFormat.NV16:
			formatName="NV16";
			break;
		case ImageFormat.NV21:
			formatName="NV21";
			break;
		case ImageFormat.YUY2:
			formatName="YUY2";
			break;
		case ImageFormat.JPEG:
			formatName="JPEG";
			break;
		case PixelFormat.RGB_565:
			formatName="RGB_565";
			break;
		case PixelFormat.L_8:
			formatName="L_8";
			break;
		case PixelFormat.LA_88:
			formatName="LA_88";
			break;
		case PixelFormat.A_8:
			formatName="A_8";
			break;
		case PixelFormat.UNKNOWN:
			formatName="UNKNOWN";
			break;
		default:
			// Formats without a case get a label built from the raw number, so logs still show the
			// value.
			formatName="UnChecked"+format;
			break;
		}
		return formatName;
	}

	public static Size getSmallestPreviewSize(Camera.Parameters parameters){
		// Picks the narrowest size by width alone; on a width tie the earlier size stays, and an
		// empty list gives null.
		List<Size> sizes = parameters.getSupportedPreviewSizes();
		Size minSize = null;
		for (Size size : sizes) {
			Log.i(TAG, size.width + "x" + size.height);
			if (minSize == null || size.width < minSize.width) {
				minSize = size;
			}
		}
		smallestPreviewSize = minSize;
		return smallestPreviewSize;
	}
	
	/**
	 * 找到宽度等于width的尺寸，否则找宽度比width小的最大尺寸
	 * @param parameters
	 * @param width
	 * @param height
	 * @return
	 */
	public static Camera.Size findBestPreviewSize(Camera.Parameters parameters, int width, int height){
		// Height is ignored throughout. Example: widths 320, 640, 1280 with width 800 give 640;
		// with width 200 the first loop finds nothing and the second loop gives 320. An exact
		// width match ends the first loop at once.
		List<Camera.Size> supportedSizes = parameters.getSupportedPreviewSizes();
		Size bestSize = null;
		for (Camera.Size size : supportedSizes) {
			if (size.width == width) {
				bestSize = size;
				break;
			}
			if (size.width >= width) {
				continue;
			}
			if (bestSize == null || bestSize.width < size.width) {
				bestSize = size;
			}
		}
		//没找到，退而求其次，找一个大些的
		if (bestSize == null) {
			for (Camera.Size size : supportedSizes) {
				if (size.width <= width) {
					continue;
				}
				if (bestSize == null || bestSize.width > size.width) {
					bestSize = size;
				}
			}
		}
		if (bestSize == null) {
			bestSize = getSmallestPreviewSize(parameters);
		}
		return bestSize;
	}
	
	/**
	 * 找到不超过width，height的尺寸
	 * @param parameters
	 * @param width
	 * @param height
	 * @return
	 */
	public static Camera.Size findPreviewSize(Camera.Parameters parameters, int width, int height){
		// Falls back to the narrowest supported size when no size fits within both bounds.
		Camera.Size re = findPreviewSizeAtMost(parameters.getSupportedPreviewSizes(), width, height);
		if(re == null){
			re = getSmallestPreviewSize(parameters);
		}
		return re;
	}
	
	/**
	 * 找到刚好能容纳width，height的尺寸
	 * @param sizes
	 * @param width
	 * @param height
	 * @return
	 */
	public static final Camera.Size findPreviewSizeAtLeast(List<Camera.Size> sizes, int width, int height){
		// Among sizes covering both dimensions keeps the narrowest, and returns null if none
		// covers them. Example: 640x480, 1280x720, 1920x1080 with 1000x600 give 1280x720.
		Camera.Size ret = null;
		for (Camera.Size size : sizes) {
			if (size.width == width && size.height == height){
				return size;
			}
			if (size.width < width || size.height < height) {
				continue;
			}
			if (ret == null || ret.width > size.width) {
				ret = size;
			}
		}
		return ret;
	}
	
	/**
	 * 找到不超过width，height的最大尺寸
	 * @param sizes
	 * @param width
	 * @param height
	 * @return
	 */
	public static Camera.Size findPreviewSizeAtMost(List<Camera.Size> sizes, int width, int height){
		// Among sizes within both bounds keeps the widest. Example: 640x480, 1280x720 with
		// 1000x600 give 640x480; with 300x200 nothing fits and null is returned.
		Camera.Size ret = null;
		for (Camera.Size size : sizes) {
			if (size.width == width && size.height == height){
				return size;
			}
			if (size.width > width || size.height > height) {
				continue;
			}
			if (ret == null || ret.width < size.width) {
				ret = size;
			}
		}
		return ret;
	}
	
	/**
	 * Walks the sizes and keeps the last one that is at most as wide and as high as the current pick.
	 * 
	 * @param sizes the sizes
	 * @return the picked size
	 */
	public static Camera.Size findSmallestSize(List<Camera.Size> sizes)
	{
		Camera.Size smallestSize = null;

		for (Camera.Size size : sizes)
		{
			if (smallestSize == null)
			{			
				smallestSize = size;
			}
			else if (size.width <= smallestSize.width && size.height <= smallestSize.height)
			{
				smallestSize = size;
			}		
		}
		
		return smallestSize;
	}
	
	/**
	 * Walks the sizes and keeps the last one that is at least as wide and as high as the current pick.
	 * @param sizes the sizes
	 * @return the picked size
	 */
	public static Camera.Size findLargestSize(List<Camera.Size> sizes)
	{
		Camera.Size largestSize = null;

		for (Camera.Size size : sizes)
		{
			if (largestSize == null)
			{			
				largestSize = size;
			}
			else if (size.width >= largestSize.width && size.height >= largestSize.height)
			{
				largestSize = size;
			}		
		}
		
		return largestSize;
	}

	public static int findNearestAbove(List<Integer> sizes, int size) {
		// Returns an exact match, else the smallest greater value, else -1. Example: [15, 24, 30]
		// with 20 gives 24, with 40 gives -1.
		int ret = -1;
		for (Integer value : sizes) {
			if (value == size) {
				return value;
			}
			if (value > size) {
				if (ret == -1) {
					ret = value;
				}else{
					if (ret > value) {
						ret = value;
					}
				}
			}
		}
		return ret;
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static int[] getPreferredPreviewFpsRange(Camera.Parameters parameters){
		if(previewFpsRange != null) return previewFpsRange;
		List<int[]> fpsRanges = null;
		// Before Gingerbread single rates become [fps*1000, fps*1000] ranges so both branches use
		// the same scaled units as getSupportedPreviewFpsRange.
		if (isLegacyApi()) {
			List<Integer> fpsInts = parameters.getSupportedPreviewFrameRates();
			if(fpsInts == null){
				fpsRanges = new ArrayList<int[]>();
			}else{
				fpsRanges = new ArrayList<int[]>(fpsInts.size());
				for (Integer supportedFps : fpsInts) {
					int[] fpsRange = new int[2];
					fpsRange[0] = fpsRange[1] = supportedFps * 1000;
					fpsRanges.add(fpsRange);
				}
			}
		}else{
			fpsRanges = parameters.getSupportedPreviewFpsRange();
		}
		int[] minFpsRange = null;
		if (fpsRanges == null) {
			minFpsRange = new int[2];
		}else{
			// Keeps the range with the lowest lower bound; on ties the earlier range stays.
			for (int[] fpsRange : fpsRanges) {
				if (minFpsRange == null){
					minFpsRange = fpsRange;
					continue;
				}
				if (fpsRange[0] < minFpsRange[0]) {
					minFpsRange = fpsRange;
				}
			}
		}
		// Integer division back to frames per second, done on the chosen array itself. Example:
		// [7500, 30000] becomes [7, 30].
		minFpsRange[0] = minFpsRange[0]/1000;
		minFpsRange[1] = minFpsRange[1]/1000;
		previewFpsRange = minFpsRange;
		Log.i(TAG, "getPreferredPreviewFpsRange>>>"+previewFpsRange[0]+"-"+previewFpsRange[1]);
		return previewFpsRange;
	}
	
	/**
	 * Returns 0 when the parameters report no frame-rate list. Example: rates 15, 24, 30 with
	 * frameRate 25 give 24 from the first loop; with 10 nothing is lower, so the second loop gives
	 * 15.
	 */
	public static int getPreferredFrameRate(Camera.Parameters parameters, int frameRate){
		List<Integer> supportedFrameRates = parameters.getSupportedPreviewFrameRates();
		int preferredRate = 0;
		if (supportedFrameRates != null) {
			for (Integer fps : supportedFrameRates) {
				if (fps == frameRate) {
					preferredRate = fps;
					break;
				}
				if (fps >= frameRate) {
					continue;
				}
				if (preferredRate == 0 || preferredRate < fps) {
					preferredRate = fps;
				}
			}
			//未找到，退而求其次找个高一点的
			if (preferredRate == 0) {
				for (Integer fps : supportedFrameRates) {
					if (fps <= frameRate) {
						continue;
					}
					if (preferredRate == 0 || preferredRate > fps) {
						preferredRate = fps;
					}
				}
			}
			// Reached when neither loop picked a rate, as with an empty list; uses the lower bound
			// of the cached fps range.
			if (preferredRate == 0) {
				preferredRate = getPreferredPreviewFpsRange(parameters)[0];
			}
		}
		return preferredRate;
	}
	
	/**
	 * Checks only the HIGH and LOW profiles of the camera; the two codec checks below work the
	 * same way.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static boolean supportsFileFormat(int cameraId, int outputFormat){
		if(CameraUtil.getCamcorderProfile(cameraId, CamcorderProfile.QUALITY_HIGH).fileFormat == outputFormat){
			return true;
		}
		if(CameraUtil.getCamcorderProfile(cameraId, CamcorderProfile.QUALITY_LOW).fileFormat == outputFormat){
			return true;
		}
		return false;
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static boolean supportsVideoCodec(int cameraId, int codec){
		if(CameraUtil.getCamcorderProfile(cameraId, CamcorderProfile.QUALITY_HIGH).videoCodec == codec){
			return true;
		}
		if(CameraUtil.getCamcorderProfile(cameraId, CamcorderProfile.QUALITY_LOW).videoCodec == codec){
			return true;
		}
		return false;
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static boolean supportsAudioCodec(int cameraId, int codec){
		if(CameraUtil.getCamcorderProfile(cameraId, CamcorderProfile.QUALITY_HIGH).audioCodec == codec){
			return true;
		}
		if(CameraUtil.getCamcorderProfile(cameraId, CamcorderProfile.QUALITY_LOW).audioCodec == codec){
			return true;
		}
		return false;
	}
	
	public static boolean isFrontCamera(int cameraId){
		// The id is compared with the front facing constant, not looked up through CameraInfo.
		return cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
	}
	
	/**
	 * 获取预览图像的大小
	 * @param parameters
	 * @return
	 */
	public static int getPreviewBufferSize(Camera.Parameters parameters){
		// Size comes from the current preview size and format. Example: NV21 has 12 bits per
		// pixel, so 1.5 bytes, and 640x480 gives 460800. A format whose bit count is not positive
		// throws.
		Camera.Size size = parameters.getPreviewSize();
		float bytesPerPixel = ImageFormat.getBitsPerPixel(parameters.getPreviewFormat())/8f;
		if (bytesPerPixel <= 0) {
			throw new IllegalArgumentException("bytesPerPixel is <=0");
		}
		Log.i(TAG, "getBufferSizeForPreviewImage>>>size.width="+size.width+",size.height="+size.height+",bytesPerPixel="+ bytesPerPixel);
		float bufferSize = size.width * size.height * bytesPerPixel;
        Log.i(TAG, "getBufferSizeForPreviewImage>>>bufferSize="+bufferSize);
		return (int) bufferSize;
	}
	
	public static boolean isLegacyApi(){
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD;
	}
	
	public static boolean hasCameraFeature(Context context){
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static int getCameraCount(){
		if (CameraUtil.isLegacyApi()) {
			// Before Gingerbread a single camera is assumed.
			return 1;
		}
		return Camera.getNumberOfCameras();
	}
	
	/**
	 * 设置Camera.setDisplayOrientation
	 * @param context
	 * @param cameraId
	 * @param camera
	 * @return
	 */
	public static int setCameraDisplayOrientation(Context context, int cameraId, Camera camera){
		// Applies the angle from getDisplayOrientation to the camera and returns it so the caller
		// can reuse it.
		int displayOrientation = CameraUtil.getDisplayOrientation(context, cameraId);
		Log.i(TAG, "setCameraDisplayOrientation>>>setDisplayOrientation "+displayOrientation);
		camera.setDisplayOrientation(displayOrientation);
		return displayOrientation;
	}

	private static final boolean isNexus7(){
		if (Build.MODEL.toLowerCase().contains("nexus 7")) {
			return true;
		}
		return false;
	}

	/**
	 * 根据方向获取照片需要旋转的角度以达到预览时的显示效果
	 * @param context
	 * @param cameraId
	 * @return
	 */
	@SuppressLint("NewApi")
	public static int getPictureRotation(Context context, int cameraId){
		// 90 is the default before Gingerbread; otherwise the sensor orientation from CameraInfo
		// is returned, and screen rotation is not taken into account.
		int rotation = 90;
		if (!isLegacyApi()){
			CameraInfo cameraInfo = new CameraInfo();
			Camera.getCameraInfo(cameraId, cameraInfo);
			rotation = cameraInfo.orientation;
		}
		Log.i(TAG, "getPictureNeedRotateDegress>>>cameraId="+ cameraId + ",orientation=" + rotation);

		return rotation;
	}

	/**
	 * 获取该camera的 facing和orientation
	 * @param cameraId
	 * @return int数组，下标0为facing，下标1为orientation
	 */
	@SuppressLint("NewApi")
	public static int[] getCameraInfo(int cameraId){
		// Before Gingerbread these back-facing, 90 degree defaults are returned without querying
		// the camera.
		int orientation = 90;
		int facing = CameraInfo.CAMERA_FACING_BACK;
		if (!isLegacyApi()){
			CameraInfo cameraInfo = new CameraInfo();
			Camera.getCameraInfo(cameraId, cameraInfo);
			facing = cameraInfo.facing;
			orientation = cameraInfo.orientation;
			Log.i(TAG, "getCameraInfo>>>cameraId="+ cameraId + ",facing=" + facing + ",orientation=" + orientation);
		}
		return new int[]{facing, orientation};
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static int getDisplayOrientation(Context context, int cameraId){
		// Before Gingerbread the facing is inferred from the id and orientation defaults to 90;
		// otherwise CameraInfo replaces both.
		int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
		if(cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT){
			cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		}
		int orientation = 90;
		if (!isLegacyApi()) {
			CameraInfo cameraInfo = new CameraInfo();
			Camera.getCameraInfo(cameraId, cameraInfo);
			cameraFacing = cameraInfo.facing;
			orientation = cameraInfo.orientation;
			Log.i(TAG, "getDisplayOrientationDegrees>>>cameraId="+cameraId+",facing="+cameraFacing+",orientation="+orientation);
		}
		int degrees = getScreenRotationDegrees(context);
		Log.i(TAG, "getDisplayOrientationDegrees>>>cameraId="+cameraId+",degrees="+degrees);
		int result = 0;
		// The front camera is mirrored, so the sum is negated. Example: front orientation 270,
		// screen 0 gives 270 then 90; back orientation 90, screen 90 gives 0.
		if(cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT){
			int reverseDegrees = (orientation + degrees) % 360;
			result = (360 - reverseDegrees) % 360;
			Log.i(TAG, "getDisplayOrientationDegrees>>>front>>>cameraId="+cameraId+",result="+result);
		}else{
			result = (orientation - degrees + 360) % 360;
			Log.i(TAG, "getDisplayOrientationDegrees>>>back>>>cameraId="+cameraId+",result="+result);
		}
		return result;
		
	}
	
	/**
	 * 获取屏幕旋转角度
	 * @param context
	 * @return
	 */
	public static int getScreenRotationDegrees(Context context){
		//包括竖屏反屏
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// A rotation value outside the four Surface constants leaves degrees at 0.
		int angle = windowManager.getDefaultDisplay().getRotation();
		
		int degrees = 0;
        switch (angle) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        
        return degrees;
	}
	/**
	 * Same inputs as getDisplayOrientation without the mirror step: front subtracts the screen
	 * rotation, back adds it. Example: back 90 with screen 90 gives 180; front 270 with screen 90
	 * gives 180.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static int getPreviewRotation(Context context, int cameraId){
		int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
		if(cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT){
			cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		}
		int orientation = 90;
		if (!isLegacyApi()) {
			CameraInfo cameraInfo = new CameraInfo();
			Camera.getCameraInfo(cameraId, cameraInfo);
			cameraFacing = cameraInfo.facing;
			orientation = cameraInfo.orientation;
		}
		
		int degrees = getScreenRotationDegrees(context);

        int result = 0;
        if(cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT){
        	result = (orientation - degrees + 360) % 360;
        }else{
        	result = (orientation + degrees) % 360;
        }
        return result;
	}
	
	private static final void prepareQualityCache(int cameraId){
		if(cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT){
			if(frontQualities == null){
				for (int i = 0; i < QUALITY_ORDER.length; i++) {
					
				}
			}
		}
	}
	
	/**
	 * 兼容老版本Android的CamcorderProfile获取
	 * @param cameraId
	 * @param quality
	 * @return
	 */
	@SuppressLint("NewApi")
	public static CamcorderProfile getCamcorderProfile(int cameraId, int quality){
		// Before Gingerbread the per-camera overload is not called, so cameraId is ignored.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			return CamcorderProfile.get(quality);
		}
		return CamcorderProfile.get(cameraId, quality);
	}
	
	@SuppressLint("NewApi")
	public static final boolean isCamcorderProfileSupported(int cameraId, int quality){
		try {
			// DEFAULT_CAMERA_ID goes straight to the per-camera lookup, other ids go through
			// getCamcorderProfile; any exception is logged and reported as unsupported.
			if (cameraId == DEFAULT_CAMERA_ID) {
				if (CamcorderProfile.get(cameraId, quality) != null) {
					return true;
				}
			}else{
				if (getCamcorderProfile(cameraId, quality) != null) {
					return true;
				}
			}
			return false;
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "isSupportCamcorderProfile>>>IllegalArgumentException="+e.toString());
			return false;
		} catch (Exception e) {
			Log.e(TAG, "isSupportCamcorderProfile>>>quality="+quality+",Exception="+e.toString());
			return false;
		}
	}
	
	public static final List<Integer> getSupportedQualities(int cameraId){
		// Each list is built once and the same instance is returned afterwards; every id other
		// than DEFAULT_CAMERA_ID shares backQualities, so the first such id probed decides it.
		if(cameraId == DEFAULT_CAMERA_ID){
			if(frontQualities == null){
				frontQualities = new ArrayList<Integer>();
				for (int i = 0; i < QUALITY_ORDER.length; i++) {
					if (isCamcorderProfileSupported(cameraId, QUALITY_ORDER[i])) {
						frontQualities .add(QUALITY_ORDER[i]);
					}
				}
			}
			return frontQualities;
		}else{
			if(backQualities == null){
				backQualities = new ArrayList<Integer>();
				for (int i = 0; i < QUALITY_ORDER.length; i++) {
					if (isCamcorderProfileSupported(cameraId, QUALITY_ORDER[i])) {
						backQualities .add(QUALITY_ORDER[i]);
					}
				}
			}
			return backQualities;
		}
	}
	
	@Deprecated
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static final CamcorderProfile findProfileBySize(int cameraId, int width, int height){
		List<Integer> qualityList = getSupportedQualities(cameraId);
		// Starts from LOW; each profile of equal width replaces it and the loop stops at the first
		// that also matches height, so otherwise the last equal-width profile wins. Height alone
		// never selects.
		CamcorderProfile targetProfile = isLegacyApi()? CamcorderProfile.get(CamcorderProfile.QUALITY_LOW): CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_LOW);
		for (Integer integer : qualityList) {
			CamcorderProfile profile = isLegacyApi()? CamcorderProfile.get(integer.intValue()): CamcorderProfile.get(cameraId, integer.intValue());
			//宽度相同的作为候选，宽高都相同则直接采用
			if (profile.videoFrameWidth == width) {
				targetProfile = profile;
				if (profile.videoFrameHeight == height) {
					break;
				}
			}
		}
		printProfileInfo(targetProfile);
		return targetProfile;
	}
	
	/**
	 * 获取最符合要求，但又是当前硬件支持的Profile
	 * @param cameraId
	 * @param requestWidth
	 * @param requestHeight
	 * @return
	 */
	@SuppressLint("NewApi")
	public static final CamcorderProfile findPreferredProfile(int cameraId, int requestWidth, int requestHeight){
		Log.i(TAG, "findPreferredCamcorderProfile>>>cameraId="+cameraId+",requestWidth="+requestWidth+",requestHeight="+requestHeight);
		List<Integer> qualityList = getSupportedQualities(cameraId);
		CamcorderProfile targetProfile = null;
		// Exact match stops the loop; an equal-width profile is taken; a wider one replaces only a
		// wider candidate; narrower ones are skipped. Example: widths 1920, 320, 1280, 720 with
		// 800 requested give 1280.
		for (Integer integer : qualityList) {
			CamcorderProfile profile = isLegacyApi()? CamcorderProfile.get(integer.intValue()): CamcorderProfile.get(cameraId, integer.intValue());
			if (profile.videoFrameWidth == requestWidth && profile.videoFrameHeight == requestHeight) {
				targetProfile = profile;
				break;
			}
			//宽度相同但高度不同的，直接作为候选
			if (profile.videoFrameWidth == requestWidth) {
				targetProfile = profile;
				continue;
			}
			//找比requestWidth稍大的
			if (profile.videoFrameWidth > requestWidth) {
				if (targetProfile == null) {
					targetProfile = profile;
					continue;
				}
				//找离requestWidth近的
				if (targetProfile.videoFrameWidth > profile.videoFrameWidth) {
					targetProfile = profile;
				}
			}
		}
		// No supported profile was at least as wide as requested, so HIGH is used.
		if (targetProfile == null) {
			targetProfile = isLegacyApi()? CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH): CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH);
		}
		printProfileInfo(targetProfile);
		return targetProfile;
	}
	
	public static final void setViewSizeByRatio(View view, int videoWidth, int videoHeight){
		// The video size doubles as the area, so the view gets the video size with long side as
		// width before the portrait swap.
		setViewSizeByRatio(view, videoWidth, videoHeight, videoWidth, videoHeight);
	}
	
	public static final void setViewSizeToScreenRatio(View view, int videoWidth, int videoHeight){
		Display display = ((WindowManager)view.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Uses the raw display width and height as the area to fit into.
		setViewSizeByRatio(view, display.getWidth(), display.getHeight(), videoWidth, videoHeight);
	}
	
	public static final void setViewSizeByRatio(View view, float screenWidth, float screenHeight, int videoWidth, int videoHeight) {
		// Both pairs are reduced to long side and short side, so input orientation does not
		// matter.
		float ratioMax = videoWidth > videoHeight ? videoWidth : videoHeight;
		float ratioMin = videoWidth > videoHeight ? videoHeight : videoWidth;
		
		float fullScreenWidth = screenWidth > screenHeight ? screenWidth : screenHeight;
		float fullScreenHeight = screenWidth > screenHeight ? screenHeight : screenWidth;
		float surfaceWidth = 0;
		float surfaceHeight = 0;
		
		
		// Fits the video ratio inside the area. Example: area 1920x1080, video 640x480: 1.78 >
		// 1.33, so width = 640*1080/480 = 1440, height 1080.
		if((fullScreenWidth/fullScreenHeight) > (ratioMax/ratioMin)){
			surfaceWidth = (ratioMax*fullScreenHeight)/ratioMin;
			surfaceHeight = fullScreenHeight;
		}else{
			surfaceHeight = (ratioMin*fullScreenWidth)/ratioMax;
			surfaceWidth = fullScreenWidth;
		}
		
		Log.i(TAG, "setViewSizeByRatio>>>ratio:"+videoWidth+"x"+videoHeight+",screen:"+fullScreenWidth+"x"+fullScreenHeight+",target:"+surfaceWidth+"x"+surfaceHeight);
		int[] layoutSize = new int[]{(int) surfaceWidth, (int) surfaceHeight};
		Configuration config = view.getResources().getConfiguration();
		// In portrait the landscape result is swapped, giving 1080x1440 in the example above.
		if( config.orientation == Configuration.ORIENTATION_PORTRAIT){
			layoutSize[0] = (int) surfaceHeight;
			layoutSize[1] = (int) surfaceWidth;
		}
		Log.i(TAG, "setViewSizeByRatio>>>config.orientation="+config.orientation+",layoutSize:"+layoutSize[0]+"x"+layoutSize[1]);
		// Only a RelativeLayout parent is resized, with the view centered; other parents are left
		// as they are apart from a warning.
		if (view.getParent() instanceof RelativeLayout) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutSize[0], layoutSize[1]);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			view.setLayoutParams(layoutParams);
		} else {
			Log.w(TAG, "setViewSizeByRatio>>>Unsupport layout.");
		}
	}
	
	/**
	 * 根据场景比例和区域比例来设置view的尺寸
	 * @param view
	 * @param areaWidth
	 * @param areaHeight
	 * @param ratioWidth
	 * @param ratioHeight
	 */
	public static final void setViewDirectSizeByRatio(View view, float areaWidth, float areaHeight, float ratioWidth, float ratioHeight, boolean isHorizontal){
		float surfaceWidth = 0;
		float surfaceHeight = 0;
		// isHorizontal decides which side is filled. Example: area 1000x500 with ratio 4:3 is
		// wider, so horizontal gives 1000x750 and otherwise 666x500 after truncation.
		if((areaWidth/areaHeight) > (ratioWidth/ratioHeight)){
			if(isHorizontal){
				surfaceHeight = (ratioHeight*areaWidth)/ratioWidth;
				surfaceWidth = areaWidth;
			}else{
				surfaceWidth = (ratioWidth*areaHeight)/ratioHeight;
				surfaceHeight = areaHeight;
			}
		}else{
			if(isHorizontal){
				surfaceWidth = (ratioWidth*areaHeight)/ratioHeight;
				surfaceHeight = areaHeight;
			}else{
				surfaceHeight = (ratioHeight*areaWidth)/ratioWidth;
				surfaceWidth = areaWidth;
			}
		}
		
		Log.i(TAG, "setViewDirectSizeByRatio>>>ratio:"+ratioWidth+"x"+ratioHeight+",area:"+areaWidth+"x"+areaHeight+",target:"+surfaceWidth+"x"+surfaceHeight);
		int[] layoutSize = new int[]{(int) surfaceWidth, (int) surfaceHeight};
		Configuration config = view.getResources().getConfiguration();
		// As in setViewSizeByRatio, the computed pair is swapped in portrait and applied only
		// under a RelativeLayout.
		if( config.orientation == Configuration.ORIENTATION_PORTRAIT){
			layoutSize[0] = (int) surfaceHeight;
			layoutSize[1] = (int) surfaceWidth;
		}
		Log.i(TAG, "setViewDirectSizeByRatio>>>config.orientation="+config.orientation+",layoutSize:"+layoutSize[0]+"x"+layoutSize[1]);
		if (view.getParent() instanceof RelativeLayout) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutSize[0], layoutSize[1]);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			view.setLayoutParams(layoutParams);
		} else {
			Log.w(TAG, "setViewDirectSizeByRatio>>>Unsupport layout.");
		}
	}
	
	public static final void printProfileInfo(CamcorderProfile profile){
		// Reads the fields directly, so profile must not be null.
		Log.i(TAG, "printCamcorderProfileInfo>>>"+profile.quality+","+profile.videoFrameWidth+"x"+profile.videoFrameHeight
				+",v"+profile.videoCodec+",a"+profile.audioCodec+";"
				+profile.fileFormat+";bitRate="+profile.videoBitRate+";FrameRate="+profile.videoFrameRate);
	}
}
