/*
 * Static readers and setters for screen metrics, window flags and brightness, package data, build
 * and hardware facts, the Wi-Fi MAC address and battery state. Each call reads fresh from the
 * Context, the window, Build, system properties or /proc, and keeps no state of its own. Lookups
 * that can fail return null, 0 or false instead of throwing.
 */
package com.dravilix.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Screen, window and device information.
 */
public class DisplayUtils {
    private static final String TAG = "DisplayUtils";

    /** device ids that several devices report and so identify none */
    public static final String[] INVALID_IDS = {
            "", "0", "000000000000000", "00000000000000", "unknown", "null",
            "9774d56d682e549c", "02:00:00:00:00:00", "00:00:00:00:00:00"
    };

    public static int dipToPx(Context context, float dip) {
        // Adds 0.5 before the int cast to round to nearest: 10.2 dip at density 3.0 gives 30.6 +
        // 0.5, so 31.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        // The same rounding in reverse: 100 px at density 3.0 gives 33.33 + 0.5, so 33.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The shorter side of the screen (the width in portrait).
     */
    public static int screenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Independent of rotation, since it takes the smaller of the current width and height.
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    public static String getDisplayInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width, height and density in dpi joined by asterisks, e.g. 1080*1920*480.
        return dm.widthPixels + "*" + dm.heightPixels + "*" + dm.densityDpi;
    }

    public static boolean isPad(Context context) {
        // Masks out the size bits of screenLayout, so both large and xlarge screens count.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // ---- window ----

    public static void keepScreenOn(Activity activity) {
        // Holds only while this window is shown; it does not keep the device awake otherwise.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void clearKeepScreenOn(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Hides the status and navigation bars over the view's window.
     */
    public static void setFullScreen(View view) {
        if (view != null) {
            // Immersive sticky lets a swipe show the bars briefly and then hides them again;
            // layout stable keeps the content size from jumping as they come and go.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    public static void clearFullScreen(View view) {
        if (view != null) {
            // Replaces all system UI flags with 0, so any other flags set on this view are cleared
            // too.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    public static boolean isAutoBrightness(Activity activity) {
        try {
            // A missing setting reads as not automatic.
            return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE)
                    == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }

    public static void stopAutoBrightness(Activity activity) {
        try {
            // Writing system settings needs the WRITE_SETTINGS permission; a refusal is only
            // logged.
            Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        } catch (Exception e) {
            Log.w(TAG, "stopAutoBrightness", e);
        }
    }

    /**
     * The window's brightness (0..1); the system brightness when the window leaves it to the system.
     */
    public static float getBrightness(Activity activity) {
        float value = activity.getWindow().getAttributes().screenBrightness;
        // A negative value means the window follows the system. The system value runs 0..255, so
        // 128 gives about 0.502, and 0.5 is returned when it cannot be read.
        if (value < 0) {
            try {
                value = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255f;
            } catch (Settings.SettingNotFoundException e) {
                value = 0.5f;
            }
        }
        return value;
    }

    public static void setBrightness(Activity activity, float brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Clamped to 0.01..1, so -1 becomes 0.01, and this method cannot hand the window back to
        // system brightness.
        lp.screenBrightness = Math.max(0.01f, Math.min(1f, brightness));
        window.setAttributes(lp);
    }

    // ---- app ----

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 ask for the basic package data; any failure gives null, which the callers
            // below turn into null or 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info != null ? info.versionName : null;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    /**
     * The version code as text.
     */
    public static String getAppVersion(Context context) {
        // An unreadable package gives "0".
        return String.valueOf(getVersionCode(context));
    }

    /**
     * 1 for an app installed in the system image, 0 otherwise.
     */
    public static int getAppType(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // Only FLAG_SYSTEM counts; a system app updated by the user still carries it.
        return info != null && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? 1 : 0;
    }

    // ---- device ----

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getOsVersion() {
        // Returns the same value as getSystemVersion.
        return Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceType() {
        return Build.DEVICE;
    }

    public static String getMobileInfo() {
        return Build.BRAND + "_" + Build.MODEL + "_" + Build.VERSION.RELEASE;
    }

    public static String getCpuType() {
        // The first ABI listed is the device's preferred one.
        return Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : null;
    }

    public static boolean isMiui(Context context) {
        // Either check is enough: the manufacturer match, compared ignoring case, or a non-empty
        // version property.
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER) || !StringUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    private static String getSystemProperty(String key) {
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection; any
            // failure, including a missing class or method, gives null.
            Class<?> c = Class.forName("android.os.SystemProperties");
            return (String) c.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * {rom name, rom version}.
     */
    public static String[] getRomInfo(Context context) {
        // Properties are checked in order and the first non-empty one wins; without either, the
        // build's manufacturer and display id are returned.
        String miui = getSystemProperty("ro.miui.ui.version.name");
        if (!StringUtils.isEmpty(miui)) {
            return new String[]{"miui", miui};
        }
        String emui = getSystemProperty("ro.build.version.emui");
        if (!StringUtils.isEmpty(emui)) {
            return new String[]{"emui", emui};
        }
        return new String[]{Build.MANUFACTURER, Build.DISPLAY};
    }

    /**
     * Total memory in bytes, as text.
     */
    public static String getRamSize() {
        try {
            java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.FileReader("/proc/meminfo"));
            try {
                String line = reader.readLine();
                if (line != null) {
                    // Reads only the first line and strips every non-digit. A first line such as
                    // MemTotal: 3868452 kB becomes 3868452, and times 1024 gives 3961294848 bytes.
                    String kb = line.replaceAll("\\D+", "");
                    if (kb.length() > 0) {
                        return String.valueOf(Long.parseLong(kb) * 1024);
                    }
                }
            } finally {
                // Closed in finally so the reader is released on a parse error too; any error ends
                // in null.
                reader.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "getRamSize", e);
        }
        return null;
    }

    /**
     * Size of the data partition in bytes, as text.
     */
    public static String getRomSize() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            // Block count times block size, in long arithmetic, gives the whole data partition,
            // not the free space.
            return String.valueOf(stat.getBlockCountLong() * stat.getBlockSizeLong());
        } catch (Exception e) {
            return null;
        }
    }

    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null ? tm.getNetworkOperatorName() : null;
    }

    /**
     * The Wi-Fi MAC address, from the network interface when the Wi-Fi service hides it
     * (and {@code fromInterface} allows that).
     */
    public static String getLocalMacAddress(Context context, boolean fromInterface) {
        String mac = null;
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
            mac = info != null ? info.getMacAddress() : null;
        } catch (Exception e) {
            Log.w(TAG, "getLocalMacAddress", e);
        }
        // Only null or that one fixed address from the service sends the lookup to the network
        // interfaces, and only when fromInterface is true.
        if (fromInterface && (mac == null || "02:00:00:00:00:00".equals(mac))) {
            try {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    // Only an interface named wlan0, ignoring case, is used; a null hardware
                    // address ends the scan and keeps the earlier value.
                    if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                        continue;
                    }
                    byte[] bytes = nif.getHardwareAddress();
                    if (bytes == null) {
                        break;
                    }
                    StringBuilder sb = new StringBuilder();
                    for (byte b : bytes) {
                        if (sb.length() > 0) {
                            sb.append(':');
                        }
                        // Each byte becomes two upper-case hex digits joined with colons, e.g.
                        // bytes 0x1a and 0xb2 give 1A:B2.
                        sb.append(String.format("%02X", b));
                    }
                    mac = sb.toString();
                }
            } catch (Exception e) {
                Log.w(TAG, "getLocalMacAddress", e);
            }
        }
        return mac;
    }

    // ---- battery ----

    public static int getLevel(Context context) {
        // Both battery readings come from the shared BatteryHelper instance for this context.
        return BatteryHelper.getInstance(context).getLevel();
    }

    public static int getStatus(Context context) {
        return BatteryHelper.getInstance(context).getStatus();
    }

}
