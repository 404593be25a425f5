package com.android.wifi.utils;

import android.content.Context;

public class SharedPreferencesUtils {
    public static String getSharedPreferences(String str, Context ctx) {
        // Mode 0 is private. A missing key yields "", so it cannot be told apart from a stored
        // empty string.
        return ctx.getSharedPreferences("wifi_config", 0).getString(str, "");
    }

    public static boolean setSharedPreferences(String str, String value, Context ctx) {
        // commit writes synchronously and returns whether the write succeeded.
        return ctx.getSharedPreferences("wifi_config", 0).edit().putString(str, value).commit();
    }
}
