/*
 * Holds permission names as string constants inside the nested permission class.
 */
package com.android.wifiunion.wifi;

/** Permission declarations. */
public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";

        public static final String JPUSH_MESSAGE="com.android.wifiunion.wifi.permission.JPUSH_MESSAGE";
    }
}
