/*
 * Shows either the privacy agreement or the fee description in a WebView, chosen by the 'type'
 * extra. onCreate builds the views, then initData fetches both URLs on a worker thread through
 * HttpManager and posts SUCCESS or FAILURE to mHandler. On the UI thread, SUCCESS loads the
 * matching URL, and FAILURE swaps the WebView for a retry message the user can tap. The loading
 * indicator is dismissed when page progress reaches 100, or at once on failure.
 */
package com.brinofen.ivrclient.activity.My;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.activity.BaseActivity;
import com.brinofen.ivrclient.control.HttpManager;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.net.HttpResult;
import com.brinofen.xlzs03ivrclient.R;

import org.zalvilor.utils.ToastUtil;
import org.zalvilor.view.TitleViewSimple;

public class FeeAgreementActivity extends BaseActivity {

	private TitleViewSimple title;
	private WebView mWebView;
	private final int SUCCESS = 0;
	private final int FAILURE = 1;
	private TextView tv_toast;

	public static final int TYPE_AGREEMENT = 1;
	public static final int TYPE_FEE = 2;

	/**
	 * Stays 0 when the extra is missing, and every branch treats 0 like TYPE_FEE, giving the user
	 * title and feeurl.
	 */
	private int type = 0;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				initWebview(true);
				// With a null result object the WebView is made visible, but no URL is loaded.
				if (msg.obj != null) {
					BaseInfo info = (BaseInfo) msg.obj;
					String Feeurl = (String) info.getInfo("feeurl");
					String Privacyurl = (String) info.getInfo("privacyurl");
					if (type == TYPE_AGREEMENT) {
						mWebView.loadUrl(Privacyurl);
					} else {
						mWebView.loadUrl(Feeurl);
					}
				}
				break;
			case FAILURE:
				dismissLoading();
				initWebview(false);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initShowViews();
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getInt("type");
		}
		if (type == TYPE_AGREEMENT) {
			title.setTitle(R.drawable.btn_back, -1, getString(R.string.agreement_title));
		} else {
			title.setTitle(R.drawable.btn_back, -1, getString(R.string.user_title));
		}
		title.setOnTitleActed(this);
		showLoading();
		initData();
	}

	protected void initShowViews() {
		this.setContentView(R.layout.activity_fee_agreement);
		title = (TitleViewSimple) findViewById(R.id.FeeAgreement_titleview);
		tv_toast = (TextView) findViewById(R.id.tv_toast);
		mWebView = (WebView) findViewById(R.id.webview);
		// LOAD_NO_CACHE makes each page load come from the network rather than from a cached copy.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setPluginsEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.requestFocus();
		mWebView.setWebChromeClient(new WebChromeClient() {

					@Override
					public void onProgressChanged(WebView view, int progress) {
						if (progress == 100) {
							dismissLoading();
						}
					}

				});

		setTips();
		webViewSetting();
		initWebview(true);
	}

	protected void initData() {
		HBaseApp.post2WorkRunnable(new Runnable() {

			@Override
			public void run() {
				// Runs on the worker thread. Status 0 carries the result object holding feeurl and
				// privacyurl. Status 999 also shows the maintenance toast, and any other status or
				// a null result becomes FAILURE.
				HttpResult result = HttpManager.getInstance().getUserUrl(FeeAgreementActivity.this);
				Message message = new Message();
				if (result != null) {
					if (result.getStatus() == 0) {
						message.what = SUCCESS;
						message.obj = result.getResultObject();
					} else if (result.getStatus() == 999) {
						ToastUtil.showMessage(FeeAgreementActivity.this,
								getString(R.string.http_system_maintain));
						message.what = FAILURE;
					} else {
						message.what = FAILURE;
					}
				} else {
					message.what = FAILURE;
				}
				mHandler.sendMessage(message);
			}
		});
	}

	@Override
	public void getMessage(Message mesage) {

	}

	public void webViewSetting() {
		WebSettings webSettings = mWebView.getSettings();

		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setAllowFileAccess(true);
	}

	@Override
	public void onClickLeftButton() {
		this.finish();
	}

	@Override
	public void onClickRightButton() {

	}

	/**
	 * Lets a plain click listener act as a text span: ClickableSpan.onClick(View) and
	 * View.OnClickListener.onClick(View) have the same signature, so this one method satisfies
	 * both.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener {

		private final View.OnClickListener mListener;

		public Clickable(View.OnClickListener l) {
			mListener = l;
		}

		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}

	}

	// 设置可点击重试的提示
	private void setTips() {
		View.OnClickListener l = new View.OnClickListener() {
			public void onClick(View v) {
				// Retrying restores the WebView, shows loading and fetches the URLs again,
				// repeating the path taken by onCreate.
				initWebview(true);
				showLoading();
				initData();
			}
		};
		String content = getString(R.string.get_user_failure);
		SpannableString spanableInfo = new SpannableString(content);
		// The clickable span runs from index 7 to the end, so only the tail of the message
		// triggers a retry; the string must have at least 7 characters or setSpan throws.
		spanableInfo.setSpan(new Clickable(l), 7, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Without LinkMovementMethod, taps on a ClickableSpan are not delivered.
		tv_toast.setMovementMethod(LinkMovementMethod.getInstance());
		tv_toast.setText(spanableInfo);
	}

	private void initWebview(boolean flag) {
		if (flag) {
			mWebView.setVisibility(View.VISIBLE);
			tv_toast.setVisibility(View.GONE);
		} else {
			mWebView.setVisibility(View.GONE);
			tv_toast.setVisibility(View.VISIBLE);
		}
	}

}
