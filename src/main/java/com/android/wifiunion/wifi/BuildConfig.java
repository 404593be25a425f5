package com.android.wifiunion.wifi;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
