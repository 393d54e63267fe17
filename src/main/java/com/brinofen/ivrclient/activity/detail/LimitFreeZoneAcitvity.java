/*
 * Mirrors the free zone screen but embeds the zone list in limited-free mode under its own title.
 * onCreate inflates the layout, binds the title bar and container, configures the title and then
 * embeds the list, so view lookup must come first. Unlike the free zone screen, inflation errors
 * are not caught here and no loading dismissal is made. The title's left button closes the screen
 * and the right one opens the player.
 */
package com.brinofen.ivrclient.activity.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.brinofen.ivrclient.activity.BaseActivity;
import com.brinofen.ivrclient.activity.player.PlayerMainActivity;
import com.brinofen.xlzs03ivrclient.R;

import org.zalvilor.view.TitleViewSimple;

public class LimitFreeZoneAcitvity extends BaseActivity {
	
	private ViewGroup listview = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freezone_list);
		initShowViews();
		initTitle();
		initList();
	}

	protected void initList() {
		Intent intent = new Intent(this, ZoneActivity.class);
		// Selects the limited-free page of the zone list through the same extra key used by the
		// free zone screen.
		intent.putExtra(getString(R.string.tag_select_sign), ZoneActivity.LIMIT_FREE_ZONE_PAGE);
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
		// Guards the case where the container was never bound.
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
		title.setTitle(getString(R.string.title_limitfeerzone));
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
		Intent intent = new Intent(this, PlayerMainActivity.class);
		// setFlags replaces every flag on the intent rather than adding to it.
		intent.setFlags(1000);
		startActivity(intent);
	}

}
