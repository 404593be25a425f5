/*
 * Shows one gift as a full-screen page: a QR code built from the gift's URL, a title and
 * description that depend on the gift type, validity dates, and the shop's name, address and
 * phone. The Gift comes from the constructor or, after the system recreates the page, from the
 * "gift" entry that onSaveInstanceState writes and onCreate reads. onCreateView sizes the scroll
 * area, binds views in setUpViews and fills them in initialData. onClick then handles the address
 * row (map), the phone row (call dialog), the back button (finish) and the share button (share
 * screen with shareContent).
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
import android.text.Html;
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

import com.android.wifi.activity.MapActivity;
import com.android.wifi.activity.ShareDialogActivity;
import com.android.wifi.model.Gift;
import com.android.wifi.utils.OtherHelper;
import com.android.wifi.widget.CustomDialog;
import com.android.wifiunion.wifi.R;
import com.google.zxing.WriterException;

/**
 * The page has a non-default constructor, and the annotation silences the lint check that
 * fragments be rebuilt only through the no-argument constructor. That is why gift is also kept in
 * the saved state.
 */
@SuppressLint("ValidFragment")
public class GiftFragment extends Fragment implements View.OnClickListener {
	/**
	 * Gift shown on this page. The view-filling methods and the click handlers all read it, so it
	 * must be set before onCreateView runs.
	 */
	private Gift gift;
	private ImageView codeViewIv;
	private TextView dis1Tv;
	private TextView dateTv;
	private TextView shopNameTv;
	private TextView addressTv;
	private TextView shopPhoneTv;
	private TextView priceTv;
	/**
	 * Screen width in pixels, captured in onCreateView and later used to size the call dialog.
	 */
	private int width;
	/**
	 * Text handed to the share screen; initialData appends the decoded description to it.
	 */
	private StringBuffer shareContent = new StringBuffer();
	/**
	 * Phone row. initialData hides it when the gift has no phone; otherwise a tap opens the call
	 * dialog.
	 */
	private RelativeLayout shopTelRl;
	/**
	 * Row that is made visible only for gift type "1" in initialData.
	 */
	private RelativeLayout nameRl;

	public GiftFragment() {
	}

	/**
	 * This is the only constructor that sets gift; a page the system rebuilds gets it back from
	 * the saved state in onCreate.
	 */
	public GiftFragment(Gift gift, int pageNo, Context context) {
		this.gift = gift;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The key must match the one used in onSaveInstanceState.
			gift = (Gift) savedInstanceState.getSerializable("gift");
		}
	}

	/**
	 * setUpViews must run before initialData, because it assigns the view fields that initialData
	 * writes to. shopTelRl is also assigned here before initialData can hide it.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		View view = inflater.inflate(com.android.wifiunion.wifi.R.layout.activity_code_view, null);
		RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(com.android.wifiunion.wifi.R.id.rl_header);
		ScrollView scrollView = (ScrollView) view.findViewById(com.android.wifiunion.wifi.R.id.sv_codeview_item);
		RelativeLayout footerRl = (RelativeLayout) view.findViewById(com.android.wifiunion.wifi.R.id.ll_codeview_info_footer);
		LinearLayout shopLl = (LinearLayout) view.findViewById(com.android.wifiunion.wifi.R.id.rl_codeview_item_shop);
		RelativeLayout shopAddressRl = (RelativeLayout) view.findViewById(com.android.wifiunion.wifi.R.id.rl_codeview_item_shop_address);
		shopAddressRl.setOnClickListener(this);
		shopTelRl = (RelativeLayout) view.findViewById(com.android.wifiunion.wifi.R.id.rl_codeview_item_shop_phone);
		shopTelRl.setOnClickListener(this);

		ViewGroup.LayoutParams lp1 = relativeLayout.getLayoutParams();
		ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
		ViewGroup.LayoutParams lp2 = footerRl.getLayoutParams();
		// The scroll area gets the screen height minus the header, the footer and 15 px, e.g. 1920
		// - 96 - 120 - 15 = 1689. The footer's height is read before the next line sets it to
		// GONE, so its space is still subtracted.
		lp.height = dm.heightPixels - lp1.height - lp2.height - 15;
		footerRl.setVisibility(View.GONE);
		shopLl.setVisibility(View.VISIBLE);
		ImageView iv = (ImageView) view.findViewById(com.android.wifiunion.wifi.R.id.iv_codeview_item_shop);
		iv.setVisibility(View.VISIBLE);
		setUpViews(view);
		Button title_right = (Button) view.findViewById(com.android.wifiunion.wifi.R.id.btn_header_right);
		title_right.setVisibility(View.VISIBLE);
		title_right.setBackgroundResource(com.android.wifiunion.wifi.R.drawable.share_small);
		title_right.setOnClickListener(this);
		initialData();
		return view;
	}

	private void initialData() {
		codeViewIv.setBackgroundResource(R.color.white);
		try {
			// Encodes the gift URL into a 2D code bitmap. If encoding throws WriterException, the
			// trace is printed and the image view keeps only its white background, while the rest
			// of the page is still filled.
			codeViewIv.setImageBitmap(OtherHelper.Create2DCode(gift.getUrl()));
		} catch (WriterException e) {
			e.printStackTrace();
		}
		// Types "1", "2" and "3" each get their own description label, and "99" gets none. Any
		// other type leaves the layout's text in dis1Tv.
		if ("2".equals(gift.getGiftType())) {
			dis1Tv.setText("礼包说明：" + OtherHelper.unicodeToString(gift.getDescription()));
		}
		if ("1".equals(gift.getGiftType())) {
			dis1Tv.setText("使用说明：" + OtherHelper.unicodeToString(gift.getDescription()));
			priceTv.setVisibility(View.VISIBLE);
			// The price is wrapped in an HTML font tag so that Html.fromHtml renders it in red
			// after a ¥ sign.
			priceTv.setText(Html.fromHtml("<font color=\"#ff6666\">¥ " + gift.getTicketPrice() + "</font>"));
			nameRl.setVisibility(View.VISIBLE);
		}
		if("3".equals(gift.getGiftType())){
			dis1Tv.setText("活动凭证说明："+OtherHelper.unicodeToString(gift.getDescription()));
		}
		if ("99".equals(gift.getGiftType())) {
			dis1Tv.setText(OtherHelper.unicodeToString(gift.getDescription()));
		}
		// Type "2" gets its own period label, and every other type, including unknown ones, gets
		// the other label. split(" ")[0] keeps only the part of each date before the first space,
		// e.g. "A B" becomes "A".
		String giftTime = "";
		if ("2".equals(gift.getGiftType())) {
			giftTime = "领取期限：" + gift.getStartDate().split(" ")[0] + "至" + gift.getEndDate().split(" ")[0];
		} else {
			giftTime = "使用期限：" + gift.getStartDate().split(" ")[0] + "至" + gift.getEndDate().split(" ")[0];
		}
		dateTv.setText(OtherHelper.unicodeToString(giftTime));
		shopNameTv.setText("源自：" + OtherHelper.unicodeToString(gift.getShop_name()));
		addressTv.setText(OtherHelper.unicodeToString(gift.getAddress()));
		// An empty or null phone hides the whole row, so the call dialog cannot be reached.
		// Otherwise the number is shown and the click listener set in onCreateView stays
		// reachable.
		if(TextUtils.isEmpty(gift.getPhone())){
			shopTelRl.setVisibility(View.GONE);
		}else{
			shopPhoneTv.setText(gift.getPhone());
		}
		shareContent.append(OtherHelper.unicodeToString(gift.getDescription()));
	}

	/**
	 * Sets the header title from the same four type values that initialData uses, and an unknown
	 * type keeps the layout's title. It also wires the back button and assigns the view fields
	 * that initialData then writes to.
	 */
	private void setUpViews(View view) {
		TextView titleTv = (TextView) view.findViewById(com.android.wifiunion.wifi.R.id.tv_header_title);
		if ("2".equals(gift.getGiftType())) {
			titleTv.setText("礼包");
		} else if ("1".equals(gift.getGiftType())) {
			titleTv.setText("代金券");
		}else if("3".equals(gift.getGiftType())){
			titleTv.setText("活动凭证");
		}else if ("99".equals(gift.getGiftType())) {
			titleTv.setText("奖励");
		}
		Button backBtn = (Button) view.findViewById(com.android.wifiunion.wifi.R.id.btn_header_left);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		codeViewIv = (ImageView) view.findViewById(com.android.wifiunion.wifi.R.id.iv_codeview_item);
		dis1Tv = (TextView) view.findViewById(com.android.wifiunion.wifi.R.id.tv_codeview_item_dis1);
		dateTv = (TextView) view.findViewById(com.android.wifiunion.wifi.R.id.tv_codeview_item_date);
		priceTv = (TextView) view.findViewById(com.android.wifiunion.wifi.R.id.tv_codeview_item_price);
		shopNameTv = (TextView) view.findViewById(com.android.wifiunion.wifi.R.id.tv_codeview_item_shop_name);
		addressTv = (TextView) view.findViewById(com.android.wifiunion.wifi.R.id.tv_codeview_item_shop_address);
		shopPhoneTv = (TextView) view.findViewById(com.android.wifiunion.wifi.R.id.tv_codeview_item_shop_phone);
		nameRl = (RelativeLayout) view.findViewById(com.android.wifiunion.wifi.R.id.rl_codeview_item_name);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under "gift" so that onCreate can restore the page; putSerializable requires Gift
		// to be Serializable.
		outState.putSerializable("gift", gift);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id. The address row, the phone row and both header buttons are
		// registered with this listener.
		switch (v.getId()) {
		case com.android.wifiunion.wifi.R.id.rl_codeview_item_shop_address:
			Intent intent = new Intent(getActivity(), MapActivity.class);
			// MapActivity receives isTo "1" plus the shop's coordinates as extras.
			intent.putExtra("isTo", "1");
			intent.putExtra("latitude", gift.getLatitude());
			intent.putExtra("longitude", gift.getLongitude());
			startActivity(intent);
			break;
		case com.android.wifiunion.wifi.R.id.rl_codeview_item_shop_phone:
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(getActivity());
			// The dialog message is the number as shown in shopPhoneTv, and cancel only dismisses
			// the dialog.
			customBuilder.setMessage(shopPhoneTv.getText().toString()).setNegativeButton(getResources().getString(com.android.wifiunion.wifi.R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setPositiveButton(getResources().getString(com.android.wifiunion.wifi.R.string.call), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Reads the number back from the view rather than from gift. ACTION_CALL dials
					// it directly, which needs the CALL_PHONE permission, and the host activity is
					// then finished with a slide-down exit animation.
					String phoneNum = shopPhoneTv.getText().toString();
					if (phoneNum != null) {
						Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phoneNum));
						startActivity(phoneIntent);
					}
					getActivity().overridePendingTransition(com.android.wifiunion.wifi.R.anim.slide, com.android.wifiunion.wifi.R.anim.slide_down_out);
					getActivity().finish();
				}
			});
			Dialog dialog = customBuilder.create();
			dialog.show();

			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp1 = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			// Left gravity with x = 5 and width = screen width - 10 leaves 5 px on each side. On a
			// 1080 px screen, for example, the dialog is 1070 px wide.
			lp1.x = 5;
			lp1.width = width - 10;
			dialogWindow.setAttributes(lp1);
			break;
		case com.android.wifiunion.wifi.R.id.btn_header_left:
			// Back finishes the whole host activity.
			getActivity().finish();
			break;
		case R.id.btn_header_right:
			Intent intent1 = new Intent(getActivity(), ShareDialogActivity.class);
			// Sends the accumulated description text to the share screen under the key
			// "shareContent".
			intent1.putExtra("shareContent",shareContent.toString());
			startActivity(intent1);
			break;
		default:
			break;
		}

	}
}
