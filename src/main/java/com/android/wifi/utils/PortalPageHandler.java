/*
 * Parses one page of a Portal list and reports it to the given Handler as a single Message.
 * Success is what 0 with the LinkedList of Portal in obj, totalPage in arg1 and totalLength in
 * arg2; what 1 carries a nonzero error_code in arg1, 2 marks a failed request and 3 a JSON error.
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

// 分页获取 Portal 列表的回调
class PortalPageHandler extends AsyncHttpResponseHandler {
    private final Handler handler;

    PortalPageHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onFailure(Throwable error, String content) {
        Message msg = handler.obtainMessage();
        msg.what = 2;
        handler.sendMessage(msg);
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("error_code")) {
                // Code 0 without data sends nothing, as does a reply without error_code.
                if (jsonObject.getInt("error_code") == 0) {
                    if (jsonObject.has("data")) {
                        Gson gson = new Gson();
                        // Both counts default to 0 when the reply omits them, so a missing field
                        // looks the same as a zero to the receiver.
                        int totalPage = 0;
                        int totalLength = 0;
                        if (jsonObject.has("totalPage")) {
                            totalPage = jsonObject.getInt("totalPage");
                        }
                        if (jsonObject.has("totalLength")) {
                            totalLength = jsonObject.getInt("totalLength");
                        }
                        // Example: {"error_code":0,"totalPage":3,"totalLength":25,"data":[{},{}]}
                        // gives arg1 3, arg2 25 and two Portal objects.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        LinkedList<Portal> portalList = gson.fromJson(jsonArray.toString(),
                                new TypeToken<LinkedList<Portal>>() {
                                }.getType());
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        msg.arg1 = totalPage;
                        msg.arg2 = totalLength;
                        msg.obj = portalList;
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
            // Parse errors are only printed; the message has no detail.
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.what = 3;
            handler.sendMessage(msg);
        }
    }
}
