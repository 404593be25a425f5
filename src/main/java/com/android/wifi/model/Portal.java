package com.android.wifi.model;

public class Portal {
}
