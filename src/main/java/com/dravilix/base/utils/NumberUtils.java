package com.dravilix.base.utils;

/**
 * Number parsing that gives 0 for missing or malformed text.
 */
public class NumberUtils {

    public static long parseLong(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
