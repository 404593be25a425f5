/*
 * Turns the JSON reply of an async HTTP request into a Message for the caller's Handler. A code of
 * 0 sends what 0 with the Category list from data.category in obj. A nonzero error_code sends what
 * 1 with that code in arg1, a failed request sends 2 and a JSON error sends 3.
 */
package com.android.wifi.utils;

import android.os.Handler;
import android.os.Message;

import com.android.wifi.model.Category;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类列表
 */
class CategoryListResponseHandler extends AsyncHttpResponseHandler {

	/**
	 * Both callbacks post to this handler, and sendMessage queues each message for the handler's
	 * own thread.
	 */
	private final Handler handler;

	CategoryListResponseHandler(final Handler handler) {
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

			if (resp.has("error_code")) {
				int resultCode = resp.getInt("error_code");
				if (resultCode == 0) {
					if (resp.has("data")) {
						Gson gson = new Gson();
						JSONObject data = resp.getJSONObject("data");
						JSONArray jsonArray = data.getJSONArray("category");
						// The TypeToken supplies the generic element type, which Gson could not
						// learn from a raw List class; an empty array yields an empty list.
						List<Category> categoryList = gson.fromJson(jsonArray.toString(),
								new TypeToken<LinkedList<Category>>() {
								}.getType());
						// 成功
						Message message = handler.obtainMessage();
						message.what = 0;
						message.obj = categoryList;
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
