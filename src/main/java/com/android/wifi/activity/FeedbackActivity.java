/*
 * Shows a feedback form whose submit button sends the typed text to the server, together with the
 * phone number stored in shared preferences. The reply comes back on handlerForPublicSuggestion.
 * Code 0 toasts success and closes the screen, 1 toasts failure, 2 toasts a network error, and
 * other codes are ignored. One click listener serves both the submit button and the header back
 * button, dispatching on the view id.
 */
package com.android.wifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.wifi.utils.DataUtils;
import com.android.wifi.utils.SharedPreferencesUtils;
import com.android.wifi.widget.ToastWidget;
import com.android.wifiunion.wifi.R;

public class FeedbackActivity extends Activity implements View.OnClickListener {

	private EditText feedbackEt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initialView();
	}
		
	@SuppressLint("HandlerLeak")
	private Handler handlerForPublicSuggestion = new Handler(){
		
		@Override
		public void handleMessage(final Message msg){
			if(msg.what == 0){
				ToastWidget.newToast(getResources().getString(R.string.suggestion_success),FeedbackActivity.this);
				FeedbackActivity.this.finish();
			}else if(1 == msg.what){
				ToastWidget.newToast(getResources().getString(R.string.suggestion_failure),FeedbackActivity.this);
			}else if(2 == msg.what){
				ToastWidget.newToast(getResources().getString(R.string.net_error),FeedbackActivity.this);
			}
		}
	};
	

	
	public void initialView(){
		TextView titleTv = (TextView)findViewById(R.id.tv_header_title);
		titleTv.setText(getResources().getString(R.string.feedback));
		
		Button backBtn = (Button)findViewById(R.id.btn_header_left);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		
		Button submitButton = (Button)findViewById(R.id.btn_feedback_submit);
		submitButton.setOnClickListener(this);
		
		// feedbackEt must be assigned here, before any click, because onClick reads it on every
		// submit.
		feedbackEt = (EditText)findViewById(R.id.et_feedback_suggestion);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_feedback_submit:
			String content = feedbackEt.getText().toString();
			// Empty text is rejected locally with a toast, so no request is sent.
			// TextUtils.isEmpty only checks for null or zero length, so whitespace-only text is
			// still sent.
			if(TextUtils.isEmpty(content)){
				ToastWidget.newToast(getResources().getString(R.string.content_empty), FeedbackActivity.this);
			}else{
				DataUtils.publicSuggestion(SharedPreferencesUtils.getSharedPreferences("phone", FeedbackActivity.this),content , handlerForPublicSuggestion);
			}
			break;
		case R.id.btn_header_left:
			FeedbackActivity.this.finish();
			break;
		}
	}

}
