/*
 * Handles a paged JSON reply of collected Portal entries and forwards the result to the caller's
 * Handler. On error_code 0 it reads the top-level totalPage and the data.collection array, then
 * sends what 0 with totalPage in arg1 and the list in obj. A nonzero code goes out as what 1 with
 * the code in arg1, a failed request as 2 and a parse error as 3.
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
 * 收藏
 */
class CollectListResponseHandler extends AsyncHttpResponseHandler {

	private final Handler handler;

	CollectListResponseHandler(final Handler handler) {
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
						// totalPage is required here: a reply without it throws JSONException and
						// ends as what 3 even when the list is present.
						int totalPage = resp.getInt("totalPage");
						JSONObject data = resp.getJSONObject("data");
						JSONArray jsonArray = data.getJSONArray("collection");
						List<Portal> list = gson.fromJson(jsonArray.toString(),
								new TypeToken<LinkedList<Portal>>() {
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
