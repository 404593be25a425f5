package com.android.wifi.utils;

import com.android.wifi.model.Portal;
import com.google.gson.reflect.TypeToken;

/**
 * Gives Gson the Portal type through the same token pattern as the list handlers.
 */
class DataUtils$9$1 extends TypeToken<Portal> {
    final DataUtils$9 owner;

    DataUtils$9$1(DataUtils$9 dataUtils) {
        this.owner = dataUtils;
    }
}
