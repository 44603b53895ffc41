package com.dorsazo.showtoptools;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * The app's door to the box's system properties. android.os.SystemProperties is hidden from apps,
 * so each call is handed on to it by reflection. An unset key reads as "", as on Android.
 */
public class SystemProperties {

    public static String get(String key) {
        return get(key, "");
    }

    public static String get(String key, String def) {
        try {
            return (String) method("get", String.class, String.class).invoke(null, key, def);
        } catch (Exception e) {
            Log.e("SDX", "SystemProperties.get " + key + ": " + e);
            return def;
        }
    }

    public static boolean getBoolean(String key, boolean def) {
        try {
            return (Boolean) method("getBoolean", String.class, boolean.class).invoke(null, key, def);
        } catch (Exception e) {
            Log.e("SDX", "SystemProperties.getBoolean " + key + ": " + e);
            return def;
        }
    }

    public static int getInt(String key, int def) {
        try {
            return (Integer) method("getInt", String.class, int.class).invoke(null, key, def);
        } catch (Exception e) {
            Log.e("SDX", "SystemProperties.getInt " + key + ": " + e);
            return def;
        }
    }

    public static void set(String key, String val) {
        try {
            method("set", String.class, String.class).invoke(null, key, val);
        } catch (Exception e) {
            Log.e("SDX", "SystemProperties.set " + key + ": " + e);
        }
    }

    private static Method method(String name, Class<?>... types) throws Exception {
        return Class.forName("android.os.SystemProperties").getMethod(name, types);
    }
}
