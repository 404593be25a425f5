package com.android.wifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.wifi.activity.ProductInfoActivity;

/**
 * 推送通知被点开（JPushInterface.ACTION_NOTIFICATION_OPENED）：打开推送详情，显示最新的推送消息
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent notice = new Intent(context, ProductInfoActivity.class);
		notice.putExtra("isNotice", "1");
		notice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(notice);
	}
}
