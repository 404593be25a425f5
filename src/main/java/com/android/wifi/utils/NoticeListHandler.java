/*
 * Parses a paged notice-list reply and reports it to the given Handler as one Message: what 0 with
 * a LinkedList of Notice in obj and the page count in arg1, 1 with a nonzero error_code in arg1, 2
 * on request failure, 3 on JSON errors.
 */
package com.android.wifi.utils;

import android.os.Handler;
import android.os.Message;

import com.android.wifi.model.Notice;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 获取通知的回调
class NoticeListHandler extends AsyncHttpResponseHandler {
    private final Handler handler;

    NoticeListHandler(Handler handler) {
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
            // A reply without error_code sends no message.
            if (jsonObject.has("error_code")) {
                if (jsonObject.getInt("error_code") == 0) {
                    if (jsonObject.has("data")) {
                        Gson gson = new Gson();
                        // totalPage is read from the top level, not from data, and with no has
                        // check, so a success reply lacking it throws and is reported as what 3
                        // rather than 0.
                        int page = jsonObject.getInt("totalPage");
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Notices sit under data.list; e.g.
                        // {"error_code":0,"totalPage":4,"data":{"list":[{}]}} gives arg1 4 and a
                        // one-item list.
                        JSONArray jsonArray = data.getJSONArray("list");
                        LinkedList<Notice> noticeList = gson.fromJson(jsonArray.toString(),
                                new TypeToken<LinkedList<Notice>>() {
                                }.getType());
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        msg.arg1 = page;
                        msg.obj = noticeList;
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
