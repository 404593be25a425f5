/*
 * Parses a paged list of Gift objects from data.list, with the page count taken from totalPage,
 * and posts the outcome to the caller's Handler. The message is what 0 (arg1 totalPage, obj list),
 * 1 (arg1 nonzero error_code), 2 (request failure) or 3 (JSON error).
 */
package com.android.wifi.utils;

import android.os.Handler;
import android.os.Message;

import com.android.wifi.model.Gift;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼品列表
 */
class GiftListResponseHandler extends AsyncHttpResponseHandler {

	/**
	 * Target of every result message; the Handler's looper decides which thread sees it.
	 */
	private final Handler handler;

	GiftListResponseHandler(final Handler handler) {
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

			// No message is sent when error_code is absent, or when code 0 arrives without data.
			if (resp.has("error_code")) {
				int resultCode = resp.getInt("error_code");
				if (resultCode == 0) {
					if (resp.has("data")) {
						Gson gson = new Gson();
						// totalPage is read before the list, so a missing totalPage aborts into
						// the what 3 path.
						int totalPage = resp.getInt("totalPage");

						JSONObject data = resp.getJSONObject("data");
						JSONArray jsonArray = data.getJSONArray("list");
						List<Gift> list = gson.fromJson(jsonArray.toString(),
								new TypeToken<LinkedList<Gift>>() {
								}.getType());
						// 成功
						Message message = handler.obtainMessage();
						message.what = 0;
						message.arg1 = totalPage;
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
			message.what = 3;
			handler.sendMessage(message);
		}
	}

}
