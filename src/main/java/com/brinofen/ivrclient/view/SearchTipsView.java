/*
 * Lays out a list of Tips as clickable TextViews that flow left to right in rows and wrap when a
 * row is full. setmTips drives the process: measureTip computes each tip's box from its text
 * length and from spacing scaled to the screen width. initTips then turns each box into the
 * top-left margins of a new child view. A click maps the child id back to its list position for
 * the OnSelectTipListener. init rescales the spacing fields from a 480-wide base each time it
 * runs, including on each layout.
 */
package com.brinofen.ivrclient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.xlzs03ivrclient.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.zalvilor.view.Tips;

public class SearchTipsView extends RelativeLayout implements View.OnClickListener{
	String LOGTAG = "SearchTipsView";
	float mRound = 10;//圆角半径
	float mWidth;
	
	float mTipPading = 15;//横向WRAP_CONTENT内嵌文本前后各空出的像素数
	float mColSpaceing = 40;//横向WRAP_CONTENT的tip块间距
	float mRowHeight = 44;//竖向WRAP_CONTENT块高度
	float mRowSpaceing = 12;//竖向WRAP_CONTENT的tip块间距
	private int width;
	int mSpaceWidth = 60;
	
	List<Tips> mTips = new ArrayList<Tips>();
	Paint paint = new Paint();
	private Context context;
	int[] gravityArray = new int[]{
			Gravity.CENTER,
			Gravity.LEFT,
			Gravity.RIGHT,
			Gravity.TOP,
			Gravity.BOTTOM
	};
	public SearchTipsView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	public SearchTipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	/**
	 * Each value is its base number times width/480; on a 960-wide screen, for example,
	 * mColSpaceing becomes 80. The padding is capped at 15.
	 */
	public void init(){
		width = ((MyApplication) MyApplication.getInstance()).getScreenUtil().getWidth(context);
		mRound = width * 10f /480;
		
		mTipPading = width * 15f /480;
		mTipPading = mTipPading>15 ? 15:mTipPading;
		mColSpaceing = width * 40f/480;
		mRowHeight = width * 44f/480;
		mRowSpaceing = width * 12f/480;
		mSpaceWidth = width * 60 / 480;
	}

	public OnSelectTipListener getmOnSelectTipListener() {
		return mOnSelectTipListener;
	}
	public void setOnSelectTipListener(OnSelectTipListener mOnSelectTipListener) {
		this.mOnSelectTipListener = mOnSelectTipListener;
	}
	public List<Tips> getmTips() {
		return mTips;
	}
	public void setmTips(List<Tips> mTips) {
		this.mTips = mTips;
		// Resets the padding from its base value, as init also does each time
		// it runs.
		mTipPading = width * 15 /480;
		// Tips flow within the screen width minus mSpaceWidth, and views are built only after
		// every box has been computed.
		measureTip(width - mSpaceWidth, ((MyApplication) MyApplication.getInstance()).getScreenUtil().getHeight(context));
		initTips();
		invalidate();
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// init runs on every layout and rescales from the base values, so spacing stays the same
		// on each layout pass.
		init();
		super.onLayout(changed, l, t, r, b);
	}

	private void initTips() {
		if (mTips == null)
			return;
		removeAllViews();
		for(int i = 0; i < mTips.size();i++){
			Tips tip = mTips.get(i);
			TextView textview = new TextView(getContext(),null,R.style.textview_shadow);
			// Ids start at 100 and follow list order. onClick subtracts 100 to find the tip, so a
			// reordered list needs another setmTips call.
			textview.setId(i+100);
			textview.setOnClickListener(this);
			textview.setGravity(Gravity.CENTER);
			textview.setTextColor(Color.WHITE);
			textview.setTextSize(tip.mTextSize);
			// The per-tip color replaces the white set above.
			textview.setTextColor(tip.mTextColor);
			// Each tip gets a text gravity picked at random from gravityArray on every rebuild.
			textview.setGravity(gravityArray[(int) (Math.random()*100)%gravityArray.length]);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			lp.leftMargin = (int) tip.mLeft;
			lp.topMargin = (int) tip.mTop;
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			textview.setLayoutParams(lp);
			textview.setText(tip.mText);
			addView(textview);
			
		}
	
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);
	}
	private void measureTip(float width, float height) {
		if(mTips==null)
			return;
		float startX = 0;//初始点X坐标
		float starY = 0;//初始点Y坐标
		Iterator<Tips> iter = mTips.iterator();
		while(iter.hasNext()){
			Tips tip = iter.next();
			float mTextSize = tip.mTextSize;
			this.paint.setTextSize(mTextSize);
			// Width estimate: text length × text size × screen width × 2.5 / 1080, plus padding on
			// both sides, plus 1. On a 480-wide screen with padding 15, 4 characters at size 14
			// give 62.2 + 30 + 1, so mW is 93.
			tip.mW = (int) (tip.mText.length() * mTextSize * this.width * 2.5f/1080 + 2 * mTipPading + 1);//计算宽
			tip.mH = (int) mRowHeight;//计算高
			// A tip stays on the current row if it fits together with the column gap. Otherwise a
			// new row starts at x 0, lowered by the row height plus row spacing. Example at 480
			// wide, with 420 available: a first tip of 93 puts the next start at 93 + 40 = 133.
			if(tip.mW + startX + mColSpaceing < width){
				tip.mX = startX;
				// mY holds the bottom edge, so the top is mY - mH.
				tip.mY = tip.mH + starY;
				startX = tip.mW + startX + mColSpaceing;//下一个点位
			}
			else{
				startX = 0;
				starY = starY + mRowHeight + mRowSpaceing;
				tip.mX = startX;
				tip.mY = tip.mH + starY;
				startX = tip.mW + mColSpaceing;
			}
			tip.mLeft = tip.mX;
			tip.mTop = tip.mY - tip.mH;
			tip.mRight = tip.mX + tip.mW;
			tip.mBottom = tip.mY;
			
			
		}
			
	}
	public interface OnSelectTipListener{
		void onSelectTip(Tips mTips);
	}
	
	OnSelectTipListener mOnSelectTipListener;
	@Override
	public void onClick(View v) {
		// Ids outside the current list, or null entries, never reach the listener.
		int id = v.getId() - 100;
		if(mTips==null||id<0||id>=mTips.size())
			return;
		Tips tips = mTips.get(id);
		if(tips == null)
			return;
		if(mOnSelectTipListener != null)
			mOnSelectTipListener.onSelectTip(tips);
	}
}
