/*
 * Delivers a brand-list reply to the caller's Handler as a Message. onSuccess parses the body with
 * org.json, checks error_code, and lets Gson read data into a LinkedList of Portal using the
 * private TypeToken subclass. onFailure only signals failure. The Handler is the only state kept.
 */
package com.android.wifi.utils;

import android.os.Handler;
import android.os.Message;

import com.android.wifi.model.Portal;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Here data is itself the Portal array. Message codes match the other handlers: 0 list, 1
 * error_code in arg1, 2 failure, 3 bad JSON.
 */
class BrandListHandler extends AsyncHttpResponseHandler {
    private final Handler handler;

    BrandListHandler(Handler handler) {
        this.handler = handler;
    }

    public void onFailure(Throwable error, String content) {
        // Whatever went wrong, the caller sees only what 2, with no cause attached.
        Message msg = this.handler.obtainMessage();
        msg.what = 2;
        this.handler.sendMessage(msg);
    }

    /**
     * An absent error_code, or a zero code without data, returns silently with no message to the
     * handler.
     */
    public void onSuccess(String content) {
        try {
            JSONObject obj = new JSONObject(content);
            if (obj.has("error_code")) {
                // getInt takes a number or a numeric string; a non-numeric error_code throws and
                // becomes what 3.
                if (obj.getInt("error_code") == 0) {
                    if (obj.has("data")) {
                        Gson gson = new Gson();
                        // getString yields the array's JSON text, which Gson parses into the list.
                        LinkedList<Portal> brandList = gson.fromJson(obj.getString("data"), new PortalListType(this).getType());
                        Message msg = this.handler.obtainMessage();
                        msg.what = 0;
                        msg.obj = brandList;
                        this.handler.sendMessage(msg);
                        return;
                    }
                    return;
                }
                Message msg = this.handler.obtainMessage();
                msg.what = 1;
                // Example: {"error_code":2} sends what 1 with arg1 2.
                msg.arg1 = obj.getInt("error_code");
                this.handler.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Message msg = this.handler.obtainMessage();
            msg.what = 3;
            this.handler.sendMessage(msg);
        }
    }

    /**
     * Subclassing keeps LinkedList<Portal> visible to Gson at runtime despite type erasure.
     */
    private static class PortalListType extends TypeToken<LinkedList<Portal>> {
        final BrandListHandler owner;

        PortalListType(BrandListHandler owner) {
            this.owner = owner;
        }
    }
}
