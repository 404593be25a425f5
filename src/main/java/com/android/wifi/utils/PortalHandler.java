/*
 * Parses the reply to a portal request and posts one Message to the caller's Handler, using the
 * same what codes as the other reply handlers in this package. onSuccess parses the body with
 * org.json and hands the data object to Gson through the PortalType token. onFailure covers
 * transport errors, and every path takes its Message from the one shared handler.
 */
package com.android.wifi.utils;

import android.os.Handler;
import android.os.Message;

import com.android.wifi.model.Portal;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Here data is a single Portal object, not a list. Codes: 0 portal, 1 error_code in arg1, 2
 * failure, 3 bad JSON.
 */
class PortalHandler extends AsyncHttpResponseHandler {
    /**
     * Every outcome is posted here; nothing else is kept between calls.
     */
    private final Handler handler;

    PortalHandler(Handler handler) {
        this.handler = handler;
    }

    public void onFailure(Throwable error, String content) {
        Message msg = this.handler.obtainMessage();
        msg.what = 2;
        this.handler.sendMessage(msg);
    }

    /**
     * An absent error_code, or a zero code without data, returns silently and sends nothing.
     */
    public void onSuccess(String content) {
        try {
            JSONObject obj = new JSONObject(content);
            if (obj.has("error_code")) {
                if (obj.getInt("error_code") == 0) {
                    if (obj.has("data")) {
                        Gson gson = new Gson();
                        // getString yields the object's JSON text for Gson to map onto Portal.
                        Portal portal = gson.fromJson(obj.getString("data"), new PortalType(this).getType());
                        Message msg = this.handler.obtainMessage();
                        msg.what = 0;
                        msg.obj = portal;
                        this.handler.sendMessage(msg);
                        // Both returns keep the zero-code path from falling through to the error
                        // message below.
                        return;
                    }
                    return;
                }
                // Reached only for a nonzero code; unlike the pay reply, no error_message is read,
                // so obj stays empty.
                Message msg = this.handler.obtainMessage();
                msg.what = 1;
                msg.arg1 = obj.getInt("error_code");
                this.handler.sendMessage(msg);
            }
        } catch (JSONException e) {
            // Only the log gets the parse detail.
            e.printStackTrace();
            Message msg = this.handler.obtainMessage();
            msg.what = 3;
            this.handler.sendMessage(msg);
        }
    }

    /**
     * Gives Gson the Portal type through the same token pattern as the list handlers.
     */
    private static class PortalType extends TypeToken<Portal> {
        final PortalHandler owner;

        PortalType(PortalHandler owner) {
            this.owner = owner;
        }
    }
}
