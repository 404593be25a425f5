/*
 * Reports only whether a request succeeded, turning each reply into one Message to the caller's
 * Handler. It posts what=0 for a zero error_code, 1 with the code in arg1, 2 when the request
 * failed and 3 when the body is not JSON with an integer error_code.
 */
package com.android.wifi.utils;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

// 只关心成功与否的回调（签到、统计、收藏、反馈等）
class ResultHandler extends AsyncHttpResponseHandler {
    private final Handler handler;

    ResultHandler(Handler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void onFailure(Throwable error, String content) {
        Message msg = handler.obtainMessage();
        msg.what = 2;
        handler.sendMessage(msg);
    }

    /**
     * Posts what=0 (obj empty) when error_code is 0, data or not; what=1 with error_code in arg1
     * otherwise.
     */
    @Override
    public void onSuccess(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // No message at all if error_code is absent.
            if (jsonObject.has("error_code")) {
                // Obtained before the branch so both outcomes share one send.
                Message msg = handler.obtainMessage();
                if (jsonObject.getInt("error_code") == 0) {
                    msg.what = 0;
                } else {
                    msg.what = 1;
                    // A nonzero code is read again; for example, 1002 ends up in arg1 with obj
                    // empty.
                    msg.arg1 = jsonObject.getInt("error_code");
                }
                handler.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.what = 3;
            handler.sendMessage(msg);
        }
    }
}
