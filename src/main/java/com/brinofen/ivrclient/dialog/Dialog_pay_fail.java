/*
 * Shows a bottom-anchored failure notice with the supplied text, sized from the application's
 * screen helper, and closes when its cancel area is tapped.
 */
package com.brinofen.ivrclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.xlzs03ivrclient.R;

public class Dialog_pay_fail extends Dialog implements View.OnClickListener{

	private ViewGroup viewGroup;
	private TextView failText;

	public Dialog_pay_fail(Context context, int theme,String text) {
		super(context,theme);
		viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.pop_pay_fail, null);
		// Width comes from the application's screen helper instead of a layout constant.
		setContentView(viewGroup, new ViewGroup.LayoutParams(  
				MyApplication.getInstance().getScreenUtil().getWidth(context),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		RelativeLayout btn_cancel=(RelativeLayout)viewGroup.findViewById(R.id.pop_login_cancel);
		failText=(TextView)viewGroup.findViewById(R.id.pop_pay_fail_text);
		btn_cancel.setOnClickListener(this);
		failText.setText(text);
		
		// Anchors the window to the bottom of the screen and applies the popup animation style.
		Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);     
        window.setWindowAnimations(R.style.popup_animation);
	}
	
	/**
	 * The root is nulled after clearing, so a second dismiss skips the cleanup.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if(viewGroup!=null){
			viewGroup.removeAllViews();
			viewGroup=null;
		}
	}

	/**
	 * Only the cancel area is registered, so any click reaching here closes the dialog.
	 */
	@Override
	public void onClick(View arg0) {
		dismiss();
	}

}
