/*
 * Lists the hotspots the current user has registered, one page at a time, and shows a grand total
 * beside the list. The first page is requested once in onCreate through DataUtils.portalWifilist
 * with the page number, the stored "uid" and mHandlerForPortalList. Pull-down restarts from page
 * 1. Scrolling to the last row asks for the next page while page is below totalPage. The handler
 * appends each page to portalList and takes totalPage and the total from msg.arg1 and msg.arg2.
 */
package com.android.wifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.wifi.adapter.RegWifiListAdapter;
import com.android.wifi.model.Portal;
import com.android.wifi.utils.DataUtils;
import com.android.wifi.utils.SharedPreferencesUtils;
import com.android.wifi.widget.ToastWidget;
import com.android.wifiunion.wifi.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;

/**
 * RegHotActivity ，我的热点中登记的热点
 * @Name:RegHotActivity.java
 */
public class RegHotActivity extends Activity implements View.OnClickListener {
    
    private TextView titleTv;

    private TextView emptyTv; //空列表提示
    private PullToRefreshListView hotLv; //热点显示列表
    
    private RegWifiListAdapter regWifiListAdapter;
    private LinkedList<Portal> portalList = new LinkedList<Portal>();

    /**
     * Page sent with each request. The refresh listener resets it, the last-item listener raises
     * it, and a failed load lowers it.
     */
    private int page = 1; //热点分页加载的页数
    /**
     * Stays 0 until the first successful response, so no further pages are asked for before then.
     */
    private int totalPage = 0; //热点总页数
    
    /**
     * Copied from msg.arg2 on each successful response and shown in totalTv.
     */
    private int totalLength = 0; //热点总长度
    private TextView totalTv;//总吉流量
    private RelativeLayout totalRl;//总吉流量
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_list);
        initialView();
        // The list loads only here. onResume does not reload, so returning to the screen keeps the
        // rows already shown.
        initialData();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * 初始化数据
     */
    private void initialData(){
        DataUtils.portalWifilist(page, SharedPreferencesUtils.getSharedPreferences("uid", RegHotActivity.this), mHandlerForPortalList);
    }
    
    /**
     *返回上级界面，初始化视图
     */
    public void initialView(){
        Button backBtn = (Button)findViewById(R.id.btn_header_left);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        
        Button mapBtn = (Button)findViewById(R.id.btn_header_right);
        mapBtn.setVisibility(View.GONE);
        
        titleTv = (TextView)findViewById(R.id.tv_header_title);
        titleTv.setText(getResources().getString(R.string.reg_hot));
        
        totalRl = (RelativeLayout)findViewById(R.id.lv_total);
        totalRl.setVisibility(View.VISIBLE);
        totalTv = (TextView)findViewById(R.id.tv_total_val);
        
        emptyTv = (TextView)findViewById(R.id.tv_empty);
        emptyTv.setText("哎呀，您还没有登记过热点哦（︶^︶）");
        
        Button chooseBtn = (Button)findViewById(R.id.btn_hot_list_choose);
        chooseBtn.setVisibility(View.GONE);
        
        Button backtopBtn = (Button)findViewById(R.id.btn_hot_list_backtop);
        backtopBtn.setVisibility(View.GONE);
        
        hotLv = (PullToRefreshListView)findViewById(R.id.lv_hot_list);
        regWifiListAdapter = new RegWifiListAdapter(this);
        hotLv.setAdapter(regWifiListAdapter);
      
        hotLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            	// Page is reset before the list is cleared and the request sent, so the reply is
            	// page 1 and lands in an empty list.
            	page = 1;
                portalList.clear();
                regWifiListAdapter.notifyDataSetChanged();
                DataUtils.portalWifilist(page, SharedPreferencesUtils.getSharedPreferences("uid", RegHotActivity.this), mHandlerForPortalList);
            }
        });
        
        hotLv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Stops at the last page the server reported. page is advanced before the request;
                // a network failure steps it back, so the page is asked for again.
                if(page < totalPage){
                	// With totalPage 3, reaching the bottom twice requests pages 2 and 3. After
                	// that 3 < 3 is false and scrolling asks for nothing more.
                	page ++;
                	DataUtils.portalWifilist(page, SharedPreferencesUtils.getSharedPreferences("uid", RegHotActivity.this), mHandlerForPortalList);
                }
            }
        });
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_header_left: this.finish(); break;
			default: break;
		}
	}
    
	@SuppressLint("HandlerLeak") 
    private Handler mHandlerForPortalList = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
            //当下拉列表刷新完成时执行以下语句
    		hotLv.onRefreshComplete();
            // Code 0 brings a page of Portal items in obj, the page count in arg1 and the total in
            // arg2. onRefreshComplete above runs for every code so the pull indicator stops.
            if (msg.what == 0) {
            	LinkedList<Portal> portalTempList = (LinkedList<Portal>) msg.obj;
            	// Overwritten on every successful page, so the latest response decides how far
            	// paging may go.
            	totalPage = msg.arg1;
            	totalLength = msg.arg2;
            	totalTv.setText(String.valueOf(totalLength));
            	portalList.addAll(portalTempList);
                if(portalList.size()>0){
                	regWifiListAdapter.setData(portalList);
                	regWifiListAdapter.notifyDataSetChanged();
                	emptyTv.setVisibility(View.GONE);
                	totalRl.setVisibility(View.VISIBLE);
                }else{                	
                	// An empty combined result hides the total row and shows the empty hint in its
                	// place.
                	portalList.clear();
                	regWifiListAdapter.setData(portalList);
                	regWifiListAdapter.notifyDataSetChanged();
                	emptyTv.setVisibility(View.VISIBLE);
                	totalRl.setVisibility(View.GONE);
                }
            } else if (1 == msg.what) {
            	// DO Nothing
            } else if (2 == msg.what) {
                // 加载失败的页以后重新请求
                if (page > 1) page--;
                // Example: a failure while loading page 2 sets page back to 1. The next bottom
                // scroll raises it to 2 again and repeats that request.
                ToastWidget.newToast(getResources().getString(R.string.net_error), RegHotActivity.this);
            }else {
            	// Any code other than 0, 1 or 2 clears the rows and shows the empty hint.
            	emptyTv.setVisibility(View.VISIBLE);
            	portalList.clear();
                regWifiListAdapter.setData(portalList);
                regWifiListAdapter.notifyDataSetChanged();
            }
        }
    };
}
