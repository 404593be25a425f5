/*
 * Lets the user pick a province, city or district from the areas that DataUtils.portalArea returns
 * for WifiApplication.parentId. The "type" extra chooses the level. The loaded names are turned
 * into pinyin and mixed with one single-letter header per initial. They are then sorted
 * case-insensitively and mapped back to names, so cityStrs and cityIds are parallel arrays in
 * which header rows carry the id "-1". selector maps each header letter to its row for the A–Z
 * seek bar, and the search box filters cityStrs while recording the original rows in
 * citysTempPosition. A tap maps its row back through that list, stores the chosen id and name in
 * WifiApplication and finishes.
 */
package com.android.wifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.wifi.adapter.CityAdapter;
import com.android.wifi.application.WifiApplication;
import com.android.wifi.model.City;
import com.android.wifi.utils.DataUtils;
import com.android.wifi.utils.StringHelper;
import com.android.wifi.widget.ToastWidget;
import com.android.wifiunion.wifi.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TreeSet;

public class CityActivity extends Activity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {
	/**
	 * One letter per equal slice of the seek bar image, top to bottom; these are also the keys
	 * that selector can hold.
	 */
	private String[] indexStr = { "A", "B", "C", "D", "E", "F", "G", "H","I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private ListView cityLv;
	/**
	 * Header letter to its row in cityStrs, not counting the list's search header; null until the
	 * first load arrives.
	 */
	private HashMap<String, Integer> selector;
	/**
	 * Pixel height of one letter slice, set once after the first layout.
	 */
	private int height;
	private TextView zimuShowTv;
	private ImageView seekBarIv;
	private CityAdapter cityAdapter;
	private LinkedList<City> citys = new LinkedList<City>();
	/**
	 * After loading, header letters and area names in display order; cityIds is parallel to it,
	 * with "-1" on header rows.
	 */
	private String[] cityStrs;
	private String[] cityIds;
	private ImageView messageSearchDelIv;
	private EditText searchEt;
	/**
	 * Pinyin key to area name, and in zimuIDHash to area id; sortList uses both to turn sorted
	 * pinyin back into rows.
	 */
	private HashMap<String, String> zimuHash = new HashMap<String, String>(); 
	private HashMap<String, String> zimuIDHash = new HashMap<String, String>();
	/**
	 * Rows of cityStrs that match the current search, in adapter order; empty means the adapter
	 * shows cityStrs unfiltered.
	 */
	private ArrayList<Integer> citysTempPosition = new ArrayList<Integer>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		// initialView must run first because it creates cityAdapter, which the load handler writes
		// into.
		initialView();
		initialData();
	}
	private void initialView(){
		TextView titleTv=(TextView)findViewById(R.id.tv_header_title);
		// "0" sets the province title, "1" the city title and "2" the district title; any other
		// value keeps the layout's title.
		if("0".equals(getIntent().getStringExtra("type"))){
			titleTv.setText(R.string.choose_province);
		}else if("1".equals(getIntent().getStringExtra("type"))){
			titleTv.setText(R.string.choose_city);
		}else if("2".equals(getIntent().getStringExtra("type"))){
			titleTv.setText(R.string.choose_district);
		}
		Button backBtn = (Button) findViewById(R.id.btn_header_left);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		
		// 字母滚动条
		seekBarIv = (ImageView) findViewById(R.id.iv_city_seek_bar); 
		seekBarIv.setOnTouchListener(this);
		ViewTreeObserver vto = seekBarIv.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// The measured height is 0 until layout, so the slice height is computed on the
				// first global layout and the listener removes itself to run only once.
				seekBarIv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// Example: a 520 px bar gives 520 / 26 = 20 px per letter.
				height = seekBarIv.getMeasuredHeight() / indexStr.length;
			}
		});
		RelativeLayout zimuRl=(RelativeLayout)findViewById(R.id.rl_city_seek_bar);
		zimuRl.setVisibility(View.VISIBLE);
		zimuShowTv=(TextView)findViewById(R.id.tv_zimu_show);
		
		//城市列表
		cityLv=(ListView)findViewById(R.id.lv_city_list);
		cityLv.setOnItemClickListener(this);
		// 头部列表
		View mHeaderView = LayoutInflater.from(this).inflate(R.layout.city_header_item, null);
		messageSearchDelIv=(ImageView)mHeaderView.findViewById(R.id.iv_city_header_search_del);
		messageSearchDelIv.setOnClickListener(this);
		searchEt=(EditText)mHeaderView.findViewById(R.id.et_city_header_search);
		if("0".equals(getIntent().getStringExtra("type"))){
			searchEt.setHint(R.string.search_input_province);
		}else if("1".equals(getIntent().getStringExtra("type"))){
			searchEt.setHint(R.string.search_input_city);
		}else if("2".equals(getIntent().getStringExtra("type"))){
			searchEt.setHint(R.string.search_input_district);
		}
		searchEt.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int textCount=searchEt.getText().length();
				// Every change rebuilds the filter from scratch, so old positions are dropped
				// first.
				citysTempPosition.clear();
				if(textCount>0){
					messageSearchDelIv.setVisibility(View.VISIBLE);
				}else if(textCount==0){
					messageSearchDelIv.setVisibility(View.INVISIBLE);
				}
				ArrayList<String> citysTemp=new ArrayList<String>();
				int j = 0;
				// cityStrs is null until the load arrives, so typing earlier only toggles the
				// delete icon.
				if(cityStrs!=null){
					for (int i = 0; i < cityStrs.length; i++) {
						// Header letters are searched too. An empty query matches every row, so
						// citysTempPosition then holds 0..n-1 and the mapping is the identity.
						if(cityStrs[i].contains(searchEt.getText())){
							citysTemp.add(cityStrs[i]);
							citysTempPosition.add(i);
							j++;
						}
					}
					if(j>0){
						cityAdapter.setData(citysTemp.toArray(new String[citysTemp.size()]));
						cityAdapter.notifyDataSetChanged();
					}else{
						citysTempPosition.clear();
						cityAdapter.setData(cityStrs);
						cityAdapter.notifyDataSetChanged();
					}
				}				
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void afterTextChanged(Editable s) {
			}
		});
		// The search header takes list position 0, so data rows start at 1; onItemClick and
		// onTouch account for this offset.
		cityLv.addHeaderView(mHeaderView);
		
		cityAdapter = new CityAdapter(this);
		cityLv.setAdapter(cityAdapter);
	}
	public void initialData(){
		WifiApplication wifiApplication=(WifiApplication)getApplication();
		// Results arrive on handlerForPortalArea; parentId is the same field that onItemClick
		// sets.
		DataUtils.portalArea(wifiApplication.parentId,handlerForPortalArea);
	}
	@SuppressLint("HandlerLeak")
	private Handler handlerForPortalArea=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// what 0 carries the area list, 2 shows a network error toast, and 1 does nothing.
			if(msg.what==0){
				// sortIndex reads ids from citys by index, so citys must be assigned first and
				// cityStrs built from it in the same order.
				citys=(LinkedList<City>)msg.obj;
				cityStrs=new String[citys.size()];
				for(int i=0;i<citys.size();i++){
					cityStrs[i]=citys.get(i).getName();
				}
				//设置城市首字母
				cityStrs=sortIndex(cityStrs);
				
				//处理城市数据和ID
				sortList(cityStrs);
				
				// Only letters with a header row get an entry; in the sortIndex example this gives
				// C→0 and X→3.
				selector = new HashMap<String, Integer>();
				for (int j = 0; j < indexStr.length; j++) { // 循环字母表，逐个字母相匹配
					for (int i = 0; i < cityStrs.length; i++) {
						if (indexStr[j].equals(cityStrs[i])){
							selector.put(indexStr[j], i); // 当右边的字母出现时取出它的位置放入HashMap
						}
					}
				}
				
				cityAdapter.setData(cityStrs);
				cityAdapter.notifyDataSetChanged();
			}else if(1==msg.what){
				
			}else if(2==msg.what){
				ToastWidget.newToast(getResources().getString(R.string.net_error), CityActivity.this);
			}
		}
	};
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(v.getId()){
		case R.id.iv_city_seek_bar:
			float y = event.getY();
			// With 20 px slices, y = 95 gives index 4, "E"; results outside 0..25 are ignored.
			int index = (int) (y / height);
			if (index > -1 && index < indexStr.length) { // 防止越界
				String key = indexStr[index];
				if (selector != null && selector.containsKey(key)) {
					int pos = selector.get(key); // 从哈希表中取出该值
					// The list counts the search header as position 0, so the header count is
					// added to the data row.
					if (cityLv.getHeaderViewsCount() > 0) {
						cityLv.setSelectionFromTop(cityLv.getHeaderViewsCount() + pos, 0); // 有头部情况
					} else {
						cityLv.setSelectionFromTop(pos, 0); // 无头部情况
					}
				}
				// The letter bubble shows even when the letter has no areas and no scroll
				// happened.
				zimuShowTv.setVisibility(View.VISIBLE);
				zimuShowTv.setText(indexStr[index]);
			}
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					seekBarIv.setBackgroundResource(R.drawable.bg_zimu_click);
					break;
				case MotionEvent.ACTION_MOVE:
					seekBarIv.setBackgroundResource(R.drawable.bg_zimu_click);
					break;
				case MotionEvent.ACTION_UP:
					seekBarIv.setBackgroundResource(R.drawable.bg_zimu_nor);
					zimuShowTv.setVisibility(View.GONE);
					break;
			}
			break;
		}
		// Returning true consumes the gesture, so move and up events keep arriving here.
		return true;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_city_header_search_del:
			// Clearing the text fires onTextChanged, which restores the full list and hides this
			// icon.
			searchEt.setText("");
			break;
		case R.id.btn_header_left:
			finish();
			break;
		}
	}
	/**
	 * Returns arrays.length plus the number of distinct initials entries: header letters mixed
	 * with pinyin and sorted. It fills zimuHash and zimuIDHash as a side effect.
	 */
	private String[] sortIndex(String[] arrays){  
		
		// 处理首字母
        TreeSet<String> set = new TreeSet<String>();  
        // Listed names get a fixed initial that agrees with their fixed pinyin below; every other
        // name uses StringHelper's first letter.
        for (int i=0;i<arrays.length;i++){
        	if("重庆".equals(arrays[i])){
        		set.add("C");
        	}else if("厦门".equals(arrays[i])){
        		set.add("X");
        	}
        	else if("长春".equals(arrays[i])){
        		set.add("C");
        	}else if("长治".equals(arrays[i])){
        		set.add("C");
        	}else{
        		set.add(StringHelper.getPinYinHeadChar(arrays[i]).substring(0, 1));//获取汉字的首字母
        	}
        }
        
        // Letters from the TreeSet fill the front, and the pinyin is copied after them at offset
        // set.size(); a single sort then interleaves them.
        String[] names = new String[arrays.length+set.size()];  
        int i=0;  
        for (String string : set) {
        	names[i] = string;  
        	i++; 
        }  

        String[] pinYinNames=new String[arrays.length];
       
        
        // 处理拼音
        for(int j=0;j<arrays.length;j++){
        	
        	// Listed names get fixed spellings; the two that would both be shanxi get suffixes 1
        	// and 2 so they stay separate keys.
        	if("重庆".equals(arrays[j].toString())){
        		pinYinNames[j]="chongqing";
        	}else if("山西".equals(arrays[j].toString())){
        		pinYinNames[j]="shanxi1";
        	}else if("陕西".equals(arrays[j].toString())){
        		pinYinNames[j]="shanxi2";
        	}else if("厦门".equals(arrays[j].toString())){
        		pinYinNames[j]="xiamen";
        	}else if("长春".equals(arrays[j].toString())){
        		pinYinNames[j]="changchun";
        	}else if("长治".equals(arrays[j].toString())){
        		pinYinNames[j]="changzhi";
        	}else{
        		pinYinNames[j]=StringHelper.getPingYin(arrays[j].toString());
        	}
        		
        	// Names with equal pinyin share a key, so the later name and id overwrite the earlier
        	// ones in both maps.
        	zimuHash.put(pinYinNames[j],arrays[j].toString());
        	// citys.get(j) pairs with arrays[j] only because arrays was built from citys in the
        	// same order.
        	zimuIDHash.put(pinYinNames[j],citys.get(j).getId());
        }
        
        System.arraycopy(pinYinNames, 0, names, set.size(), pinYinNames.length);
        // A letter sorts before every pinyin starting with it because a prefix compares lower.
        // Example: 重庆, 长春 and 厦门 give [C, X, chongqing, changchun, xiamen], which sorts to [C,
        // changchun, chongqing, X, xiamen].
        Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);  
        return names;  
    }
	/**
	 * Rewrites the array in place, so cityStrs itself ends up holding names, and single-character
	 * entries count as headers. The example becomes [C, 长春, 重庆, X, 厦门] with ids [-1, id, id, -1,
	 * id].
	 */
	private void sortList(String[] citys){
		cityIds=new String[citys.length];
		for(int i=0;i<citys.length;i++){
			if(citys[i].length()!=1){
				cityIds[i]=zimuIDHash.get(citys[i]);
				citys[i]=zimuHash.get(citys[i]);
				
			}else{
				cityIds[i]="-1";
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 头部视图或数据未加载时不处理
		if(position<1||cityIds==null){
			// Position 0 is the search header, and cityIds is null until the first load.
			return;
		}
		// 搜索结果中的位置映射回完整列表
		int index=citysTempPosition.isEmpty()?position-1:citysTempPosition.get(position-1);
		// Header letter rows are ignored.
		if(!"-1".equals(cityIds[index])){
			WifiApplication wifiApplication=(WifiApplication)getApplication();
			// initialData on a later launch passes this id to portalArea.
			wifiApplication.parentId=cityIds[index];
			// A province clears the stored city and district, and a city clears the district, so
			// lower levels never point at an old parent.
			if("0".equals(getIntent().getStringExtra("type"))){
				wifiApplication.parentProvinceId=cityIds[index];
				wifiApplication.parentProvinceName=cityStrs[index];
				wifiApplication.parentCityId=null;
				wifiApplication.parentCityName=null;
				wifiApplication.parentDistrictId=null;
				wifiApplication.parentDistrictName=null;
			}else if("1".equals(getIntent().getStringExtra("type"))){
				wifiApplication.parentCityId=cityIds[index];
				wifiApplication.parentCityName=cityStrs[index];
				wifiApplication.parentDistrictId=null;
				wifiApplication.parentDistrictName=null;
			}else if("2".equals(getIntent().getStringExtra("type"))){
				wifiApplication.parentDistrictId=cityIds[index];
				wifiApplication.parentDistrictName=cityStrs[index];
			}
			finish();
		}
	}
}
