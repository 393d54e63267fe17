/*
 * Builds a description header that shows one line of text and, when the user ticks a checkbox,
 * expands to the full text with a slide animation. init inflates the layout, sizes the full-text
 * panel from the screen width and hides the expandable parts; setSPtext reveals them only for
 * non-empty text. Checking the box grows the panel to the inner container's height and slides it
 * up; unchecking slides it down and, once that ends, shrinks it back and restores the single line.
 */
package com.brinofen.ivrclient.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.xlzs03ivrclient.R;

public class SpADView extends RelativeLayout{

	private Context mContext;
	private View mView;
	private RelativeLayout rlyt_sp;
	private TextView tv_explain;
	private TextView tv_explain_all;
	private CheckBox cbox;
	
	private RelativeLayout.LayoutParams params;
	private RelativeLayout rlyt_explain_all;
	private Animation myAnimation_Translate;
	private int mSpDescHeight;
	/**
	 * Inner container height, re-read on every checkbox toggle so both animations use its current
	 * laid-out size; the gap between it and mSpDescHeight is their travel.
	 */
	private int mHeight;
	private int textSize;
	
	private LinearLayout llyt_is_fee;
	private ImageView img_free;
	private ImageView img_not_free;
	
	
	public SpADView(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	public SpADView(Context context,AttributeSet attrs){
        super(context,attrs);
        mContext = context;
        init();
    }
	
	public SpADView(Context context,AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
        mContext = context;
        init();
    }
	
	@SuppressWarnings("deprecation")
	@Override
	public void setBackgroundDrawable(Drawable d) {
		// After init the background goes to the inner container; a background set by the super
		// constructor, before rlyt_sp exists, stays on this view.
		if (rlyt_sp == null) {
			super.setBackgroundDrawable(d);
			return;
		}
		rlyt_sp.setBackgroundDrawable(d);
	}

	/**
	 * Overload, not override: only arguments statically typed RelativeLayout.LayoutParams land
	 * here, and they size the inner container rather than this view.
	 */
	public void setLayoutParams(RelativeLayout.LayoutParams params) {
		rlyt_sp.setLayoutParams(params);
	}

	@Override
	public void setBackgroundResource(int resid) {
		rlyt_sp.setBackgroundResource(resid);
	}

	@Override
	public void setBackgroundColor(int color) {
		rlyt_sp.setBackgroundColor(color);
	}

	
	private void init(){
		mView = ((LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.finevoice_head_sp, null);
		
		// Must be set before getSpDescHeight, which reads textSize; with a screen width of 1080
		// the panel height is 1080 * 45 / 480 = 101 pixels after integer division.
		textSize = 15;
		mSpDescHeight = getSpDescHeight();
		
		rlyt_sp = (RelativeLayout)mView.findViewById(R.id.rlyt_sp);
		
		tv_explain = (TextView)mView.findViewById(R.id.tv_sp_explain);
		tv_explain.setTextSize(textSize);
		
		rlyt_explain_all = (RelativeLayout)mView.findViewById(R.id.rlyt_sp_explain_all);
		
		tv_explain_all = (TextView)mView.findViewById(R.id.tv_sp_explain_all);
		tv_explain_all.setTextSize(textSize);
		
		cbox = (CheckBox)mView.findViewById(R.id.cbox_more);
		cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mHeight = rlyt_sp.getMeasuredHeight();
				if(isChecked){
					showDesc();
				}else{
					setDownTranslateAnimation();
					
				}
			}
		});
		
		llyt_is_fee = (LinearLayout)mView.findViewById(R.id.llyt_is_fee);
		img_free = (ImageView)mView.findViewById(R.id.img_free);
		img_not_free = (ImageView)mView.findViewById(R.id.img_not_free);

		// The cast relies on the panel's parent in the inflated layout being a RelativeLayout;
		// this one params object is mutated in place for every later height change.
		params = (RelativeLayout.LayoutParams)rlyt_explain_all.getLayoutParams();
		params.height = mSpDescHeight;
		rlyt_explain_all.setLayoutParams(params);
		
		addView(mView);
		
		//隐藏多行控件
        tv_explain_all.setVisibility(View.GONE);
        cbox.setVisibility(View.GONE);
        rlyt_explain_all.setVisibility(View.GONE);
        

	}
	
	/**
	 * Expands: the single line becomes INVISIBLE so it keeps its space, the panel takes the height
	 * measured on toggle, then slides up into place.
	 */
	private void showDesc(){
		//隐藏单行控件
		tv_explain.setVisibility(View.INVISIBLE);
		//显示多行控件
		tv_explain_all.setVisibility(View.VISIBLE);
		params.height = mHeight;
		rlyt_explain_all.setLayoutParams(params);
		
		setUpTranslateAnimation();
	}

	private void showAllDesc(){
		//隐藏多行控件
		params.height = mSpDescHeight;
		rlyt_explain_all.setLayoutParams(params);
		//显示单行控件
		tv_explain.setVisibility(View.VISIBLE);
		tv_explain_all.setVisibility(View.GONE);
		
	}

	
	/**
	 * Null or empty text hides the checkbox and panel but leaves any earlier text in both
	 * TextViews.
	 */
	public void setSPtext(String str){
		if(str != null && !str.equals("")){
			//显示多行控件
	        cbox.setVisibility(View.VISIBLE);
	        rlyt_explain_all.setVisibility(View.VISIBLE);
	        
			tv_explain.setText(str);
			tv_explain_all.setText(str);
		}else{
			//隐藏多行控件
	        cbox.setVisibility(View.GONE);
	        rlyt_explain_all.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Flips the checkbox; its change listener then runs the expand or collapse path just as a tap
	 * would.
	 */
	public void setIsShowAll(){
		if(cbox.isChecked()){
			cbox.setChecked(false);
		}else{
			cbox.setChecked(true);
		}
	}
	


	 /**
     * 向上移动的动画
     */
    private void setUpTranslateAnimation() {

    	myAnimation_Translate = null;
    	// Starts mHeight - mSpDescHeight pixels below its place and slides up over 500 ms; with
    	// mHeight 200 and mSpDescHeight 101 that is 99 pixels.
    	myAnimation_Translate = new TranslateAnimation(0, 0, mHeight - mSpDescHeight, 0);
    	myAnimation_Translate.setDuration(500);
    	
    	rlyt_explain_all.setAnimation(myAnimation_Translate);
    	myAnimation_Translate.start();

    }

    /**
     * 向下移动的动画，结束后恢复单行显示
     */
    private void setDownTranslateAnimation() {

    	myAnimation_Translate = null;
    	// Moves down by the same gap; the height is reset only in onAnimationEnd, so the panel
    	// stays tall while it slides.
    	myAnimation_Translate = new TranslateAnimation(0, 0, 0, mHeight - mSpDescHeight);
    	myAnimation_Translate.setFillEnabled(true);
    	myAnimation_Translate.setDuration(500);
    	myAnimation_Translate.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				showAllDesc();
			}
		});
    	rlyt_explain_all.setAnimation(myAnimation_Translate);
    	myAnimation_Translate.start();


    }

    /**
     * Scales a height of textSize + 30 pixels on a 480-pixel-wide screen to the actual width: 480
     * gives 45, 720 gives 67.
     */
    private int getSpDescHeight(){
    	int width = MyApplication.getInstance().getScreenUtil().getWidth(mContext);
		MyApplication.getInstance().getScreenUtil().getHeight(mContext);
	
		int wy = (width * (textSize + 30)) / 480;
		
		return wy;
    }
}
