/*
 * Turns the JSON reply of an async HTTP request into a Message for the caller's Handler. Success
 * sends what 0 with the City list from data.areaList in obj. A nonzero error_code sends what 1
 * with the code in arg1, a failed request sends 2 and a JSON parse error sends 3.
 */
package com.android.wifi.utils;

import android.os.Handler;
import android.os.Message;

import com.android.wifi.model.City;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市列表
 */
class CityListResponseHandler extends AsyncHttpResponseHandler {

	private final Handler handler;

	CityListResponseHandler(final Handler handler) {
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

			// The reply must carry error_code; otherwise, or when code 0 comes without data, no
			// message is sent.
			if (resp.has("error_code")) {
				int resultCode = resp.getInt("error_code");
				if (resultCode == 0) {
					if (resp.has("data")) {
						Gson gson = new Gson();
						JSONObject data = resp.getJSONObject("data");
						// The list sits under data.areaList; without that key getJSONArray throws
						// and the reply is reported as what 3.
						JSONArray jsonArray = data.getJSONArray("areaList");
						List<City> cityList = gson.fromJson(jsonArray.toString(),
								new TypeToken<LinkedList<City>>() {
								}.getType());
						// 成功
						Message message = handler.obtainMessage();
						message.what = 0;
						message.obj = cityList;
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
