package com.android.wifi.utils;

import android.content.Context;

public class SharedPreferencesUtils {
    public static String getSharedPreferences(String key, Context ctx) {
        // A missing key yields "", so it cannot be told apart from a stored empty string.
        return ctx.getSharedPreferences("wifi_config", Context.MODE_PRIVATE).getString(key, "");
    }

    public static boolean setSharedPreferences(String key, String value, Context ctx) {
        // commit writes synchronously and returns whether the write succeeded.
        return ctx.getSharedPreferences("wifi_config", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
