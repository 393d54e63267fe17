/*
 * Serves as the shared base for the app's screens, wiring each one into application-wide
 * controllers and giving it common helpers. onCreate registers the activity with the activity
 * manager and the login controller and builds a handler that clears isLoading and forwards every
 * message to getMessage, which subclasses override to receive GetDateThread results. While
 * resumed, most screens also observe the player control; update passes events in the 6000–6100
 * range to onPlayObserver, which refreshes the title's right-hand play animation. Click handlers
 * read a BaseInfo from a view tag and dispatch on its "type" value, either to a phone call, a
 * record fetch or a detail screen. Overlay helpers for the loading, no-network, data-error and
 * empty states are created lazily on first use and reused afterwards.
 */
package com.brinofen.ivrclient.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.detail.AlbumDetailAcitvity;
import com.brinofen.ivrclient.activity.detail.MagazineDetailActivity;
import com.brinofen.ivrclient.activity.detail.SpecialDetailAcitvity;
import com.brinofen.ivrclient.activity.detail.VoiceListAcitvity;
import com.brinofen.ivrclient.activity.player.PlayerMainActivity;
import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.control.DataErrorViewHelper;
import com.brinofen.ivrclient.control.GetDateThread;
import com.brinofen.ivrclient.control.LoadingViewHelper;
import com.brinofen.ivrclient.control.NoDataViewHelper;
import com.brinofen.ivrclient.control.NoNetViewHelper;
import com.brinofen.ivrclient.control.RadioNoDataViewHelper;
import com.brinofen.ivrclient.data.ConstantTools;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.net.HttpResult;
import com.brinofen.ivrclient.util.DialogUtil;
import com.brinofen.xlzs03ivrclient.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.zalvilor.asr.AsrCtrl;
import org.zalvilor.bean.EvtInfo;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.ToastUtil;
import org.zalvilor.view.TitleViewSimple;

public abstract class BaseActivity extends ActivityGroup implements TitleViewSimple.OnSimpleTitleActed, Observer {
	protected boolean isLoading = false;
	protected TitleViewSimple title;
	/**
	 * Request code passed to startActivityForResult by the type 6 branch of onclick_deal and by
	 * onclick_item_click.
	 */
	protected final int START_FOR_MTHD_RESULT = 2;
	/**
	 * Simple class name, e.g. "com.brinofen.ivrclient.activity.player.PlayerMainActivity" gives
	 * "PlayerMainActivity"; onResume and onPause compare against this value.
	 */
	protected String LOGTAG = this.getClass().getName()
			.substring(this.getClass().getName().lastIndexOf(".") + 1);
	/**
	 * Created in onCreate and set to null by gcData during onDestroy; threads started here post to
	 * it.
	 */
	protected Handler handler;
	/**
	 * At most one record fetch is tracked; onclick_play cancels the previous one before starting a
	 * new one, and onDestroy cancels whatever is left.
	 */
	protected GetDateThread thread_get_record;
	/**
	 * Shared by showLoading, showLoading(ViewGroup) and showRadioLoading, so the parent and layout
	 * of whichever call creates it first are kept for every later show.
	 */
	protected LoadingViewHelper loadingHelper;
	protected NoNetViewHelper noNetViewHelper;// 加载过程中网络节点处理
	protected DataErrorViewHelper dataErrorViewHelper;// 加载过程中数据错误处理
	protected RadioNoDataViewHelper noRadioNetViewHelper;//电台异常处理
	protected NoDataViewHelper noDataViewHelper = null;//暂无数据处理
	/**
	 * -1 means no radio button has been colored yet, so changTextColor has no earlier button to
	 * reset.
	 */
	protected int curRadioId = -1;
	protected int color_checked = 0;
	protected int color_normal = 0;

	/**
	 * Registers with the activity manager and the login controller here; onDestroy undoes both, so
	 * the two must stay paired.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MyApplication.getInstance().getLocalActMgr().addActivity(this);
		MyApplication.getInstance().getLoginCtrl().addObserver(this);
		
		// Clearing isLoading before dispatch means any reply, success or failure, ends the loading
		// state before the subclass sees it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				isLoading = false;
				getMessage(msg);
				super.handleMessage(msg);
			}
		};
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// LOGTAG holds the simple class name, so both the player screen and LRCActivity are
		// excluded here and in onPause; every other screen observes player events only between
		// onResume and onPause.
		if(!LOGTAG.equals("PlayerMainActivity") && !LOGTAG.equals("LRCActivity")){
			/** 添加事件回调监控 */
			MyApplication.getInstance().getPlayerControl().addObserver(this);
		}
		// Uses the full component class name: the fee manager may show its dialog only while the
		// player screen is in front, and every other screen turns it off.
		String className = getComponentName().getClassName();
		if(className != null && className.equals("com.brinofen.ivrclient.activity.player.PlayerMainActivity")){
			MyApplication.getInstance().getFeeManager().setShowDialog(true);
		}else{
			MyApplication.getInstance().getFeeManager().setShowDialog(false);
		}
		
		// The right-button refresh is delayed 200 ms, the same delay onPlayObserver uses.
		HBaseApp.post2UIDelayed(new Runnable() {
			@Override
			public void run() {
				updatePlayingRightBtn();
			}
		}, 200);
	}

	/** 删除回调监控 */
	@Override
	protected void onPause() {
		// Removes the observer before super.onPause, mirroring the check in onResume so that the
		// same screens stay excluded.
		if(!LOGTAG.equals("PlayerMainActivity") && !LOGTAG.equals("LRCActivity")){
			/**删控观察事件*/
			MyApplication.getInstance().getPlayerControl().deleteObserver(this);
		}
		super.onPause();
	}

	/**
	 * Teardown order: cancel the fetch, unregister from the activity manager and login controller,
	 * dismiss this screen's loader and the shared DialogUtil dialogs, then null the handler in
	 * gcData and recycle the no-network and data-error helpers.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (thread_get_record != null) {
			thread_get_record.cancel();
			thread_get_record = null;
		}
		
		MyApplication.getInstance().getLocalActMgr().removeActivity(this);
		MyApplication.getInstance().getLoginCtrl().deleteObserver(this);

		dismissLoading();
		DialogUtil.getInstance().dismissLoading();
		DialogUtil.getInstance().dismissModel();
		gcData();

		if (noNetViewHelper != null) {
			noNetViewHelper.recyle();
			noNetViewHelper = null;
		}
		if(dataErrorViewHelper !=null) {
			dataErrorViewHelper.recyle();
			dataErrorViewHelper = null;
		}
	}

	/** 更新界面上的按钮和效果对齐*/
	public void updatePlayingRightBtn() {
		// Screens without a title view never get the play animation.
		if(title == null){
			return;
		}
		boolean bPlay = MyApplication.getInstance().getPlayerControl()
				.isPlaying();
		boolean bPause = MyApplication.getInstance().getPlayerControl()
				.isPause();
		
		// Touches the title only when its right side is in the play-indicator state: either the
		// image is hidden while the progress bar shows, or the image shows the anim_playing_1
		// drawable and the progress bar is hidden. Screens with any other right button keep it
		// unchanged.
		if((title.img_right.getVisibility() == View.GONE && title.prob_loading.getVisibility() == View.VISIBLE)
				|| (title.img_right.getVisibility() == View.VISIBLE
				&& title.getRightBtnResId() == R.drawable.anim_playing_1  && title.prob_loading.getVisibility() == View.GONE)) {
			title.setRightAnimation(bPlay);
		}
	}

	/**
	 * 声控搜索
	 */
	protected void showIatDialog() {
		// Does nothing if recognition is already running. Otherwise it either pauses music or,
		// only when music is not playing, stops the radio, and remembers which one it did in
		// isPauseMusic or isPauseRadio.
		AsrCtrl asr = (AsrCtrl) HBaseApp.getGlobalObjs(AsrCtrl.class.getName());
		if (!asr.isRunning()) {
			// 判断当前手机是否在播放音频
			if (MyApplication.getInstance().getPlayerControl().isPlaying()) {
				isPauseMusic = true;
				MyApplication.getInstance().getPlayerControl().pause();
			} else {
				if (MyApplication.getInstance().getTransceiverControl()
						.isPlaying()) {
					isPauseRadio = true;
					MyApplication.getInstance().getTransceiverControl().stop();
				}
			}
			asr.setListener(new AsrCtrl.Listener() {
				@Override
				public void onAsrBegin() {

				}

				@Override
				public void onAsrResult(String[] res) {
					// Only the first recognition candidate is searched for; an empty result array
					// is ignored.
					if (res.length > 0) {
						handleMVCResult(res[0]);
					}
				}

				@Override
				public void onAsrEnd() {
					// On end, only the first set flag is cleared, in the same music-then-radio
					// order used when starting.
					if (isPauseMusic) {
						isPauseMusic = false;
					} else if (isPauseRadio) {
						isPauseRadio = false;
					}
				}
			}).show();
		}
	}

	private boolean isPauseMusic, isPauseRadio;

	/**
	 * Subclasses may override this; by default it opens SearchActivity with the recognized text as
	 * the extra "key".
	 */
	protected void handleMVCResult(String key) {
		Intent intent = new Intent(this, SearchActivity.class);
		intent.putExtra("key", key);
		startActivity(intent);
	}

	/**
	 * Empty hook that the handler calls for every message; subclasses override it to read thread
	 * results.
	 */
	public void getMessage(Message message) {

	}

	@Override
	public void onClickLeftButton() {

	}

	@Override
	public void onClickRightButton() {

	}

	protected void showLoading() {
		if (loadingHelper == null)
			loadingHelper = new LoadingViewHelper(this, R.layout.view_loading);
		loadingHelper.show();
	}

	protected void dismissLoading() {
		if (loadingHelper != null)
			loadingHelper.hide();
	}

	protected void init(boolean isUpdate) {

	}

	/**
	 * Colors the newly checked button and resets the previous one; for example, checking A and
	 * then B leaves A in color_normal, B in color_checked, and curRadioId set to B.
	 */
	protected void changTextColor(RadioGroup radioGroup, final int checkedId) {
		RadioButton rb = (RadioButton) radioGroup.findViewById(checkedId);
		rb.setTextColor(color_checked);
		if (curRadioId != -1) {
			RadioButton rb2 = (RadioButton) radioGroup.findViewById(curRadioId);
			rb2.setTextColor(color_normal);
		}
		curRadioId = checkedId;
	}

	/**
	 * 选择操作 type-要进行的操作 -1-未知 1-拨打电话 2-点播 3-拨打电话 6-专题单位转入
	 **/
	public void onclick_deal(View view) {
		LogUtil.print(5, LOGTAG, "onclick_deal");
		// A null or empty "type" stays -1, which matches no case, so the click does nothing; a
		// non-numeric value makes Integer.valueOf throw NumberFormatException. The view must carry
		// a BaseInfo under tag_key_obj, or getInfo fails on null.
		int type = -1;
		BaseInfo tempinfo = (BaseInfo) view.getTag(R.string.tag_key_obj);
		String type_str = (String) tempinfo.getInfo("type");
		if (type_str != null && !type_str.equals("")) {
			type = Integer.valueOf(type_str);
		}
		LogUtil.print(5, LOGTAG, "onclick_deal:" + type);
		switch (type) {
			case 1:
				LogUtil.print(5, LOGTAG, "onclick_deal TYPE_YYZZ call");
				ConstantTools.call(this, tempinfo);
				break;
			case 2:
				LogUtil.print(5, LOGTAG, "onclick_deal TYPE_JPYY  onclick_play");
				// Type 2 opens the detail screen in the new version and fetches the record list
				// directly in the old one.
				if(SysConfig.bNewVersion){
					onclick_item_click(view);
				}else {
					onclick_play(view);
				}
				break;
			case 3:
				LogUtil.print(5, LOGTAG, "onclick_deal TYPE_MTHD_CONTENT call");
				ConstantTools.call(this, tempinfo);
				break;
			case 6: {
				LogUtil.print(5, LOGTAG, "onclick_deal TYPE_ZT call");
				Intent intent = new Intent();
				intent.setClass(this, SpecialDetailAcitvity.class);
				// The list position is forwarded only when the view carries one, so the detail
				// screen can report back through the result.
				if (view.getTag(R.string.tag_collect_position) != null) {
					int position = (Integer) view
							.getTag(R.string.tag_collect_position);
					intent.putExtra(
							getString(R.string.tag_collect_position),
							position);
				}
				intent.putExtra(getString(R.string.tag_key_obj), tempinfo);
				startActivityForResult(intent, START_FOR_MTHD_RESULT);
			}
			break;
		}
	}

	/**
	 * 播放
	 * 
	 * @param view
	 */
	public void onclick_play(View view) {
		// The DialogUtil loader shown here is dismissed by playAlbum or onDestroy; the fetched
		// list arrives as a message through handler and getMessage.
		DialogUtil.getInstance().showLoading(this);
		BaseInfo item = (BaseInfo) view.getTag(R.string.tag_key_obj);
		if (thread_get_record != null) {
			thread_get_record.cancel();
			thread_get_record = null;
		}
		// The fetch is keyed by the item's "id" value.
		thread_get_record = new GetDateThread(handler,
				GetDateThread.CMD_ZZ_RECORD_LIST,
				item.getInfo("id"));
		thread_get_record.start();
	}

	/**
	 * Subclasses overriding this should keep the cancel-then-null order, so that a cancelled
	 * thread cannot post to a live handler.
	 */
	protected void gcData() {
		if (thread_get_record != null) {
			thread_get_record.cancel();
			thread_get_record = null;
		}
		handler = null;
	}

	/**
	 * 获取专辑数据后加载到播放器并打开播放界面
	 * @param message
	 */
	protected void playAlbum(Message message) {
		// Both this screen's loader and the DialogUtil loader are dismissed, on the early return
		// as well as at the end.
		dismissLoading();
		if (message.obj != null) {
			HttpResult result = (HttpResult) message.obj;
			List<BaseInfo> list = null;
			// Status 999 shows the maintenance message and stops before the monthly flag or the
			// list is read.
			if (result.getStatus() == 999) {
				ToastUtil.showMessage(this, getString(R.string.http_system_maintain));
				DialogUtil.getInstance().dismissLoading();
				return;
			}
			if (result.getResultObject() != null) {
				list = (List<BaseInfo>) result.getResultObject();
			}
			// A monthly value of 1 sets the monthly flag, and any other number clears it; a
			// non-numeric string throws.
			if (result.getMonthly() != null) {
				int isMonthly = Integer.valueOf(result.getMonthly());
				if (isMonthly == 1) {
					MyApplication.getInstance().getSysCfg().setMonthly(true);
				} else {
					MyApplication.getInstance().getSysCfg().setMonthly(false);
				}
			}
			// A missing list, like a missing message object, ends in the generic fetch-failed
			// toast.
			if (list != null) {
				if (result.getResultObject3() != null) {
					MyApplication.getInstance().getBehavMgr().saveBehavior((String) result.getResultObject3(), "2", "9");
				}
				// The whole list is loaded into the player, which then opens at position 0.
				MyApplication.getInstance().getPlayerControl().loadFromJSONArray(ConstantTools.listToJsonArray(list));
				Intent intent = new Intent(this, PlayerMainActivity.class);
				intent.putExtra("position", 0);
				intent.setFlags(1001);
				startActivity(intent);
			} else {
				ToastUtil.showMessage(this, getString(R.string.err_get_fail));
			}
		} else {
			ToastUtil.showMessage(this, getString(R.string.err_get_fail));
		}
		DialogUtil.getInstance().dismissLoading();
	}

	/**
	 * 界面/音频跳转处理
	 * @param view
	 */
	public void onclick_item_click(View view) {
		LogUtil.e(LOGTAG, "onclick_item_click");
		// Debounces clicks: a click counts only if more than 1000 ms have passed since the last
		// counted one. For example, clicks at 5000 and 5600 keep only the first, while a click at
		// 6100 counts again (6100 - 5000 = 1100). Because firstClick starts at 0, the first click
		// always counts.
		long secondClick = System.currentTimeMillis();
		if (secondClick - firstClick > 1000) {
			firstClick=secondClick;
			Intent intent = new Intent();
			BaseInfo itemObj = (BaseInfo) view
					.getTag(R.string.tag_key_obj);
			// A click with no tagged item still uses up the debounce window before returning.
			if (itemObj == null) {
				return;
			}
			String type_str = (String) itemObj
					.getInfo("type");
			LogUtil.e(LOGTAG, "type_str:" + type_str);
			boolean bShowAct = false;
			int type = -1;
			// As in onclick_deal, a missing type becomes -1, and a non-numeric one throws.
			if (type_str != null && !type_str.equals("")) {
				type = Integer.valueOf(type_str);
			}
			switch (type) {
				case 2:
					intent.setClass(this,SysConfig.bNewVersion ? AlbumDetailAcitvity.class : VoiceListAcitvity.class);
					if (SysConfig.bNewVersion) {
						intent.putExtra("isAD", false);
					}
					bShowAct = true;
					break;
				case 1:
					intent.setClass(this, MagazineDetailActivity.class);
					intent.putExtra(getString(R.string.tag_media_boolean),
							true);
					bShowAct = true;
					break;
				case 3:
					intent.setClass(this, MagazineDetailActivity.class);
					intent.putExtra(getString(R.string.tag_media_boolean),
							false);
					bShowAct = true;
					break;
				case 6:
					intent.setClass(this, SpecialDetailAcitvity.class);
					bShowAct = true;
					break;
			}
			// The position defaults to -1 when the view has no position tag, and it is put in the
			// intent in every case.
			int position = -1;
			if (view.getTag(R.string.tag_collect_position) != null) {
				position = (Integer) view
						.getTag(R.string.tag_collect_position);
			}
			intent.putExtra(getString(R.string.tag_collect_position), position);
			intent.putExtra(getString(R.string.tag_key_obj), itemObj);
			
			if (bShowAct) {
				// Only types 1, 2, 3 and 6 open a screen; any other type shows the data error
				// message.
				startActivityForResult(intent, START_FOR_MTHD_RESULT);
			}else {
				ToastUtil.showMessage(BaseActivity.this, getString(R.string.data_error));
			}
		}
	}
	/**
	 * Time of the last accepted click in onclick_item_click, in milliseconds.
	 */
	long firstClick;

	@Override
	public void update(Observable observable, final Object arg) {
		
		if(arg != null){
			// Any non-null argument is cast to EvtInfo, so observables reporting other argument
			// types would throw here; the range check is inclusive at both ends.
			EvtInfo event = (EvtInfo)arg;
			// 播放器事件范围
			if(event.mEvt >= 6000 && event.mEvt <= 6100){
				onPlayObserver(event);
			}
		}
	}
	
	protected void onPlayObserver(EvtInfo evt){
		if(evt == null) return;
		switch (evt.mEvt) {
			// These events log and then refresh the right button after 200 ms; 6016 and 6017
			// refresh without logging, and all other events are ignored.
			case 6001:
			case 6002:
			case 6004:
				LogUtil.print(6, LOGTAG, "onPlayObserver:"+evt.mEvt);
				HBaseApp.post2UIDelayed(new Runnable() {
					@Override
					public void run() {
						updatePlayingRightBtn();
					}
				}, 200);
				break;
			case 6016:
			case 6017:
				HBaseApp.post2UIDelayed(new Runnable() {
					@Override
					public void run() {
						updatePlayingRightBtn();
					}
				}, 200);
				break;
		}
	}

	/**
	 * 显示加载失败时的view
	 * @param hideView
	 * @param mainView
	 */
	protected void showNoNetViewHelper(ViewGroup hideView, ViewGroup mainView, boolean hideFlag) {
		// Both overloads share one noNetViewHelper, so the first call fixes whether it is attached
		// to a ViewGroup or an Activity. The hideView is hidden only when hideFlag is set and it
		// is not null.
		if (hideFlag && hideView != null) {
			hideView.setVisibility(View.GONE);
		}
		if (noNetViewHelper == null) {
			noNetViewHelper = new NoNetViewHelper(mainView);
		}
		noNetViewHelper.show();
	}
	
	/**
	 * 显示加载失败时的view
	 * @param hideView
	 * @param mainView
	 */
	protected void showRidoaNoNetViewHelper(ViewGroup hideView, ViewGroup mainView, boolean hideFlag) {
		// Uses its own RadioNoDataViewHelper, separate from the no-network helper;
		// dismissRaidoNoNetViewHelper hides it again.
		if (hideFlag && hideView != null) {
			hideView.setVisibility(View.GONE);
		}
		if (noRadioNetViewHelper == null) {
			noRadioNetViewHelper = new RadioNoDataViewHelper(mainView);
		}
		noRadioNetViewHelper.show();
	}
	
	/**
	 * 隐藏加载完成时的view
	 * @param hideView
	 */
	protected void dismissRaidoNoNetViewHelper(ViewGroup hideView, boolean hideFlag) {
		// Reverses the show call: the hideView is shown again only under the same flag and null
		// check.
		if (hideFlag && hideView != null) {
			hideView.setVisibility(View.VISIBLE);
		}
		if (noRadioNetViewHelper != null) {
			noRadioNetViewHelper.hide();
		}
	}

	/**
	 * 显示加载失败时的view
	 * @param hideView
	 * @param mainView
	 */
	protected void showNoNetViewHelper(ViewGroup hideView, Activity mainView, boolean hideFlag) {
		// Activity-based overload; it reuses the helper if the ViewGroup overload created it
		// first.
		if (hideFlag && hideView != null) {
			hideView.setVisibility(View.GONE);
		}
		if (noNetViewHelper == null) {
			noNetViewHelper = new NoNetViewHelper(mainView);
		}
		noNetViewHelper.show();
	}

	/**
	 * 隐藏加载完成时的view
	 * @param hideView
	 */
	protected void dismissNoNetViewHelper(ViewGroup hideView, boolean hideFlag) {
		// Hiding is skipped when no helper has been created yet.
		if (hideFlag && hideView != null) {
			hideView.setVisibility(View.VISIBLE);
		}
		if (noNetViewHelper != null) {
			noNetViewHelper.hide();
		}
	}

	/**
	 * 显示加载失败时的view
	 * @param hideView
	 * @param mainView
	 */
	protected void showDataErrorViewHelper(ViewGroup hideView, ViewGroup mainView, boolean hideFlag) {
		// Both data-error overloads share dataErrorViewHelper, which onDestroy recycles.
		if (hideFlag && hideView != null) {
			hideView.setVisibility(View.GONE);
		}
		if (dataErrorViewHelper == null) {
			dataErrorViewHelper = new DataErrorViewHelper(mainView);
		}
		dataErrorViewHelper.show();
	}
	/**
	 * 显示加载失败时的view
	 * @param hideView
	 * @param activity
	 */
	protected void showDataErrorViewHelper(ViewGroup hideView, Activity activity, boolean hideFlag) {
		// Activity-based overload; once created, the helper's first host is kept.
		if (hideFlag && hideView != null) {
			hideView.setVisibility(View.GONE);
		}
		if (dataErrorViewHelper == null) {
			dataErrorViewHelper = new DataErrorViewHelper(activity);
		}
		dataErrorViewHelper.show();
	}

	/**
	 * 隐藏加载完成时的view
	 * @param hideView
	 */
	protected void dismissDataErrorViewHelper(ViewGroup hideView, boolean hideFlag) {
		// Makes the hideView visible again and hides the data-error overlay if it exists.
		if (hideFlag && hideView != null) {
			hideView.setVisibility(View.VISIBLE);
		}
		if (dataErrorViewHelper != null) {
			dataErrorViewHelper.hide();
		}
	}

	/**
	 * 显示加载数据为空时的view
	 * @param hideView
	 * @param mainView
	 */
	protected void showNoDataViewHelper(ViewGroup hideView, ViewGroup mainView, boolean hideFlag) {
		// Both empty-state overloads share noDataViewHelper, so its host is fixed by the first
		// call.
		if (hideFlag && hideView != null) {
			hideView.setVisibility(View.GONE);
		}
		if (noDataViewHelper == null) {
			noDataViewHelper = new NoDataViewHelper(mainView);
		}
		noDataViewHelper.show();
	}

	/**
	 * 显示加载数据为空时的view
	 * @param hideView
	 * @param activity
	 */
	protected void showNoDataViewHelper(ViewGroup hideView, Activity activity, boolean hideFlag) {
		if (hideFlag && hideView != null) {
			hideView.setVisibility(View.GONE);
		}
		// Activity-based creation applies only when no empty-state helper exists yet.
		if (noDataViewHelper == null) {
			noDataViewHelper = new NoDataViewHelper(activity);
		}
		noDataViewHelper.show();
	}

	/**
	 * 隐藏加载完成时的view
	 * @param hideView
	 */
	protected void dismissNoDataViewHelper(ViewGroup hideView, boolean hideFlag) {
		// Same contract as the other dismiss methods, applied to the empty-state overlay.
		if (hideFlag && hideView != null) {
			hideView.setVisibility(View.VISIBLE);
		}
		if (noDataViewHelper != null) {
			noDataViewHelper.hide();
		}
	}
	
	/**
	 * 显示加载中的view
	 * @param hideView
	 * @param viewID
	 */
	protected void showRadioLoading(ViewGroup hideView, int viewID) {
		// The radio_loading layout is used only if no loader exists yet; otherwise the existing
		// loader is shown.
		if (loadingHelper == null) {
			loadingHelper = new LoadingViewHelper(hideView, R.layout.radio_loading);
		}
		loadingHelper.show();
	}
	/**
	 * 显示加载中的view
	 * @param hideView
	 */
	protected void showLoading(ViewGroup hideView) {
		// Attaches the loader to the given parent only on first creation; later calls reuse the
		// existing loader whatever parent is passed.
		if (loadingHelper == null) {
			loadingHelper = new LoadingViewHelper(hideView, R.layout.view_loading);
		}
		loadingHelper.show();
	}
	
	
}
