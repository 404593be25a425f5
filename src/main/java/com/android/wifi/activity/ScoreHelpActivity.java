/*
 * Shows the points rules: for each of four actions, a description text and the points it earns.
 * initialView binds the eight text views and the back button. initialData then requests the rule
 * list once with DataUtils.getScoreList, and the handler fills the views from the reply.
 */
package com.android.wifi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.wifi.model.Score;
import com.android.wifi.utils.DataUtils;
import com.android.wifi.utils.SharedPreferencesUtils;
import com.android.wifi.widget.ToastWidget;
import com.android.wifiunion.wifi.R;

import java.util.LinkedList;

/**
 * 积分规则页面
 *
 */
public class ScoreHelpActivity extends Activity implements View.OnClickListener {
	
	private TextView qiandaoTv; //签到-积分提示
	private TextView qiandaojifenTv;
	private TextView fenxiangTv; //分享-积分提示
	private TextView fenxiangjifenTv;
	private TextView dengjiTv; //登记-积分提示
	private TextView dengjijifenTv;
	private TextView xiazaiTv; //下载-积分提示
	private TextView xiazaijifenTv;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_help);
        initialView();
        initialData();
    }
    
    /**
     * 初始化视图
     */
	public void initialView(){
		TextView titleTv = (TextView) findViewById(R.id.tv_header_title);
		titleTv.setText("积分规则");
		
		qiandaoTv = (TextView) findViewById(R.id.tv_about_qiadao);
		qiandaojifenTv = (TextView) findViewById(R.id.tv_about_qiadaojifen);
		fenxiangTv = (TextView) findViewById(R.id.tv_about_fenxiang);
		fenxiangjifenTv = (TextView) findViewById(R.id.tv_about_fenxiangjifen);
		dengjiTv = (TextView) findViewById(R.id.tv_about_dengji);
		dengjijifenTv = (TextView) findViewById(R.id.tv_about_dengjijifen);
		xiazaiTv = (TextView) findViewById(R.id.tv_about_xiazai);
		xiazaijifenTv = (TextView) findViewById(R.id.tv_about_xiazaijifen);

		Button backBtn = (Button)findViewById(R.id.btn_header_left);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
	}
	/**
	 * 初始化数据
	 */
	private void initialData(){
		// The rule list is asked for with a first argument of 0 and the stored "uid". The reply
		// comes back on mHandlerForScoreList.
		DataUtils.getScoreList(0, SharedPreferencesUtils.getSharedPreferences("uid", this), mHandlerForScoreList);
	}
	private Handler mHandlerForScoreList = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
            if (msg.what == 0) {
            	LinkedList<Score> scoreList = (LinkedList<Score>) msg.obj;
            	// Each entry is matched by its type: 1 fills the sign-in views, 2 share, 3
            	// register, 4 download. Entries of any other type are skipped. If two entries
            	// share a type, the later one overwrites the earlier.
            	for (int i = 0; i < scoreList.size(); i++) {
            		Score score = scoreList.get(i);
            		//签到
            		if(score.getType() == 1){
            			// The info text goes into the description view, and the score is shown
            			// after the "积分＋" prefix, so a score of 5 reads "积分＋5".
            			qiandaoTv.setText(score.getInfo());
                		qiandaojifenTv.setText("积分＋"+score.getScore());
            		}
            		//分享
            		if(score.getType() == 2){
            			fenxiangTv.setText(score.getInfo());
            			fenxiangjifenTv.setText("积分＋"+score.getScore());
            		}
            		//登记
            		if(score.getType() == 3){
            			dengjiTv.setText(score.getInfo());
            			dengjijifenTv.setText("积分＋"+score.getScore());
            		}
            		//下载
            		if(score.getType() == 4){
            			xiazaiTv.setText(score.getInfo());
            			xiazaijifenTv.setText("积分＋"+score.getScore());
            		}
            	}
            } else if (1 == msg.what) {
            	// DO Nothing
            } else if (2 == msg.what) {
            	// Only code 2 gives feedback. Codes 1 and any other code leave the views as laid
            	// out.
            	ToastWidget.newToast(getResources().getString(R.string.net_error), ScoreHelpActivity.this);
            }
        }
    };
    	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_header_left: this.finish(); break;
			default: break;
		}
	}
}
