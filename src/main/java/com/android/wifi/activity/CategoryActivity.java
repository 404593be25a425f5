/*
 * Shows a category picker whose rows come from DataUtils.portalCategory through
 * handlerForPortalCategory, sorted by pinyin, with a single-letter header row before each letter's
 * group. The handler runs sortIndex, then sortList, then builds selector. Together these leave
 * categoryNames and categoryIds as parallel arrays, with "-1" as the id of each letter row. The
 * letter bar (onTouch) scrolls the list through selector, and the search box filters rows while
 * recording their original indexes in categoryTempPosition. Picking a category, or the "all"
 * header, writes currentCatId and currentCatName on WifiApplication and finishes the activity.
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
import com.android.wifi.model.Category;
import com.android.wifi.utils.DataUtils;
import com.android.wifi.utils.StringHelper;
import com.android.wifi.widget.ToastWidget;
import com.android.wifiunion.wifi.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TreeSet;

public class CategoryActivity extends Activity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener{
	private ImageView seekBarIv;
	private TextView zimuShowTv;
	private ListView cityLv;
	/**
	 * Pixel height of one letter slot on the seek bar; it stays zero until the global layout
	 * listener in initialView runs, and onTouch divides by it.
	 */
	private int height;
	private CityAdapter cityAdapter;
	private String[] indexStr = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };// 首字母
	private String[] categoryNames;// 分类列表内容
	private String[] categoryIds;// 分类ID
	private LinkedList<Category> categorys = new LinkedList<Category>(); // 分类列表
	private EditText searchEt;// 搜索分类的EditText
	private ImageView messageSearchDelIv;// 搜索分类的删除按钮
	/**
	 * Stays null until the first successful data message arrives, which is why onTouch checks it
	 * before use.
	 */
	private HashMap<String, Integer> selector;// 首字母和对应该首字母在列表中位置的map集合

	private HashMap<String, String> zimuHash = new HashMap<String, String>();// 分类拼音和对应汉字
	private HashMap<String, String> zimuIDHash = new HashMap<String, String>();// 分类拼音和对应ID
	/**
	 * Indexes into categoryNames and categoryIds for the rows the current filter shows; it is
	 * empty when no filter is active or nothing matched.
	 */
	private ArrayList<Integer> categoryTempPosition = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		initialView();
		initialData();
	}

	private void initialView() {
		((TextView) findViewById(R.id.tv_header_title))
			.setText(R.string.choose_category);

		Button backBtn = (Button) findViewById(R.id.btn_header_left);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		seekBarIv = (ImageView) findViewById(R.id.iv_city_seek_bar);

		seekBarIv.setOnTouchListener(this);
		ViewTreeObserver vto = seekBarIv.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself so the slot height is computed once, from the first
				// layout that has a measured size.
				seekBarIv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// Integer division into 26 slots: a 520 px bar gives 20 px per letter, so a touch
				// at y = 45 later maps to index 2, "C".
				height = seekBarIv.getMeasuredHeight() / indexStr.length;// 获取对应高度
			}
		});
		
		RelativeLayout zimuRl = (RelativeLayout) findViewById(R.id.rl_city_seek_bar);
		zimuRl.setVisibility(View.VISIBLE);
		zimuShowTv = (TextView) findViewById(R.id.tv_zimu_show);
		cityLv = (ListView) findViewById(R.id.lv_city_list);
		cityLv.setOnItemClickListener(this);
		
		View mHeaderView = LayoutInflater.from(this).inflate(R.layout.city_header_item, null);
		
		// Unless the "reg" extra is "1", the plain header is replaced by one whose header row is
		// clickable and shows the "all" label; onClick handles that row.
		if(!"1".equals(getIntent().getStringExtra("reg"))){
			mHeaderView = LayoutInflater.from(this).inflate(R.layout.cat_header_item,null);
			RelativeLayout headerRl = (RelativeLayout) mHeaderView.findViewById(R.id.rl_city_header);
			headerRl.setOnClickListener(this);
			TextView allTv = (TextView) mHeaderView.findViewById(R.id.tv_city_all);
			allTv.setVisibility(View.VISIBLE);
		}
		
		
		messageSearchDelIv = (ImageView) mHeaderView.findViewById(R.id.iv_city_header_search_del);// 删除按钮
		messageSearchDelIv.setOnClickListener(this);
		
		searchEt = (EditText) mHeaderView.findViewById(R.id.et_city_header_search);// 输入框
		searchEt.setHint("输入首字母检索");
		
		// A "type" extra of "0", "1" or "2" replaces the default hint set just above; any other
		// value keeps it.
		if("0".equals(getIntent().getStringExtra("type")))
		{
			searchEt.setHint(R.string.search_input_province);
		}else if("1".equals(getIntent().getStringExtra("type")))
		{
			searchEt.setHint(R.string.search_input_city);
		}else if("2".equals(getIntent().getStringExtra("type")))
		{
			searchEt.setHint(R.string.search_input_district);
		}
		
		searchEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				int textCount = searchEt.getText().length();//获得搜索框输入字符长度
				//清空存储当前搜索的数据
				categoryTempPosition.clear();
				if(textCount > 0)
				{
					messageSearchDelIv.setVisibility(View.VISIBLE);//如果输入框有字符，删除图标可见，否则删除图标不可见
				}
				else if(textCount == 0)
				{
					messageSearchDelIv.setVisibility(View.INVISIBLE);//如果输入框有字符，删除图标可见，否则删除图标不可见
				}
				ArrayList<String> categoryTemp = new ArrayList<String>();
				int j = 0;
				// categoryNames is null until the data arrives, so typing before then only toggles
				// the delete icon.
				if(categoryNames != null){
					for (int i = 0; i < categoryNames.length; i++) {
						// Matches the input against the pinyin initials of each row, headers
						// included. categoryTempPosition keeps the original index so a click on a
						// filtered row can find its id.
						if (StringHelper.getPingYinSX(categoryNames[i]).contains(
								searchEt.getText())) {//拼音首字母包含输入内容的项
							categoryTemp.add(categoryNames[i]);
							categoryTempPosition.add(i);//保存匹配字符串的位置
							j++;//记录保存字符串个数
						}
					}
					// With no match, the positions are cleared and the full list comes back, so
					// onItemClick takes its unfiltered branch.
					if (j > 0) {
						cityAdapter.setData(categoryTemp
								.toArray(new String[categoryTemp.size()]));//重新获取数据
						cityAdapter.notifyDataSetChanged();
					} else {
						categoryTempPosition.clear();
						cityAdapter.setData(categoryNames);
						cityAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The header is added before the adapter is set, so it becomes list position 0 and every
		// data row is shifted by one, which onItemClick and onTouch correct for.
		cityLv.addHeaderView(mHeaderView);
		cityAdapter = new CityAdapter(this);
		cityLv.setAdapter(cityAdapter);
	}

	public void initialData(){
		// The category list comes back asynchronously as a message to handlerForPortalCategory.
		DataUtils.portalCategory("0", handlerForPortalCategory);
	}
	
	
	@SuppressLint("HandlerLeak")
	private Handler handlerForPortalCategory = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A what of 0 carries the LinkedList<Category> in obj, 2 shows a network error toast,
			// and any other value is ignored.
			if (msg.what == 0) {
				categorys = (LinkedList<Category>) msg.obj;
				categoryNames = new String[categorys.size()];
				
				for (int i = 0; i < categorys.size(); i++) {
					categoryNames[i] = categorys.get(i).getName();
				}
				
				// sortIndex must run while categorys still lines up index by index with
				// categoryNames, and before sortList turns the pinyin entries back into names.
				categoryNames = sortIndex(categoryNames);
				sortList(categoryNames);
				selector = new HashMap<String, Integer>();
				// Each letter maps to its own header row in categoryNames. A letter with no categories
				// has no entry, so touching it only shows the letter.
				for (int j = 0; j < indexStr.length; j++) {
					// The TreeSet in sortIndex holds each letter once, so each letter matches at
					// most one header row here.
					for (int i = 0; i < categoryNames.length; i++) {
						if (indexStr[j].equals(categoryNames[i])) {
							selector.put(indexStr[j], i);
						}
					}
				}
				cityAdapter.setData(categoryNames);
				cityAdapter.notifyDataSetChanged();
			} else if (2 == msg.what) {
				ToastWidget.newToast(getResources().getString(R.string.net_error), CategoryActivity.this);
			}
		}
	};
	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();
		switch (id) {
		case R.id.iv_city_seek_bar:
			float y = event.getY();
			// Worked example: with a 20 px slot, y = 519 gives index 25, "Z"; a drag above the bar
			// gives a negative y and fails the range check below.
			int index = (int) (y / height);
			if (index > -1 && index < indexStr.length) {// 防止越界
				String key = indexStr[index];
				if (selector != null && selector.containsKey(key)) {
					int pos = selector.get(key);
					// The header view takes position 0, so a letter row at index pos in the data
					// is at pos + 1 in the ListView.
					if (cityLv.getHeaderViewsCount() > 0) {// ListView有标题栏时加上标题栏数量
						cityLv.setSelectionFromTop(cityLv.getHeaderViewsCount() + pos, 0);
					} else {
						cityLv.setSelectionFromTop(pos, 0);// 滑动到对应位置
					}
				}
				zimuShowTv.setVisibility(View.VISIBLE);
				zimuShowTv.setText(indexStr[index]);
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				seekBarIv.setBackgroundResource(R.drawable.bg_zimu_click);
				break;
			case MotionEvent.ACTION_UP:
				seekBarIv.setBackgroundResource(R.drawable.bg_zimu_nor);
				zimuShowTv.setVisibility(View.GONE);
				break;
			case MotionEvent.ACTION_MOVE:
				seekBarIv.setBackgroundResource(R.drawable.bg_zimu_click);
				break;
			}
			break;
		}
		// Returning true consumes the DOWN event, so the bar keeps receiving MOVE and UP events
		// for the same gesture.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_city_header:
			WifiApplication wifiApplication = (WifiApplication) getApplication();
			// "-1" with the name "全部" is the selection for all categories, the same id sortList
			// gives letter rows.
			wifiApplication.currentCatId = "-1";
			wifiApplication.currentCatName = "全部";
			finish();
			break;
		case R.id.iv_city_header_search_del:
			// Clearing the text fires onTextChanged, which empties the filter and restores the
			// full list.
			searchEt.setText("");
			break;
		case R.id.btn_header_left:
			finish();
			break;
		}
	}
	
	/**
	 * 排列数组 将汉字首字母和分类名称拼音放在一起排序
	 */
	private String[] sortIndex(String[] arrays) {
		TreeSet<String> set = new TreeSet<String>();// 利用set集合，无重复属性
		for (int i = 0; i < arrays.length; i++) {
			// Only the first character of each head-letter string is kept, so the set holds one
			// entry per distinct starting letter.
			set.add(StringHelper.getPinYinHeadChar(arrays[i]).substring(0, 1));
		}
		// The result has one slot per category plus one per distinct letter, for example 5
		// categories over 3 letters gives 8 rows.
		String[] names = new String[arrays.length + set.size()];
		int i = 0;

		// 存放汉字首字母
		for (String string : set) {
			names[i] = string;
			i++;
		}

		// 存放拼音
		String[] pinYinNames = new String[arrays.length];
		for (int j = 0; j < arrays.length; j++) {
			pinYinNames[j] = StringHelper.getPingYin(arrays[j].toString());
			zimuHash.put(pinYinNames[j], arrays[j].toString());// 保存该分类拼音和对应中文
			// categorys.get(j) lines up with arrays[j] because categoryNames was filled from categorys
			// in the same order.
			zimuIDHash.put(pinYinNames[j], categorys.get(j).getId());// 保存该分类拼音和对应ID
		}
		// 将分类名称拼音追加到首字母后面
		System.arraycopy(pinYinNames, 0, names, set.size(), pinYinNames.length);
		// 忽略大小写排序
		Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
		// Case-insensitive order puts each letter just before its words: if two categories have
		// pinyin "canyin" and "baihuo" and head letters B and C, the result is B, baihuo, C,
		// canyin.
		return names;
	}
	
	/**
	 * 将拼音集合，改为文字集合
	 */
	private void sortList(String[] names) {
		// Works in place on the array sortIndex returned, so the handler's categoryNames ends up
		// holding display names, while categoryIds lines up with it index by index.
		categoryIds = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			// Entries of length one are the letter headers from sortIndex; they keep their letter
			// as display text and get the id "-1".
			if (names[i].length() != 1) {
				categoryIds[i] = zimuIDHash.get(names[i]);
				names[i] = zimuHash.get(names[i]);
			} else {
				categoryIds[i] = "-1";
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 点击标题栏时不处理
		if (position < 1) {
			return;
		}
		if(searchEt.getText().length()>0 && !categoryTempPosition.isEmpty()){
			// While filtering, the visible rows are only the matches, so the click goes through
			// categoryTempPosition to reach the full arrays. With no match the full list is shown.
			if (position-1 < categoryTempPosition.size()) {
				WifiApplication wifiApplication = (WifiApplication) getApplication();
				wifiApplication.currentCatId = categoryIds[categoryTempPosition.get(position-1)];
				wifiApplication.currentCatName = categoryNames[categoryTempPosition.get(position-1)];
				finish();
			}
		}
		else
		{
			// Letter header rows carry "-1" and are ignored, so only a real category closes the
			// activity.
			if(!"-1".equals(categoryIds[position-1]))
			{
				WifiApplication wifiApplication = (WifiApplication) getApplication();
				wifiApplication.currentCatId = categoryIds[position-1];
				wifiApplication.currentCatName = categoryNames[position-1];
				finish();
			}
		}
	}
}
