/*
 * Holds process-wide secret strings and the logging switch: loadCryptKeys fills eleven public
 * static fields from CryptUtil by numeric id, and those fields stay null until it runs.
 */
package com.dravilix.topvideo.config;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.utils.CryptUtil;

public class CryptConfig {
    public static final int KEY_VERSION = 2;
    public static boolean DEBUG_ENABLED = false;
    public static String secretKey1001, secretKey1002, secretKey1003, secretKey1004, secretKey1005;
    public static String secretKey2001, secretKey2002, secretKey2003, secretKey2004, secretKey2005, secretKey2006;
    static {
        // Runs on first use of the class, so touching CryptConfig sets Log.DEBUG to DEBUG_ENABLED
        // (false), overriding any earlier value; setDebugMode can turn it on afterwards.
        Log.DEBUG = DEBUG_ENABLED;
    }

    public static void setDebugMode(boolean debug) {
        Log.DEBUG = debug;
    }

    /**
     * Each call fetches and overwrites all eleven keys again, and each id goes to the field
     * carrying the same number.
     */
    public static void loadCryptKeys(Context context) {
        secretKey1001 = CryptUtil.getDecryptedString(context, 1001);
        secretKey1002 = CryptUtil.getDecryptedString(context, 1002);
        secretKey1003 = CryptUtil.getDecryptedString(context, 1003);
        secretKey1004 = CryptUtil.getDecryptedString(context, 1004);
        secretKey1005 = CryptUtil.getDecryptedString(context, 1005);
        secretKey2001 = CryptUtil.getDecryptedString(context, 2001);
        secretKey2002 = CryptUtil.getDecryptedString(context, 2002);
        secretKey2003 = CryptUtil.getDecryptedString(context, 2003);
        secretKey2004 = CryptUtil.getDecryptedString(context, 2004);
        secretKey2005 = CryptUtil.getDecryptedString(context, 2005);
        secretKey2006 = CryptUtil.getDecryptedString(context, 2006);
    }
}
