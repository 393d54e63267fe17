/*
 * Shows a paged list of the user's collected items for one category, chosen by a type string from
 * the launching intent, and handles taps on those items. onCreate picks the adapter, binds the
 * views and calls init, which resets to page one and starts a GetDateThread. The thread's reply
 * arrives in getMessage on the handler: message.what 19 fills or appends the list and moves
 * pageIndex, and 7 may open the player. Returning from a detail screen with a cleared collect flag
 * removes that row and reloads page one. Every return then broadcasts BROAD_NOTIFY_MUSIC, which
 * the type "4" receiver answers by reloading, and onDestroy releases the thread, adapter, receiver
 * and helper views.
 */
package com.brinofen.ivrclient.activity.My;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.BaseActivity;
import com.brinofen.ivrclient.activity.detail.AlbumDetailAcitvity;
import com.brinofen.ivrclient.activity.detail.MagazineDetailActivity;
import com.brinofen.ivrclient.activity.detail.SpecialDetailAcitvity;
import com.brinofen.ivrclient.activity.detail.VoiceListAcitvity;
import com.brinofen.ivrclient.activity.player.PlayerMainActivity;
import com.brinofen.ivrclient.adapter.BaseListAdapter;
import com.brinofen.ivrclient.adapter.HomeListAdapter;
import com.brinofen.ivrclient.adapter.MediaPlayerListAdapter;
import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.control.DataErrorViewHelper;
import com.brinofen.ivrclient.control.GetDateThread;
import com.brinofen.ivrclient.control.LoadingViewHelper;
import com.brinofen.ivrclient.control.NoNetViewHelper;
import com.brinofen.ivrclient.data.ConstantTools;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.net.HttpResult;
import com.brinofen.ivrclient.util.DialogUtil;
import com.brinofen.ivrclient.view.PullToRefreshDownListView;
import com.brinofen.xlzs03ivrclient.R;

import java.util.ArrayList;
import java.util.List;

import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.NetWorkTool;
import org.zalvilor.utils.TimeUtils;
import org.zalvilor.utils.ToastUtil;

public class CollectItemActivity extends BaseActivity {

	private PullToRefreshDownListView listview = null;
	boolean isInitView = false;
	private BaseListAdapter adapter;
	/**
	 * Request code for detail screens opened from onclick_item_click; onActivityResult does not
	 * check it, so any returning activity is handled the same way.
	 */
	private final int START_FOR_RESULT=1;
	/**
	 * Read only by the old-version branch of onRefreshListView, which uses it to judge whether the
	 * last page was full.
	 */
	private int pageSize=20;
	/**
	 * Page number sent with each request. It is reset to 1 on every refresh, advanced after a
	 * non-empty load-more page, and stepped back after a failed reply, though never below 1.
	 */
	private int pageIndex=1;
	/**
	 * Category sent to GetDateThread; it stays empty when the intent has no extras, and "4"
	 * selects the media adapter and the broadcast receiver.
	 */
	private String type="";
	private MyBroadcastReceiver receiver;
	public static final String BROAD_NOTIFY_MUSIC = "com.brinofen.ivrclient.notify.collect";//通知播放列表改变广播
	private RelativeLayout rl_no_data;//无数据显示页面
	LoadingViewHelper loadingHelper;
	/**
	 * Total row count the server reports with each list reply; onRefreshListView compares it with
	 * the loaded rows.
	 */
	int TotalNum=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collect_item);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getString(getString(R.string.tag_key_int));
		}
		// The adapter must exist before initShowViews binds it to the list view. Only type "4"
		// registers a receiver, which is why onDestroy unregisters only when receiver is non-null.
		if (type.equals("4")) {
			adapter = new MediaPlayerListAdapter(this, null);
			receiver = new MyBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BROAD_NOTIFY_MUSIC);
			registerReceiver(receiver, intentFilter);
		} else {
			adapter = new HomeListAdapter(this);
		}
		// 初始化
		initShowViews();
		init(true);
	}

	@Override
	protected void init(boolean isUpdate) {
		if (noNetViewHelper != null) {
			noNetViewHelper.hide();
		}
		if (dataErrorViewHelper != null) {
			dataErrorViewHelper.hide();
		}
		if (isUpdate){
			showLoading();
		}
		// Every init restarts paging, so a retry or first load never continues from an old page.
		pageIndex = 1;
		getDataFromNet(1);
	}
	/**
	 * Retry handler for the error views; it reloads page one with the loading overlay shown.
	 */
	public void onclick_link_again(View v){
		init(true);
	}

	@Override
	protected void onDestroy() {
		dismissLoading();
		DialogUtil.getInstance().dismissLoading();
		// The request thread is cancelled before the adapter is cleared, while that adapter still
		// exists.
		if(thread!=null){
			thread.cancel();
			thread = null;
		}
		if(adapter!=null){
			adapter.setListNull();
			adapter = null;
		}
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
		if(dataErrorViewHelper!=null){
			dataErrorViewHelper.recyle();
			dataErrorViewHelper = null;
		}
		if(noNetViewHelper!=null){
			noNetViewHelper.recyle();
			noNetViewHelper = null;
		}
		super.onDestroy();
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any intent with a non-null "type" extra triggers a page-one reload. The footer is
			// shown through showFoot(false) if rows are loaded and hidden otherwise.
			if (intent != null && intent.getExtras() != null) {
				String intentType = intent.getExtras().getString("type");
				if(intentType != null && intentType.equals(intentType)){
					if (adapter.getList() != null && adapter.getList().size() != 0) {
						listview.showFoot(false);
					} else {
						listview.showNoFoot();
					}
					pageIndex = 1;
					getDataFromNet(1);
				}
			}
		}
	}

	/**
	 * 获取列表数据
	 */
	protected void getDataFromNet(int refreshFlag) {
		clearOpen();
		// The flag passed here is what getMessage reads back as message.arg1, where 1 means
		// pull-to-refresh and 2 means load-more. Each call overwrites thread, and the reply
		// handler cancels and clears it.
		thread = new GetDateThread(handler, GetDateThread.CMD_USER_COLLECTION, pageIndex, refreshFlag, type);
		thread.start();
	}

	GetDateThread thread;

	/**
	 * 初始化
	 */
	public void initShowViews() {
		listview = (PullToRefreshDownListView) findViewById(R.id.listView1);
		listview.setAdapter(adapter);
		rl_no_data = (RelativeLayout)findViewById(R.id.rl_no_data);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void getMessage(Message message) {
		// The loading overlay is hidden for every reply, whether it succeeds or fails.
		dismissLoading();
		switch (message.what) {
		case 19:
			clearOpen();
			if (message.obj != null) {
				final HttpResult result = (HttpResult) message.obj;
				int retStatus = result.getStatus();
				TotalNum = result.getTotalNum();
				// Starts as an empty list, so the size checks below still work when the reply
				// carries no result object.
				List<BaseInfo> list = new ArrayList<BaseInfo>();
				if (result.getResultObject() != null) {
					list = (List<BaseInfo>) result.getResultObject();
				}
				if (result.getStatus() == 0) {
					switch (message.arg1) {
					// Pull-to-refresh replaces the rows and ends the pull animation.
					case 1:
						adapter.setList(list);
						adapter.notifyDataSetChanged();
						pageIndex = 1;
						listview.onRefreshComplete(null);
						break;
					// Load-more appends the rows and advances the page only if rows arrived. For
					// example, from pageIndex 2, 20 new rows make it 3, while an empty page leaves
					// it at 2 so the same page is asked for again.
					case 2:
						adapter.setList(list, true);
						adapter.notifyDataSetChanged();
						if(retStatus==0&&list.size()>0){
							pageIndex++;
						}
						break;
					// Any other flag, such as the first load from init, replaces the rows.
					default:
						pageIndex = 1;
						dismissLoading();
						adapter.setList(list);
						adapter.notifyDataSetChanged();
						break;
					}
					onRefreshListView(message, retStatus, list);
					//没数据时，显示无数据页面
					if(adapter.getList()==null||adapter.getList().size()==0){
						listview.setVisibility(View.GONE);
						rl_no_data.setVisibility(View.VISIBLE);
					}else{
						listview.setVisibility(View.VISIBLE);
						rl_no_data.setVisibility(View.GONE);
					}
					if(noNetViewHelper!=null){
						noNetViewHelper.hide();
					}
				}else if(result.getStatus() == 9000){
					ToastUtil.showMessage(this, getString(R.string.net_connect_error));
					dismissLoading();
					listview.setVisibility(View.VISIBLE);
					rl_no_data.setVisibility(View.GONE);
					if(dataErrorViewHelper!=null){
						dataErrorViewHelper.hide();
					}
					if(noNetViewHelper!=null){
						noNetViewHelper.hide();
					}
					switch (message.arg1) {
					case 1:
						listview.onRefreshComplete("最后更新："+TimeUtils.getCurrentTime());
						break;
					case 2:
						listview.showFoot(true);
						if(pageIndex!=1){
							pageIndex--;
						}
						break;
					default:
						noDataError();
						break;
					}
				}else if(result.getStatus() == 999){	//系统维护
					ToastUtil.showMessage(this, getString(R.string.http_system_maintain));
					dismissLoading();
					listview.setVisibility(View.VISIBLE);
					rl_no_data.setVisibility(View.GONE);
					if(dataErrorViewHelper!=null){
						dataErrorViewHelper.hide();
					}
					if(noNetViewHelper!=null){
						noNetViewHelper.hide();
					}
					switch (message.arg1) {
					case 1:
						listview.onRefreshComplete("最后更新："+TimeUtils.getCurrentTime());
						break;
					case 2:
						listview.showFoot(true);
						if(pageIndex!=1){
							pageIndex--;
						}
						break;
					default:
						noDataError();
						break;
					}
				}else {
					// Any other status hides both the list and the no-data layout, so only the
					// data error view remains.
					dismissLoading();
					listview.setVisibility(View.GONE);
					rl_no_data.setVisibility(View.GONE);
					noDataError();
					if(pageIndex!=1){
						pageIndex--;
					}
				}
			} else {
				if(pageIndex!=1){
					pageIndex--;
				}
			}
			// The thread is dropped after each list reply, so the next getDataFromNet starts a new
			// one.
			if(thread!=null){
				thread.cancel();
				thread = null;
			}
			break;
		// Reply to a play request. Status 999 exits early after closing the dialog, and otherwise
		// the monthly flag is stored as true only when it parses to 1.
		case 7:
			if (message.obj != null) {
				final HttpResult result1 = (HttpResult) message.obj;
				
				List<BaseInfo> list = null;
				if (result1.getResultObject() != null) {
					list = (List<BaseInfo>) result1.getResultObject();
				}
				if(result1.getStatus() == 999){
					ToastUtil.showMessage(this, getString(R.string.http_system_maintain));
					DialogUtil.getInstance().dismissLoading();
					break;
				}else {
					if(result1.getMonthly()!=null){
						int isMonthly = Integer.valueOf(result1.getMonthly());
				    	if(isMonthly==1){
				    		MyApplication.getInstance().getSysCfg().setMonthly(true);
				    	}else {
				    		MyApplication.getInstance().getSysCfg().setMonthly(false);
				    	}
					}
					
					if (null != list) {
						// Recording the behaviour runs on a worker thread. The player then opens
						// at position 0 only when the reply held a list.
						HBaseApp.post2WorkRunnable(new Runnable() {
							public void run() {
								if(result1.getResultObject3()!=null){
									MyApplication.getInstance().getBehavMgr().saveBehavior((String)result1.getResultObject3(),"2", "9");	
								}
							}
						});
						
						Intent i = new Intent(CollectItemActivity.this, PlayerMainActivity.class);
						i.putExtra("position", 0);
						startActivity(i);
					} else {
						ToastUtil.showMessage(CollectItemActivity.this, "获取失败");
					}
				}
			} else {
				ToastUtil.showMessage(CollectItemActivity.this, "获取失败");
			}
			DialogUtil.getInstance().dismissLoading();
			break;
		}
	}

	private void onRefreshListView(Message message, int retStatus, List<BaseInfo> list) {
		// Because && binds tighter than ||, the footer stays available when either the new version
		// has fewer rows than TotalNum (for example 40 of 55) or a load-more failed.
		if (SysConfig.bNewVersion && adapter.getList().size()<TotalNum || retStatus != 0 && message.arg1 == 2) {
			LogUtil.print(5, LOGTAG, "showFoot()-1");
			listview.showFoot(true);
		} else if (!SysConfig.bNewVersion && adapter.getList().size() / pageSize == pageIndex) {
			LogUtil.print(5, LOGTAG, "showFoot()-2");
			listview.showFoot(true);
		} else if (retStatus == 0) {
			LogUtil.print(5, LOGTAG, "showFoot()-3");
			// After a success, the footer is shown for a load-more or a non-empty list, and is
			// hidden when the list is empty.
			if (message.arg1 == 2 || adapter.getList().size() != 0) {
				listview.showFoot(false);
			} else {
				listview.showNoFoot();
			}
		} else if (retStatus != 0 && message.arg1 != 2) {
			// A failed refresh or first load only ends the pull animation.
			listview.onRefreshComplete(null);
		}
	}

	@Override
	protected void showLoading() {
		// The overlay helper is created on first use and then reused.
		if(loadingHelper==null){
			loadingHelper = new LoadingViewHelper(CollectItemActivity.this, R.layout.view_loading);
		}
		loadingHelper.show();
	}

	@Override
	protected void dismissLoading() {
		if(loadingHelper!=null){
			loadingHelper.hide();
		}
	}
	
	@Override
	public void onclick_play(View v) {
		// Without a network the tap is ignored and no message is shown.
		if(NetWorkTool.isNetworkAvailable(this)){
			super.onclick_play(v);
		}
	}

	public void onclick_call(View v) {
		// The row's item comes from the view tag set by the adapter.
		BaseInfo info = (BaseInfo) v.getTag(R.string.tag_key_obj);
		ConstantTools.call(this, info);
	}
	
	/**
	 * 无网络
	 */
	protected NoNetViewHelper noNetViewHelper = null;//无网络提示
	protected DataErrorViewHelper dataErrorViewHelper = null;//获取数据错误提示
	public void noNetError(){
		dismissLoading();
		// Each helper is created on first use; onDestroy recycles it and sets it to null.
		if(noNetViewHelper==null){
			noNetViewHelper = new NoNetViewHelper(CollectItemActivity.this);
		}
		noNetViewHelper.show();
	}
	
	public void noDataError(){
		dismissLoading();
		if(dataErrorViewHelper==null){
			dataErrorViewHelper = new DataErrorViewHelper(CollectItemActivity.this);
		}
		dataErrorViewHelper.show();
	}

	public void onclick_player_list(View v) {
		BaseInfo info = (BaseInfo) v.getTag(R.string.tag_key_obj);
		// Only type 4 items play from here, and the tagged position is passed on unchanged.
		int position = (Integer) v.getTag(R.string.tag_key_int);
		int type = -1;
		if (info != null) {
			String type_str = (String) info.getInfo("type");
			// A missing or empty type leaves -1, which matches no case.
			if (null != type_str && !type_str.equals("")) {
				type = Integer.valueOf(type_str);
			}
			if (type == 4 && adapter != null && adapter.getList() != null) {
				playList(adapter.getList(), position);
			}
		}
	}

	@Override
	public void onclick_item_click(View v) {
		clearOpen();
		Intent i = new Intent();
		BaseInfo info = (BaseInfo) v.getTag(R.string.tag_key_obj);
		int position = (Integer) v.getTag(R.string.tag_collect_position);
		int type = -1;
		if (info != null) {
			String type_str = (String) info.getInfo("type");
			if (null != type_str && !type_str.equals("")) {
				type = Integer.valueOf(type_str);
			}
			// Every known type except 4 marks the item as collected, and those with a detail
			// screen open it for a result. Type 4 plays instead and returns without starting it,
			// and unknown types start nothing.
			switch (type) {
			case 2:
				i.setClass(this, SysConfig.bNewVersion ? AlbumDetailAcitvity.class : VoiceListAcitvity.class);
				i.putExtra(getString(R.string.tag_jump_from_collect), true);//是不是从我的收藏页面跳转过去
				i.putExtra(getString(R.string.tag_collect_position), position);//跳转过去的位置-->有可能被删除
				info.saveInfo("iscollected", "1");
				break;
			case 3:
				i.setClass(this, MagazineDetailActivity.class);
				i.putExtra(getString(R.string.tag_media_boolean), false);
				info.saveInfo("iscollected", "1");
				break;
			case 5:
				info.saveInfo("iscollected", "1");
				break;
			case 1:
				i.setClass(this, MagazineDetailActivity.class);
				i.putExtra(getString(R.string.tag_media_boolean), true);
				i.putExtra(getString(R.string.tag_jump_from_collect), true);//是不是从我的收藏页面跳转过去
				i.putExtra(getString(R.string.tag_collect_position), position);//跳转过去的位置-->有可能被删除
				info.saveInfo("iscollected", "1");
				break;
			case 6:
				i.setClass(this, SpecialDetailAcitvity.class);
				i.putExtra(getString(R.string.tag_jump_from_collect), true);//是不是从我的收藏页面跳转过去
				i.putExtra(getString(R.string.tag_collect_position), position);//跳转过去的位置-->有可能被删除
				info.saveInfo("iscollected", "1");
				break;
			case 4:
				if (adapter != null && adapter.getList() != null) {
					// Unlike onclick_player_list, this path passes the collect position minus one
					// to the player.
					playList(adapter.getList(), position-1);
				}
				return;
			default:
				break;
			}
			// Types 1, 2, 3 and 6 are the ones that start a screen, and the result returns to
			// onActivityResult.
			i.putExtra(getString(R.string.tag_key_obj), info);
			if (i.getComponent() != null) {
				startActivityForResult(i, START_FOR_RESULT);
			}
		}
	}

	private void playList(final List<BaseInfo> playlist, final int position) {
		// The adapter list is checked again on the worker thread. The loading dialog is closed
		// through the handler on both branches, so it is always dismissed on the UI thread.
		HBaseApp.post2WorkRunnable(new Runnable() {
			public void run() {
				if (adapter.getList() != null && adapter.getList().size() != 0) {
					Intent i = new Intent(CollectItemActivity.this, com.brinofen.ivrclient.activity.player.PlayerMainActivity.class);
					i.putExtra("position", position);
					startActivity(i);
					handler.post(new Runnable() {
						@Override
						public void run() {
							DialogUtil.getInstance().dismissLoading();
						}
					});
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							DialogUtil.getInstance().dismissLoading();
						}
					});
				}

			}
		});
	}


	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//取消收藏后返回的数据
		if(resultCode == -1){
			if (data != null && data.getExtras() != null) {
				data.getExtras();
				int position = data.getIntExtra(getString(R.string.tag_collect_position), 0);
				boolean flag = data.getBooleanExtra(getString(R.string.tag_collect_flag), true);
				// A false flag means the item was uncollected on the detail screen. An
				// out-of-range position skips the removal, but page one is still reloaded.
				if (!flag) {
					if (position < adapter.getList().size()) {
						adapter.getList().remove(position);
					}
					adapter.notifyDataSetChanged();
					pageIndex = 1;
					getDataFromNet(1);
				}
			}
		}
		// Sent on every return, whatever the result. A type "4" screen receives its own broadcast
		// and reloads a second time.
		Intent intent = new Intent(BROAD_NOTIFY_MUSIC);
		intent.putExtra("type", type);
		sendBroadcast(intent);
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void clearOpen() {

	}

	public void onclick_download_start(View v) {
		clearOpen();
	}

	public void onScrollChange() {
		clearOpen();
	}

	public void onclick_share(View v) {
		clearOpen();
		// The tapped row's item is passed to DialogUtil's share dialog.
		BaseInfo info = (BaseInfo) v.getTag(R.string.tag_key_obj);
		DialogUtil.getInstance().showWeiXinShare(CollectItemActivity.this, info);
	}

}
