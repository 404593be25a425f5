package com.android.wifi.utils;

import android.os.Handler;
import android.os.Message;

import com.android.wifi.model.Portal;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Here data is itself the Portal array. Message codes match the other handlers: 0 list, 1
 * error_code in arg1, 2 failure, 3 bad JSON.
 */
class DataUtils$8 extends AsyncHttpResponseHandler {
    private final Handler handler;

    DataUtils$8(Handler handler) {
        this.handler = handler;
    }

    public void onFailure(Throwable error, String content) {
        Message m = this.handler.obtainMessage();
        m.what = 2;
        this.handler.sendMessage(m);
    }

    /**
     * An absent error_code, or a zero code without data, returns silently with no message to the
     * handler.
     */
    public void onSuccess(String content) {
        try {
            JSONObject obj = new JSONObject(content);
            if (obj.has("error_code")) {
                if (obj.getInt("error_code") == 0) {
                    if (obj.has("data")) {
                        Gson gson = new Gson();
                        // getString yields the array's JSON text, which Gson parses into the list.
                        LinkedList<Portal> brandList = (LinkedList) gson.fromJson(obj.getString("data"), new DataUtils$8$1(this).getType());
                        Message m = this.handler.obtainMessage();
                        m.what = 0;
                        m.obj = brandList;
                        this.handler.sendMessage(m);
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
