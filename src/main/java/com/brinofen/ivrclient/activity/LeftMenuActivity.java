/*
 * Abstract base for function pages shown inside IVRClientActivity: it loads the shared main_base
 * layout with a title bar and observes the upload control, the download list and the network
 * monitor. onCreate registers with all three and onDestroy removes the same three registrations.
 * update maps event codes: 3000 and 3001 pass network loss or recovery to onNetChage, and 8000
 * saves the download count and shows it on the title.
 */
package com.brinofen.ivrclient.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.control.NetMonitorControl;
import com.brinofen.xlzs03ivrclient.R;

import java.util.Observable;
import java.util.Observer;

import org.zalvilor.bean.EvtInfo;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.PreferencesUtils;
import org.zalvilor.view.TitleViewSimple;

public abstract class LeftMenuActivity extends BaseActivity implements Observer {

	protected LinearLayout viewGroup = null; // 整个功能的页面布局

	/** 
	 * 首页点击左边按钮 显示左侧菜单
	 */
	public void onClickLeftButton() {
		LogUtil.print(5, LOGTAG, "onClickLeftButton");
		// The left menu opens only when this page is hosted as a child of IVRClientActivity;
		// otherwise the click does nothing.
		if (getParent() != null && ((getParent() instanceof IVRClientActivity))) {
			((IVRClientActivity) getParent()).showLeftMenu();
		}
	}

	/*
	 * 网络改变事件
	 */
	protected boolean onNetChage(boolean state) {
		// Recovery (true) reruns init(true); loss (false) changes nothing here and is just
		// returned.
		if (state) {			
			init(true);
		}
		return state;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_base); // 设置整个activity 的布局
		// The monitor comes from the app's global object registry, keyed by class name; onDestroy
		// looks it up the same way to unregister.
		NetMonitorControl mCenter = (NetMonitorControl) HBaseApp.getGlobalObjs(NetMonitorControl.class.getName());
		MyApplication.getInstance().getUploadControl().addObserver(this);
		MyApplication.getInstance().getDownLoaderList().addObserver(this);
		mCenter.addObserver(this);
		// initView must follow setContentView, since findViewById needs the inflated main_base
		// layout.
		initView();
	}

	public void initView() {
		viewGroup = (LinearLayout) findViewById(R.id.linearLayout);
		title = (TitleViewSimple) findViewById(R.id.base_titleview);
		title.setOnTitleActed(this);
		title.setRightSrc(R.drawable.btn_playing, R.drawable.anim_playing_1);
		title.setLeftBg(R.drawable.btn_show_left_menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String name = getComponentName().getClassName();
		// MyActivity shows no download count; every other page shows the last saved count, or 0 if
		// none was saved.
		if (name == null || name.equals("com.brinofen.ivrclient.activity.My.MyActivity")) {
		} else {
			title.showDownNumber(PreferencesUtils.getInt(this, "down_num_key", 0));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		title.recyleDrawable();
		NetMonitorControl mCenter = (NetMonitorControl) HBaseApp.getGlobalObjs(NetMonitorControl.class.getName());
		// Remove each registration made in onCreate so the observables stop calling this destroyed
		// page.
		MyApplication.getInstance().getUploadControl().deleteObserver(this);
		MyApplication.getInstance().getDownLoaderList().deleteObserver(this);
		mCenter.deleteObserver(this);
		if (viewGroup != null) {
			viewGroup.removeAllViews();
			viewGroup = null;
		}
		if (title != null) {
			title.recyle();
			title = null;
		}
	}

	@Override
	protected void init(boolean isCreate) {
		super.init(isCreate);
	}

	protected void setAdView(View adView) {
		if ((getParent() != null) && ((getParent() instanceof IVRClientActivity))) {
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		EvtInfo info = (EvtInfo) data;
		// A null payload skips the switch but still reaches super.update.
		if (null != info) {
			switch (info.mEvt) {
			case 3000:
				onNetChage(false);
				break;
			case 3001:
				onNetChage(true);
				break;

			case 8000:// 更新下载图标的数字
				
			HBaseApp.post2UIRunnable(new Runnable() {
						
			@Override
						public void run() {
							// Saving the count lets onResume restore it on other pages, e.g. 4
							// added downloads saved here show as 4 when any other page resumes.
							PreferencesUtils.putInt(LeftMenuActivity.this, "down_num_key", MyApplication.getInstance().getDownLoaderList().getAddNumber());
							String name = getComponentName().getClassName();
							if (name == null || name.equals("com.brinofen.ivrclient.activity.My.MyActivity")) {
							} else {

								title.showDownNumber(MyApplication.getInstance().getDownLoaderList().getAddNumber());
							}
						}
					});
					break;
			default:
				break;
			}
		}
		super.update(observable, data);
	}

	private int playingState = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is reported as unhandled here and never reaches BaseActivity's onKeyDown.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	

}
