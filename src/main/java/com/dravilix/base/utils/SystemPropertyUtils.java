/*
 * Reads and writes Android system properties by reflection on android.os.SystemProperties. Each
 * getter loads that class through the context's class loader, looks up the matching static method
 * by its exact parameter types and invokes it. Any failure other than IllegalArgumentException
 * falls back to the empty string or the caller's default. The setter resolves the class with
 * Class.forName instead and does not use the context.
 */
package com.dravilix.base.utils;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * <code>SystemPropertyUtils.java<code> 调用系统接口static方法时，
 * 统一用注解屏蔽错误
 *
 */
@SuppressWarnings("unchecked")
public class SystemPropertyUtils {



    private SystemPropertyUtils() {
        
    }
    
    /**
     * Returns an empty string when the class or method cannot be found or the call fails. The same
     * happens for a null context or key, because the resulting NullPointerException is caught too.
     */
    public static String getProperty(Context context, String key) throws IllegalArgumentException {
        String ret = "";
        try {
            Class SystemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");

            //Parameters Types
            Class[] paramTypes= { String.class };
            Method get = SystemProperties.getMethod("get", paramTypes);

            //Parameters
            Object[] params = { new String(key) };
            // The receiver is ignored because get is static. An exception thrown inside get
            // arrives wrapped in InvocationTargetException, so it also leads to the empty result.
            ret = (String) get.invoke(SystemProperties, params);
        } catch(IllegalArgumentException iAE) {
            throw iAE;
        } catch(Exception e) {
            ret = "";
        }

        return ret;
    }

    /**
     * Same as the one-argument form, but with the caller's default. A null def makes new
     * String(def) throw, and because that exception is caught, null is returned.
     */
    public static String getProperty(Context context, String key, String def) throws IllegalArgumentException {
        String ret = def;
        try {
            Class SystemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");

            //Parameters Types
            Class[] paramTypes= { String.class, String.class };
            Method get = SystemProperties.getMethod("get", paramTypes);

            //Parameters
            Object[] params = { new String(key), new String(def) };
            ret = (String) get.invoke(SystemProperties, params);
        } catch(IllegalArgumentException iAE) {
            throw iAE;
        } catch(Exception e) {
            ret = def;
        }
        return ret;
    }

    /**
     * Calls getInt(String, int); on any caught failure the boxed def is returned, so def 5 gives
     * Integer 5.
     */
    public static Integer getIntProperty(Context context, String key, int def) throws IllegalArgumentException {
        Integer ret = new Integer(def);
        try {
            Class SystemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");

            //Parameters Types
            Class[] paramTypes= { String.class, int.class };
            // int.class, not Integer.class, because getMethod matches the declared signature
            // exactly; invoke unboxes the Integer argument.
            Method get = SystemProperties.getMethod("getInt", paramTypes);

            //Parameters
            Object[] params = { new String(key), new Integer(def) };
            ret = (Integer) get.invoke(SystemProperties, params);
        } catch(IllegalArgumentException iAE) {
            throw iAE;
        } catch(Exception e) {
            ret = def;
        }
        return ret;
    }

    /**
     * Same pattern with getLong(String, long), returning def as a Long when the reflective call
     * fails.
     */
    public static Long getLongProperty(Context context, String key, long def) throws IllegalArgumentException {
        Long ret = new Long(def);
        try {
            Class SystemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");

            //Parameters Types
            Class[] paramTypes= { String.class, long.class };
            Method get = SystemProperties.getMethod("getLong", paramTypes);

            //Parameters
            Object[] params = { new String(key), new Long(def) };
            ret = (Long) get.invoke(SystemProperties, params);
        } catch(IllegalArgumentException iAE) {
            throw iAE;
        } catch(Exception e) {
            ret = def;
        }
        return ret;
    }

    /**
     * Same pattern with getBoolean(String, boolean), looked up with primitive boolean.class.
     */
    public static Boolean getBooleanProperty(Context context, String key, boolean def) throws IllegalArgumentException {
        Boolean ret = new Boolean(def);
        try {
            Class SystemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");

            //Parameters Types
            Class[] paramTypes= { String.class, boolean.class };
            Method get = SystemProperties.getMethod("getBoolean", paramTypes);

            //Parameters
            Object[] params = { new String(key), new Boolean(def) };
            ret = (Boolean) get.invoke(SystemProperties, params);
        } catch(IllegalArgumentException iAE) {
            throw iAE;
        } catch(Exception e) {
            ret = def;
        }
        return ret;
    }

    /**
     * Writes a property. Every failure except IllegalArgumentException is swallowed, so the caller
     * gets no sign that the value was not set.
     */
    public static void setProperty(Context context, String key, String val) throws IllegalArgumentException {
        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");

            //Parameters Types
            Class[] paramTypes= { String.class, String.class };
            Method set = SystemProperties.getMethod("set", paramTypes);

            //Parameters
            Object[] params = { new String(key), new String(val) };
            set.invoke(SystemProperties, params);
        } catch(IllegalArgumentException iAE) {
            throw iAE;
        } catch(Exception e) {
        }
    }

}
