/*
 * Static helpers for a "|"-separated path list: pass the whole list to the native merge, or
 * inspect its parts.
 */
package com.dravilix.recorder.core.concat;

import com.dravilix.recorder.codec.jni.CodecJniWrapper;

public class ConcatUtils {
    //调用native层将以"|"分隔的多个文件合成到目标路径
    public static boolean concat(String concatPaths, String targetPath) {
        return CodecJniWrapper.nativeCreateConcatTask(concatPaths, targetPath);
    }

    public static boolean hasMultipleParts(String paths) {
        // A string without "|" gives one element and so false; split drops trailing empty parts,
        // so "a|" is also false.
        return paths.split("\\|").length > 1;
    }

    public static String getFirstPart(String paths) {
        return paths.split("\\|")[0];
    }

}
