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
 * Follows the ad handler's message contract but reads data.notice. what 0 is the list, 1 is
 * error_code in arg1, 2 is request failure, 3 is bad JSON.
 */
class DataUtils$6 extends AsyncHttpResponseHandler {
    private final Handler handler;

    DataUtils$6(Handler handler) {
        this.handler = handler;
    }

    public void onFailure(Throwable error, String content) {
        Message m = this.handler.obtainMessage();
        m.what = 2;
        this.handler.sendMessage(m);
    }

    /**
     * Returns without any message when error_code is absent, or when it is zero without data, so
     * the handler may never hear back.
     */
    public void onSuccess(String content) {
        try {
            JSONObject obj = new JSONObject(content);
            if (obj.has("error_code")) {
                Message m;
                if (obj.getInt("error_code") == 0) {
                    if (obj.has("data")) {
                        Gson gson = new Gson();
                        LinkedList<Portal> advertisements = new LinkedList();
                        // If data is not an object or lacks a notice array, this throws
                        // JSONException and ends as what 3.
                        JSONArray array = obj.getJSONObject("data").getJSONArray("notice");
                        LinkedList<Portal> advertisementsList = (LinkedList) gson.fromJson(array.toString(), new DataUtils$6$1(this).getType());
                        m = this.handler.obtainMessage();
                        m.what = 0;
                        m.obj = advertisementsList;
                        this.handler.sendMessage(m);
                        return;
                    }
                    return;
                }
                m = this.handler.obtainMessage();
                m.what = 1;
                m.arg1 = obj.getInt("error_code");
                this.handler.sendMessage(m);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Message hint = this.handler.obtainMessage();
            hint.what = 3;
            this.handler.sendMessage(hint);
        }
    }
}
