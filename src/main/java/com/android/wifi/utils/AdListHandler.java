/*
 * Reads the JSON reply of an ad-list call and reports it to a Handler as one Message whose what
 * field names the outcome: 0 for success with the ads in obj, 1 for a server error code, 2 for a
 * failed request, 3 for unreadable JSON.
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

// 获取广告列表的回调
class AdListHandler extends AsyncHttpResponseHandler {
    private final Handler handler;

    AdListHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onFailure(Throwable error, String content) {
        Message msg = handler.obtainMessage();
        msg.what = 2;
        handler.sendMessage(msg);
    }

    /**
     * Example: {"error_code":0,"data":{"ad":[{},{}]}} yields what 0 and a LinkedList of two Portal
     * objects; {"error_code":7} yields what 1 with arg1 7; {} yields no message.
     */
    @Override
    public void onSuccess(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("error_code")) {
                if (jsonObject.getInt("error_code") == 0) {
                    if (jsonObject.has("data")) {
                        Gson gson = new Gson();
                        JSONObject data = jsonObject.getJSONObject("data");
                        // A missing data.ad array throws JSONException, which the catch turns into
                        // what 3.
                        JSONArray jsonArray = data.getJSONArray("ad");
                        LinkedList<Portal> adList = gson.fromJson(jsonArray.toString(),
                                new TypeToken<LinkedList<Portal>>() {
                                }.getType());
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        msg.obj = adList;
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.arg1 = jsonObject.getInt("error_code");
                    handler.sendMessage(msg);
                }
            }
        } catch (JSONException e) {
            // The stack trace is only printed; the receiver learns nothing beyond what 3.
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.what = 3;
            handler.sendMessage(msg);
        }
    }
}
