/*
 * Title bar that inflates one layout holding a left image, a title, a right frame with an image
 * and a loading spinner, and a download-count badge. Most setters show or hide a part from a
 * resource id or text, treating an id of 0 or less, or a null or empty title, as hidden. Taps on
 * the left image and on the right frame go to one OnSimpleTitleActed listener. The spinner
 * drawable is loaded on first use, and recyle detaches drawable callbacks and the inflated layout.
 */
package org.zalvilor.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.xlzs03ivrclient.R;

import org.zalvilor.utils.LogUtil;

public class TitleViewSimple extends LinearLayout implements View.OnClickListener {
    private String LOGTAG = "TitleViewSimple";
    private Context context;

    TextView tv_title;
    public ImageView img_left;
    public ImageView img_right;
    FrameLayout fl_right;
    private ViewGroup title;
    private int rightBtnResid;
    private boolean animFlag = false;
    private Drawable drawable = null;
    public ProgressBar prob_loading;

    public TitleViewSimple(Context context) {
        super(context);
        this.context = context;
        InitView();
    }

    public TitleViewSimple(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        InitView();
    }

    public TitleViewSimple(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.context = context;
        InitView();
    }

    /**
     * Clears drawable callbacks first, then empties and drops the inflated layout. setBG looks up
     * its child through title, so it cannot be used after this.
     */
    public void recyle(){
    	recyleDrawable();
    	if (title != null){
            title.removeAllViews();
    		title = null;
    	}
    }
    
    /**
     * rightBtnResid changes only when the right side is shown, so hiding it keeps the previous id.
     */
    public void setTitle(int leftid, int rightid, String title) {
        if (leftid > 0) {
            img_left.setVisibility(View.VISIBLE);
            img_left.setBackgroundResource(leftid);
        } else {
            img_left.setVisibility(View.GONE);
        }
        // With no right id, the whole right frame is hidden.
        if (rightid > 0) {
            fl_right.setVisibility(View.VISIBLE);
            fl_right.setBackgroundResource(rightid);
            rightBtnResid = rightid;
        } else {
            fl_right.setVisibility(View.GONE);
        }
        if (title == null || title.equals("")) {
            tv_title.setVisibility(View.GONE);
        } else {
            // The left image keeps the visibility set from leftid. The title view is made visible
            // here.
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        }
    }
    
    /**
     * Same handling as the right half of setTitle.
     */
    public void setRightBg(int rightid) {   	
        if (rightid > 0) {
            fl_right.setVisibility(View.VISIBLE);
            fl_right.setBackgroundResource(rightid);
            rightBtnResid = rightid;
        } else {
            fl_right.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike setRightBg, an id of 0 or less changes nothing here. bg goes on the frame, rightid
     * becomes the image source, and rightBtnResid records the image id.
     */
    public void setRightSrc(int bg, int rightid){    		
        if (rightid > 0) {
            img_right.setVisibility(View.VISIBLE);
            img_right.setImageResource(rightid);
            fl_right.setBackgroundResource(bg);
            rightBtnResid = rightid;
        }
    }
    
    /**
     * Starting swaps the right image for the spinner; stopping always makes the right image
     * visible again.
     */
    public void setRightAnimation(boolean isStart){
        if (isStart){  	
        	if(!animFlag){
        		// Loaded only on the first start. animFlag makes later starts reuse this drawable,
        		// which recyleDrawable later detaches.
        		drawable = getResources().getDrawable(R.anim.playing);
        		prob_loading.setIndeterminateDrawable(drawable);
			animFlag = true;
        	} 
            prob_loading.setVisibility(View.VISIBLE);
            img_right.setVisibility(View.GONE);
        } else {
            prob_loading.setVisibility(View.GONE);
            img_right.setVisibility(View.VISIBLE);
        }
    }
   
    /**
     * setCallback(null) removes each drawable's link back to the view that displays it.
     */
    public void recyleDrawable(){
    	if (drawable != null){
    		LogUtil.e(LOGTAG, "drawable");
    		drawable.setCallback(null);
    	}
    	if (prob_loading != null && prob_loading.getBackground() != null){
    		prob_loading.getBackground().setCallback(null);
    	}
    }
    
    public void setLeftBg(int leftid){
        if (leftid > 0) {
            img_left.setVisibility(View.VISIBLE);
            img_left.setBackgroundResource(leftid);
        } else {
            img_left.setVisibility(View.GONE);
        }
    }
    
    private void InitView() {
        // The layout is inflated with a null root, so its layout params are set explicitly: full
        // width, height wrapping the content.
        title = (ViewGroup) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_title, null);
        addView(title);

        LayoutParams params = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        title.setLayoutParams(params);
        img_left = (ImageView) title.findViewById(R.id.img_left);
        img_right = (ImageView) title.findViewById(R.id.img_right);
        tv_title = (TextView) title.findViewById(R.id.tv_title);
        fl_right = (FrameLayout) title.findViewById(R.id.fl_right);
        prob_loading = (ProgressBar) title.findViewById(R.id.prob_loading);
        tv_down_number = (TextView) title.findViewById(R.id.tv_down_number);
        // Clicks are taken on the whole right frame, not on img_right, so taps on the spinner are
        // reported too.
        img_left.setOnClickListener(this);
        fl_right.setOnClickListener(this);
    }

    public void setTitle(String title) {
        if (title == null || title.equals("")){
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        }
    }

    OnSimpleTitleActed ontitleacted;

    public void setOnTitleActed(OnSimpleTitleActed onTitleActed) {
        this.ontitleacted = onTitleActed;
    }

    public interface OnSimpleTitleActed {
        void onClickLeftButton();
        void onClickRightButton();
    }

    public void onClick(View v) {
        // Taps are ignored until setOnTitleActed supplies a listener.
        if (ontitleacted == null)
            return;
        switch (v.getId()) {
            case R.id.img_left:
                ontitleacted.onClickLeftButton();
                break;
            case R.id.fl_right:
                ontitleacted.onClickRightButton();
                break;
        }
    }

    private TextView tv_down_number;

    /**
     * 显示下载数量，为0时隐藏
     */
    public void showDownNumber(int number) {
        // Any nonzero value is shown as text. For example, 3 shows "3", and a negative number also
        // shows.
        if (number == 0) {
            tv_down_number.setVisibility(View.GONE);
        } else {
            tv_down_number.setVisibility(View.VISIBLE);
            tv_down_number.setText("" + number);
        }
    }

	public void setBG(int resid) {
    	// The background layout is looked up on each call rather than cached.
    	RelativeLayout layout = (RelativeLayout) title.findViewById(R.id.rl_title_bg);
		layout.setBackgroundResource(resid);
	}

	/**
	 * Returns the last positive id set by setTitle, setRightBg or setRightSrc, or 0 if none was
	 * set.
	 */
	public int getRightBtnResId() {
		return rightBtnResid;
	}
}
