/*
 * Parses a Score-list reply and posts one Message to the given Handler, whose thread then handles
 * it: what 0 with a LinkedList of Score in obj, 1 with the nonzero error_code in arg1, 2 when the
 * request fails, 3 when the JSON cannot be parsed.
 */
package com.android.wifi.utils;

import android.os.Handler;
import android.os.Message;

import com.android.wifi.model.Score;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 获取积分列表的回调
class ScoreListHandler extends AsyncHttpResponseHandler {
    /**
     * Messages are built from and sent to this Handler.
     */
    private final Handler handler;

    ScoreListHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onFailure(Throwable error, String content) {
        // error and content are not passed on; the receiver only sees what 2.
        Message msg = handler.obtainMessage();
        msg.what = 2;
        handler.sendMessage(msg);
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Replies lacking error_code, or with code 0 but no data, send no message.
            if (jsonObject.has("error_code")) {
                if (jsonObject.getInt("error_code") == 0) {
                    if (jsonObject.has("data")) {
                        Gson gson = new Gson();
                        // data must itself be a JSON array; e.g.
                        // {"error_code":0,"data":[{},{},{}]} gives a three-item list.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        LinkedList<Score> scoreList = gson.fromJson(jsonArray.toString(),
                                new TypeToken<LinkedList<Score>>() {
                                }.getType());
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        msg.obj = scoreList;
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
