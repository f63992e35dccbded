/*
 * Translates between this package's provider-neutral types and the Baidu location SDK:
 * LocationOptions become a LocationClientOption, and a BDLocation becomes a YFLocation. Both
 * methods build a new object and copy fields across one by one.
 */
package com.dravilix.topvideo.core.location.locate;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.dravilix.base.utils.StringUtils;

public class BaiduLocationConverter {
    /**
     * 将通用的定位选项转换为百度的定位选项
     * @param options
     *            通用的定位选项
     * @return 百度的定位选项
     */
    public static LocationClientOption toBaiduOptions(LocationOptions options) {
        LocationClientOption baiduOpts = new LocationClientOption();

        // 定位模式
        switch (options.mode) {
            case GPS_MODE: {
                baiduOpts.setLocationMode(LocationClientOption.LocationMode.Device_Sensors);
                break;
            }
            case NETWORK_MODE: {
                baiduOpts.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
                break;
            }
            case MIXED_MODE: {
                baiduOpts.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
                break;
            }
            default:
                break;
        }
        // 定位间隔
        baiduOpts.setScanSpan((int) options.intervalMs);
        // 产品名称
        if (!StringUtils.isEmpty(options.productName)) {
            baiduOpts.setProdName(options.productName);
        }

        return baiduOpts;
    }

    /**
     * 将百度的地址位置转换为通用的定位位置
     * @param loc
     *            百度的地址位置
     * @return 返回通用的地址位置
     */
    public static YFLocation fromBaiduLocation(BDLocation loc) {
        YFLocation location = new YFLocation();

        location.radius = loc.getRadius();
        location.altitude = loc.getAltitude();
        location.city = loc.getCity();
        location.cityCode = loc.getCityCode();
        location.direction = loc.getDirection();
        location.floor = loc.getFloor();
        location.district = loc.getDistrict();
        location.locType = loc.getLocType();
        location.latitude = loc.getLatitude();
        location.longitude = loc.getLongitude();
        location.operators = loc.getOperators();
        location.province = loc.getProvince();
        location.country = loc.getCountry();
        location.countryCode = loc.getCountryCode();
        location.street = loc.getStreet();
        location.streetNumber = loc.getStreetNumber();
        location.time = loc.getTime();
        // Speed is copied only for GPS fixes and addrStr only for network fixes; for other fix
        // types they keep the YFLocation defaults of -1 and null.
        if (loc.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
            location.speed = loc.getSpeed();
        } else if (loc.getLocType() == BDLocation.TypeNetWorkLocation) {
            location.addrStr = loc.getAddrStr();
        }

        return location;
    }
}
