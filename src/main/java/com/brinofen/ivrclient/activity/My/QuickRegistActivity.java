/*
 * Lets the user start a one-step registration after accepting an agreement, then reacts to login
 * events by closing the screen or showing a result dialog. The agreement checkbox enables the
 * register button, and a register click starts quick registration through the application's login
 * controller and opens a dialog. Events arrive through update, and the flag bQuickRegist decides
 * whether leaving the screen cancels the pending login.
 */
package com.brinofen.ivrclient.activity.My;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.BaseActivity;
import com.brinofen.ivrclient.dialog.Dialog_quick_regist;
import com.brinofen.xlzs03ivrclient.R;

import java.util.Calendar;
import java.util.Observable;

import org.zalvilor.bean.EvtInfo;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.view.TitleViewSimple;

public class QuickRegistActivity extends BaseActivity  implements CompoundButton.OnCheckedChangeListener{
	
	private TextView tv_read;
	private CheckBox cb_read;
	private Button btn_quick_regist;
	/**
	 * Time of the last accepted register click in milliseconds; at 0 any click is accepted.
	 */
	private long clickTime = 0;
	private Dialog_quick_regist dialog_quick_regist;
	public static int HIGH_LIGHT_COLOR=0xFFE40077;    //Spannable高亮颜色
	/**
	 * True once quick registration has been started; while false, the back key and the left title
	 * button cancel the login through the controller.
	 */
	private boolean bQuickRegist = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_regist);
		initViews();
		setReadTips();
	}

	private void initViews() {
		tv_read = (TextView) findViewById(R.id.tv_read);
		cb_read = (CheckBox) findViewById(R.id.cb_read);
		cb_read.setOnCheckedChangeListener(this);
		btn_quick_regist = (Button) findViewById(R.id.btn_quick_regist);
		title = (TitleViewSimple) findViewById(R.id.quick_titleview);
		title.setTitle(R.drawable.btn_back, R.drawable.btn_title_login,
				getString(R.string.quick_regist_title));
		title.setOnTitleActed(this);
	}

	private void setReadTips() {
		View.OnClickListener click = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QuickRegistActivity.this,FeeAgreementActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		};
		String content = getString(R.string.quick_regist_read);
		SpannableString spanableInfo = new SpannableString(content);
		// Characters 4 to 7 of the resource string become a tappable, highlighted link to the
		// agreement screen, so the string must be at least 8 characters long or setSpan throws.
		spanableInfo.setSpan(new Clickable(click), 4, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(new Clickable(click), 4, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(new ForegroundColorSpan(HIGH_LIGHT_COLOR), 4, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// LinkMovementMethod is what passes taps on the text to the ClickableSpan.
		tv_read.setMovementMethod(LinkMovementMethod.getInstance());
		tv_read.setText(spanableInfo);
	}
	
	public void onRegisterClick(View view){
		long curTime = Calendar.getInstance().getTimeInMillis();
		// A click is accepted only if more than 2000 ms have passed since clickTime.
		if(curTime-clickTime>2000){
			clickTime = curTime;
			bQuickRegist = true;
			MyApplication.getInstance().getLoginCtrl().quickRegister();
			showTips(1);
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
		if (data != null) {
			EvtInfo event = (EvtInfo) data;
			switch (event.mEvt) {
			case 1001:{//STATUS_LOGIN_SUCCESS
				LogUtil.e(LOGTAG, "STATUS_LOGIN_SUCCESS");
				finish();
				break;
			}
			case 1002:{//STATUS_LOGIN_FAIL
				LogUtil.e(LOGTAG, "STATUS_LOGIN_FAIL");
				finish();
				break;
			}
			case 1003:{//STATUS_REGISTER_SUCCESS
				LogUtil.e(LOGTAG, "STATUS_REGISTER_SUCCESS");
				finish();
				break;
			}
			case 1004:{//STATUS_REGISTER_FAIL
				LogUtil.e(LOGTAG, "STATUS_REGISTER_FAIL");
				break;
			}
			case 1005:{//STATUS_PHOTO_CHANGED
				LogUtil.e(LOGTAG, "STATUS_PHOTO_CHANGED");
				break;
			}
			case 1010:{//STATUS_GET_SMS_ACTION
				LogUtil.e(LOGTAG, "STATUS_GET_SMS_ACTION");
				showTips(event.mArg);
				// An argument of 2 clears the flag, so leaving afterwards cancels the login; any
				// other value keeps quick registration marked as started. The same value selects
				// the dialog's content.
				bQuickRegist = !(event.mArg == 2);
				break;
			}
			}
		}
		// The base class receives every event, including null data.
		super.update(observable, data);
	}
	

	@Override
	public void onClickLeftButton() {
		// Cancels the pending login only if quick registration was never started, then always
		// closes.
		if(!bQuickRegist){MyApplication.getInstance().getLoginCtrl().onCancelLogin();}
		finish();
	}

	@Override
	public void onClickRightButton() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("tag_key_boolean", true);
		startActivity(intent);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The register button is enabled, with its active background, only while the agreement
			// box is checked.
			if (isChecked) {
				btn_quick_regist
						.setBackgroundResource(R.drawable.btn_quick_regist);
				btn_quick_regist.setEnabled(true);
			} else {
				btn_quick_regist
						.setBackgroundResource(R.drawable.btn_quick_regist_u);
				btn_quick_regist.setEnabled(false);
			}
	}

	/**
	 * Adapts a plain click listener to a ClickableSpan, whose onClick receives the tapped text
	 * view.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener {
		private final View.OnClickListener mListener;

		public Clickable(View.OnClickListener listener) {
			mListener = listener;
		}

		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}
	}
	
	/**
	 * 显示相应的弹出dialog
	 * @param state 用于显示不同消息种类
	 */
	public void showTips(int state){
	        	// Every call ends with a new dialog: a showing one is dismissed first and any
	        	// earlier instance is dropped.
	        	if(dialog_quick_regist == null){
					dialog_quick_regist = new Dialog_quick_regist(this, R.style.ModelDialog);
				}else if(dialog_quick_regist.isShowing()){
					dialog_quick_regist.dismiss();
					dialog_quick_regist = null;
					dialog_quick_regist = new Dialog_quick_regist(this, R.style.ModelDialog);
				}else {
					dialog_quick_regist = null;
					dialog_quick_regist = new Dialog_quick_regist(this, R.style.ModelDialog);
				}
	        	dialog_quick_regist.setDialog(state);
	        	dialog_quick_regist.setOnDialogClickListener(new Dialog_quick_regist.OnDialogClickListener() {
	        		@Override
	        		public void onClickRightButton() {
	        			// Dismisses the dialog and retries quick registration; the isShowing check
	        			// ignores clicks on a dialog that is no longer shown.
	        			if(dialog_quick_regist!=null&&dialog_quick_regist.isShowing()){
	        				dialog_quick_regist.dismiss();
	        				MyApplication.getInstance().getLoginCtrl().quickRegister();
	        			}
	        		}
	        		
	        		@Override
	        		public void onClickLeftButton() {
	        			if(dialog_quick_regist!=null&&dialog_quick_regist.isShowing()){
	        				dialog_quick_regist.dismiss();
	        				// Only in state 2 does the left button open manual registration;
	        				// manual_regist ignores its View argument, so a fresh View is passed.
	        				if(dialog_quick_regist.getState()==2){
	        					manual_regist(new View(QuickRegistActivity.this));
	        				}
	        			}
	        		}
	        	});
	        	dialog_quick_regist.show();
	        	// Resetting clickTime lets the next register click through regardless of the 2000
	        	// ms gap.
	        	clickTime = 0;
	}
	
	/**
	 * 手动注册
	 */
	public void manual_regist(View v){
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("tag_key_boolean", false);
				startActivity(intent);		
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key cancels the pending login only when quick registration was not started; the
    	// default key handling runs either way.
    	if (keyCode == KeyEvent.KEYCODE_BACK && !bQuickRegist){
    		MyApplication.getInstance().getLoginCtrl().onCancelLogin();
    	} 
    	return super.onKeyDown(keyCode, event);
    }
	
}
