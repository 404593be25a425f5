/*
 * Maps the data field of a JSON reply onto an Update object and posts the outcome to the caller's
 * Handler. It sends what 0 with the Update in obj, 1 with a nonzero error_code in arg1, 2 on
 * request failure and 3 on a JSON error.
 */
package com.android.wifi.utils;

import android.os.Handler;
import android.os.Message;

import com.android.wifi.model.Update;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新
 */
class UpdateResponseHandler extends AsyncHttpResponseHandler {

	/**
	 * Each callback obtains its message from this handler, so sendMessage queues it for the
	 * handler's thread.
	 */
	private final Handler handler;

	UpdateResponseHandler(final Handler handler) {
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

			// A reply lacking error_code sends nothing, and neither does code 0 without data.
			if (resp.has("error_code")) {
				int resultCode = resp.getInt("error_code");
				if (resultCode == 0) {
					if (resp.has("data")) {
						Gson gson = new Gson();
						Update update = gson.fromJson(resp.getString("data"),
								new TypeToken<Update>() {
								}.getType());
						// 成功
						Message message = handler.obtainMessage();
						message.what = 0;
						message.obj = update;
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
