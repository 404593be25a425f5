/*
 * Moves an indicator line under a row of page titles as a ViewPager changes pages. lineNowIn
 * records the page the line is under now. Each selected page is compared with it, and the line
 * slides by the difference in pages, counted in widths of the line's own view.
 */
package com.android.wifi.widget;

import android.support.v4.view.ViewPager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PageBindTitleListener implements ViewPager.OnPageChangeListener {

	private List<TextView> viewsList;
	private ImageView lineIv;
	private int lineNowIn = 0;
	protected ArrayList<Object> toGetView;
	
	public PageBindTitleListener(List<TextView> viewsList,ImageView iv,ArrayList<Object> toGetView) {
		this.viewsList = viewsList;
		this.lineIv = iv;
		this.toGetView = toGetView;
		// lineNowIn starts at 0, so this first call moves nothing.
		changeTitleColor(viewsList, 0);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		changeTitleColor(viewsList,arg0);
	}

	public void changeTitleColor(List<TextView> viewsList, int pageNum) {
		for (TextView title : viewsList) {
			// Matches by identity, so only the title at pageNum can trigger a move.
			if (title == viewsList.get(pageNum)) {
				if(lineNowIn != pageNum){
					translateLine(pageNum - lineNowIn);
					lineNowIn = pageNum;
				}
			}
		}
	}
	
	// 将指示线平移 direction 个标题宽度
	public void translateLine(int direction){ 
		int width=lineIv.getWidth();
		// From page 1 to page 3 with a width of 100, direction is 2 and the line animates from 100
		// to 300. It stays there because the final position is kept (fill after).
		TranslateAnimation tran = new TranslateAnimation(lineNowIn*width, lineNowIn*width + direction*width, 0, 0);
		tran.setDuration(300);
		tran.setFillAfter(true);
		lineIv.startAnimation(tran);
	}
}
