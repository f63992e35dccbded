/*
 * Static string predicates: whole-string regex matches for ASCII letters and digits and for simple
 * decimal forms, plus null, empty, containment and equality checks, with no state.
 */
package com.dravilix.recorder.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串检查工具
 *
 */
public class StringChecker {
    private static final String ALPHANUMERIC_REGEX = "[A-Za-z0-9]*";
    private static final String NUMBER_REGEX = "\\d*\\.{0,1}\\d*";
    /**
     * The pattern is compiled on each call; the empty string matches, so it returns true.
     */
    public static boolean isAlphanumeric(String s) {
        final Pattern p = Pattern.compile(ALPHANUMERIC_REGEX);
        final Matcher m = p.matcher(s);
        return m.matches();
    }
    /**
     * Digits, at most one dot, digits: "12.5", ".5" and "5." pass, and so do "" and "."; "-1" and
     * "1e3" fail.
     */
    public static boolean isNumeric(String s) {
        final Pattern p = Pattern.compile(NUMBER_REGEX);
        final Matcher m = p.matcher(s);
        return m.matches();
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNullOrEmpty(Object obj) {
        return obj == null || obj.toString().length() == 0;
    }

    public static boolean isAnyEmpty(String... strings) {
        if (strings == null || strings.length == 0) {
            return true;
        }

        for (String str : strings) {
            if (str == null || str.length() == 0) {
                return true;
            }
        }

        return false;
    }

    public static boolean contains(String str, String search) {
        return !isEmpty(str) && str.indexOf(search) > -1;
    }

    public static boolean containsIgnoreCase(String str, String search) {
        return !isEmpty(str) && str.toLowerCase().indexOf(search.toLowerCase()) > -1;
    }

    /**
     * Same reference, including two nulls, is true; a null s1 is compared as "", so isEqual(null,
     * "") is true while isEqual("", null) is false.
     */
    public static boolean isEqual(String s1, String s2) {
        return (s1 == s2) || (s1 == null ? "" : s1).equals(s2);
    }
}
