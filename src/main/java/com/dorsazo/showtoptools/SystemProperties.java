/*
 * Exposes get, getBoolean, getInt and set as static methods that each funnel through call. call
 * looks up the hidden class and method by name on every call and invokes it statically. Any
 * failure, such as the class being absent off the device, is logged with the method name and key
 * and turns into the caller's default.
 */
package com.dorsazo.showtoptools;

import android.util.Log;

/**
 * The app's door to the box's system properties. android.os.SystemProperties is hidden from apps,
 * so each call is handed on to it by reflection. An unset key reads as "", as on Android.
 */
public class SystemProperties {

    public static String get(String key) {
        return get(key, "");
    }

    public static String get(String key, String def) {
        return (String) call("get", def, new Class<?>[]{String.class, String.class}, key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return (Boolean) call("getBoolean", def, new Class<?>[]{String.class, boolean.class}, key, def);
    }

    public static int getInt(String key, int def) {
        // invoke returns a boxed value, unboxed here; on failure the boxed def comes back, so
        // getInt("k", 3) yields 3.
        return (Integer) call("getInt", def, new Class<?>[]{String.class, int.class}, key, def);
    }

    public static void set(String key, String val) {
        // set has no default to fall back on, so a failure is only logged.
        call("set", null, new Class<?>[]{String.class, String.class}, key, val);
    }

    /** Calls the hidden class's static method; a failure is logged and gives def. */
    private static Object call(String name, Object def, Class<?>[] types, Object... args) {
        try {
            return Class.forName("android.os.SystemProperties").getMethod(name, types).invoke(null, args);
        } catch (Exception e) {
            Log.e("SDX", "SystemProperties." + name + " " + args[0] + ": " + e);
            return def;
        }
    }
}
