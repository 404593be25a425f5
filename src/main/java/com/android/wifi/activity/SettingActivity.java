/*
 * Shows the settings screen and routes taps on its rows and buttons to other screens, an
 * asynchronous version check, a save-the-QR-image prompt or a logout prompt. A logged-in state is
 * judged by a non-empty "uid" preference; it decides whether the logout button and invitation code
 * appear. The update check hands mHandlerForUpdate to DataUtils.publicUpdate, and that handler
 * later chooses between the update dialog and the up-to-date dialog. Every CustomDialog here is
 * pinned to the left edge with a 5 px offset and a width of screen width minus 10, so onCreate
 * must set width before any dialog opens.
 */
package com.android.wifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.wifi.model.Update;
import com.android.wifi.utils.DataUtils;
import com.android.wifi.utils.OtherHelper;
import com.android.wifi.utils.SharedPreferencesUtils;
import com.android.wifi.utils.UpdateManager;
import com.android.wifi.widget.CustomDialog;
import com.android.wifi.widget.ToastWidget;
import com.android.wifiunion.wifi.R;

import java.io.File;

/**
 * @description 设置界面
 */
public class SettingActivity extends Activity implements View.OnClickListener {
	/**
	 * Kept as a field because the save dialog's confirm button passes this same view to
	 * OtherHelper.downloadImage.
	 */
	private ImageView codeIv;
	/**
	 * Screen width in pixels, read once in onCreate; every dialog width below is derived from it.
	 */
	private int width;

	/**
	 * Interprets the message codes sent back for the update check: what 0 carries an Update in
	 * obj, 1 or 3 are treated as already up to date, and 2 shows the network-error toast; any
	 * other code is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandlerForUpdate = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Update update = (Update) msg.obj;
				// Both the server's version string and the installed version name go through
				// loadClientVersion so they can be compared as plain ints.
				int newVersion = OtherHelper.loadClientVersion(update
						.getVersion());
				int oldVersion = OtherHelper
						.loadClientVersion(OtherHelper
								.getVersionName(SettingActivity.this));
				// Only a strictly higher server version offers the update; an equal or lower one
				// falls through to the up-to-date dialog.
				if (newVersion > oldVersion) {
					showUpdateDialog(update.getUrl(), update.getVersionInfo(),
							update.getVersion());
				} else {
					showLastestDialog();
				}
			} else if (1 == msg.what || 3 == msg.what) {
				showLastestDialog();
			} else if (2 == msg.what) {
				ToastWidget.newToast(
						getResources().getString(R.string.net_error),
						SettingActivity.this);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		// Metrics come from the default display, so width is the full screen width, not the
		// content area.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;

		initialView();
	}

	public void initialView() {
		TextView titleTv = (TextView) findViewById(R.id.tv_header_title);
		titleTv.setText(this.getResources().getString(R.string.setting));

		Button backBtn = (Button) findViewById(R.id.btn_header_left);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		/* 退出登录 */
		Button exitBtn = (Button) findViewById(R.id.btn_setting_exit);
		// An empty or missing uid means no one is logged in, so there is nothing to log out of and
		// the button gets no listener.
		if (TextUtils.isEmpty(SharedPreferencesUtils.getSharedPreferences("uid",
				SettingActivity.this))) {
			exitBtn.setVisibility(View.GONE);
		} else {
			exitBtn.setVisibility(View.VISIBLE);
			exitBtn.setOnClickListener(this);
		}

		/* 小提示 */
		RelativeLayout tipsLl = (RelativeLayout) findViewById(R.id.rl_setting_tips);
		tipsLl.setOnClickListener(this);
		/* 关于我们 */
		RelativeLayout aboutUsLl = (RelativeLayout) findViewById(R.id.rl_setting_about_us);
		aboutUsLl.setOnClickListener(this);
		/* 意见反馈 */
		RelativeLayout feedbackLl = (RelativeLayout) findViewById(R.id.rl_setting_feed_back);
		feedbackLl.setOnClickListener(this);
		/* 版本更新 */
		RelativeLayout updateLl = (RelativeLayout) findViewById(R.id.rl_setting_update);
		updateLl.setOnClickListener(this);
		/* 二维码 */
		codeIv = (ImageView) findViewById(R.id.about_codes);
		codeIv.setOnClickListener(this);
		/* 邀请码 */
		TextView phoneTv = (TextView) findViewById(R.id.tv_about_phone);
		// The invitation code is the stored "phone" value prefixed with "邀请码 U", shown only under
		// the same uid check as the logout button.
		if (TextUtils.isEmpty(SharedPreferencesUtils.getSharedPreferences("uid",
				SettingActivity.this))) {
			phoneTv.setVisibility(View.GONE);
		} else {
			phoneTv.setVisibility(View.VISIBLE);
			phoneTv.setText("邀请码 U"
					+ SharedPreferencesUtils.getSharedPreferences("phone",
							SettingActivity.this));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_setting_tips:
			 Intent intent = new Intent(SettingActivity.this,TipsActivity.class);
			 startActivity(intent);
			 
			break;
		case R.id.rl_setting_update:
			// Returns immediately; the result arrives later as a message on mHandlerForUpdate.
			DataUtils.publicUpdate(mHandlerForUpdate);
			break;
		case R.id.rl_setting_feed_back:
			Intent intent1 = new Intent(SettingActivity.this,FeedbackActivity.class);
			startActivity(intent1);
			break;
		case R.id.rl_setting_about_us:
			Intent intent2 = new Intent(SettingActivity.this,AboutUsActivity.class);
			startActivity(intent2);
			break;
		case R.id.about_codes:
			// Asks before saving; only the OK button triggers the download of the image currently
			// held by codeIv.
			final CustomDialog.Builder customBuilder2 = new CustomDialog.Builder(
					this);
			customBuilder2
					.setMessage(
							getResources().getString(R.string.confirm_save))
					.setNegativeButton(
							getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									OtherHelper.downloadImage(SettingActivity.this,codeIv);
									dialog.dismiss();
								}
							});

			Dialog dialog2 = customBuilder2.create();
			dialog2.show();

			// Position and size are set after show(), on the dialog's window. With LEFT gravity, x
			// is an offset from the left edge: on a 1080 px screen the dialog is 1070 px wide and
			// leaves 5 px on each side.
			Window dialogWindow2 = dialog2.getWindow();

			android.view.WindowManager.LayoutParams lp2 = dialogWindow2
					.getAttributes();
			dialogWindow2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			lp2.x = 5; // 新位置X坐标
			lp2.width = width - 10; // 宽度
			dialogWindow2.setAttributes(lp2);
			break;
		case R.id.btn_setting_exit:
			final CustomDialog.Builder customBuilder = new CustomDialog.Builder(
					this);
			// Confirming logout blanks uid, phone, gender and alias, deletes the local info file
			// and closes this screen, so the next visit hides the logout button and invitation
			// code.
			customBuilder
					.setMessage(getResources().getString(R.string.confirm_exit))
					.setNegativeButton(
							getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									//去掉用户信息
									SharedPreferencesUtils.setSharedPreferences("uid", "", SettingActivity.this);
									SharedPreferencesUtils.setSharedPreferences("phone", "", SettingActivity.this);
									SharedPreferencesUtils.setSharedPreferences("gender", "", SettingActivity.this);
									SharedPreferencesUtils.setSharedPreferences("alias", "", SettingActivity.this);
									// The file lives in the app's internal files directory;
									// delete() returns false without error if it is already gone.
									File infoFile = new File(getFilesDir(), "wifi_per_info.txt");
									infoFile.delete();
									finish();
								}
							});

			Dialog dialog = customBuilder.create();
			dialog.show();

			Window dialogWindow = dialog.getWindow();

			android.view.WindowManager.LayoutParams lp = dialogWindow
					.getAttributes();
			dialogWindow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			lp.x = 5; // 新位置X坐标
			lp.width = width - 10; // 宽度
			dialogWindow.setAttributes(lp);
			break;
		// Header back button simply closes the screen.
		case R.id.btn_header_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * @param info
	 *            软件信息
	 */
	private void showUpdateDialog(final String url, String info,
			final String version) {
		// Builds the message from the need_update text plus the new version, with the server's
		// description as a second message. Here the positive button "继续使用" only dismisses, while
		// the negative button "现在更新" hands the download url to UpdateManager.
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder
				.setMessage(
						new StringBuilder(
								getResources().getString(R.string.need_update))
								.append(version).append("\n").toString())
				.setMessage2(info)
				.setPositiveButton("继续使用",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setNegativeButton(
						"现在更新",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								UpdateManager updateManager = new UpdateManager(
										SettingActivity.this);
								// A fresh UpdateManager is created per tap and bound to this
								// activity as its context.
								updateManager.showDownloadDialog(url);
							}
						});

		Dialog dialog = customBuilder.create();
		dialog.show();

		Window dialogWindow = dialog.getWindow();

		android.view.WindowManager.LayoutParams lp = dialogWindow
				.getAttributes();
		dialogWindow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		lp.x = 5; // 新位置X坐标
		lp.width = width - 10; // 宽度
		dialogWindow.setAttributes(lp);
	}

	/**
	 * 显示已经是最新版本的提示信息
	 */
	private void showLastestDialog() {
		// Single-button notice used both when the server version is not newer and for message
		// codes 1 and 3.
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setMessage(
				getResources().getString(R.string.no_need_update))
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

		Dialog dialog = customBuilder.create();
		dialog.show();

		Window dialogWindow = dialog.getWindow();

		android.view.WindowManager.LayoutParams lp = dialogWindow
				.getAttributes();
		dialogWindow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		lp.x = 5; // 新位置X坐标
		lp.width = width - 10; // 宽度
		dialogWindow.setAttributes(lp);
	}
}
