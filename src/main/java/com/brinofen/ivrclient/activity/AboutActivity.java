/*
 * Shows the app version and, when SysConfig.bNewVersion is set, the app name and a service
 * provider's phone and company name. initView must run before initData, because initData writes
 * through the fields that initView looks up. Provider info is read from the local database first.
 * If there is none, the phone and feedback rows are hidden and a GetDateThread starts one second
 * later; its reply comes back through the base class handler into getMessage and fills the same
 * rows.
 */
package com.brinofen.ivrclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.activity.My.FeeAgreementActivity;
import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.control.GetDateThread;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.db.DBTableInfo;
import com.brinofen.ivrclient.db.SQLiteManager;
import com.brinofen.ivrclient.net.HttpResult;
import com.brinofen.xlzs03ivrclient.R;

import org.zalvilor.utils.DeviceUtil;
import org.zalvilor.utils.ViewUtils;
import org.zalvilor.view.TitleViewSimple;

public class AboutActivity extends BaseActivity {
	private ImageView img_icon;
	private TextView tv_version;
	private TextView tv_name;
	private TextView tv_phone;
	private TextView tv_company_name;
	private RelativeLayout rlyt_agreement;
	private RelativeLayout rlyt_feedback;
	private TextView tv_toast;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(SysConfig.bNewVersion) {
			setContentView(R.layout.activity_about_dizhi);
		}else {
			setContentView(R.layout.activity_about);
		}
		
		initView();
		initData();
	}

	/**
	 * Handles replies posted to the base class handler, which clears isLoading before calling
	 * this; only what 101 is routed, and other codes are only logged.
	 */
	@Override
	public void getMessage(Message message) {
		Log.d(LOGTAG, "getMessage:" + message.what);
		switch (message.what) {
			case 101: {
				OnRespGetSpInfo(message);
			}
			break;
		}
	}

	/**
	 * Does nothing when the message carries no result or the result holds no BaseInfo, so the rows
	 * hidden by initData stay hidden.
	 */
	private void OnRespGetSpInfo(Message msg) {
		HttpResult result = (HttpResult)msg.obj;
		if(result != null) {
			if(result != null) {
				BaseInfo resultObject = (BaseInfo)result.getResultObject();
				// Fresh SP info fills the phone and company lines as stored info does in initData.
				if(resultObject != null) {
					tv_toast.setVisibility(View.VISIBLE);
					rlyt_feedback.setVisibility(View.VISIBLE);
					tv_phone.setText(getResources().getString(R.string.about_tip_phone_dingzhi) + (String)resultObject.getInfo("sptel"));
					tv_company_name.setText(getResources().getString(R.string.about_tip_bottom_dingzhi) +(String)resultObject.getInfo("spname"));
				}
			}
		}
	}

	/**
	 * The name, phone, company, feedback, toast and agreement views are looked up only for the new
	 * layout; on the old layout those fields stay null, and initData touches them only in its
	 * new-version branch.
	 */
	private void initView() {
		img_icon = (ImageView) findViewById(R.id.img_icon);
		tv_version = (TextView) findViewById(R.id.tv_version);
		title = (TitleViewSimple) findViewById(R.id.about_titleview);
		if (SysConfig.bNewVersion) {
			tv_name = (TextView) findViewById(R.id.tv_name);
			tv_phone = (TextView) findViewById(R.id.tv_phone);
			tv_company_name = (TextView) findViewById(R.id.tv_company_name);
			rlyt_feedback = (RelativeLayout)findViewById(R.id.rlyt_feedback);
			tv_toast = (TextView) findViewById(R.id.tv_toast);
			rlyt_agreement = (RelativeLayout)findViewById(R.id.rlyt_agreement);
		}
	}

	private void initData() {
		title.setTitle(R.drawable.btn_back, -1, getString(R.string.more_about));
		title.setOnTitleActed(this);
        RelativeLayout.LayoutParams params = null;
		tv_version.setText("V" + DeviceUtil.getAppVersionName(this));

		// The version label is placed by a top margin derived from the icon height; for example, a
		// height of 140 from ViewUtils.getHeightOfView gives 140 * 5 / 7 = 100.
		params = (RelativeLayout.LayoutParams) tv_version.getLayoutParams();
		//TODO 获取版本号显示的位置
		params.topMargin = ViewUtils.getHeightOfView(img_icon) * 5 / 7;
        tv_version.setLayoutParams(params);
		if(SysConfig.bNewVersion) {
			BaseInfo info = SQLiteManager.getInstance().getBaseInfo("TB_SP_INFO",DBTableInfo.COL_SP_INFO,null);
			//TODO 获取version跟名字的位置
			params = (RelativeLayout.LayoutParams) tv_name.getLayoutParams();
			// The name sits higher than the version: 2/7 of the same height, so 140 gives 40.
			params.topMargin = ViewUtils.getHeightOfView(img_icon) * 2 / 7;
			tv_name.setLayoutParams(params);
			final String name = getString(R.string.app_name);
			nameStyle(name);
			if(info!=null) {
				tv_toast.setVisibility(View.VISIBLE);
				rlyt_feedback.setVisibility(View.VISIBLE);
				tv_phone.setText(getResources().getString(R.string.about_tip_phone_dingzhi) + (String)info.getInfo("sptel"));
				tv_company_name.setText(getResources().getString(R.string.about_tip_bottom_dingzhi) +(String)info.getInfo("spname"));
			}else {
				// With no stored provider info, the rows stay hidden until OnRespGetSpInfo
				// receives a reply.
				rlyt_feedback.setVisibility(View.GONE);
				tv_toast.setVisibility(View.GONE);
				// The fetch runs on the work queue one second later, and GetDateThread posts its
				// result to this activity's handler.
				HBaseApp.post2WorkDelayed(new Runnable() {
					@Override
					public void run() {
						GetDateThread spThread = new GetDateThread(handler,GetDateThread.CMD_SP_INFO);
						spThread.start();
					}
				}, 1000);
			}
		}
	}
	@Override
	public void onClickLeftButton() {
		finish();
	}
	@Override
	public void onClickRightButton() {

	}

	/**
	 * The title view is recycled after the base class teardown, and only when initView found one.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(title != null)
			title.recyle();
	}
	/**
	 * Opens FeeAgreementActivity with the extra "type" set to 2.
	 */
	public void onClickAgreement(View v) {
		Intent intent = new Intent(AboutActivity.this, FeeAgreementActivity.class);
		intent.putExtra("type", 2);
		startActivity(intent);
	}
	/**
	 * Splits long names over two lines: a name longer than 6 characters breaks after 5, so 8
	 * characters become 5 + 3; a name of exactly 6 breaks after 4 (4 + 2); a name of 5 or fewer
	 * stays on one line.
	 */
	public void nameStyle(String str){
		if(str.length()>6){
			tv_name.setLines(2);
			tv_name.setText(str.substring(0, 5)+"\n"+str.substring(5,str.length()));
		}else if(str.length()>5){
			tv_name.setLines(2);
			tv_name.setText(str.substring(0, 4)+"\n"+str.substring(4,str.length()));
		}else {
			tv_name.setSingleLine();	
			tv_name.setText(str);
		}
	}
}
