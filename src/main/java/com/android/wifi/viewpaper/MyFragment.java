/*
 * Shows one portal item as a full page: a notice page when the item's message type is "2",
 * otherwise a product or shop page whose content depends on the type string ("activities" or
 * "hotshop") and on the item's gift type. The fields come either from a constructor or, after the
 * page is rebuilt, from the Bundle that onCreate reads back. onCreateView first binds the views
 * with setUpViews or setUpViews2 and only then fills them with initialData or initialData2,
 * because the fill methods write into view fields that the setup methods assign. Clicks go through
 * onClick, which opens other activities, shows a call dialog, or starts DataUtils requests that
 * carry one of two Handlers. Those Handlers act on what codes 0, 1 and 2 to update the collect
 * state or open the claim dialog.
 */
package com.android.wifi.viewpaper;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.bitmapfun.util.ImageCache;
import com.android.bitmapfun.util.ImageFetcher;
import com.android.wifi.activity.BuyActivity;
import com.android.wifi.activity.CodeViewActivity;
import com.android.wifi.activity.MapActivity;
import com.android.wifi.activity.ProductInfoActivity;
import com.android.wifi.activity.ShareDialogActivity;
import com.android.wifi.activity.VerifyPhoneActivity;
import com.android.wifi.model.Pay;
import com.android.wifi.model.Portal;
import com.android.wifi.utils.DataUtils;
import com.android.wifi.utils.OtherHelper;
import com.android.wifi.utils.SharedPreferencesUtils;
import com.android.wifi.widget.CustomDialog;
import com.android.wifi.widget.ToastWidget;
import com.android.wifiunion.wifi.R;

import java.io.File;

@SuppressLint("ValidFragment")
public class MyFragment extends Fragment implements View.OnClickListener {
	/**
	 * Set by a constructor or, after the page is rebuilt, from getActivity() in onCreate. Used for
	 * toasts, preferences and intents.
	 */
	private Context context;
	/**
	 * Only "activities" and "hotshop" are handled. They pick the title, picture height, share text
	 * and the first argument of the collect request. Any other value leaves those parts unset.
	 */
	private String type;
	private Portal portal;
	private TextView shopNameTv,discriptionTv,nameTv;
	private ImageView jindianIv,picIv,lineIv;
	private TextView shopAddressTv,shopPhoneTv,getBtn;
	private RelativeLayout discriptionRl,shopAddressRl,shopTelRl,getRl,jifenduihuanRl;
	private RelativeLayout xianshiduihuanProductRl,leftProductRl;
	private Button collectBtn;
	private ImageFetcher imageFetcher;
	/**
	 * Screen width in pixels, set only in the product branch of onCreateView. It sizes the picture
	 * and both dialogs. On the notice page it stays 0.
	 */
	private int width;
	private TextView leftProductTv,xianshijiageTv,xianshioldjiaTv,xianshioldjiageTv,xianshijifenvTv;
	/**
	 * Seeded from portal.getIsCollect() in setUpViews and flipped by handlerForCollectionOp after
	 * a successful request. It decides whether a collect click sends a cancel or a collect
	 * request.
	 */
	private boolean isCollect = false;
	/**
	 * Filled while initialData runs and sent whole to ShareDialogActivity on a share click.
	 */
	private StringBuffer shareContent = new StringBuffer();
	private TextView noticeTv;
	/**
	 * When true, the first-run guide is skipped, the back button shows the close drawable, and
	 * leaving uses the slide-down animation.
	 */
	private boolean isLocal = false;
	private RelativeLayout yindaoRl;
	private ImageView yindaoIv;
	/**
	 * Set by handlerForGet just before showGetDialog, whose view-voucher button reads its url and
	 * user picture.
	 */
	private Pay pay;
	private ImageView giftIv;
    private TextView giftTv;
    /**
     * Only affects the "activities" title, which then shows the shop name instead of the fixed
     * message title.
     */
    private boolean isJindian;
    //通过handler,可以实现对UI主线程的操作
	@SuppressLint("HandlerLeak")
	private Handler handlerForCollectionOp = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				//操作成功
				if(isCollect == true){
					collectBtn.setBackgroundResource(R.drawable.icon_collect_cancel);
					ToastWidget.newToast(context.getResources().getString(R.string.uncollect_success), context);
					isCollect = false;
				}else{
					collectBtn.setBackgroundResource(R.drawable.collect_pressed);
					ToastWidget.newToast(context.getResources().getString(R.string.collect_success), context);
					isCollect = true;
				}
			}else if(1==msg.what){
				ToastWidget.newToast(context.getResources().getString(R.string.collect_failure), context);
			}else if(2==msg.what){
				ToastWidget.newToast(context.getResources().getString(R.string.net_error), context);
			}
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler handlerForGet = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				pay = (Pay) msg.obj;
				showGetDialog();
			}else if(1==msg.what){
				//提示信息
				if(105==msg.arg1){
					ToastWidget.newToast("积分值不够", context);
				}else if(107==msg.arg1){
					ToastWidget.newToast("来晚一步，抢完了", context);
				}else if(106==msg.arg1){
					ToastWidget.newToast("您已经领取过该商品，不可重复领取~", context);
				}else if(108==msg.arg1){
					ToastWidget.newToast("库存不足，请减少商品数量", context);
				}else{
					ToastWidget.newToast(msg.obj.toString(), context);
				}
			}else if(2==msg.what){
				ToastWidget.newToast(context.getResources().getString(R.string.net_error), context);
			}
		}
	};

	/**
	 * The no-argument constructor is the system's, when it rebuilds the page: onCreate then takes
	 * the fields back from the saved state. Otherwise they are filled through the other
	 * constructors, which is why ValidFragment is suppressed.
	 */
	public MyFragment(){}

	/**
	 * Sets only context, type and portal. isLocal and isJindian stay false, and imageFetcher stays
	 * null unless onCreate builds one after a restore.
	 */
	public MyFragment(Portal portal,int index,String type, Context c) {
		this.context = c;
		this.type = type;
		this.portal = portal;
		
		
	}
	
	/**
	 * Supplies every value the page reads, including the shared image fetcher used to load the
	 * picture.
	 */
	public MyFragment(Portal portal,int index,String type, Context c, boolean isLocal,ImageFetcher imageFetcher,boolean isJindian) {
		this.context = c;
		this.type = type;
		this.portal = portal;
		this.isLocal = isLocal;
		this.imageFetcher = imageFetcher;
		this.isJindian = isJindian;
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs only when the page is rebuilt. It reads back the four values onSaveInstanceState
		// stored under the same keys, so the keys in both places must match. The context is taken
		// from the activity. A fetcher backed by a "thumbs" cache is built only when none exists;
		// the share path in onClick reads from that same directory name.
		if (savedInstanceState != null) {
			portal = (Portal) savedInstanceState.getSerializable("portal");
			type = savedInstanceState.getString("type");
			isLocal = savedInstanceState.getBoolean("isLocal");
			isJindian = savedInstanceState.getBoolean("isJindian");
			context = getActivity();
			if (imageFetcher == null) {
				imageFetcher = new ImageFetcher(context, 0);
				imageFetcher.addImageCache(null, new ImageCache.ImageCacheParams(context, "thumbs"));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// portal must already be set here, either by a constructor or by the restore in onCreate.
		if ("2".equals(portal.getMsgType())) {
			view = inflater.inflate(R.layout.activity_notice_detail, null);
			setUpViews2(view);
			initialData2();
		} else{
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			width = dm.widthPixels;
			view = inflater.inflate(R.layout.activity_product_item, null);
			RelativeLayout relativeLayout = (RelativeLayout)view.findViewById(R.id.rl_header);
			ScrollView scrollView = (ScrollView)view.findViewById(R.id.sv_product_item);
			LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.ll_product_info_footer);
			ViewGroup.LayoutParams rlLp = relativeLayout.getLayoutParams();
			ViewGroup.LayoutParams scLp = scrollView.getLayoutParams();
			ViewGroup.LayoutParams llLp = linearLayout.getLayoutParams();
			// The scroll area gets what is left of the screen after the header, the footer and 30
			// more pixels. For example, 1920 - 96 - 120 - 30 = 1674.
			scLp.height = dm.heightPixels - rlLp.height - llLp.height-30;
			// Must run before initialData, which writes into the views that setUpViews binds.
			setUpViews(view);
			if (!isLocal) {
				yindaoRl = (RelativeLayout)view.findViewById(R.id.rl_yindao);
				yindaoIv = (ImageView)view.findViewById(R.id.iv_yindao);
				// The guide overlay shows once: an empty "isFirst" preference shows it and stores
				// "1", so later pages skip it. Tapping the overlay hides it in onClick.
				if (TextUtils.isEmpty(SharedPreferencesUtils.getSharedPreferences("isFirst", context))) {
					yindaoRl.setVisibility(View.VISIBLE);
					yindaoIv.setVisibility(View.VISIBLE);
					yindaoRl.setOnClickListener(this);
					SharedPreferencesUtils.setSharedPreferences("isFirst", "1", context);
				}
			}
			initialData();
		}
		
		return view;

	}

	/**
	 * model数据填充
	 */
	private void initialData() {
		//设置标题
		if("activities".equals(type)){
			nameTv.setText(OtherHelper.unicodeToString(portal.getTitle()));
			shopNameTv.setText("源自："+OtherHelper.unicodeToString(portal.getShop_name()));
		}else if("hotshop".equals(type)){
			shopNameTv.setText("源自："+OtherHelper.unicodeToString(portal.getShop_name()));
			nameTv.setVisibility(View.GONE);
			shareContent.append(OtherHelper.unicodeToString(portal.getShop_name()));
		}
		
		//设置简介
		if(TextUtils.isEmpty(portal.getDescription())){
			discriptionTv.setText("本店已覆盖一键通免费WiFi热点，不限时，不限量，让您畅快上网！");
		}else{
			// First each literal backslash-n becomes a backslash followed by a real newline, then
			// every backslash is removed. So the text a\nb ends up as "a", a newline, "b", and any
			// other backslashes are dropped as well.
			discriptionTv.setText(OtherHelper.unicodeToString(portal.getDescription()).replace("\\n", "\\\n")
					.replace("\\", ""));
		}
		
		// For "activities", one share sentence is built per gift type from the shop name, title
		// and, for types 6 and 7, the prices.
		if("activities".equals(type)){
			//设置分享
			if("5".equals(portal.getGiftType())){
				 shareContent.append("［"+OtherHelper.unicodeToString(portal.getShop_name()).replace("\\n", "\\\n")
						 .replace("\\", "")+"］免费领取"+OtherHelper.unicodeToString(portal.getTitle()).replace("\\n", "\\\n")
						 .replace("\\", "")+"啦，扫描下方二维码查看详情");
			}else if("6".equals(portal.getGiftType())){
				shareContent.append("［"+OtherHelper.unicodeToString(portal.getShop_name())
						.replace("\\n", "\\\n")
						.replace("\\", "")+"］"+portal.getPrice()+"元抢购原价"+portal.getCostPrice()+"元的"
						+OtherHelper.unicodeToString(portal.getTitle()).replace("\\n", "\\\n")
						.replace("\\", "")+"，扫描下方二维码查看详情");
			}else if("7".equals(portal.getGiftType())){
				shareContent.append("［"+OtherHelper.unicodeToString(portal.getShop_name())
						.replace("\\n", "\\\n")
						.replace("\\", "")+"］"+portal.getScorePrice()+"积分兑换"+OtherHelper.unicodeToString(portal.getTitle())
												.replace("\\n", "\\\n")
						.replace("\\", "")+"，扫描下方二维码查看详情");
			}else{
				shareContent.append("［"+OtherHelper.unicodeToString(portal.getShop_name())
						.replace("\\n", "\\\n")
						.replace("\\", "")+"］"+OtherHelper.unicodeToString(portal.getTitle()).replace("\\n", "\\\n")
						.replace("\\", "")+"，扫描下方二维码查看详情");
			}
		}else if("hotshop".equals(type)){
			// For "hotshop", the shop name was already appended above, so the share text reads
			// name, then the address label and the address.
			shareContent.append("，").append("地址：").append(OtherHelper.unicodeToString(portal.getAddress()));
		}
		
		//设置门店地址
		shopAddressTv.setText(OtherHelper.unicodeToString(portal.getAddress()));
		//设置门店电话
		if(TextUtils.isEmpty(portal.getPhone())){
			shopTelRl.setVisibility(View.GONE);
		}else{
			shopPhoneTv.setText(portal.getPhone());
		}
		//设置图片
		imageFetcher.loadImage(portal.getPic(), picIv, null,false);
		
		// The gift type picks which rows show. Type 5 shows only the remaining count. Type 6 adds
		// the current and struck-through original prices. Type 7 adds the points price. Any other
		// type hides the claim button and all three rows.
		if("5".equals(portal.getGiftType())){//免费领取
			leftProductRl.setVisibility(View.VISIBLE);
			getRl.setVisibility(View.VISIBLE);
			getBtn.setText("免费领取");
			leftProductTv.setText("剩余"+portal.getCurrAmount());
			xianshiduihuanProductRl.setVisibility(View.GONE);
			jifenduihuanRl.setVisibility(View.GONE);
		}else if("6".equals(portal.getGiftType())){//限时抢购
			leftProductRl.setVisibility(View.VISIBLE);
			getRl.setVisibility(View.VISIBLE);
			getBtn.setText("限时抢购");
			leftProductTv.setText("剩余"+portal.getCurrAmount());
			xianshiduihuanProductRl.setVisibility(View.VISIBLE);
			jifenduihuanRl.setVisibility(View.GONE);
			xianshijiageTv.setText("¥"+portal.getPrice());
			// Same view as xianshioldjiaTv (same id), so the strike-through paint set in
			// setUpViews applies to this price.
			xianshioldjiageTv.setText("¥"+portal.getCostPrice());
		}else if("7".equals(portal.getGiftType())){//积分兑换
			leftProductRl.setVisibility(View.VISIBLE);
			getRl.setVisibility(View.VISIBLE);
			getBtn.setText("积分兑换");
			leftProductTv.setText("剩余"+portal.getCurrAmount());
			xianshiduihuanProductRl.setVisibility(View.GONE);
			jifenduihuanRl.setVisibility(View.VISIBLE);
			xianshijifenvTv.setText(portal.getScorePrice());
		}else{
			leftProductRl.setVisibility(View.GONE);
			getRl.setVisibility(View.GONE);
			xianshiduihuanProductRl.setVisibility(View.GONE);
			jifenduihuanRl.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the notice page's single text view, using the same unescaping as the product
	 * description.
	 */
	private void initialData2() {
		//设置简介
		noticeTv.setText(OtherHelper.unicodeToString(portal.getDescription()).replace("\\n", "\\\n")
				.replace("\\", ""));
	}
	
	/**
	 * Binds every view that initialData fills and routes clicks to onClick. The title is the shop
	 * name when isJindian is set, otherwise the message title for "activities" or the hot title
	 * for "hotshop".
	 */
	private void setUpViews(View view){
		
		TextView titleTv = (TextView)view.findViewById(R.id.tv_header_title);
		if("activities".equals(type)){
			if(isJindian){
				titleTv.setText(OtherHelper.unicodeToString(portal.getShop_name()));
			}else{
				titleTv.setText(getResources().getString(R.string.message_title));
			}
		}else if("hotshop".equals(type)){
			titleTv.setText(getResources().getString(R.string.hot_title));
		}
		
		Button backBtn = (Button)view.findViewById(R.id.btn_header_left);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		
		//设置关闭按钮背景
		if(isLocal){
			backBtn.setBackgroundResource(R.drawable.close);
		}
		
		RelativeLayout collectRl = (RelativeLayout)view.findViewById(R.id.rl_product_info_collect);
		collectRl.setOnClickListener(this);
		collectBtn = (Button)view.findViewById(R.id.btn_product_info_collect);
		collectBtn.setOnClickListener(this);
		// "0" means not collected. Any other value, including null, counts as collected.
		if("0".equals(portal.getIsCollect())){
			isCollect = false;
			collectBtn.setBackgroundResource(R.drawable.icon_collect_cancel);
		}else{
			isCollect = true;
			collectBtn.setBackgroundResource(R.drawable.collect_pressed);
		}
		RelativeLayout shareRl = (RelativeLayout)view.findViewById(R.id.rl_product_info_share);
		shareRl.setOnClickListener(this);
		Button shareBtn = (Button)view.findViewById(R.id.btn_product_info_share);
		shareBtn.setOnClickListener(this);
		
		giftIv = (ImageView)view.findViewById(R.id.iv_product_gift);
		giftTv = (TextView)view.findViewById(R.id.tv_product_gift);
		
		giftIv.setOnClickListener(this);
		
		picIv = (ImageView)view.findViewById(R.id.iv_product_item);
		ViewGroup.LayoutParams ivlp = picIv.getLayoutParams();
		// The picture is square for "activities" and uses a 1.78 ratio for "hotshop". For example,
		// width 1080 gives 1080 / 1.78 = 606.74, which truncates to 606.
		if(type.equals("activities")){
			ivlp.height = width;
		}else if(type.equals("hotshop")){
			ivlp.height = (int) (width/1.78);
		}
		
		picIv.setLayoutParams(ivlp);
		nameTv = (TextView)view.findViewById(R.id.tv_product_item_name);
		
		jindianIv = (ImageView)view.findViewById(R.id.iv_jindian);
		// The icon is shown only for "activities" and opens ProductInfoActivity on a click.
		if("activities".equals(type)){
			jindianIv.setVisibility(View.VISIBLE);
		}else if("hotshop".equals(type)){
			jindianIv.setVisibility(View.GONE);
		}
		jindianIv.setOnClickListener(this);
		
		lineIv = (ImageView)view.findViewById(R.id.white_line);
		discriptionRl = (RelativeLayout)view.findViewById(R.id.rl_product_item_dis);
		discriptionTv = (TextView)view.findViewById(R.id.tv_product_item_dis);
		shopNameTv = (TextView)view.findViewById(R.id.tv_product_item_shop_name);
		shopAddressTv = (TextView)view.findViewById(R.id.tv_product_item_shop_address);
		shopPhoneTv = (TextView)view.findViewById(R.id.tv_product_item_shop_phone);
		
		shopAddressRl = (RelativeLayout)view.findViewById(R.id.rl_product_item_shop_address);
		shopAddressRl.setOnClickListener(this);
		shopTelRl = (RelativeLayout)view.findViewById(R.id.rl_product_item_shop_phone);
		shopTelRl.setOnClickListener(this);
		
		getRl = (RelativeLayout)view.findViewById(R.id.rl_get);
		getBtn = (TextView)view.findViewById(R.id.btn_get);
		getBtn.setOnClickListener(this);
		
		leftProductRl = (RelativeLayout)view.findViewById(R.id.rl_product_left);
		leftProductTv = (TextView)view.findViewById(R.id.tv_product_left);
		
		xianshioldjiaTv = (TextView)view.findViewById(R.id.tv_product_item_xianshioldjia);
		//添加中划线效果
		xianshioldjiaTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		xianshiduihuanProductRl = (RelativeLayout)view.findViewById(R.id.rl_xianshiduihuan);
		jifenduihuanRl = (RelativeLayout)view.findViewById(R.id.rl_jifenduihuan);
		
		xianshijifenvTv = (TextView)view.findViewById(R.id.tv_product_item_xianshijifenv);
		xianshijiageTv = (TextView)view.findViewById(R.id.tv_product_item_xianshijiage);
		xianshioldjiageTv = (TextView)view.findViewById(R.id.tv_product_item_xianshioldjia);
	}
	/**
	 * The notice layout has only the header, the back button and one text view, which initialData2
	 * fills.
	 */
	private void setUpViews2(View view){
		TextView titleTv = (TextView)view.findViewById(R.id.tv_header_title);
		titleTv.setText(getResources().getString(R.string.notice));
		
		Button backBtn = (Button)view.findViewById(R.id.btn_header_left);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		noticeTv = (TextView)view.findViewById(R.id.tv_notice_detail);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("portal", portal);
		outState.putString("type", type);
		outState.putBoolean("isLocal", isLocal);
		outState.putBoolean("isJindian", isJindian);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_yindao:
			yindaoRl.setVisibility(View.GONE);
			yindaoIv.setVisibility(View.GONE);
			break;
		case R.id.rl_product_item_shop_address:
			// The map opens only when a latitude exists. The longitude is passed without a check.
			if (!TextUtils.isEmpty(portal.getLatitude())) {
				Intent intent2 = new Intent(getActivity(), MapActivity.class);
				intent2.putExtra("isTo", "1");
				intent2.putExtra("latitude", portal.getLatitude());
				intent2.putExtra("longitude", portal.getLongitude());
				startActivity(intent2);
			}
			
			break;
		case R.id.rl_product_item_shop_phone:
			// Shows the number with cancel and call buttons. Call starts a CALL intent with a tel:
			// URI, then finishes the host activity with the slide animation.
			final CustomDialog.Builder customBuilder2 = new CustomDialog.Builder(getActivity());
			customBuilder2
					.setMessage(shopPhoneTv.getText().toString())
					.setNegativeButton(getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getResources().getString(R.string.call),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									String phoneNum = shopPhoneTv.getText().toString();

									if (phoneNum != null) {
										Intent phoneIntent = new Intent(
												"android.intent.action.CALL",
												Uri.parse("tel:" + phoneNum));
										startActivity(phoneIntent);
									}
									getActivity().overridePendingTransition(R.anim.slide,R.anim.slide_down_out);
									getActivity().finish();
								}
							});

			Dialog dialog2 = customBuilder2.create();
			dialog2.show();
			Window dialogWindow2 = dialog2.getWindow();
			WindowManager.LayoutParams lp2 = dialogWindow2.getAttributes();
			dialogWindow2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			// A left-gravity window with x = 5 and width - 10 leaves 5 px on each side. For
			// example, 1080 gives a 1070 px wide dialog.
			lp2.x = 5;
			lp2.width = width - 10;
			dialogWindow2.setAttributes(lp2);
			break;
		case R.id.iv_product_gift:
			// Opens the voucher view for this item, passing its id and gift type.
			Intent intent1 = new Intent(getActivity(), CodeViewActivity.class);
			intent1.putExtra("id", portal.getId());
			intent1.putExtra("giftType", portal.getGiftType());
			startActivity(intent1);
			break;
		case R.id.iv_jindian:
			Intent intent7 = new Intent(context, ProductInfoActivity.class);
			intent7.putExtra("advertId", portal.getId());
			startActivity(intent7);
			break;
		case R.id.rl_product_info_collect:
		case R.id.btn_product_info_collect:
			// With no stored uid, the user is sent to phone verification instead. Otherwise the
			// first argument is "1" for "hotshop" or "0" for "activities", and the fourth is "1"
			// to cancel or "0" to collect. Any other type sends nothing.
			if(TextUtils.isEmpty(SharedPreferencesUtils.getSharedPreferences("uid", context))){
				Intent intent6 = new Intent(context,VerifyPhoneActivity.class);
				startActivity(intent6);
			}else{
				if(isCollect == true){
					//取消收藏
					if("hotshop".equals(type)){
						DataUtils.collectionOp("1", SharedPreferencesUtils.getSharedPreferences("uid", context), portal.getId(), "1",
								portal.getGiftType(),handlerForCollectionOp);
					}else if("activities".equals(type)){
						DataUtils.collectionOp("0", SharedPreferencesUtils.getSharedPreferences("uid", context), portal.getId(), "1",
								portal.getGiftType(),handlerForCollectionOp);
					}
				}else{
					//收藏
					if("hotshop".equals(type)){
						DataUtils.collectionOp("1", SharedPreferencesUtils.getSharedPreferences("uid", context), portal.getId(), "0",
								portal.getGiftType(),handlerForCollectionOp);
					}else if("activities".equals(type)){
						DataUtils.collectionOp("0", SharedPreferencesUtils.getSharedPreferences("uid", context), portal.getId(), "0",
								portal.getGiftType(),handlerForCollectionOp);
					}
				}
			}
			break;
		case R.id.btn_get:
			// Gift type 5 is claimed here with quantity 1 and the stored wifiId, and handlerForGet
			// handles the outcome. Every other type opens BuyActivity, which gets a pickup-period
			// line only for types 6 and 7.
			if("5".equals(portal.getGiftType())){
				DataUtils.productProduct(SharedPreferencesUtils.getSharedPreferences("uid", context),
						portal.getId(), "5", 1, SharedPreferencesUtils.getSharedPreferences("wifiId", context), handlerForGet);
			}else{
				//限时抢购,积分兑换
				Intent intent5 = new Intent(getActivity(), BuyActivity.class);
				intent5.putExtra("price", portal.getPrice());
				intent5.putExtra("name", portal.getTitle());
				intent5.putExtra("id", portal.getId());
				if("6".equals(portal.getGiftType())){
					intent5.putExtra("date","自购买之日"+portal.getPickPeriod()+"天内领取");
				}else if("7".equals(portal.getGiftType())){
					intent5.putExtra("date","自兑换之日"+portal.getPickPeriod()+"天内领取");
				}
				intent5.putExtra("score", portal.getScorePrice());
				intent5.putExtra("giftType", portal.getGiftType());
				intent5.putExtra("url", portal.getUrl());
				startActivity(intent5);
			}
			break;
		case R.id.rl_product_info_share:
		case R.id.btn_product_info_share:
			// Sharing also requires a stored uid, and otherwise sends the user to phone
			// verification.
			if(TextUtils.isEmpty(SharedPreferencesUtils.getSharedPreferences("uid", context))){
				Intent intent6 = new Intent(context,VerifyPhoneActivity.class);
				startActivity(intent6);
			}else{
				Intent intent2 = new Intent(getActivity(), ShareDialogActivity.class);
				intent2.putExtra("shareContent", shareContent.toString());
				// The path is built from the "thumbs" disk cache directory and the hashed picture
				// URL. It is passed only when a file exists there, so sharing still works without
				// an image.
				String imagePath = ImageCache.getDiskCacheDir(context,"thumbs").getAbsolutePath()+
						"/"+ImageCache.hashKeyForDisk(portal.getPic())+".0";
				File imageFile = new File(imagePath);
				if(imageFile.exists()){
					intent2.putExtra("imagePath", imagePath);
				}
				intent2.putExtra("id", portal.getId());
				intent2.putExtra("type", type);
				startActivity(intent2);
			}
			break;
		case R.id.btn_header_left:
			// With isLocal set, the slide-down animation is applied right after finish so the page
			// leaves the same way the call dialog's exit does.
			if(isLocal){
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.slide,R.anim.slide_down_out);
			}else{
				getActivity().finish();
			}
			break;
		}

	}
	/**
	 * Confirms a free claim and offers a jump to the voucher. It reads pay, so it must run only
	 * after handlerForGet has stored the Pay. The window is placed like the call dialog, 5 px from
	 * each edge.
	 */
	private void showGetDialog(){
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
		customBuilder
				.setMessage("  领取成功！凭证已发送到\n“我的一键通 > 免费领取”里")
				.setPositiveButton("查看凭证", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						Intent intent = new Intent(context, CodeViewActivity.class);
						intent.putExtra("id", portal.getId());
						intent.putExtra("giftType", portal.getGiftType());
						intent.putExtra("url", pay.getUrl());
						intent.putExtra("userPic",  pay.getUserPic());
						startActivity(intent);
					}
				}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

		Dialog dialog = customBuilder.create();
		dialog.show();
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		lp.x = 5;
		lp.width = width - 10;
		dialogWindow.setAttributes(lp);
	}
}
