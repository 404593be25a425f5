/*
 * Pulls one string out of a reply's data object, naming the field by the key given at
 * construction, and posts it to the caller's Handler. onSuccess parses the body with org.json, and
 * onFailure covers transport errors. Both send to the one shared handler with what codes 0 for the
 * value, 1 for a server error, 2 for a failed request and 3 for an unreadable body.
 */
package com.android.wifi.utils;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

// 返回单个字符串（图片地址、推送别名）的回调，取 data 下 key 对应的值
class StringHandler extends AsyncHttpResponseHandler {
    private final Handler handler;
    /**
     * Fixed per instance, so one handler object reads one field of data.
     */
    private final String key;

    StringHandler(Handler handler, String key) {
        super();
        this.handler = handler;
        this.key = key;
    }

    @Override
    public void onFailure(Throwable error, String content) {
        Message msg = handler.obtainMessage();
        msg.what = 2;
        handler.sendMessage(msg);
    }

    /**
     * Posts what=0 with the String data.key in obj, or what=1 with error_code in arg1.
     */
    @Override
    public void onSuccess(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // No message at all if error_code is absent, or if the code is 0 without data. A
            // data without the key throws and ends as what=3.
            if (jsonObject.has("error_code")) {
                if (jsonObject.getInt("error_code") == 0) {
                    if (jsonObject.has("data")) {
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        // getString turns a number into its text, e.g. 5 into "5"; a data value
                        // that is not an object throws and ends as what=3.
                        msg.obj = jsonObject.getJSONObject("data").getString(key);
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
