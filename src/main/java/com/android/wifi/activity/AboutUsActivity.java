/*
 * Shows a static about page whose only computed content is the app version. onCreate sets the
 * header title and reveals the back button, which onClick handles by finishing the activity. It
 * then appends the installed package's versionName to the version label.
 */
package com.android.wifi.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.wifiunion.wifi.R;

/**
 * 关于我们：介绍、电话、邮箱在布局中，版本号取自安装包
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		TextView titleTv = (TextView) findViewById(R.id.tv_header_title);
		titleTv.setText(getResources().getString(R.string.about_us));
		Button backBtn = (Button) findViewById(R.id.btn_header_left);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		TextView versionTv = (TextView) findViewById(R.id.tv_about_version);
		// The lookup is for this app's own package. If the name is not found, the label is hidden
		// rather than left showing the prefix alone.
		try {
			versionTv.setText(getResources().getString(R.string.version) + " "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			versionTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_header_left:
			finish();
			break;
		default:
			break;
		}
	}
}
