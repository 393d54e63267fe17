/*
 * Shows a titled screen whose body hosts the zone list activity, started in free-zone mode through
 * the local activity manager, with that activity's decor view placed inside this screen's
 * container view. onCreate inflates the layout, looks up the title bar and container, sets up the
 * title, then embeds the list, so initShowViews must run before initTitle and initList, which both
 * use the fields it sets. If inflation throws, a toast is shown and the screen finishes. The
 * title's left button closes the screen and the right one opens the player.
 */
package com.brinofen.ivrclient.activity.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.brinofen.ivrclient.activity.BaseActivity;
import com.brinofen.ivrclient.activity.player.PlayerMainActivity;
import com.brinofen.xlzs03ivrclient.R;

import org.zalvilor.utils.ToastUtil;
import org.zalvilor.view.TitleViewSimple;

public class FreeZoneActivity extends BaseActivity {

	public static int selectSign = 1000;
	
	private ViewGroup listview = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_freezone_list);
			dismissLoading();
			initShowViews();
			initTitle();
			initList();
		} catch (InflateException e) {
			ToastUtil.showMessage(this, getText(R.string.tips_uiloading_failed)
					.toString());
			finish();
		}
	}

	protected void initList() {
		Intent intent = new Intent(this, ZoneActivity.class);
		// The extra, keyed by a string resource, tells the zone list which page to show.
		intent.putExtra(getString(R.string.tag_select_sign), ZoneActivity.FREE_ZONE_PAGE);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		// Embed the zone list activity's window inside this container
		Window window = getLocalActivityManager().startActivity("freezone", intent);
		View view = window.getDecorView();
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// Clearing first keeps the container holding a single embedded window.
		listview.removeAllViews();
		listview.addView(view);
		view.bringToFront();
	}
	
	@Override
	protected void onDestroy() {
		// The view lookup may not have run if inflation failed before finish, leaving the field
		// null.
		if(listview != null){
			listview.removeAllViews();
		}
		
		super.onDestroy();
	}

	public void initShowViews() {
		title = (TitleViewSimple) findViewById(R.id.base_titleview);
		listview = (ViewGroup) findViewById(R.id.listView1);
	}

	private void initTitle() {
		title.setTitle(getString(R.string.title_feerzone));
		title.setOnTitleActed(this);
		title.setRightSrc(R.drawable.btn_playing,R.drawable.anim_playing_1);
		title.setLeftBg(R.drawable.btn_back);
	}

	@Override
	public void onClickLeftButton() {
		finish();
	}
	
	@Override
	public void onClickRightButton() {
		Intent intent = new Intent(this,
				PlayerMainActivity.class);
		// setFlags replaces every flag on the intent rather than adding to it.
		intent.setFlags(1000);
		startActivity(intent);
	}

}
