// Stand-in for JCore's cn.jiguang.util.StringUtils (JPush core SDK, not served).
package cn.jiguang.util;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
