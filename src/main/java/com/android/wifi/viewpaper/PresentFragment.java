/*
 * Shows one present page: a title, description and picture taken from a Portal, plus a back button
 * that finishes the activity. onCreate restores the portal from saved state when there is one and
 * builds a new ImageFetcher with a "thumbs" cache on every call, and initialData uses that
 * fetcher. onPause flushes the cache and onDestroy closes it.
 */
package com.android.wifi.viewpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bitmapfun.util.ImageCache;
import com.android.bitmapfun.util.ImageFetcher;
import com.android.wifi.model.Portal;
import com.android.wifi.utils.OtherHelper;
import com.android.wifiunion.wifi.R;

/**
 * The lint check for the non-default constructor is suppressed, and portal is kept in the saved
 * state so that a recreated page can still show it.
 */
@SuppressLint("ValidFragment")
public class PresentFragment extends Fragment implements View.OnClickListener{
	private Portal portal;
	private Context context;
	private TextView presentNameTv;
	private TextView presentInfoTv;
	private ImageView presentPicIv;
	private ImageFetcher imageFetcher;
	
	public PresentFragment()	{}
	public PresentFragment(Portal portal, int pageNo, Context context)	{
		this.portal = portal;
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			portal = (Portal) savedInstanceState.getSerializable("portal");
			// After recreation the host activity replaces the constructor context. This must
			// happen before the cache parameters below use it.
			context = getActivity();
		}
		// Built on every onCreate, including the first, so the fetcher exists before onCreateView
		// calls initialData.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context, "thumbs");
		// Set memory cache to 25% of app memory
		cacheParams.setMemCacheSizePercent(0.25f);
		// The ImageFetcher takes care of loading images into our ImageView children asynchronously
		imageFetcher = new ImageFetcher(context,0);
		imageFetcher.addImageCache(null, cacheParams);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Flushes the fetcher's cache whenever the page pauses; the null check covers a fetcher
		// that was never built.
		if(imageFetcher!=null)
			imageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the cache opened in onCreate.
		if(imageFetcher!=null)
			imageFetcher.closeCache();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_present_item, null);
		setUpViews(view);
		initialData();
		return view;
	}
	
	private void initialData() {
		// The title and description are decoded with unicodeToString, and the picture loads
		// through the fetcher built in onCreate.
		presentNameTv.setText("本期礼品："+OtherHelper.unicodeToString(portal.getTitle()));
		presentInfoTv.setText(OtherHelper.unicodeToString(portal.getDescription()));
		imageFetcher.loadImage(portal.getPic(),presentPicIv,null,false);
	}
	
	private void setUpViews(View view){
		Button backBtn = (Button)view.findViewById(R.id.btn_header_left);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		TextView titleTv = (TextView)view.findViewById(R.id.tv_header_title);
		titleTv.setText(getResources().getString(R.string.present_title));
		presentNameTv = (TextView)view.findViewById(R.id.tv_present_name);
		presentInfoTv = (TextView)view.findViewById(R.id.tv_present_item_dis);
		presentPicIv = (ImageView)view.findViewById(R.id.iv_present_item);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("portal", portal);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_header_left:
			// Back finishes the host activity.
			getActivity().finish();
			break;

		default:
			break;
		}
	}
}
