/*
 * Helpers for the chat code: lenient int and string conversion that maps bad input to 0 or an
 * empty string, uid encryption with CryptConfig.secretKey1001, and random id generation.
 */
package com.dravilix.topvideo.core.im.parser;

import android.text.TextUtils;

import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.config.CryptConfig;

import java.util.UUID;

public class ChatStringUtils {

    public static String intToString( int value ) {
        // Negative values become an empty string; for example, -1 gives "" and 12 gives "12".
        return value >= 0 ? String.valueOf( value ) : "";
    }

    /** 字符串转int类型 */
    public static int stringToInt( String value ) {
        int nValue = 0;
        try {
            // Null, empty and unparseable text all give 0; "abc" and an overflowing "99999999999"
            // both return 0 after the stack trace is printed.
            nValue = TextUtils.isEmpty( value ) ? 0 : Integer.parseInt( value );
        } catch( Exception e ) {
            e.printStackTrace();
        }
        return nValue;
    }

    /** 整型字符串 */
    public static String normalizeIntString( String value ) {
        // For example, "007" becomes "7", "abc" becomes "0" and "-5" becomes "".
        return intToString( stringToInt( value ) );
    }

    /** 判断一个字符串是否和某个int值相同 */
    public static boolean isIntEqual( String str, int cmp ) {
        // Because bad text reads as 0, isIntEqual("abc", 0) is true.
        return stringToInt( str ) == cmp;
    }

    /** 加密uid，为空时按"0"处理 */
    public static String encrypt( String uid ) {
        return EncryptUtils.encrypt( StringUtils.isEmpty( uid ) ? "0" : uid, CryptConfig.secretKey1001 );
    }

    public static String decrypt( String uid ) {
        // No empty-input substitution happens here; the text goes straight to EncryptUtils with
        // the same key that encrypt uses.
        return EncryptUtils.decrypt( uid, CryptConfig.secretKey1001 );
    }

    /** 生成唯一id */
    public static String generateUuid() {
        // UUID.randomUUID gives a random 36-character id with hyphens.
        return UUID.randomUUID().toString().toLowerCase();
    }
}
