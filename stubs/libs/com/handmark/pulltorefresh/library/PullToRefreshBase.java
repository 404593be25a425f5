// Stand-in for Chris Banes' Android-PullToRefresh library (com.handmark.pulltorefresh.library):
// a layout holding the refreshable view; a pull down while that view is at its top starts a
// refresh and calls the OnRefreshListener, onRefreshComplete() ends it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	protected final T mRefreshableView;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mPullStarted;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows its very top, so a pull down means refresh. */
	protected abstract boolean isReadyForPullStart();

	/** Shows or hides the refreshing indicator. */
	protected abstract void showRefreshing(boolean refreshing);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/** Starts a refresh as a finished pull would: shows the indicator and calls the listener. */
	public final void setRefreshing() {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		showRefreshing(true);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		showRefreshing(false);
	}

	/** A finger that goes down at the top and is lifted far enough below refreshes. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPullStarted = isReadyForPullStart();
			break;
		case MotionEvent.ACTION_UP:
			// Only the distance at release counts and nothing follows the finger, whereas the
			// library drags its header with the pull.
			if (mPullStarted && ev.getY() - mDownY > ViewConfiguration.get(getContext()).getScaledTouchSlop() * 4) {
				setRefreshing();
			}
			mPullStarted = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mPullStarted = false;
			break;
		}
		// The event always reaches the list, so the list also scrolls during a pull; the library
		// intercepts a pull instead.
		return super.dispatchTouchEvent(ev);
	}
}
