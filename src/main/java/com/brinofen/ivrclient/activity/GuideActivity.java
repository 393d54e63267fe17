/*
 * Shows a first-run guide as scrolling pages built in code: two image pages followed by a last
 * page with a rotating animation and the only visible button leading onward. That button opens the
 * main screen, or the import screen when checkImport found entries on an SD card and
 * SysConfig.bNewVersion is not set. The static isFirst flag is true from onCreate until the guide
 * leaves for either screen. The back key is swallowed, and onDestroy empties every page container
 * and detaches drawable callbacks from the tracked image views.
 */
package com.brinofen.ivrclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.data.ConstantTools;
import com.brinofen.ivrclient.view.SlidingPageControlView;
import com.brinofen.ivrclient.view.SlidingScrollLayout;
import com.brinofen.xlzs03ivrclient.R;

import java.util.ArrayList;
import java.util.List;

import org.zalvilor.utils.FileUtils;
import org.zalvilor.utils.PreferencesUtils;

public class GuideActivity extends BaseActivity implements OnClickListener {
    private SlidingScrollLayout mScrollLayout;
    private SlidingPageControlView pageControl;
    private ImageView img_guide_mark;
    /**
     * Its length sets the page count, three; the first two entries become image pages and the last
     * slot holds the animated page instead.
     */
    private int[] pages = { R.drawable.guide_page1, R.drawable.guide_page2, R.drawable.guide_page3 };
    private ArrayList<RelativeLayout> rLayouts = new ArrayList<RelativeLayout>();
    private ArrayList<LinearLayout> lLayouts = new ArrayList<LinearLayout>();
    private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();

    /**
     * Public and static; set true in onCreate and reset to false just before starting the main or
     * the import screen.
     */
    public static boolean isFirst = false;
    private Animation animation;
    private ImageView img_last;
    private ViewGroup lastView;
    /**
     * Becomes true only when an SD card is present and checkImport returns a non-empty list;
     * otherwise it stays false.
     */
    private boolean isNeedImport;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        isFirst = true;
        initViews();
        initPage();
        // With an SD card but nothing to import, the showPopup preference is set to false; without
        // an SD card that preference is left unchanged.
        if (FileUtils.isHaveSDCard()) {
            List list = ConstantTools.checkImport(this);
            if (list != null && list.size() > 0) {
                isNeedImport = true;
            } else {
                PreferencesUtils.putBoolean(this, "showPopup", false);
            }
        }
    }

    private void initViews() {
        mScrollLayout = (SlidingScrollLayout) findViewById(R.id.scrollLayout);
        pageControl = (SlidingPageControlView) findViewById(R.id.pageControl);
        img_guide_mark = (ImageView) findViewById(R.id.img_guide_mark);
        if (ConstantTools.getScreen() == 120) {
            img_guide_mark.setVisibility(View.GONE);
        } else {
            img_guide_mark.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Both exits clear isFirst, start the next screen and finish the guide so it does not remain
     * in the back stack.
     */
    private void toMain() {
        Intent intent = new Intent(this, IVRClientActivity.class);
        isFirst = false;
        startActivity(intent);
        finish();
    }
    
    private void toImport(){
    	Intent intent = new Intent(this, IVRClientImportActivity.class);
        isFirst = false;
        startActivity(intent);
        finish();
    }

    private void initPage() {
        mScrollLayout.removeAllViews();
        int pageNo = pages.length;
        // The last page's layout is inflated once before the loop, and its rotation starts at once
        // with a linear interpolator, so it turns at constant speed.
        lastView = (ViewGroup) getLayoutInflater().inflate(R.layout.guide_last, null);
        img_last = (ImageView) lastView.findViewById(R.id.last_animation);
        animation = AnimationUtils.loadAnimation(this, R.anim.guide_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        if (animation != null) {
            img_last.startAnimation(animation);
        }

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Each page is a RelativeLayout centring a vertical LinearLayout that holds the page
        // content above a toMain button; the button is added on every page but is visible and
        // clickable only on the last, and INVISIBLE still reserves its space on the others.
        for (int i = 0; i < pageNo; i++) {
            RelativeLayout rLayout = new RelativeLayout(this);
            LinearLayout lLayout = new LinearLayout(this);
            lLayout.setLayoutParams(params1);

            lLayout.setOrientation(LinearLayout.VERTICAL);
            lLayout.setGravity(Gravity.CENTER);
            if (i == pageNo - 1) {
                lLayout.addView(lastView);
            } else {
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(params1);
                imageView.setImageResource(pages[i]);
                lLayout.addView(imageView);
                imageViews.add(imageView);
            }
            ImageView toMain = new ImageView(this);
            toMain.setLayoutParams(params1);
            toMain.setBackgroundResource(R.drawable.btn_to_main);
            if (i == pageNo - 1) {
                toMain.setVisibility(View.VISIBLE);
                toMain.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	// Goes straight to the main screen when SysConfig.bNewVersion is set or
                    	// nothing needs importing; otherwise opens the import screen first.
                    	if(SysConfig.bNewVersion ||!isNeedImport){
                    		toMain();
                    	}else{
                    		toImport();
                    	}
                    }
                });
            } else {
                toMain.setVisibility(View.INVISIBLE);
            }
            lLayout.addView(toMain);
            rLayout.addView(lLayout, params);
            // Each toMain button is tracked in imageViews alongside the image pages, so onDestroy
            // visits it during cleanup.
            imageViews.add(toMain);
            rLayouts.add(rLayout);
            lLayouts.add(lLayout);

            mScrollLayout.addView(rLayout);
        }
        // The page indicator is bound only after all pages have been added to the scroll layout.
        pageControl.bindScrollViewGroup(mScrollLayout);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so back cannot close the guide.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 这里重写返回键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Cleanup empties each container, calls setCallback(null) on every tracked view's drawable
        // so it no longer refers back to its view, then clears and nulls the lists; views without
        // a drawable are skipped.
        super.onDestroy();
        if (mScrollLayout != null) {
            mScrollLayout.removeAllViews();
        }
        if (pageControl != null) {
            pageControl.removeAllViews();
        }

        if (img_last != null) {
            img_last.clearAnimation();
        }

        if (rLayouts != null) {
            for (int i = 0; i < rLayouts.size(); i++) {
                if (rLayouts.get(i) != null) {
                    rLayouts.get(i).removeAllViews();
                }
            }
            rLayouts.clear();
            rLayouts = null;
        }

        if (lLayouts != null) {
            for (int i = 0; i < lLayouts.size(); i++) {
                if (lLayouts.get(i) != null) {
                    lLayouts.get(i).removeAllViews();
                }
            }
            lLayouts.clear();
            lLayouts = null;
        }
        if (imageViews != null) {
            for (int i = 0; i < imageViews.size(); i++) {
                if (imageViews.get(i) != null && imageViews.get(i).getDrawable() != null) {
                    imageViews.get(i).getDrawable().setCallback(null);
                }
            }
            imageViews.clear();
            imageViews = null;
        }
    }
}
