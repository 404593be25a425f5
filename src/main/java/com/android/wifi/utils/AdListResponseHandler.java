/*
 * Turns the JSON reply of an async HTTP request into a Message for the caller's Handler. The
 * message's what field is 0 with the Portal list parsed from data.ad in obj, 1 with a nonzero
 * error_code in arg1, 2 when the request failed and 3 when the JSON could not be read.
 */
package com.android.wifi.utils;

import android.os.Handler;
import android.os.Message;

import com.android.wifi.model.Portal;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告列表
 */
class AdListResponseHandler extends AsyncHttpResponseHandler {

	private final Handler handler;

	AdListResponseHandler(final Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onFailure(Throwable error, String content) {
		// 请求失败
		Message message = handler.obtainMessage();
		message.what = 2;
		handler.sendMessage(message);
	}

	@Override
	public void onSuccess(String response) {
		try {
			JSONObject resp = new JSONObject(response);

			// Without error_code, or with code 0 but no data, no message is sent and the handler
			// hears nothing.
			if (resp.has("error_code")) {
				int resultCode = resp.getInt("error_code");
				if (resultCode == 0) {
					if (resp.has("data")) {
						Gson gson = new Gson();
						JSONObject data = resp.getJSONObject("data");
						JSONArray jsonArray = data.getJSONArray("ad");
						List<Portal> list = gson.fromJson(jsonArray.toString(),
								new TypeToken<LinkedList<Portal>>() {
								}.getType());
						// 成功
						Message message = handler.obtainMessage();
						message.what = 0;
						message.obj = list;
						handler.sendMessage(message);
					}
				} else {// 错误码
					Message message = handler.obtainMessage();
					message.what = 1;
					message.arg1 = resp.getInt("error_code");
					handler.sendMessage(message);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// 解析失败
			Message message = handler.obtainMessage();
			// Also reached when data or data.ad is missing, since getJSONObject and getJSONArray
			// throw JSONException then.
			message.what = 3;
			handler.sendMessage(message);
		}
	}

}
