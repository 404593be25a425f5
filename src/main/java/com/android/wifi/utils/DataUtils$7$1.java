package com.android.wifi.utils;

import com.android.wifi.model.Portal;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;

/**
 * Subclassing keeps LinkedList<Portal> visible to Gson at runtime despite type erasure.
 */
class DataUtils$7$1 extends TypeToken<LinkedList<Portal>> {
    final DataUtils$7 owner;

    DataUtils$7$1(DataUtils$7 dataUtils) {
        this.owner = dataUtils;
    }
}
