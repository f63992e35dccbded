/*
 * Provider-neutral location record with public fields. Its numeric fields start at sentinel values
 * that mean unknown, and toString serializes the object through JacksonUtils.
 */
package com.dravilix.topvideo.core.location.locate;

import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.json.JacksonUtils;

import java.io.Serializable;

public class YFLocation implements Serializable{
    
    public String addrStr;
    public String city;
    public String cityCode;
    public String country;
    public String countryCode;
    public String district;
    public String floor;
    public String networkLocationType;
    public String province;
    public String street;
    public String streetNumber;
    public String time;

    public double altitude = -1; // 默认为-1
    /**
     * -100 and -200 lie outside the valid latitude and longitude ranges, which marks that there is
     * no fix.
     */
    public double latitude = -100; // 默认为-100
    public double longitude = -200; // 默认为-200

    public float direction = -300; // 默认为-300
    public float radius = -1; // 默认为-1
    public float speed = -1; // 默认为-1

    public int locType = -1; // 默认为-1
    public int operators = -1; // 默认为-1

    public boolean hasAddr() {
        return !StringUtils.isEmpty(addrStr);
    }

    public boolean hasAltitude() {
        // A real altitude of exactly -1 cannot be told apart from an unset one here.
        return !(altitude == -1);
    }

    public boolean hasRadius() {
        return !(radius == -1);
    }

    @Override
    public String toString() {
        return JacksonUtils.shareJacksonUtils().parseObj2Json(this).toString() ;
    }
}
