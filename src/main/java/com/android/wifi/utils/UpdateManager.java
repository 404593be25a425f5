/*
 * Downloads an installer package from a URL while a dialog shows progress, then hands the file to
 * the system installer. showDownloadDialog builds the dialog and starts download on a new thread.
 * That thread reports through handler with what 1 for progress, 2 for done and 3 for failed, and
 * handleMessage updates or dismisses the dialog on the handler's thread. interceptFlag is the only
 * signal from the Cancel button back to the download loop.
 */
package com.android.wifi.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.android.wifi.widget.ToastWidget;
import com.android.wifiunion.wifi.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包并交给系统安装
 */
public class UpdateManager {
	private Context context;
	private Dialog downloadDialog;
	private ProgressBar progressBar;
	private File apkFile;
	/** 用户取消下载 */
	private boolean interceptFlag = false;

	/**
	 * Bound to the looper of the thread that constructs UpdateManager, which must have one; the
	 * dialog calls in handleMessage run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// what 1: 进度(arg1), 2: 下载完成, 3: 下载失败
			if (msg.what == 1) {
				progressBar.setProgress(msg.arg1);
			} else if (2 == msg.what) {
				downloadDialog.dismiss();
				installApk();
			} else if (3 == msg.what) {
				downloadDialog.dismiss();
				ToastWidget.newToast(R.string.download_fail, context);
			}
		}
	};

	public UpdateManager(Context context) {
		this.context = context;
	}

	/**
	 * 显示下载进度对话框并开始下载
	 */
	public void showDownloadDialog(final String url) {
		View view = LayoutInflater.from(context).inflate(R.layout.progress, null);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.download);
		builder.setView(view);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				interceptFlag = true;
			}
		});
		// Back cannot close the dialog, so Cancel is the only way to stop the download.
		builder.setCancelable(false);
		downloadDialog = builder.create();
		downloadDialog.show();
		new Thread() {
			public void run() {
				download(url);
			}
		}.start();
	}

	private void download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.connect();
			// -1 when the server sends no length; then no progress messages are posted.
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			File dir = new File(Environment.getExternalStorageDirectory() + "/wifi/");
			dir.mkdirs();
			String name = Uri.parse(url).getLastPathSegment();
			apkFile = new File(dir, TextUtils.isEmpty(name) ? "update.apk" : name);
			FileOutputStream fos = new FileOutputStream(apkFile);
			byte[] buf = new byte[4096];
			int count = 0;
			int progress = -1;
			int numread;
			while (!interceptFlag && (numread = is.read(buf)) != -1) {
				fos.write(buf, 0, numread);
				count += numread;
				// The 100L keeps the product in long: at 30,000,000 bytes, count*100 would pass
				// int's limit. Messages go out only when the percent changes, and the first one is
				// at 0 because progress starts at -1.
				if (length > 0 && count * 100L / length != progress) {
					progress = (int) (count * 100L / length);
					handler.obtainMessage(1, progress, 0).sendToTarget();
				}
			}
			fos.close();
			is.close();
			conn.disconnect();
			// A cancel sends nothing; the dialog was already dismissed by its button.
			if (!interceptFlag) {
				handler.sendEmptyMessage(2);
			}
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(3);
		}
	}

	/**
	 * 请系统安装下载好的包
	 */
	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
