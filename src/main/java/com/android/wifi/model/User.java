package com.android.wifi.model;

public class User {
}
