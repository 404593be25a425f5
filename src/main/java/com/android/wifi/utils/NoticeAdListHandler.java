/*
 * Converts a notice-list reply into a Message for the caller's Handler. onSuccess parses with
 * org.json, checks error_code, pulls the data.notice array and lets Gson map it into a LinkedList
 * of Portal via the private TypeToken subclass. onFailure reports failure alone. DataUtils uses it
 * for detailAllPushAdvert, getPushAdvertList and noticeDetail.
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

/**
 * Follows the ad handler's message contract but reads data.notice. what 0 is the list, 1 is
 * error_code in arg1, 2 is request failure, 3 is bad JSON.
 */
class NoticeAdListHandler extends AsyncHttpResponseHandler {
    private final Handler handler;

    NoticeAdListHandler(Handler handler) {
        this.handler = handler;
    }

    public void onFailure(Throwable error, String content) {
        Message msg = this.handler.obtainMessage();
        // The failure cause and body are dropped; only what 2 is sent.
        msg.what = 2;
        this.handler.sendMessage(msg);
    }

    /**
     * Returns without any message when error_code is absent, or when it is zero without data, so
     * the handler may never hear back.
     */
    public void onSuccess(String content) {
        try {
            JSONObject obj = new JSONObject(content);
            if (obj.has("error_code")) {
                // Declared once and reused by the success branch and the error_code branch.
                Message msg;
                // A numeric string such as "0" also passes getInt; a non-numeric code throws and
                // is reported as what 3.
                if (obj.getInt("error_code") == 0) {
                    if (obj.has("data")) {
                        Gson gson = new Gson();
                        // If data is not an object or lacks a notice array, this throws
                        // JSONException and ends as what 3.
                        JSONArray array = obj.getJSONObject("data").getJSONArray("notice");
                        // An empty notice array still sends what 0 with an empty list; absent keys
                        // leave Portal fields null.
                        LinkedList<Portal> advertisementsList = gson.fromJson(array.toString(), new PortalListType(this).getType());
                        msg = this.handler.obtainMessage();
                        msg.what = 0;
                        msg.obj = advertisementsList;
                        this.handler.sendMessage(msg);
                        return;
                    }
                    return;
                }
                msg = this.handler.obtainMessage();
                msg.what = 1;
                // Read again for arg1; e.g. {"error_code":7} sends what 1 with arg1 7.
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
        final NoticeAdListHandler owner;

        PortalListType(NoticeAdListHandler owner) {
            this.owner = owner;
        }
    }
}
