/*
 * Shows a small untitled dialog screen whose text and buttons depend on the numeric taskid passed
 * in its intent. Code 110 offers a new version, forced or not, with its description. Other codes
 * report no update, a failure, or an installable package. Depending on the code, the left button
 * asks VersionDownService to download (type 2) or install (type 3). The right button only closes
 * the screen, and Back exits the whole app when the update is forced.
 */
package com.brinofen.ivrclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.service.VersionDownService;
import com.brinofen.xlzs03ivrclient.R;

import org.zalvilor.utils.LogUtil;

public class UpdateToastActivity extends Activity implements View.OnClickListener {
	private TextView tv_content;// 内容布局
	private EditText tv_desc;//detail
	private Button btn_left, btn_right;// 左右按钮
	String LOGTAG = "UpdateToastActivity";
	private final int INSTALL_APK = 1101;//安装APK

	/**
	 * Selects the layout and button behavior; 0 means no valid code was passed and the screen
	 * closes at once.
	 */
	private int toastId;

    /**
     * When true, the user cannot skip the update: the right button is hidden and Back exits the
     * app.
     */
    private boolean isForce=false;// true为强制升级

    private String desc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update_toast);
		toastId = getIntent().getIntExtra("taskid", 0);
		isForce = getIntent().getBooleanExtra("isforce", false);
		desc = getIntent().getStringExtra("detail");
		// Views are bound only for a valid code; unknown non-zero codes are closed later by
		// initData.
		if (toastId != 0) {
			initViews();
			initData();
		} else {
			finish();
		}
	}

	// 初始化View对象
	private void initViews() {
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_desc = (EditText) findViewById(R.id.tv_desc);
		btn_left = (Button) findViewById(R.id.btn_left);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}

	// 初始化数据
	private void initData() {
		// Hidden first, so the description appears only for code 110 with a non-empty detail.
		tv_desc.setVisibility(View.GONE);
		LogUtil.print(Log.ERROR, LOGTAG, "initData()  toastId:" + toastId);
		switch (toastId) {
		case 110:// 有新版本
			
			// A forced update leaves a single button, so the only choice is to update.
			if (isForce) {// 强制更新时
				btn_left.setText(R.string.dialog_update_toast_force_button);
				btn_right.setVisibility(View.GONE);
				tv_content.setText(R.string.update_version_force_new);
			} else {
				btn_left.setText(getString(R.string.dialog_update_toast_left_button));
				btn_right.setText(getString(R.string.dialog_update_toast_right_button));
				tv_content.setText(R.string.update_version_have_new);
			}
			
			if ((desc != null) && (!desc.equals(""))) {
				tv_desc.setVisibility(View.VISIBLE);
				tv_desc.setText(desc);
				// Puts the cursor at the start so the description is shown from its beginning.
				tv_desc.setSelection(0);// 显示到最上层
			}
			break;

		case 111:// 没有新版本
			btn_left.setText(R.string.ok);
			btn_right.setVisibility(View.GONE);
			tv_content.setText(R.string.update_version_have_no_new);
			break;

		case 112:
			btn_left.setText(R.string.ok);
			btn_right.setVisibility(View.GONE);
			tv_content.setText(R.string.update_version_fail);
			break;

		case 113:
			btn_left.setText(getString(R.string.ok));
			btn_right.setText(getString(R.string.cancel));
			tv_content.setText(R.string.update_version_install_apk);
			break;

		// Same text and buttons as 113; both lead to installing on the left button.
		case 114:// 安装包已存在
			btn_left.setText(getString(R.string.ok));
			btn_right.setText(getString(R.string.cancel));
			tv_content.setText(R.string.update_version_install_apk);
			break;

		case 116:
			btn_left.setText(R.string.ok);
			btn_right.setVisibility(View.GONE);
			tv_content.setText(R.string.update_version_fail);
			break;

		// Shown during a forced update to lead the user to install.
		case INSTALL_APK://强制更新时，引导用户安装
			btn_left.setText(R.string.dialog_update_toast_install_button);
			btn_right.setVisibility(View.GONE);
			tv_content.setText(R.string.update_version_force_new);
			break;

		default:
			LogUtil.print(Log.ERROR, LOGTAG, " initData() unknown message finish toastId:" + toastId);
			finish();
			break;
		}

	}

	@Override
	public void onClick(View v) {
		LogUtil.print(Log.WARN, LOGTAG, "onClick:" + toastId);
		switch (v.getId()) {
		case R.id.btn_left:
			switch (toastId) {
			case 110:
				LogUtil.print(Log.WARN, LOGTAG,
						"onClick  MESSAGE_HAVE_NEW_VERSION:" + toastId);
				// An already existing package switches the dialog to code 114 and redraws it in
				// place; returning here keeps the screen open instead of downloading again.
				if(VersionDownService.isExist()){
					toastId=114;
					LogUtil.print(Log.WARN, LOGTAG,
							"onClick  MESSAGE_FILE_IS_EXIST:" + toastId);
					initViews();
					initData();
					return;
				}
				LogUtil.print(Log.WARN, LOGTAG,
						"onClick  MESSAGE_HAVE_NEW_VERSION DOWN_APP:");
				Intent intent = new Intent(UpdateToastActivity.this,
						VersionDownService.class);
				// Type 2 asks the service to download the new version.
				intent.putExtra("type", 2);
				this.startService(intent);
				// A forced update closes the whole app once the download is requested.
				if (isForce) {
					MyApplication.getInstance().exit();
					LogUtil.print(Log.WARN, LOGTAG,
							"onClick  isForce==true ");
				}
				break;

			// Type 3 asks the service to install the package.
			case 114:
			case INSTALL_APK:
			case 113:
				LogUtil.print(Log.WARN, LOGTAG, "onClick  INSTALL_APK:"
						+ toastId);
				Intent installapk = new Intent(UpdateToastActivity.this,
						VersionDownService.class);
				installapk.putExtra("type", 3);
				this.startService(installapk);
				break;

			default:
				break;
			}
			// Any left-button action that does not redraw closes the dialog, which returns control
			// to the caller's onActivityResult.
			finish();
			break;

		case R.id.btn_right:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back never just closes the dialog; for a forced update it exits the app, otherwise
			// it is ignored.
			if (isForce) {
				MyApplication.getInstance().exit();
			}
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
