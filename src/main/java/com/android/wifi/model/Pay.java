package com.android.wifi.model;

public class Pay {
}
