/*
 * Opens ProductInfoActivity when a push is tapped, passing the advertId found in the push's JSON
 * extra.
 */
package com.android.wifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.wifi.activity.ProductInfoActivity;

import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送通知被点开（JPushInterface.ACTION_NOTIFICATION_OPENED）：打开推送详情，isNotice 带上推送的 advertId
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent notice = new Intent(context, ProductInfoActivity.class);
		try {
			// EXTRA_EXTRA is a JSON string; a missing extra, bad JSON or no advertId throws and is
			// caught below.
			notice.putExtra("isNotice", new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA)).getString("advertId"));
		} catch (Exception e) {// 没有或读不出推送附带的数据
			e.printStackTrace();
		}
		// Needed because a receiver's context is not an Activity and has no task to start into.
		notice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Runs even when parsing failed, so the activity may get no isNotice extra.
		context.startActivity(notice);
	}
}
