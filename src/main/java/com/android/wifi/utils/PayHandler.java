/*
 * Turns one HTTP reply into exactly one Message for the caller's Handler, or none when the body
 * lacks error_code or a successful reply lacks data. The HTTP library calls onFailure or
 * onSuccess, and both take their Message from the same handler. The caller therefore reads the
 * outcome on that handler's looper thread by its what code: 0 a Pay, 1 a server error, 2 a failed
 * request, 3 an unreadable body.
 */
package com.android.wifi.utils;

import android.os.Handler;
import android.os.Message;

import com.android.wifi.model.Pay;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

// 领取商品后返回订单（凭证）的回调
class PayHandler extends AsyncHttpResponseHandler {
    /**
     * Shared by both callbacks; the what codes posted to it are the whole contract with the
     * caller.
     */
    private final Handler handler;

    PayHandler(Handler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void onFailure(Throwable error, String content) {
        // error and content are dropped, so the caller cannot tell a timeout from an HTTP error.
        Message msg = handler.obtainMessage();
        msg.what = 2;
        handler.sendMessage(msg);
    }

    /**
     * Posts what=0 with the Pay in obj, or what=1 with error_code in arg1 and error_message in
     * obj.
     */
    @Override
    public void onSuccess(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // No message at all if error_code is absent, or if the code is 0 without data.
            if (jsonObject.has("error_code")) {
                // A non-numeric error_code throws here and ends as what=3.
                if (jsonObject.getInt("error_code") == 0) {
                    if (jsonObject.has("data")) {
                        Gson gson = new Gson();
                        // getString hands gson the data value as JSON text.
                        Pay pay = gson.fromJson(
                                jsonObject.getString("data"),
                                new TypeToken<Pay>() {
                                }.getType());
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        msg.obj = pay;
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.arg1 = jsonObject.getInt("error_code");
                    // If error_message is absent this throws, so the caller gets what=3 instead of
                    // 1.
                    msg.obj = jsonObject.getString("error_message");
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
