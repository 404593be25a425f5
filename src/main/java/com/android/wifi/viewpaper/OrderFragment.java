/*
 * Shows one order as a page: the product picture, name and count, a price line whose format
 * depends on giftType, the shop's name, address and phone, and the order number and dates. State
 * comes from the long constructor or, after the system recreates the page, from the entries that
 * onSaveInstanceState writes and onCreate reads back. setUpViews then binds and fills most views,
 * and initialData loads the picture and the address. onClick opens a voucher screen, a map or a
 * call dialog, or closes the activity, and isLocal changes the back button's icon and exit
 * animation.
 */
package com.android.wifi.viewpaper;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.bitmapfun.util.ImageCache;
import com.android.bitmapfun.util.ImageFetcher;
import com.android.wifi.activity.CodeViewActivity;
import com.android.wifi.activity.MapActivity;
import com.android.wifi.model.Pay;
import com.android.wifi.utils.OtherHelper;
import com.android.wifi.widget.CustomDialog;
import com.android.wifiunion.wifi.R;

/**
 * The annotation silences the lint rule that fragments need only a no-argument constructor. The
 * fields the page depends on are therefore also written to the saved state.
 */
@SuppressLint("ValidFragment")
public class OrderFragment extends Fragment implements View.OnClickListener{
	/**
	 * Order being shown; the fill methods and the click handlers read it.
	 */
	private Pay pay;
	/**
	 * Starts the voucher screen and, after a restore, builds the image fetcher. On restore it is
	 * replaced by the host activity.
	 */
	private Context context;
	private TextView nameTv;
	private TextView shopNameTv;
	private TextView shopName2Tv;
	private TextView shopAddressTv;
	private TextView priceTv;
	private TextView disTv;
	private TextView countTv;
	private TextView shopPhoneTv;
	private TextView orderNumTv;
	private TextView orderDateTv;
	private TextView getDateTv;
	private ImageView picIv;
	private RelativeLayout shopAddressRl;
	private RelativeLayout shopTelRl;
	private ImageFetcher imageFetcher;
	private int width;
	private String type;
	/**
	 * When true, the back button shows a close icon and finishing adds a slide-down animation.
	 */
	private boolean isLocal = false;
	/**
	 * Selects the price format in setUpViews and is forwarded to the voucher screen. It is saved
	 * under the key "flag".
	 */
	private String giftType;
	private RelativeLayout pingzhengRl;
	/**
	 * Only "0" makes the voucher row clickable; any other value, including null, hides the row.
	 */
	private String type2;
	private TextView priceTipTv;
	private TextView noticeTv;

	public OrderFragment() {
	}

	public OrderFragment(Pay pay, int pageNo, String type, Context context) {
		this.context = context;
		this.type = type;
		this.pay = pay;
	}

	/**
	 * This is the only constructor that sets imageFetcher, giftType and type2. initialData calls
	 * imageFetcher directly, so the page needs this one, or the saved state when the system
	 * rebuilds it.
	 */
	public OrderFragment(Pay pay, int pageNo, String type, Context context,
			boolean isLocal, ImageFetcher imageFetcher, String giftType, String type2) {
		this.context = context;
		this.type = type;
		this.pay = pay;
		this.isLocal = isLocal;
		this.imageFetcher = imageFetcher;
		this.giftType = giftType;
		this.type2 = type2;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// These keys must match onSaveInstanceState, where pay is stored as "portal" and
			// giftType as "flag".
			pay = (Pay) savedInstanceState.getSerializable("portal");
			type = savedInstanceState.getString("type");
			isLocal = savedInstanceState.getBoolean("isLocal");
			giftType = savedInstanceState.getString("flag");
			type2 = savedInstanceState.getString("type2");
			// The host activity stands in for the constructor context after recreation. It must be
			// assigned before the image fetcher below is built from it.
			context = getActivity();
			// Builds a fetcher with an image cache named "thumbs" only when none was passed in, so
			// that initialData has one to load the picture.
			if (imageFetcher == null) {
				imageFetcher = new ImageFetcher(context, 0);
				imageFetcher.addImageCache(null, new ImageCache.ImageCacheParams(context, "thumbs"));
			}
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		View view = inflater.inflate(R.layout.activity_order_item, null);
		RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_header);
		ScrollView scrollView = (ScrollView) view.findViewById(R.id.sv_product_item);
		ViewGroup.LayoutParams lp1 = relativeLayout.getLayoutParams();
		ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
		// The scroll area takes the screen height minus the header and a 30 px margin, e.g. 1920 -
		// 96 - 30 = 1794.
		lp.height = dm.heightPixels - lp1.height - 30;
		setUpViews(view);
		initialData();
		return view;
	}

	private void initialData() {
		// Loads the order picture into picIv. imageFetcher must be non-null by now, set either by
		// the long constructor or by onCreate after a restore.
		imageFetcher.loadImage(pay.getPic(),picIv,null,false);
		shopAddressTv.setText(OtherHelper.unicodeToString(pay.getAddress()));
	}

	private void setUpViews(View view) {
		picIv = (ImageView) view.findViewById(R.id.iv_collection_item);
		TextView titleTv = (TextView) view.findViewById(R.id.tv_header_title);
		titleTv.setText("订单详情");
		Button backBtn = (Button) view.findViewById(R.id.btn_header_left);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		if(isLocal){
			backBtn.setBackgroundResource(R.drawable.close);
		}
		countTv = (TextView) view.findViewById(R.id.tv_collection_item_count);
		// The quantity is shown as "x " plus the count, so 3 becomes "x 3".
		countTv.setText("x "+pay.getNum());
		shopNameTv = (TextView) view.findViewById(R.id.tv_title);
		shopName2Tv = (TextView) view.findViewById(R.id.tv_product_item_shop_name);
		shopNameTv.setText("店家：" + pay.getShopName());
		shopName2Tv.setText(pay.getShopName());
		nameTv = (TextView) view.findViewById(R.id.tv_collection_item_name);
		nameTv.setText(pay.getProductName());
		disTv=(TextView)view.findViewById(R.id.tv_collection_item_dis);
		priceTipTv=(TextView)view.findViewById(R.id.tv_collection_item_total);
		priceTv = (TextView) view.findViewById(R.id.tv_collection_item_total_value);
		// giftType picks the price format. "5" is free, with the price views hidden but still taking
		// their space. "6" is money with ¥, and "7" is points. Other values leave the layout's
		// text.
		if("5".equals(giftType)){
			priceTipTv.setVisibility(View.INVISIBLE);
			priceTv.setVisibility(View.INVISIBLE);
			disTv.setText("免费领取");
		}else if("6".equals(giftType)){
			// The total goes into priceTv and the unit price into disTv. A unit price of 10 and a
			// total of 30, for example, show "¥30" and "¥10".
			priceTv.setText("¥"+pay.getTotalPrice());
			disTv.setText("¥"+pay.getPrice());
		}else if("7".equals(giftType)){
			priceTv.setText(pay.getTotalPrice()+"积分");
			disTv.setText(pay.getPrice()+"积分");
		}
		shopAddressTv = (TextView) view.findViewById(R.id.tv_product_item_shop_address);
		shopPhoneTv = (TextView) view.findViewById(R.id.tv_product_item_shop_phone);
		shopTelRl = (RelativeLayout) view.findViewById(R.id.rl_product_item_shop_phone);
		// With no phone, the row shows a placeholder and gets no click listener, so the call
		// dialog opens only when a number exists.
		if(TextUtils.isEmpty(pay.getPhone())){
			shopPhoneTv.setText("暂无");
		}else{
			shopPhoneTv.setText(pay.getPhone());
			shopTelRl.setOnClickListener(this);
		}
		orderNumTv = (TextView) view.findViewById(R.id.tv_product_item_order_no);
		orderNumTv.setText("订单编号：" + pay.getOrderNum());
		orderDateTv = (TextView) view.findViewById(R.id.tv_product_item_order_date);
		orderDateTv.setText("下单时间：" + pay.getCreateDate());
		getDateTv = (TextView) view.findViewById(R.id.tv_product_item_order_get_date);
		getDateTv.setText("取货期限：" + pay.getEndDate());
		shopAddressRl = (RelativeLayout) view.findViewById(R.id.rl_product_item_shop_address);
		shopAddressRl.setOnClickListener(this);
		pingzhengRl = (RelativeLayout) view.findViewById(R.id.rl_pinzheng);
		if("0".equals(type2)){
			pingzhengRl.setOnClickListener(this);
		}else{
			// The row is set INVISIBLE rather than GONE, so its space stays in the layout.
			pingzhengRl.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key names differ from the field names ("portal", "flag"), and onCreate must read the
		// same keys.
		outState.putSerializable("portal", pay);
		outState.putString("type", type);
		outState.putBoolean("isLocal", isLocal);
		outState.putString("flag", giftType);
		outState.putString("type2", type2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_pinzheng:
			// Uses the context passed to the constructor, not getActivity().
			Intent intent0 = new Intent(context,CodeViewActivity.class);
			// Passes the advert id, giftType, the code URL and the user picture to the voucher
			// screen.
			intent0.putExtra("id",pay.getAdvertId());
			intent0.putExtra("giftType",giftType);
			intent0.putExtra("url",pay.getUrl());
			intent0.putExtra("userPic",pay.getUserPic());
			startActivity(intent0);
			break;
		case R.id.rl_product_item_shop_address:
			// Without a latitude the tap does nothing; longitude is not checked separately.
			if(!TextUtils.isEmpty(pay.getLatitude())){
				Intent intent = new Intent(getActivity(), MapActivity.class);
				intent.putExtra("isTo", "1");
				intent.putExtra("latitude", pay.getLatitude());
				intent.putExtra("longitude", pay.getLongitude());
				startActivity(intent);
			}
			break;
		case R.id.rl_product_item_shop_phone:
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(getActivity());
			customBuilder.setMessage(shopPhoneTv.getText().toString()).setNegativeButton(getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getResources().getString(R.string.call), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Dials the shown number with ACTION_CALL, then finishes the host activity
					// with the slide-down animation pair.
					String phoneNum = shopPhoneTv.getText().toString();
					if (phoneNum != null) {
						Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phoneNum));
						startActivity(phoneIntent);
					}
					getActivity().overridePendingTransition(R.anim.slide,R.anim.slide_down_out);
					getActivity().finish();
				}
			});
			Dialog dialog = customBuilder.create();
			dialog.show();

			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp1 = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			// A 5 px left offset and a width of screen width minus 10 px leave a 5 px margin on
			// each side of the dialog.
			lp1.x = 5;
			lp1.width = width - 10;
			dialogWindow.setAttributes(lp1);
			break;
		case R.id.btn_header_left:
			if(isLocal){
				getActivity().finish();
				// Calling overridePendingTransition right after finish replaces the default exit
				// animation with the slide-down pair.
				getActivity().overridePendingTransition(R.anim.slide,R.anim.slide_down_out);
			}else{
				getActivity().finish();
			}
			break;
		default:
			break;
		}
	}
}
