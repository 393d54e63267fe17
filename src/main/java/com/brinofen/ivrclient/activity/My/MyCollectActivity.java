/*
 * Shows four collection lists as ViewPager pages. Each page is the decor view of a
 * CollectItemActivity started through the local activity manager, with a different tag string. The
 * radio group and the pager keep each other in step: checking a radio selects its page and slides
 * an indicator, and swiping a page clicks the matching radio, which runs the same handler. The
 * indicator is an image a quarter of the screen wide, and mCurrentCheckedRadioLeft holds its x
 * offset. The title bar's left button finishes the screen and the right one opens the player.
 */
package com.brinofen.ivrclient.activity.My;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.BaseActivity;
import com.brinofen.ivrclient.activity.player.PlayerMainActivity;
import com.brinofen.xlzs03ivrclient.R;

import java.util.ArrayList;

import org.zalvilor.utils.LogUtil;
import org.zalvilor.view.TitleViewSimple;

/**
 * 我的收藏
 */
public class MyCollectActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener{

	private ViewPager mViewPager;
	private ArrayList<View> mViews;
	private RadioGroup rg_collect;
	private RadioButton rb_magazine;
	private RadioButton rb_special;
	private RadioButton rb_zhuanji;
	private RadioButton rb_danqu;
	private ImageView mImageView;
	/**
	 * Screen width; each tab and the indicator take width/4.
	 */
	private int width;
    /**
     * Current indicator offset, used as the start of the next slide animation.
     */
    private float mCurrentCheckedRadioLeft;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		 initShowViews();
         iniListener();
         // The listener is already set, so this runs onCheckedChanged, which slides from 0 to 0
         // and selects page 0.
         rb_magazine.setChecked(true);
         mViewPager.setCurrentItem(0);
         mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
	}
	
	public void initShowViews(){
		// Content is set here, so it has to run before any findViewById below.
		setContentView(R.layout.activity_my_collect);
		title = (TitleViewSimple) findViewById(R.id.mycollect_titleview);
		title.setLeftBg(R.drawable.btn_back);
		title.setRightSrc(R.drawable.btn_playing,R.drawable.anim_playing_1);
		title.setTitle(getString(R.string.more_listening_records));
		title.setOnTitleActed(this);
		
		mViewPager = (ViewPager) findViewById(R.id.continer);
        rg_collect = (RadioGroup) findViewById(R.id.rg_collect);
        rb_magazine = (RadioButton) findViewById(R.id.rb_magazine);
        rb_special = (RadioButton) findViewById(R.id.rb_special);
        rb_zhuanji = (RadioButton) findViewById(R.id.rb_zhuanji);
        rb_danqu = (RadioButton) findViewById(R.id.rb_danqu);
        
        // Needs mViewPager already found, because it sets the adapter.
        iniVariable();
        mImageView = (ImageView) findViewById(R.id.img1);
        width = MyApplication.getInstance().getScreenUtil().getWidth(this);
		ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
		// For a 1080-pixel screen the indicator is 270 pixels wide.
		layoutParams.width = width/4;
		mImageView.setLayoutParams(layoutParams);
		color_checked = getResources().getColor(R.color.rank_tab_menu_checked);
		color_normal = getResources().getColor(R.color.rank_tab_menu_normal);
        
	}
	
	private void iniVariable(){
	    mViews = new ArrayList<View>();
		// Each child gets its own id, so the local activity manager keeps four separate
		// activities.
		Intent intent1 = new Intent(this, CollectItemActivity.class);
        // The tag strings "1", "6", "2", "4" tell the child which list to load, in radio order.
        intent1.putExtra(getString(R.string.tag_key_int), "1");
        View view01 = getLocalActivityManager().startActivity("yewu", intent1).getDecorView();
        Intent intent2 = new Intent(this, CollectItemActivity.class);
        intent2.putExtra(getString(R.string.tag_key_int), "6");
        View view02 = getLocalActivityManager().startActivity("zhuanti", intent2).getDecorView();
        Intent intent31 = new Intent(this, CollectItemActivity.class);
        intent31.putExtra(getString(R.string.tag_key_int), "2");
        View view03 = getLocalActivityManager().startActivity("zhuanji", intent31).getDecorView();
        Intent intent41 = new Intent(this, CollectItemActivity.class);
        intent41.putExtra(getString(R.string.tag_key_int), "4");
        View view04 = getLocalActivityManager().startActivity("danqu", intent41).getDecorView();
        // Add order is page index: it must match the radio order used in onCheckedChanged and
        // onPageSelected.
        mViews.add(view01);
        mViews.add(view02);
        mViews.add(view03);
        mViews.add(view04);
        mViewPager.setAdapter(new MyPagerAdapter());
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        if(mViewPager != null){
            mViewPager.removeAllViews(); 
        }
        if(mViews != null){
        	mViews.clear();
        	mViews = null;
        }
    }
	
	@Override
    protected void onRestart() {
        super.onRestart();
    }
	
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		 changTextColor(group, checkedId);
		 if(checkedId == R.id.rb_magazine){
			 startAnimation(mCurrentCheckedRadioLeft, 0);
			 mViewPager.setCurrentItem(0);
		 }else if(checkedId == R.id.rb_special){
			 startAnimation(mCurrentCheckedRadioLeft, width/4*1);
			 mViewPager.setCurrentItem(1);
		 }else if(checkedId == R.id.rb_zhuanji){
			 startAnimation(mCurrentCheckedRadioLeft, width/4*2);
			 mViewPager.setCurrentItem(2);
		 }else if(checkedId == R.id.rb_danqu){
			 startAnimation(mCurrentCheckedRadioLeft, width/4*3);
			 mViewPager.setCurrentItem(3);
		 }
		 // Re-read from the checked state; it equals the target just animated to.
		 mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
	}
	
	 /**
     * 移动选中指示条
     */
    private void startAnimation(float fromXDelta, float toXDelta) {
        // Translation deltas are measured from the view's unchanged layout position, so they act
        // as absolute offsets. With fillAfter, the image stays at the end offset after the 100 ms
        // run.
        TranslateAnimation translateAnimation = null;
        AnimationSet animationSet = new AnimationSet(true);
        translateAnimation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillBefore(true);
        animationSet.setFillAfter(true);
        animationSet.setDuration(100);
        mImageView.startAnimation(animationSet);

    }
	    
    /**
     * Same offsets as onCheckedChanged, with integer division: width 1082 gives 270, 540 and 810.
     * Returns 0 when nothing is checked.
     */
    private float getCurrentCheckedRadioLeft(){
        if (rb_magazine.isChecked()) {
            return 0;
        } else if (rb_special.isChecked()) {
            return width / 4;
        } else if (rb_zhuanji.isChecked()) {
            return width / 4 * 2;
        }else if(rb_danqu.isChecked()){
            return width / 4 * 3;
        }
        return 0;
    }
    
    /**
     * 初始化监听器
     */
    private void iniListener() {
        rg_collect.setOnCheckedChangeListener(this);
        mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
    }
    
    /** 为ViewPager配置适配器 */
    private class MyPagerAdapter extends PagerAdapter {
         @Override
         public void destroyItem(View v, int position, Object obj) {
             ((ViewPager) v).removeView(mViews.get(position));
         }

         @Override
         public void finishUpdate(View container) {
         }

         @Override
         public int getCount() {
             return mViews.size();
         }

         @Override
         public Object instantiateItem(View v, int position) {
             ((ViewPager) v).removeView(mViews.get(position));
             ((ViewPager) v).addView(mViews.get(position));
             return mViews.get(position);
         }

         @Override
         public boolean isViewFromObject(View view, Object object) {
             return view == object;
         }

         @Override
         public void restoreState(Parcelable state, ClassLoader loader) {
         }

         @Override
         public Parcelable saveState() {
             // No pager state is saved, so the restore hook does nothing.
             return null;
         }

         @Override
         public void startUpdate(View container) {
         }
     }

     /** 为ViewPager配置监听器 */
     private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

         @Override
         public void onPageScrollStateChanged(int state) {
         }

         @Override
         public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
         }

         /**
          * Clicking the radio runs onCheckedChanged, which selects this same page again, so the
          * sync does not loop.
          */
         @Override
         public void onPageSelected(int position) {
             if (position == 0) {
                 rb_magazine.performClick();
             } else if (position == 1) {
                 rb_special.performClick();
             } else if (position == 2) {
                 rb_zhuanji.performClick();
             } else if (position == 3) {
                 rb_danqu.performClick();
             } else {
                 // Any other index is forced to the last page.
                 mViewPager.setCurrentItem(3);
             }
         }
     }
    
	@Override
	public void onClickLeftButton() {
		LogUtil.print(5, LOGTAG, "onClickLeftButton");
		finish();
		super.onClickLeftButton();
	}
	@Override
	public void onClickRightButton() {
		LogUtil.print(5, LOGTAG, "onClickRightButton");
		Intent intent = new Intent(this,PlayerMainActivity.class);
		intent.setFlags(1000);
		startActivity(intent);
		super.onClickLeftButton();
	}
}
