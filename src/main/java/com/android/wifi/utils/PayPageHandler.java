/*
 * Parses one page of a Pay list plus a markCount value and reports it to the given Handler as a
 * single Message. On success what is 0, obj holds a LinkedList of Pay, arg1 the total page count
 * and arg2 markCount; what 1 carries a nonzero error_code in arg1, 2 marks a failed request and 3
 * a JSON error.
 */
package com.android.wifi.utils;

import android.os.Handler;
import android.os.Message;

import com.android.wifi.model.Pay;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 分页获取 Pay 列表及 markCount 的回调
class PayPageHandler extends AsyncHttpResponseHandler {
    private final Handler handler;

    PayPageHandler(Handler handler) {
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
                if (jsonObject.getInt("error_code") == 0) {
                    // markCount defaults to 0 and is read before data is checked, though it is
                    // only sent when data is present.
                    int markCount = 0;
                    if (jsonObject.has("markCount")) {
                        markCount = jsonObject.getInt("markCount");
                    }
                    if (jsonObject.has("data")) {
                        Gson gson = new Gson();
                        // totalPage also defaults to 0, so a reply without it looks the same to
                        // the receiver as one reporting zero pages.
                        int totalPage = 0;
                        if (jsonObject.has("totalPage")) {
                            totalPage = jsonObject.getInt("totalPage");
                        }
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        LinkedList<Pay> payList = gson.fromJson(jsonArray.toString(),
                                new TypeToken<LinkedList<Pay>>() {
                                }.getType());
                        // Example: {"error_code":0,"markCount":3,"totalPage":5,"data":[{}]} gives
                        // arg1 5, arg2 3 and a list of one Pay.
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        msg.obj = payList;
                        msg.arg1 = totalPage;
                        msg.arg2 = markCount;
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
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.what = 3;
            handler.sendMessage(msg);
        }
    }
}
