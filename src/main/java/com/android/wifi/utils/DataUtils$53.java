package com.android.wifi.utils;

import android.os.Handler;
import android.os.Message;

import com.android.wifi.model.Portal;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the ad list response and reports to the handler. what 0 carries the list, 1 carries a
 * nonzero error_code in arg1, 2 means the request failed, and 3 means the body was not valid JSON.
 */
class DataUtils$53 extends AsyncHttpResponseHandler {
    private final Handler handler;

    DataUtils$53(Handler handler) {
        this.handler = handler;
    }

    public void onFailure(Throwable error, String content) {
        Message m = this.handler.obtainMessage();
        m.what = 2;
        this.handler.sendMessage(m);
    }

    /**
     * No message is sent when error_code is absent, or when it is zero but data is missing. A
     * caller waiting for a reply then gets none.
     */
    public void onSuccess(String content) {
        try {
            JSONObject obj = new JSONObject(content);
            if (obj.has("error_code")) {
                int code = obj.getInt("error_code");
                if (code == 0) {
                    if (obj.has("data")) {
                        Gson gson = new Gson();
                        LinkedList<Portal> advertisements = new LinkedList();
                        // If data is not an object or has no ad array, this throws JSONException,
                        // which is reported as what 3.
                        JSONArray array = obj.getJSONObject("data").getJSONArray("ad");
                        LinkedList<Portal> advertisementsList = (LinkedList) gson.fromJson(array.toString(), new DataUtils$53$1(this).getType());
                        Message m2 = this.handler.obtainMessage();
                        m2.what = 0;
                        m2.obj = advertisementsList;
                        this.handler.sendMessage(m2);
                        return;
                    }
                    return;
                }
                Message hint = this.handler.obtainMessage();
                hint.what = 1;
                hint.arg1 = obj.getInt("error_code");
                this.handler.sendMessage(hint);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Message hint2 = this.handler.obtainMessage();
            hint2.what = 3;
            this.handler.sendMessage(hint2);
        }
    }
}
