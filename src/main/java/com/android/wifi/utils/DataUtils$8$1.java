package com.android.wifi.utils;

import com.android.wifi.model.Portal;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;

/**
 * Subclassing keeps LinkedList<Portal> visible to Gson at runtime despite type erasure.
 */
class DataUtils$8$1 extends TypeToken<LinkedList<Portal>> {
    final DataUtils$8 owner;

    DataUtils$8$1(DataUtils$8 dataUtils) {
        this.owner = dataUtils;
    }
}
