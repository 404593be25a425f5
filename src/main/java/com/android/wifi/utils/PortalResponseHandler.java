/*
 * Reads one Portal from the data field of a JSON reply and posts it to the caller's Handler. It
 * sends what 0 with the Portal in obj, 1 with a nonzero error_code in arg1, 2 when the request
 * fails and 3 when the JSON cannot be parsed.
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
 * 门户详情
 */
class PortalResponseHandler extends AsyncHttpResponseHandler {

	private final Handler handler;

	PortalResponseHandler(final Handler handler) {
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

			// Missing error_code, or code 0 without data, leaves the handler without any message.
			if (resp.has("error_code")) {
				int resultCode = resp.getInt("error_code");
				if (resultCode == 0) {
					if (resp.has("data")) {
						Gson gson = new Gson();
						// getString yields data as JSON text, which Gson maps onto Portal fields.
						Portal portal = gson.fromJson(resp.getString("data"),
								new TypeToken<Portal>() {
								}.getType());
						// 成功
						Message message = handler.obtainMessage();
						message.what = 0;
						message.obj = portal;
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
			message.what = 3;
			handler.sendMessage(message);
		}
	}

}
