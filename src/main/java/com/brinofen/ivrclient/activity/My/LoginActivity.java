/*
 * Drives one screen for either phone login or registration, chosen by a boolean extra at creation;
 * each mode inflates its own layout and binds only the views that layout holds. Both modes send
 * the phone number and a 4-character code to the shared login controller. Results come back as
 * EvtInfo events in update, which clears the isDoing guard and then either finishes the screen or
 * shows an error. In registration mode, a checkbox toggles whether the submit button is enabled
 * and which background it uses, and the read text links to the fee and agreement pages.
 */
package com.brinofen.ivrclient.activity.My;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.BaseActivity;
import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.control.RegisterCoderTimer;
import com.brinofen.ivrclient.data.ConstantTools;
import com.brinofen.xlzs03ivrclient.R;

import java.util.Observable;

import org.zalvilor.bean.EvtInfo;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.NetWorkTool;
import org.zalvilor.utils.ToastUtil;
import org.zalvilor.view.TitleViewSimple;

/**
 * 注册/登录
 */
public class LoginActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	private TextView textView_phone; // 手机号码
	private TextView textView_code; // 验证码
	private TextView textView_get_code; // 获取验证码
	private TextView textView_fast_register; // 快速注册
	private TextView textView_login; // 登录
	private TextView tv_myLoginReg_tip; // 登录、注册的提示语
	private CheckBox cb_read;
	/**
	 * onCreate overwrites this from the 'tag_key_boolean' extra, which defaults to false, so a
	 * missing extra opens registration.
	 */
	private boolean isLogin = true;
	private TextView tv_read;
	public static int HIGH_LIGHT_COLOR = 0xffe40077;// 高亮颜色
	private RegisterCoderTimer timer;
	private View rlyt_register_agreement; // 注册下的已阅读
	private View layout_regist_tip;
	/**
	 * True while a request sent from this screen is waiting for its result; it blocks repeat
	 * submits and tells update whether a failure event belongs to this screen.
	 */
	private boolean isDoing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isLogin = getIntent().getBooleanExtra("tag_key_boolean", false);
		LogUtil.print(5, LOGTAG, "onCreate isLogin:" + isLogin);
		if (isLogin) {
			setContentView(R.layout.activity_login); // 登录界面
		} else {
			setContentView(R.layout.activity_register);
		}
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView()
	{
		// title
		title = (TitleViewSimple) findViewById(R.id.login_titleview);
		if (isLogin)
		{
			title.setTitle(R.drawable.btn_back, -1, getString(R.string.login_title));
		}
		else
		{
			title.setTitle(R.drawable.btn_back, -1, getString(R.string.regist_title));
		}
		title.setOnTitleActed(this);

		textView_phone = (TextView) findViewById(R.id.editText_phone);
		textView_code = (TextView) findViewById(R.id.editText_code);
		textView_get_code = (TextView) findViewById(R.id.button_getCode);
		textView_fast_register = (TextView) findViewById(R.id.tv_fast_regist);
		layout_regist_tip = findViewById(R.id.layout_regist_tip);
		textView_login = (TextView) findViewById(R.id.button_login);

		// tv_read and cb_read are looked up only in registration mode and stay null in login mode,
		// so setReadTips and the checkbox listener must only run for registration.
		if (!isLogin)
		{
			layout_regist_tip.setVisibility(View.GONE);
			textView_login.setText(getString(R.string.quick_regist_title));
			tv_read = (TextView) findViewById(R.id.tv_read);
			cb_read = (CheckBox) findViewById(R.id.cb_read);
			cb_read.setOnCheckedChangeListener(this);
		}
		else
		{
			// 下划线
			textView_fast_register.setText(Html.fromHtml("<u>" + textView_fast_register.getText().toString() + "</u>"));
			tv_myLoginReg_tip = (TextView) findViewById(R.id.tv_login_regist_tip);
			// When SysConfig.bNewVersion is set, a different tip text replaces the one from the
			// layout.
			if(SysConfig.bNewVersion) {
				tv_myLoginReg_tip.setText(getResources().getString(R.string.login_regist_tip_dingzhi));
			}
		}

	}

	private void initData()
	{
		timer = RegisterCoderTimer.getInstance(textView_get_code, this);
		timer.resume();
		if (!isLogin)
			setReadTips();
	}

	// 获取验证码
	public void onclick_get_register_code(View v)
	{
		if (ConstantTools.checkPhone(textView_phone.getText().toString(), this))
		{
			if (!NetWorkTool.isNetworkAvailable(this))
			{
				ToastUtil.showMessage(this, getString(R.string.tip_net_err));
			}
			else
			{
				// The button is disabled before the request is sent, so repeated taps cannot send
				// several code requests.
				v.setEnabled(false);
				MyApplication
						.getInstance()
						.getLoginCtrl()
						.getRegisterCode(textView_phone.getText().toString(),
								textView_get_code);
			}
		}
	}

	// 快速注册
	public void onclick_fast_register(View v)
	{
		Intent i = new Intent(this, QuickRegistActivity.class);
		startActivity(i);
	}

	// 点击登录
	public void onclick_login(View v)
	{
		// check() runs first and shows its own toast for invalid input. isDoing then blocks a
		// second submit until update reports a result. Registration uses the same login call.
		if (check() && !isDoing)
		{
			if (isLogin)
			{
				ToastUtil.showMessage(this,getString(R.string.logining_tip));
			}
			else
			{
				ToastUtil.showMessage(this,getString(R.string.registing_tip));
			}
			isDoing = true;
			MyApplication.getInstance().getLoginCtrl()
					.login(textView_phone.getText().toString(), textView_code.getText().toString());
		}
	}

	/**
	 * Passes only when checkPhone accepts the number and the code has exactly 4 characters: '123'
	 * shows check_number_false and returns false, while '1234' returns true.
	 */
	private boolean check() {
		boolean z = false;
		if (ConstantTools.checkPhone(textView_phone.getText().toString(), this)) {
			String code = textView_code.getText().toString();
			if (code == null || code.equals("")) {
				ToastUtil.showMessage(this, getString(R.string.quickreg_codenotnull));
			} else {
				if (code.length() != 4) {
					ToastUtil.showMessage(this, getString(R.string.check_number_false));
				} else {
					z = true;
				}
			}

		}

		return z;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onClickLeftButton()
	{
		finish();
	}

	@Override
	public void onClickRightButton()
	{

	}

	@Override
	public void update(Observable observable, Object data)
	{
		// Events with null data skip the switch but still reach super.update at the end.
		if (data != null)
		{
			EvtInfo event = (EvtInfo) data;
				switch (event.mEvt)
			{
			case 1001:
				LogUtil.e(LOGTAG, "STATUS_LOGIN_SUCCESS");
				isDoing = false;
				this.finish();
				break;
			// A failure while this screen has a request pending shows the error text if it is
			// non-empty and keeps the screen open; a failure with nothing pending from here
			// finishes the screen.
			case 1002:
				LogUtil.e(LOGTAG, "STATUS_LOGIN_FAIL");
				if (isDoing)
				{
					isDoing = false;
					String errdesc = (String) event.mObject;
					if (errdesc != null && !errdesc.equals(""))
					{
						ToastUtil.showMessage(this,errdesc);
					}
				}
				else
				{
					this.finish();
				}
				break;
			case 1003:
				LogUtil.e(LOGTAG, "STATUS_REGISTER_SUCCESS");
				isDoing = false;
				this.finish();
				break;
			// Follows the same rule as a login failure, but shows no message.
			case 1004:
				LogUtil.e(LOGTAG, "STATUS_REGISTER_FAIL");
				if (isDoing)
				{
					isDoing = false;
				}
				else
				{
					this.finish();
				}
				break;
			// Event 1008 fills the code field from mExtra; event 1009 shows its message and stops
			// the timer bound to the get-code view.
			case 1008:
				textView_code.setText(event.mExtra);
				break;
			case 1009:
				ToastUtil.showMessage(this,((String) event.mObject));
				RegisterCoderTimer.getInstance(textView_get_code, this).stop();
				break;
			}
		}
		super.update(observable, data);
	}

	class Clickable extends ClickableSpan implements View.OnClickListener
	{

		private final View.OnClickListener mListener;

		public Clickable(View.OnClickListener l)
		{
			mListener = l;
		}

		@Override
		public void onClick(View v)
		{
			mListener.onClick(v);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if (isChecked)
		{
			textView_login.setBackgroundResource(R.drawable.btn_quick_regist);
			textView_login.setEnabled(true);
		}
		else
		{
			textView_login.setBackgroundResource(R.drawable.btn_quick_regist_u);
			textView_login.setEnabled(false);
		}
	}

	// 设置注册的已阅读
	private void setReadTips()
	{

		View.OnClickListener l1 = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(LoginActivity.this, FeeAgreementActivity.class);
				intent.putExtra("type", FeeAgreementActivity.TYPE_AGREEMENT);
				startActivity(intent);
			}
		};
		View.OnClickListener l2 = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(LoginActivity.this, FeeAgreementActivity.class);
				intent.putExtra("type", FeeAgreementActivity.TYPE_FEE);
				startActivity(intent);
			}
		};
		// The spans below need the text to have at least 9 characters, or setSpan throws when the
		// second span is set.
		String content = getString(R.string.quick_regist_read);
		SpannableString spanableInfo = new SpannableString(content);
		// Characters 4 to 8 of the read text open the fee page (l2), those from 9 on the agreement (l1).
		spanableInfo.setSpan(new Clickable(l2), 4, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(new Clickable(l1), 9, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The fee link colored with the highlight color so it stands out.
		spanableInfo.setSpan(new ForegroundColorSpan(HIGH_LIGHT_COLOR), 4, 8,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_read.setMovementMethod(LinkMovementMethod.getInstance());
		tv_read.setText(spanableInfo);
	}
}
