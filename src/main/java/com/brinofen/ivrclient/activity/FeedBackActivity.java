/*
 * Collects free-text feedback and submits it: the title's right button shows a dialog asking for
 * optional contact details, the dialog's choice comes back to feedBackHandler, and submitFeedBack
 * either sends the content on a GetDateThread or, with no network, stores it in TB_FEEDBACK. The
 * same handler receives the send result and finishes the activity after a toast.
 */
package com.brinofen.ivrclient.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import com.brinofen.ivrclient.control.GetDateThread;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.db.SQLiteManager;
import com.brinofen.ivrclient.net.HttpResult;
import com.brinofen.ivrclient.util.DialogUtil;
import com.brinofen.xlzs03ivrclient.R;

import java.util.ArrayList;
import java.util.List;

import org.zalvilor.utils.NetWorkTool;
import org.zalvilor.utils.StringUtils;
import org.zalvilor.utils.ToastUtil;
import org.zalvilor.view.TitleViewSimple;

public class FeedBackActivity extends BaseActivity {
	private EditText content_edit;
	private String content;
	private String contact;
	private GetDateThread thread;
	/**
	 * Serves both as the message code for the offline path and as a result status that selects the
	 * maintenance toast.
	 */
	private final int NONET = 999;  // 显示网络不好时

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	private void initViews() {
		setContentView(R.layout.activity_feedback);
		title = (TitleViewSimple) findViewById(R.id.titleview);
		title.setTitle(R.drawable.btn_back, R.drawable.btn_submit, getString(R.string.more_feedBack));
		title.setOnTitleActed(this);
		content_edit = (EditText) findViewById(R.id.phone_edit);
	}

	@Override
	public void getMessage(Message mesage) {
	}

	@Override
	public void onClickLeftButton() {
		finish();
	}

	@Override
	public void onClickRightButton() {
		content = content_edit.getText().toString();
		// Empty content leaves the screen as it is, with no dialog and no message.
		if (StringUtils.isEmpty(content)) {
			return;
		}
		DialogUtil.getInstance().showFeedBackTips(FeedBackActivity.this, feedBackHandler);
	}

	private Handler feedBackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			HttpResult result = null;
			switch (msg.what) {
			// Codes 111 and 222 come from the feedback tips dialog: 111 submits with an empty
			// contact, and 222 submits with the contact string carried in msg.obj.
			case 111: // 不发送联系方式
				submitFeedBack("");
				break;
			case 222:
				submitFeedBack((String) msg.obj);
				break;
			// Result of the network submission: status 0 shows success, NONET the maintenance
			// toast and any other status the failure toast; the screen closes in every case.
			case 27:// 提交结果
				result = (HttpResult) (msg.obj);
				if (result.getStatus() == 0) {
					ToastUtil.showMessage(FeedBackActivity.this, FeedBackActivity.this.getString(R.string.feedback_send_success));
				} else if (result.getStatus() == NONET) {
					ToastUtil.showMessage(FeedBackActivity.this, getString(R.string.http_system_maintain));
				} else {
					ToastUtil.showMessage(FeedBackActivity.this, FeedBackActivity.this.getString(R.string.send_fail));
				}
				finish();
				break;
			// Offline path: the feedback was saved locally, and the user still gets the success
			// toast.
			case NONET:
				ToastUtil.showMessage(FeedBackActivity.this, FeedBackActivity.this.getString(R.string.feedback_send_success));
				finish();
				break;
			}
		}

	};

	private void submitFeedBack(String phone) {
		contact = phone;
		// Any earlier submission thread is cancelled and dropped before a new one starts, so only
		// one request is pending.
		if (thread != null) {
			thread.cancel();
			thread = null;
		}
		BaseInfo baseInfo = new BaseInfo();
		baseInfo.saveInfo("content", content);
		baseInfo.saveInfo("contact", contact);
		if (!NetWorkTool.isNetworkAvailable(this)) { // 检测网络
			SQLiteManager.getInstance().saveDate("TB_FEEDBACK", baseInfo);
			Message msg = new Message();
			msg.what = NONET;
			feedBackHandler.sendMessage(msg);
		} else {
			List<BaseInfo> list = new ArrayList<BaseInfo>();
			list.add(baseInfo);
			thread = new GetDateThread(feedBackHandler, GetDateThread.CMD_FEEDBACK, list);   // 给系统发送内容
			thread.start();
		}
	}
}
