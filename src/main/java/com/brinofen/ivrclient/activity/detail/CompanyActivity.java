/*
 * Shows a heading with the name of the company from the BaseInfo passed in the intent, and embeds
 * a ChildActivity beneath it that lists that company's items (cmd 12, id = the "cpid" value). The
 * list is hosted through the LocalActivityManager, so its back key is handed to this screen. If
 * inflating the layout fails, a toast is shown and the screen closes.
 */
package com.brinofen.ivrclient.activity.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.ivrclient.activity.BaseActivity;
import com.brinofen.ivrclient.activity.player.PlayerMainActivity;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.xlzs03ivrclient.R;

import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.ToastUtil;
import org.zalvilor.view.TitleViewSimple;

public class CompanyActivity extends BaseActivity {

	// 显示容器
	private ViewGroup listview = null;
	private String cpId = "";
	private String cpName = "";
	private TextView tvCpName;

	private BaseInfo info;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_cp);
			info = (BaseInfo) getIntent().getSerializableExtra(
					getString(R.string.tag_key_obj));
			// info must be read before initShowViews, because that method shows cpName.
			cpId = (String) info.getInfo("cpid");
			cpName = (String) info.getInfo("cp");
			LogUtil.print(5, LOGTAG, "cpName:" + cpName);
			dismissLoading();
			initShowViews();
			// initTitle runs after initShowViews, which assigns title.
			initTitle();
			initList();
		} catch (InflateException e) {
			ToastUtil.showMessage(this, getText(R.string.tips_uiloading_failed).toString());
			this.finish();
		}
	}

	protected void initList() {
		String flag = "company";
		Intent i = new Intent(this, ChildActivity.class);
		i.putExtra("id", cpId);
		i.putExtra(getString(R.string.key_cmd), 12);
		// Under the fixed id "company", a repeat start reuses the existing child instead of
		// creating a second one.
		i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		View view = getLocalActivityManager().startActivity(flag, i).getDecorView();
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Removes any earlier child view, so the container only ever holds this one.
		listview.removeAllViews();
		listview.addView(view);
		view.bringToFront();
	}

	@Override
	protected void onDestroy() {
		if (listview != null) {
			listview.removeAllViews();
		}
		super.onDestroy();
	}

	public void initShowViews() {
		title = (TitleViewSimple) findViewById(R.id.base_titleview);
		listview = (ViewGroup) findViewById(R.id.listView1);
		tvCpName = (TextView) findViewById(R.id.text_cp_name);
		tvCpName.setVisibility(View.VISIBLE);
		tvCpName.setText(cpName);
		LogUtil.print(5, LOGTAG, "initShowViews:" + cpName);
	}

	private void initTitle() {
		title.setTitle(getString(R.string.title_cp));
		title.setOnTitleActed(this);
		title.setRightSrc(R.drawable.btn_playing, R.drawable.anim_playing_1);
		title.setLeftBg(R.drawable.btn_back);
	}

	@Override
	public void onClickLeftButton() {
		finish();
	}

	@Override
	public void onClickRightButton() {
		// The right title button opens the player screen.
		Intent intent = new Intent(this,PlayerMainActivity.class);
		intent.setFlags(1000);
		startActivity(intent);
	}

}
