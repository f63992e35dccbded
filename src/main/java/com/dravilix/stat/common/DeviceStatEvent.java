/*
 * Builds a device-description statistics event marked for immediate sending, carrying the OS
 * version, brand, model, phone-or-pad type, RAM and ROM sizes, MAC address, operator and CPU type
 * in that order. All of these values are read from DisplayUtils while the constructor runs.
 */
package com.dravilix.stat.common;

import android.content.Context;

import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.stat.SendType;
import com.dravilix.stat.StatEvent;

import java.util.LinkedHashMap;

public class DeviceStatEvent extends StatEvent {
    private static final String EVENT_ID = "dev";
    public static final String OS_VERSION = "os";
    public static final String BRAND = "bra";
    public static final String MODEL = "mod";
    public static final String DENSITY = "density";
    public static final String HEIGHT = "ht";
    public static final String WIDTH = "wh";
    public static final String DEVICE_TYPE = "lx";
    public static final int DEVICE_TYPE_PHONE = 0;
    public static final int DEVICE_TYPE_PAD = 1;
    public static final String RAM_SIZE = "ram";
    public static final String ROM_SIZE = "rom";
    public static final String MAC = "mac";
    public static final String OPERATOR = "opt";
    public static final String CPU_TYPE = "cpu";
    public static final String CPU_FREQUENCY = "cpufre";
    public static final String CPU_ARCH = "fraw";

    /**
     * Held so initValues can pass it to the DisplayUtils calls that need a Context; the
     * constructor must set it before it calls initValues.
     */
    private Context mContext;

    public DeviceStatEvent(Context context) {
        this.mContext = context;
        this.eventId = EVENT_ID;
        super.setSendType(SendType.Immediately);
        super.setSendNetworkType(20);

        initValues();
    }

    private void initValues() {
        // The insertion order of this LinkedHashMap is the order in which the parameters are sent.
        LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
        putNonNullValueIntoMap(map, OS_VERSION, DisplayUtils.getOsVersion());
        putNonNullValueIntoMap(map, BRAND, DisplayUtils.getBrand());
        putNonNullValueIntoMap(map, MODEL, DisplayUtils.getModel());
        // The boolean from isPad becomes DEVICE_TYPE_PAD (1) or DEVICE_TYPE_PHONE (0) before
        // boxing.
        putNonNullValueIntoMap(map, DEVICE_TYPE, DisplayUtils.isPad(mContext) ? DEVICE_TYPE_PAD : DEVICE_TYPE_PHONE);
        putNonNullValueIntoMap(map, RAM_SIZE, DisplayUtils.getRamSize());
        putNonNullValueIntoMap(map, ROM_SIZE, DisplayUtils.getRomSize());
        putNonNullValueIntoMap(map, MAC, DisplayUtils.getLocalMacAddress(mContext, true));
        putNonNullValueIntoMap(map, OPERATOR, DisplayUtils.getOperator(mContext));
        putNonNullValueIntoMap(map, CPU_TYPE, DisplayUtils.getCpuType());
        super.setParamList(map);
    }

}
