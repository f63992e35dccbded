/*
 * Wraps the Baidu location client as a LocationFunction. The constructor builds a LocationClient
 * and registers this object as its listener. start configures the options and issues a request,
 * and onReceiveLocation turns each result into either a dispatched location or a failure. Options
 * set by the caller are converted by BaiduLocationConverter; otherwise a battery-saving default
 * with a scan span of 5000 is used. Coordinate type, address lookup and device direction are set
 * after either branch, so caller options cannot change them.
 */
package com.dravilix.topvideo.core.location.locate.baidu;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.location.locate.BaiduLocationConverter;
import com.dravilix.topvideo.core.location.locate.LocationFunction;
import com.dravilix.topvideo.core.location.locate.YFLocationFactory;

public class BaiduLocator extends LocationFunction implements BDLocationListener {
	private static final String TAG = "BaiduLocationImpl";
	private static final int RESULT_OK = 0;
	private static final int RESULT_PENDING = 1;
	private LocationClient client = null;

	public BaiduLocator(Context context) {
		super(context);
		locationType = YFLocationFactory.YFLocationType.Baidu;
		client = new LocationClient(context);
		client.registerLocationListener(this);
	}

	@Override
	public void start() {
		LocationClientOption option = null;
		if(options != null){
			option = BaiduLocationConverter.toBaiduOptions(options);
		}else {
			option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
			option.setScanSpan(5000);
		}
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(false);

		client.setLocOption(option);
		int reqBaidu = client.requestLocation();
		// Only codes other than RESULT_OK and RESULT_PENDING fail at once, with the raw code
		// passed to dispatchFailure. For those two codes the outcome arrives later through
		// onReceiveLocation.
		if(reqBaidu != RESULT_OK &&  reqBaidu != RESULT_PENDING){
			dispatchFailure(reqBaidu, "Location error!");
		}
		Log.d(TAG, "requestLocation->reqBaidu=" + reqBaidu);

	}

	@Override
	public void stop() {
		client.start();
	}

	@Override
	public void release() {
		client.stop();
	}

	@Override
	public void onConnectHotSpotMessage(String arg0, int arg1) {
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		int locType = location.getLocType();
		Log.d(TAG, "onReceiveLocation->locType=" + locType);

		// only these location types count as a successful fix
		if(locType == 61 || locType == 65 ||
				locType == 66 || locType == 161){
			// On success the Baidu record is converted to the app's own location type; any other
			// type reports the raw locType as the failure code.
			dispatchLocation(BaiduLocationConverter.fromBaiduLocation(location));
		}else{
			dispatchFailure(locType, "Location error!");
		}

	}
}
