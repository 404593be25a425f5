package com.android.wifi.utils;

import com.android.wifi.model.Portal;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;

// Gson 解析 Portal 列表所需的类型
class DataUtils$53$1 extends TypeToken<LinkedList<Portal>> {
    /**
     * The subclass's generic superclass carries LinkedList<Portal> past erasure for Gson.
     */
    final DataUtils$53 outer;

    DataUtils$53$1(DataUtils$53 outer) {
        super();
        this.outer = outer;
    }
}
