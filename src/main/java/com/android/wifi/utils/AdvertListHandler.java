/*
 * Turns the ad-list reply into one Message on the caller's Handler. loopj calls either onFailure
 * or onSuccess. onSuccess parses the body with org.json and checks error_code, then has Gson map
 * the data.ad array into a LinkedList of Portal, using the private TypeToken subclass for the list
 * type. Each call makes its own Gson and Message, so the only state kept is the Handler.
 */
package com.android.wifi.utils;

import android.os.Handler;
import android.os.Message;

import com.android.wifi.model.Portal;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the ad list response and reports to the handler. what 0 carries the list, 1 carries a
 * nonzero error_code in arg1, 2 means the request failed, and 3 means the body was not valid JSON.
 */
class AdvertListHandler extends AsyncHttpResponseHandler {
    private final Handler handler;

    AdvertListHandler(Handler handler) {
        this.handler = handler;
    }

    public void onFailure(Throwable error, String content) {
        // The Message comes from the Handler's pool with that Handler as target; the error and
        // content are not passed on.
        Message msg = this.handler.obtainMessage();
        msg.what = 2;
        this.handler.sendMessage(msg);
    }

    /**
     * No message is sent when error_code is absent, or when it is zero but data is missing. A
     * caller waiting for a reply then gets none.
     */
    public void onSuccess(String content) {
        try {
            JSONObject obj = new JSONObject(content);
            if (obj.has("error_code")) {
                // getInt also accepts a numeric string such as "0"; anything non-numeric throws
                // JSONException and ends as what 3.
                int code = obj.getInt("error_code");
                if (code == 0) {
                    if (obj.has("data")) {
                        Gson gson = new Gson();
                        // If data is not an object or has no ad array, this throws JSONException,
                        // which is reported as what 3.
                        JSONArray array = obj.getJSONObject("data").getJSONArray("ad");
                        // An empty ad array still sends what 0 with an empty list; keys missing
                        // from an element leave that Portal field null.
                        LinkedList<Portal> advertisementsList = gson.fromJson(array.toString(), new PortalListType(this).getType());
                        Message msg = this.handler.obtainMessage();
                        msg.what = 0;
                        msg.obj = advertisementsList;
                        this.handler.sendMessage(msg);
                        return;
                    }
                    return;
                }
                Message msg = this.handler.obtainMessage();
                msg.what = 1;
                // error_code is read a second time; e.g. {"error_code":5} sends what 1 with arg1
                // 5.
                msg.arg1 = obj.getInt("error_code");
                this.handler.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Message msg = this.handler.obtainMessage();
            msg.what = 3;
            this.handler.sendMessage(msg);
        }
    }

    // Gson 解析 Portal 列表所需的类型
    private static class PortalListType extends TypeToken<LinkedList<Portal>> {
        /**
         * The subclass's generic superclass carries LinkedList<Portal> past erasure for Gson.
         */
        final AdvertListHandler outer;

        PortalListType(AdvertListHandler outer) {
            super();
            this.outer = outer;
        }
    }
}
