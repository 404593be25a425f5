package com.android.wifi.utils;

import com.android.wifi.model.Portal;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;

/**
 * Subclassing keeps LinkedList<Portal> visible to Gson at runtime despite type erasure.
 */
class DataUtils$6$1 extends TypeToken<LinkedList<Portal>> {
    final DataUtils$6 owner;

    DataUtils$6$1(DataUtils$6 dataUtils) {
        this.owner = dataUtils;
    }
}
