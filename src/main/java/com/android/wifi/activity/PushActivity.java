/*
 * Shows the user's private messages in a pull-to-refresh list whose rows show images through a
 * cached ImageFetcher. The list is requested from DataUtils.getPushAdvertList with the stored
 * "uid" and mHandlerForPushList. The handler appends each successful result to pushList and hands
 * it to the adapter. onResume and pull-down both reset page to 1 and empty pushList before asking
 * again. Tapping a row opens ProductInfoActivity in push mode with the selected index.
 */
package com.android.wifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.bitmapfun.util.ImageCache;
import com.android.bitmapfun.util.ImageFetcher;
import com.android.wifi.adapter.PushListAdapter;
import com.android.wifi.application.WifiApplication;
import com.android.wifi.model.Portal;
import com.android.wifi.utils.DataUtils;
import com.android.wifi.utils.SharedPreferencesUtils;
import com.android.wifi.widget.ToastWidget;
import com.android.wifiunion.wifi.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;

/**
 * Push message list screen. The list is rebuilt from page 1 each time the screen comes to the
 * front or is pulled down.
 */
public class PushActivity extends Activity implements View.OnClickListener {
    
    /**
     * Set back to 1 on every reload. Only the last-item listener raises it, and only while it is
     * below totalPage.
     */
    private int page= 1;//page为查询的页数
    private int totalPage = 0; //总页数

    private PullToRefreshListView pushLv; //push列表
    
    private PushListAdapter pushListAdapter; //push列表适配器
    /**
     * Rows build up here because the handler appends each response with addAll, so each reload
     * path clears this list first to avoid duplicated rows.
     */
    private LinkedList<Portal> pushList = new LinkedList<Portal>(); //push列表数据
    
    private TextView emptyTv;
    
    private ImageFetcher imageFetcher;
    private int width;
    
    @SuppressLint("HandlerLeak") @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The pixel width of the default display is passed to PushListAdapter when it is built in
        // initialView, so it must be set before initialView runs.
        width = dm.widthPixels;
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "thumbs");
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
        // One fetcher backed by the "thumbs" cache is shared with the adapter and released in
        // onDestroy through closeCache.
        imageFetcher = new ImageFetcher(this, 0);
        imageFetcher.addImageCache(null, cacheParams);
        initialView();
    }
    
    @Override
    protected void onResume() {
        // Clearing before the request matters: the handler only appends, so without this each
        // return to the screen would add another copy of the messages.
        page= 1;
        pushList.clear();
        pushListAdapter.notifyDataSetChanged();
        initialData();
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        // Leaving the screen empties the application-wide adIdList held by WifiApplication.
        WifiApplication wifiApplication = (WifiApplication) getApplicationContext();
        wifiApplication.adIdList.clear();
        if (imageFetcher != null) {
            imageFetcher.closeCache();
        }
        super.onDestroy();
    }
    
    /**
     * 初始化数据
     */
    private void initialData(){
        DataUtils.getPushAdvertList(SharedPreferencesUtils.getSharedPreferences("uid", PushActivity.this), mHandlerForPushList);
    }
    
    /**
     * 初始化视图
     */
    public void initialView(){
        Button backBtn = (Button)findViewById(R.id.btn_header_left);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        
        Button rightBtn = (Button)findViewById(R.id.btn_header_right);
        rightBtn.setVisibility(View.GONE);
              
        TextView titleTv = (TextView)findViewById(R.id.tv_header_title);
        titleTv.setText("我的私信");
        
        emptyTv = (TextView)findViewById(R.id.tv_empty);
        emptyTv.setText("哎呀，还没有私信消息哦~");
        
        pushLv = (PullToRefreshListView)findViewById(R.id.lv_notice_list);
        pushListAdapter = new PushListAdapter( this, width);
        pushListAdapter.setImageFetcher(imageFetcher);
        pushLv.setAdapter(pushListAdapter);
        //下拉刷新
        pushLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            // Pull-down runs the same reset-and-request sequence as onResume: page to 1, empty
            // list, redraw, then fetch.
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                pushList.clear();
                pushListAdapter.notifyDataSetChanged();
                DataUtils.getPushAdvertList(SharedPreferencesUtils.getSharedPreferences("uid", PushActivity.this), mHandlerForPushList);
            }
        });
        //至底部刷新
        pushLv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Loads more only while the current page is below the total page count. With
                // totalPage left at 0 the condition is false and nothing is requested.
                if(page < totalPage){
                    page ++;
                    DataUtils.getPushAdvertList(SharedPreferencesUtils.getSharedPreferences("uid", PushActivity.this), mHandlerForPushList);
                }
            }
        });
        pushLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent = new Intent(PushActivity.this, ProductInfoActivity.class);
                intent.putExtra("isPush", "1");
                // The index sent is one less than the reported position, so position 1 goes out as
                // "0". Both extras are passed as strings.
                intent.putExtra("curPushSel", String.valueOf(position - 1));
                startActivity(intent);
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回上一界面
            case R.id.btn_header_left: this.finish(); break;
            default: break;
        }
    }
    
    /**
     * 私信列表的Handler
     */
    @SuppressLint("HandlerLeak") private Handler mHandlerForPushList = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            //当下拉列表刷新完成时执行以下语句
            pushLv.onRefreshComplete();
            // Result codes: 0 carries a list in obj, 1 is ignored, 2 shows the network-error
            // toast, and any other code empties the list. onRefreshComplete runs first for every
            // code, so the pull indicator always stops.
            if (msg.what == 0) {
                         LinkedList<Portal> pushTempList = (LinkedList<Portal> )msg.obj;
                //将获取的数据加入到数据源
                pushList.addAll(pushTempList);
                // A response can be empty while earlier rows remain; the empty hint appears only
                // when the combined list has no rows.
                if(pushList.size()>0){
                    //更新适配器
                    pushListAdapter.setData(pushList);
                    pushListAdapter.notifyDataSetChanged();
                    emptyTv.setVisibility(View.GONE);
                }else{
                    emptyTv.setVisibility(View.VISIBLE);
                }
            } else if (1 == msg.what) {
                //DO Nothing  
            } else if (2 == msg.what) {
                ToastWidget.newToast(getResources().getString(R.string.net_error), PushActivity.this);
            }else {
                // Any code other than 0, 1 or 2 wipes the rows and shows the empty hint.
                pushList.clear();
                pushListAdapter.setData(pushList);
                pushListAdapter.notifyDataSetChanged();
                emptyTv.setVisibility(View.VISIBLE);
            }
        }
    };
}
