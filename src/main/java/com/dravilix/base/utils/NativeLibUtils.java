package com.dravilix.base.utils;

/**
 * The name under which a native library of the player is loaded with System.loadLibrary.
 * The libraries ship under their plain names for every ABI.
 */
public class NativeLibUtils {

    public static String getLibName(String name) {
        return name;
    }
}
