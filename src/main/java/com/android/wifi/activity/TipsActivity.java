/*
 * Shows a static tips page. onCreate sets the header title from resources and reveals the back
 * button, which onClick handles by finishing the activity.
 */
package com.android.wifi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.wifiunion.wifi.R;

/**
 * 使用小贴士（内容在布局中）
 */
public class TipsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tips);
		TextView titleTv = (TextView) findViewById(R.id.tv_header_title);
		titleTv.setText(getResources().getString(R.string.tips));
		Button backBtn = (Button) findViewById(R.id.btn_header_left);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the header back button registers this listener, so every other id falls through to
		// default.
		switch (v.getId()) {
		case R.id.btn_header_left:
			finish();
			break;
		default:
			break;
		}
	}
}
