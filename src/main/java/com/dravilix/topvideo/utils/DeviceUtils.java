/*
 * Produces one device identifier per process and keeps it in two stores: the app's shared
 * preferences and a text file at AppPaths.CONFIG_INI_PATH. getUuid caches the result. loadUuid
 * tries preferences first, then the MAC address, then the file, and creates a random value only
 * when none of these gives a usable one. The file is rewritten whenever the value came from
 * preferences, the MAC address or a fresh random value. Any value not taken from preferences is
 * then saved there, so later runs take the first branch.
 */
package com.dravilix.topvideo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.Md5Util;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.config.AppPaths;

import java.io.File;
import java.util.UUID;
import java.util.regex.Pattern;

public class DeviceUtils {
    private static final String PREFERENCE_NAME = "PREFERENCE_UUID";
    private static final String UUID_KEY = "UUID";
    private static final String TAG = "UuidUtil";
    /**
     * Process-wide cache, filled once by getUuid; null means not yet loaded.
     */
    private static String cachedUuid = null;

    public static String getUuid(Context context) {
        if (cachedUuid == null) {
            // Locks on the TAG string constant and checks again inside the lock, so concurrent
            // first callers run loadUuid only once per process.
            synchronized (TAG) {
                if (cachedUuid == null) {
                    cachedUuid = loadUuid(context);
                }
            }
        }
        return cachedUuid;
    }

    private static String getMacAddress(Context context) {
        String mac = DisplayUtils.getLocalMacAddress(context, true);
        // Lowercased so the same MAC always yields the same string; a null result is returned
        // unchanged and sends loadUuid on to the file.
        if (mac != null) {
            mac = mac.toLowerCase();
        }
        return mac;
    }

    private static String loadUuid(Context context) {
        String uuid;
        // Preferences win: a stored value is returned as-is and only mirrored to the file, without
        // any validation.
        uuid = getUuidFromPrefs(context);
        Log.d(TAG, "getUuidFromStorage getUuidFromRom id: " + uuid);

        if (!StringUtils.isEmpty(uuid)) {
            writeUuidToSdcard(uuid);
        } else {
            // No stored value, so the lowercase MAC address is tried next and, when non-empty,
            // written to the file.
            uuid = getMacAddress(context);
            Log.d(TAG, "getUuidFromStorage getLocalMacAddress id: " + uuid);
            if (!StringUtils.isEmpty(uuid)) {
                writeUuidToSdcard(uuid);
            } else {
                // Neither preferences nor the MAC address gave a value, so a value already kept in
                // the file is reused if it passes validation.
                uuid = readUuidFromSdcard();
                Log.d(TAG, "getUuidFromStorage getUuidFromSDcard id: " + uuid);

                // A file value that is empty, listed in DisplayUtils.INVALID_IDS or not hex-shaped
                // is replaced by a new random one, which is written back to the file.
                if (!isValidUuid(uuid)) {
                    uuid = createUuid();
                    Log.d(TAG, "getUuidFromStorage createUuid id: " + uuid);
                    writeUuidToSdcard(uuid);
                }
            }
            // Reached on every path except the preferences one, so the chosen value is stored and
            // the next load returns it from preferences.
            saveUuidToPrefs(context, uuid);
        }

        return uuid;
    }

    //use a uuid
    private static String createUuid() {


        // A random UUID string, hashed through Md5Util and lowercased.
        return formatUuid(UUID.randomUUID().toString());


    }

    //from pref
    private static String getUuidFromPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        // Returns null when the key has never been saved.
        return prefs.getString(UUID_KEY, null);
    }

    private static void saveUuidToPrefs(Context context, String uuid) {
        if (uuid != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME,
                    Context.MODE_PRIVATE);
            // commit() writes synchronously, so the value is persisted before loadUuid returns.
            prefs.edit().putString(UUID_KEY, uuid).commit();
        }
    }

    /**
     * Returns the trimmed file content, or null when the path is null or the file does not exist.
     */
    private static String readUuidFromSdcard() {
        String uuid = null;
        final String path = AppPaths.CONFIG_INI_PATH;
        if (path != null) {
            File file = new File(path);
            if (file != null && file.exists()) {
                uuid = FileUtils.readString(file);
            }
            if (uuid != null) {
                // Trimming drops surrounding whitespace or a trailing newline, so validation sees
                // only the identifier.
                uuid = uuid.trim();
            }
        }
        return uuid;
    }

    private static void writeUuidToSdcard(String uuid) {
        final String path = AppPaths.CONFIG_INI_PATH;
        // A null path or null value skips the write without any error.
        if (path != null && uuid != null) {
            FileUtils.writeText(uuid, path, false);
        }
    }

    private static String formatUuid(String uuid) {
        if (uuid != null) {
            uuid = Md5Util.hashString(uuid).toLowerCase();
        }
        return uuid;
    }

    /**
     * Example: a 12-character string such as a1b2c3d4e5f6 takes the MAC branch and passes. Because
     * find() is used, any string whose length is not 32 also passes if it holds 12 consecutive hex
     * characters.
     */
    private static boolean isValidUuid(String uuid) {
        boolean isValid = false;
        if (!StringUtils.isEmpty(uuid)) {
            // An exact match against a known invalid identifier rejects the value before the
            // format checks run.
            for (String invalidUuid : DisplayUtils.INVALID_IDS) {
                if (uuid.equals(invalidUuid)) {
                    return isValid;
                }
            }
            if (uuid.length() == 32) { // uuid
                isValid = Pattern.compile("[0-9|a-f]{32}").matcher(uuid).find();
            } else { // mac
                isValid = Pattern.compile("[0-9a-fA-F]{12}").matcher(uuid).find();
            }
        }
        return isValid;
    }
}
