/*
 * Asks the user to retype a displayed captcha before a payment request is queued. The constructor
 * stores the request details, inflates a bottom sheet and renders the captcha with each character
 * at a random even size. Submit compares the trimmed input with the stored captcha; on a match the
 * dialog closes, a loading indicator appears and a GetDateThread carrying the handler and request
 * details joins the shared thread pool. Cancel notifies the handler and closes.
 */
package com.brinofen.ivrclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.control.GetDateThread;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.util.DialogUtil;
import com.brinofen.xlzs03ivrclient.R;

import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.StringUtils;
import org.zalvilor.utils.thread.ThreadPoolManager;

/**点播 处罚中心
 *
 */
public class Dialog_punishment extends Dialog implements View.OnClickListener{

	private ViewGroup viewGroup;
	private ImageView img_err;
	private EditText et_check;
	private TextView tv_check_num;
	private Handler handler;
	private BaseInfo info;
	private String id;
	private String paytype;
	private String captcha;
	private Context context;
	private GetDateThread thread;
	private int type;
	/**
	 * Upper bound for the random character size, 30; TEXT_OFFLINE is the lower bound, 12.
	 */
	private final int TEXT_CAPS=0X1e;
	private final int TEXT_OFFLINE=0Xc;
	public Dialog_punishment(Context context, int theme, Handler handler, BaseInfo info, String id,
							 String paytype, String captcha, int type) {
		super(context,theme);
		this.handler= handler;
		this.info=info;
		this.paytype=paytype;
		this.captcha= captcha;
		this.type=type;
		this.context=context;
		this.id=id;
		// If inflation throws, the error is logged and the view fields stay null.
		try{
		viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.pop_sp_check, null);
		setContentView(viewGroup, new ViewGroup.LayoutParams(  
				MyApplication.getInstance().getScreenUtil().getWidth(context),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Button btn_submit=(Button)viewGroup.findViewById(R.id.pop_sp_submit);
		Button btn_cancel=(Button)viewGroup.findViewById(R.id.pop_sp_cancel);
		tv_check_num =(TextView)viewGroup.findViewById(R.id.pop_sp_check_num);
		et_check=(EditText)viewGroup.findViewById(R.id.editText1);
		img_err=(ImageView)viewGroup.findViewById(R.id.pop_sp_err);
		img_err.setVisibility(View.GONE);
		setCaptcha(captcha);
		Window window = this.getWindow();
		window.setGravity(Gravity.BOTTOM);     
		window.setWindowAnimations(R.style.popup_animation);
		btn_submit.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}catch(InflateException e){
		LogUtil.e("Dialog_loading", "");
	}

	}
	/**
	 * Two dialogs match only when both infos exist, both carry an id entry and those ids are equal
	 * as strings; any missing piece gives false.
	 */
	public boolean isSameDialog(BaseInfo info){
		if(info==null||this.info==null){
			return false;
		}
		if(info.getInfo("id")==null||this.info.getInfo("id")==null){
			return false;
		}
		return ((String)info.getInfo("id")).equals((String)this.info.getInfo("id"));
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		if(viewGroup!=null){
			viewGroup.removeAllViews();
			viewGroup=null;
		}
	}


	@Override
	public void onClick(View v) {
		// Every click first hides the error icon, so a failure from an earlier submit does not
		// linger.
		img_err.setVisibility(View.GONE);
		switch(v.getId()){
		case R.id.pop_sp_cancel:
			// The handler is optional; without one, cancel only closes.
			if(handler!=null)handler.sendEmptyMessage(34234);
			dismiss();
			break;
		case R.id.pop_sp_submit:
			String capt=et_check.getText().toString().trim();
			// Only an exact match of the trimmed input dismisses and starts the payment; otherwise
			// the dialog stays open with the error icon shown.
			if(checkCaptcha(capt)){
				dismiss();
				onPay(info,id,paytype,capt,type);
			}
			break;
		}		
	}
	
	private boolean checkCaptcha(String captcha){
		// Blank input or any difference from the stored captcha, including letter case, counts as
		// a failure.
		if(StringUtils.isBlank(captcha)||!captcha.equals(this.captcha)){
			img_err.setVisibility(View.VISIBLE);
			return false;
		}		
		return true;
	}
	private void setCaptcha(String text) {
		// Blank text is shown as given, without size spans.
		if(StringUtils.isBlank(text)){
			tv_check_num.setText(text);
			return;
		}
		SpannableString msp=new SpannableString(text); 
		int length=text.length();
		// Each character gets its own span over [i, i+1), so sizes vary glyph by glyph.
		for(int i=0;i<length;i++){
			msp.setSpan(new AbsoluteSizeSpan(getRandom(),true), i, i+1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv_check_num.setText(msp);
	}
	private void onPay(BaseInfo info,String id,String paytype,String captcha,int type){
		DialogUtil.getInstance().showLoading(context);
		// A request still held from an earlier submit is cancelled and dropped before the new one
		// is queued.
		if(thread!=null){
			thread.cancel();
			thread=null;
		}
		
		thread=new GetDateThread(handler, 44,id,paytype,captcha,info,type);			
		ThreadPoolManager.getInstance().addTask(thread);	
	}
	// 随机字号，范围 TEXT_OFFLINE 到 TEXT_CAPS，取偶数
	private int getRandom() {
		// Math.random()*18+12 truncates to 12..29 and odd values are bumped, so results are even
		// numbers from 12 to 30; for example 0.5 gives 21, returned as 22.
		int radom=(int)(Math.random()*(TEXT_CAPS-TEXT_OFFLINE)+TEXT_OFFLINE);
		if(radom%2!=0){
			radom+=1;
		}
		return radom;
	}
}
