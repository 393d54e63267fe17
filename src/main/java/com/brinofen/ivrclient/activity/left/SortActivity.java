/*
 * Shows the sort page from the left menu: LeftMenuActivity's onCreate runs first, then the title
 * text is set, and the right title button opens the player screen.
 */
package com.brinofen.ivrclient.activity.left;

import android.content.Intent;
import android.os.Bundle;

import com.brinofen.ivrclient.activity.LeftMenuActivity;
import com.brinofen.ivrclient.activity.player.PlayerMainActivity;
import com.brinofen.xlzs03ivrclient.R;

import org.zalvilor.utils.LogUtil;

/**分类界面*/
public class SortActivity extends LeftMenuActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initShowViews();
	}

	protected void initShowViews()
	{
		title.setTitle(getString(R.string.title_sort));//设置标题
	}
	
	/**
     * 右侧播放图标被点击时的回调，跳转到播放界面
     */
    public void onClickRightButton() 
    {
    	LogUtil.print(5, LOGTAG, "onClickRightButton");
    	// Same jump to PlayerMainActivity as the radio page, with the same flags value.
    	Intent intent = new Intent(this, PlayerMainActivity.class);
    	
    	intent.setFlags(1000);
    	
		startActivity(intent);
    }
}
