/*
 * Shows a two-page radio screen inside the IVRClientActivity parent: a ViewPager whose pages are
 * the windows of embedded RadioDetailActivity and RadioListActivity, with two indicator images.
 * Loading starts in onCreate through httpManager, which runs a GetDateThread. The result comes
 * back through getMessage to setRadioResult. That method builds the pager on the first load,
 * stores the station list, stops playback of a station that is no longer active, and re-arms a
 * delayed refresh. pageIndex, the refresh timer fields and the current thread are shared by these
 * methods, and each new fetch cancels the previous thread and timer.
 */
package com.brinofen.ivrclient.activity.left;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.BaseActivity;
import com.brinofen.ivrclient.activity.IVRClientActivity;
import com.brinofen.ivrclient.activity.detail.RadioDetailActivity;
import com.brinofen.ivrclient.activity.detail.RadioListActivity;
import com.brinofen.ivrclient.activity.player.PlayerMainActivity;
import com.brinofen.ivrclient.control.GetDateThread;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.net.HttpResult;
import com.brinofen.ivrclient.util.DialogUtil;
import com.brinofen.xlzs03ivrclient.R;

import java.util.ArrayList;
import java.util.List;

import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.StringUtils;
import org.zalvilor.utils.ToastUtil;
import org.zalvilor.view.TitleViewSimple;

/**
 * 电台
 * */
public class RadioActivity2 extends BaseActivity{


	private ViewPager mViewPager;
	private ArrayList<View> mViews;
	private ImageView iv_inde01,iv_inde02;
	private RelativeLayout rlViewpager;

	private boolean isShowMessage = false;//是否提示网络错误
	/**
	 * Set once the pager and indicators have been revealed after a result with no error shown;
	 * later results leave their visibility alone.
	 */
	private boolean isFirst = false;
	boolean hasInit= false;
	/**
	 * Delay before the next automatic refresh after a success: 30 * 60 = 1800 s, which
	 * startHttpTime turns into 1,800,000 ms.
	 */
	private int succussTime = 30 * 60;//成功时间间隔，以秒为单位，30分钟
	/**
	 * Retry delay after any failed status: 5 * 60 = 300 s, which is 300,000 ms.
	 */
	private int failTime = 5*60;//失败时间间隔，以秒为单位，5分钟
	private int pageIndex;
	private int httpTime;//联网间隔
	private boolean isInitData = false;
	private boolean startHttp = false;//标记是否开启定时联网
	private Runnable httpRunnable;
	/**
	 * Set by the delayed onPause task; onResume's delayed task restores the touch width only when
	 * this is set, then clears it.
	 */
	boolean hasPaus = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radio2);

		pageIndex = 1;
		initShowViews();
		initTitle();
		initData();

	}

	private void initData() {
		// The pager and indicators stay hidden behind the loading view until setRadioResult
		// reveals them.
		showRadioLoading(rlViewpager, R.layout.radio_loading);//显示Loading
		iniListener();
		mViewPager.setVisibility(View.GONE);
		iv_inde01.setVisibility(View.GONE);
		iv_inde02.setVisibility(View.GONE);
		httpManager(0,true);
	}

	private void initShowViews() {
		title = (TitleViewSimple) findViewById(R.id.base_titleview);

		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		iv_inde01 = (ImageView) findViewById(R.id.iv_inde01);
		iv_inde02 = (ImageView) findViewById(R.id.iv_inde02);
		rlViewpager = (RelativeLayout) findViewById(R.id.rl_viewPager);
	}

	private void initTitle() {
		title.setTitle(getString(R.string.radio_title));
		title.setOnTitleActed(this);
		title.setRightSrc(R.drawable.btn_playing, R.drawable.anim_playing_1);
		title.setLeftBg(R.drawable.btn_show_left_menu);
		title.setBG(R.drawable.album_title_bg);
	}

	/**
	 * 初始化监听器
	 * */
	private void iniListener() {
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
	}
	/**
	 * 初始化ViewPager
	 * */
	private void initViewPager() {
		if (!hasInit) {// 只创建一次 viewPager 的页面和 Adapter
			hasInit= true;
			// 1.初始化要展示的View
			mViews = new ArrayList<View>();
			// Each page is the decor view of a child activity started through the
			// LocalActivityManager under a fixed id. Index 0 is the detail page and index 1 the
			// list page, matching selected() and the page listener.
			Intent intent01 = new Intent(this, RadioDetailActivity.class);
			View view01 = getLocalActivityManager()
					.startActivity("RadioDetailActivity", intent01).getDecorView();

			Intent intent02 = new Intent(this, RadioListActivity.class);
			View view02 = getLocalActivityManager()
					.startActivity("RadioListActivity", intent02)
					.getDecorView();

			mViews.add(view01);
			mViews.add(view02);

			mViewPager.setAdapter(new MyPagerAdapter());
			mViewPager.setCurrentItem(0);
			selected(0);
		}
	}

	private void selected(int index) {
		if (index == 0) {
			iv_inde01.setSelected(true);
			iv_inde02.setSelected(false);
		} else {
			iv_inde01.setSelected(false);
			iv_inde02.setSelected(true);
			// Leaving page 0 closes the detail page's popup if it is still showing.
			if (RadioDetailActivity.popupWindow != null
					&& RadioDetailActivity.popupWindow.isShowing()) {
				RadioDetailActivity.popupWindow.dismiss();
			}
		}

	}

	/**
	 * 右侧播放图标被点击时的回调，跳转到播放界面
	 */
	public void onClickRightButton() {
		LogUtil.print(5, LOGTAG, "onClickRightButton");
		Intent intent = new Intent(this, PlayerMainActivity.class);

		intent.setFlags(1000);

		startActivity(intent);
	}

	/**
	 * 左侧菜单按钮被点击时的回调，显示侧边菜单
	 */
	public void onClickLeftButton() {
		LogUtil.print(5, LOGTAG, "onClickLeftButton");
		if (this.getParent() != null
				&& getParent() instanceof IVRClientActivity) {
			((IVRClientActivity) this.getParent()).showLeftMenu();
		}
	}

	/**
	 * @param refreshFlag
	 *            0:第一次请求；1：点击链接；2：分页加载
	 * @param isShowMessage
	 *            是否提示网络错误
	 * */
	public void httpManager(int refreshFlag,boolean isShowMessage) {

		this.isShowMessage = isShowMessage;

		// A non-null list exists before the fetch starts, but setRadioResult later replaces it
		// with the result list or with null.
		if (dataList == null) {
			dataList = new ArrayList<BaseInfo>();
		}
		getDataFromNet(refreshFlag);
	}

	public List<BaseInfo> getDataList() {
		return dataList;
	}

	public boolean isInitData() {
		return isInitData;
	}

	private List<BaseInfo> dataList;
	private GetDateThread thread;
	private static long lastClickTime;

	private void getDataFromNet(int refreshFlag) {
		// Only one request runs from here at a time: a running thread is cancelled and any pending
		// timed refresh is dropped before the new thread starts with the current pageIndex.
		if (thread != null) {
			thread.cancel();
			thread = null;
		}
		endHttpTime();

		thread = new GetDateThread(handler, GetDateThread.CMD_RADIO, pageIndex,
				refreshFlag);
		thread.start();
	}

	/**
	 * {@inheritDoc}
	 */
	public void getMessage(Message message) {
		super.getMessage(message);

		switch (message.what) {
		// Only what 23 is handled, and only when it carries an HttpResult; setRadioResult then
		// reads arg1 as the refresh flag 0, 1 or 2.
		case 23:
			dismissLoading();
			if (message.obj != null) {
				HttpResult result = (HttpResult) message.obj;
				setRadioResult(result, message);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 组装数据
	 * */
	private void setRadioResult(HttpResult result, Message message) {

		dismissLoading();

		List<BaseInfo> list = null;

		int retStatus = result.getStatus();

		// The pager is built only for flag 0 (first load or retry), whatever the status, so it
		// exists even when the request failed.
		if(message.arg1==0){
			initViewPager();
		}

		if (retStatus == 0) {
			isInitData = true;
			if (result.getResultObject() != null) {
				list = (List<BaseInfo>) result.getResultObject();
				
			}
		}
		// dataList is replaced outright: it is null unless the status is 0 and a result object
		// came back.
		dataList = list;
		dismissDataErrorViewHelper(null, false);

		// 正在播放的电台已停运时，停止播放并提示
		if (message.arg1 != 2) {
			// Skipped for paging (flag 2); otherwise, if something is playing and isHasRadio finds
			// no active match, playback stops and the tip dialog is posted.
			if (dataList != null
					&& MyApplication.getInstance().getTransceiverControl()
							.isPlaying()
					&& !isHasRadio(MyApplication.getInstance()
							.getTransceiverControl().getInfo(), dataList)) {
				MyApplication.getInstance().getTransceiverControl().stop();
				// 弹出提示框
				HBaseApp.post2WorkRunnable(new Runnable() {

					@Override
					public void run() {
						DialogUtil.getInstance().showRadioDownTips(
								RadioActivity2.this);
					}
				});
			}
		}

		// Paging advances only on success: pageIndex 1 becomes 2 after a flag-2 result with status
		// 0. A failed page keeps the index, and any other flag resets it to 1.
		switch (message.arg1) {
		case 1:
			pageIndex = 1;
			break;
		case 2:
			if (retStatus == 0) {

				pageIndex++;
			}
			break;
		default:
			pageIndex = 1;
			break;
		}


		// Records that an error toast or the no-network view was shown, which keeps the pager
		// hidden below.
		boolean isShowError = false;

		// Every branch re-arms the timer: any non-zero status retries after failTime, and status 0
		// after succussTime. Status 999 only shows a toast. Status 9000 and the other failures
		// also show the no-network view when the list is empty, and only when isShowMessage is
		// set.
		if(retStatus == 999){
			// 如果错误，阶段性的去连网获取数据
			startHttpTime(failTime);
			if (isShowMessage) {
				isShowError = true;
				ToastUtil.showMessage(this, R.string.http_system_maintain);
			}
		}else if (retStatus == 9000) {
			// 如果错误，阶段性的去连网获取数据
			startHttpTime(failTime);
			if (isShowMessage) {
				isShowError = true;
				ToastUtil.showMessage(getParent(), R.string.net_connect_error);

				if (dataList == null || dataList.size() == 0) {
					showRidoaNoNetViewHelper(null, rlViewpager, false);
				}
			}

		} else if (retStatus != 0) {
			// 如果错误，阶段性的去连网获取数据
			startHttpTime(failTime);
			if (isShowMessage) {
				isShowError = true;
				// 数据获取错误
				ToastUtil.showMessage(this, R.string.err_nogetdata);

				if (dataList == null || dataList.size() == 0) {
					showRidoaNoNetViewHelper(null, rlViewpager, false);
				}
			}
		} else {
			// 如果成功，阶段性的去连网获取数据
			if (retStatus == 0) {
				startHttpTime(succussTime);
			}

			// A successful but empty list still shows the no-network view, even when isShowMessage
			// is false.
			if (dataList == null || dataList.size() == 0) {
				isShowError = true;
				showRidoaNoNetViewHelper(null, rlViewpager, false);

			}
		}

		if (thread != null) {
			thread.cancel();
			thread = null;
		}
		
		 MyApplication.getInstance().getTransceiverControl().radioListChange();

		// The reveal happens once, on the first result that showed no error; after an error it
		// waits for a later good result.
		if (!isFirst && !isShowError) {
			isFirst = true;
			mViewPager.setVisibility(View.VISIBLE);

			iv_inde01.setVisibility(View.VISIBLE);
			iv_inde02.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 阶段性的进行联网获取数据
	 * */
	private void startHttpTime(int time){
		startHttp = true;
		httpTime = time;
		// The runnable is kept so that endHttpTime can remove it.
		handler.postDelayed(httpRunnable = new Runnable() {
			@Override
			public void run() {
				// getDataFromNet calls endHttpTime, which clears startHttp, so the loop body runs
				// once per timer firing. Clearing isShowMessage afterwards keeps the toasts of
				// this background refresh silent.
				while (startHttp) {
					getDataFromNet(1);
					isShowMessage = false;
				}
			}
		}, httpTime * 1000);
	}
	/**
	 * 去掉联网需求
	 * */
	private void endHttpTime(){
		// Clearing the flag and removing the posted runnable cancels a pending refresh.
		startHttp = false;
		if (httpRunnable != null) {
			handler.removeCallbacks(httpRunnable);
			httpRunnable = null;
		}
	}
	
	/**
	 * @param info
	 * @param dataList
	 * @return boolean 电台是否在列表中且未停运
	 */
	public boolean isHasRadio(BaseInfo info,List<BaseInfo> dataList){
		
		// True only if some entry has the same id, compared as integers through formatStrToInt,
		// and status "1". An id match with any other status leaves it false, and an empty list
		// gives false.
		boolean isHas = false;
		for(int i=0;i<dataList.size();i++){
			if((StringUtils.formatStrToInt((String) info.getInfo("id")))
		         ==(StringUtils.formatStrToInt((String) dataList.get(i).getInfo("id")))){
		        	 
		        	 if("1".equals((String) dataList.get(i).getInfo("status"))){
		        		 isHas = true;
		        	 }
		         }
	     }
		
		return isHas;
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	
	protected void onResume() {
		super.onResume();
		
		// Runs 500 ms after resume. It restores the full touch width on page 0 or the side width
		// on page 1, but only after a pause has set hasPaus.
		HBaseApp.post2UIDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (hasPaus) {
					if (mViewPager.getCurrentItem()==0) {
						((IVRClientActivity) getParent())
								.setTouchTargetWidthAll();
					} else {
						((IVRClientActivity) getParent())
								.setTouchTargetWidthSide();
					}
					hasPaus = false;
				}
			}
		}, 500);
	}
	
	protected void onPause(){
		super.onPause();
		// 500 ms after a pause, resets the parent to the full touch width and marks hasPaus for
		// onResume.
		HBaseApp.post2UIDelayed(new Runnable() {
			
			@Override
			public void run() {
				((IVRClientActivity) getParent()).setTouchTargetWidthAll();
				hasPaus = true;
			}
		}, 500);
	}

	public void onclick_link_again(View v) {


		// Hides the no-network view, shows loading and refetches with flag 0, so the pager gets
		// built if it was not built yet.
		HBaseApp.post2UIRunnable(new Runnable() {

			@Override
			public void run() {
				dismissRaidoNoNetViewHelper(null, false);
			}
		});



		showLoading();
		getDataFromNet(0);
	}

	/**
	 * 一秒内的重复点击视为快速双击
	 * */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A click within one second of the last recorded one returns true without updating
		// lastClickTime. For example, last 4000 ms and now 4600 ms gives 600, so true. A gap of 0
		// or of at least 1000 ms records the time and returns false.
		if (0 < timeD && timeD < 1000) {

			return true;
		}
		lastClickTime = time;
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back returns false without calling super, so the default back handling is not run here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//防止退出按键
			return false;

		}
		return super.onKeyDown(keyCode, event);
	}
	/***
	 * View适配器
	 * */
	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Two pages once initViewPager has filled mViews; the adapter is set only after that.
			return mViews.size();
		}

		@Override
		public void destroyItem(View container, int position, Object arg2) {
			((ViewPager) container).removeView(mViews.get(position));

		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			// instantiateItem returns the page view itself, so identity is the match. The views
			// live in mViews and are re-added rather than recreated.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(mViews.get(position));
			return mViews.get(position);

		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {

			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}
	}
	/***
	 * ViewPager滑动监听器
	 * */
	private class MyPagerOnPageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/** 当页面被选中时触发 */
		@Override
		public void onPageSelected(int index) {

			// Page 0 gives the parent the full touch width. Page 1 updates the indicator only
			// while the parent's drawer is closed, and always sets the side width.
			if (index == 0) {
				((IVRClientActivity) getParent()).setTouchTargetWidthAll();
				mViewPager.setCurrentItem(0);
				selected(0);						
			} else {
				if(!((IVRClientActivity) getParent())
						.getDrawerOpened()){
					mViewPager.setCurrentItem(1);
					selected(1);	
				}
				((IVRClientActivity) getParent()).setTouchTargetWidthSide();
			}
		}
	}

}
