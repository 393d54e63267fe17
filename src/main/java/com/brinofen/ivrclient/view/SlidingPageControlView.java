/*
 * Shows page-indicator dots for a SlidingScrollLayout in groups of six, with arrow images when
 * pages exist before or after the current group. bindScrollViewGroup reads the page count only
 * once, so it needs the pages already added. After that it rebuilds the row through
 * generatePageControl on every screen change.
 */
package com.brinofen.ivrclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinofen.xlzs03ivrclient.R;

public class SlidingPageControlView extends LinearLayout  {

	private int count;
	private Context context;
	
	public void bindScrollViewGroup(SlidingScrollLayout scrollViewGroup) {
		this.count = scrollViewGroup.getChildCount();
		System.out.println("count=" + count);
		generatePageControl(scrollViewGroup.getCurrentScreenIndex());
		scrollViewGroup.setOnScreenChangeListener(new SlidingScrollLayout.OnScreenChangeListener() {

			@Override
			public void onScreenChange(int currentIndex) {
				generatePageControl(currentIndex);
			}
		});
	}

	public SlidingPageControlView(Context context) {
		super(context);
		init(context);
	}

	public SlidingPageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
	}

	/**
	 * Nothing is shown for one page or fewer. A page number that is a multiple of six belongs to
	 * the group ending at it. Example with 14 pages at index 7: pageNo 8 gives a group start of 6.
	 * That yields a left arrow, dots for pages 7 to 12 with page 8 highlighted, and a right arrow
	 * because 14 > 12.
	 */
	private void generatePageControl(int currentIndex) {
		removeAllViews();
		int pageNum = 6;
		int pageNo = currentIndex+1;
		int pageSum = count; //总页数
		if(pageSum<=1){
			return;
		}
		//当前组
		int currentNum = pageNo%pageNum ==0? pageNo/pageNum-1 : pageNo/pageNum; 
		currentNum = currentNum*pageNum < 0 ? 0:currentNum*pageNum;
		//前翻页
		if(pageNo > pageNum){
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(R.drawable.view_sliding_left);
			addView(imageView);
		}
		for (int i = 0; i < pageNum; i++) {
			if(currentNum+i+1 <= pageSum && pageSum >=2){
				ImageView imageView = new ImageView(context);
				if (currentNum+i+1 == pageNo) {
					imageView.setImageResource(R.drawable.show_pic_icon_clicked);
				} else {
					imageView.setImageResource(R.drawable.show_pic_icon_nor);
				}
				imageView.setPadding(10, 0, 10, 0);
				addView(imageView);
			}
		}
		//后翻页
		if(pageSum > currentNum+pageNum){
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(R.drawable.view_sliding_right);
			addView(imageView);
		}
	}


}
