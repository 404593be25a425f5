// Stand-in for Chris Banes' Android-PullToRefresh library's PullToRefreshListView: a ListView with
// one header row (the pull indicator, so item positions start at 1); a pull down at the top
// refreshes, and the last row coming into view calls the OnLastItemVisibleListener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	private TextView mHeaderText;
	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private boolean mLastItemVisible;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs); // the list attributes of the XML tag
		lv.setId(android.R.id.list);
		LinearLayout header = new LinearLayout(context);
		mHeaderText = new TextView(context);
		// One fixed label, shown only while refreshing; the library's header changes its pull,
		// release and refreshing labels and shows a spinner.
		mHeaderText.setText("正在刷新…");
		mHeaderText.setGravity(Gravity.CENTER);
		mHeaderText.setPadding(0, 16, 0, 16);
		mHeaderText.setVisibility(View.GONE);
		header.addView(mHeaderText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		lv.addHeaderView(header, null, false);
		lv.setOnScrollListener(this);
		return lv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		return lv.getFirstVisiblePosition() == 0 && (lv.getChildCount() == 0 || lv.getChildAt(0).getTop() >= lv.getPaddingTop());
	}

	@Override
	protected void showRefreshing(boolean refreshing) {
		mHeaderText.setVisibility(refreshing ? View.VISIBLE : View.GONE);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	/** Calls the last-item listener each time the last row (not the header) comes into view. */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires during onScroll as soon as the last row appears, even at first layout of a short
		// list; the library waits for scrolling to stop.
		boolean lastVisible = totalItemCount > 1 && firstVisibleItem + visibleItemCount >= totalItemCount;
		if (lastVisible && !mLastItemVisible && mOnLastItemVisibleListener != null) {
			mOnLastItemVisibleListener.onLastItemVisible();
		}
		mLastItemVisible = lastVisible;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
