/*
 * Builds the "My" screen: login state with a masked phone number, the avatar and nickname, a
 * shortcut to the most recent record, cache clearing, an update check and a download-count badge.
 * Views are bound in initShowViews, which onCreate calls before checkLogin and selectShowView
 * because both dereference the fields it assigns. Worker threads and the update() observer
 * callback turn results into Message objects on the inherited handler, and getMessage applies them
 * to the views. Avatar changes flow from camera or gallery through onActivityResult into
 * toUploadFile, which keeps the bitmap in a field so it can be shown once the upload is confirmed.
 */
package com.brinofen.ivrclient.activity.My;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.AboutActivity;
import com.brinofen.ivrclient.activity.LeftMenuActivity;
import com.brinofen.ivrclient.activity.UpdateToastActivity;
import com.brinofen.ivrclient.activity.detail.AlbumDetailAcitvity;
import com.brinofen.ivrclient.activity.detail.MagazineDetailActivity;
import com.brinofen.ivrclient.activity.player.PlayerMainActivity;
import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.control.GetDateThread;
import com.brinofen.ivrclient.control.HttpManager;
import com.brinofen.ivrclient.data.Constant;
import com.brinofen.ivrclient.data.ConstantTools;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.db.SQLiteManager;
import com.brinofen.ivrclient.dialog.Dialog_avatar;
import com.brinofen.ivrclient.dialog.Dialog_edit_name;
import com.brinofen.ivrclient.net.HttpResult;
import com.brinofen.ivrclient.service.VersionDownService;
import com.brinofen.ivrclient.util.DialogUtil;
import com.brinofen.xlzs03ivrclient.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.SimpleDisplayer;

import org.json.JSONObject;
import org.zalvilor.bean.EvtInfo;
import org.zalvilor.utils.FileUtils;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.NetWorkTool;
import org.zalvilor.utils.PictureUtils;
import org.zalvilor.utils.PreferencesUtils;
import org.zalvilor.utils.TimeUtils;
import org.zalvilor.utils.ToastUtil;
import org.zalvilor.utils.ViewUtils;
import org.zalvilor.utils.thread.SimpleTask;
import org.zalvilor.utils.thread.ThreadPoolManager;

/**
 * Only the update, about and clear-cache rows are registered with this listener in initShowViews;
 * the other public methods taking a View are not registered anywhere in this class.
 */
public class MyActivity extends LeftMenuActivity implements View.OnClickListener {
	/**
	 * Starts true and is set to false in onclick_jump2record, after which checkRecentRecord does
	 * nothing for the rest of this activity instance.
	 */
	private boolean showRecord = true;

	private ViewGroup recordLayout;
	private RelativeLayout updateLayout, aboutLayout;
	private RelativeLayout listeningRecordsLayout;
	private RelativeLayout listeningBuyLayout;
	private RelativeLayout downloadLayout;
	private RelativeLayout layout_more_clear;
	private LinearLayout customizationShowLayout;
	private TextView textView_phone;
	private TextView textView_record_tip;
	private TextView tv_clear_cache;
	private ImageView imageView_photo;
	private ImageView imageView_login_icon;
	private ImageView imageView_login_vip_icon;
	private View vg_login_tip;
	private View vg_phone;
	/**
	 * These are Message.what codes for getMessage. Their numbering is separate from the event
	 * codes switched on in update(), where 1001 means a login success rather than an upload.
	 */
	private final int GOTO_UPDATEAPP = 1002;
	private final int GOTO_NOT_UPDATEAPP = 1003;
	private final int UPLOAD = 1001;
	private final int DOWNLOAD_USER_ICON_SUCCESS = 1004;
	/**
	 * Toggles between the listening-records row and the purchase and customization rows based on
	 * SysConfig.bNewVersion. It runs from both onCreate and onStart, so a flag change shows up
	 * whenever the activity returns to the foreground.
	 */
	private void selectShowView(){
		if(SysConfig.bNewVersion){
			listeningRecordsLayout.setVisibility(View.GONE);
			listeningBuyLayout.setVisibility(View.VISIBLE);
			customizationShowLayout.setVisibility(View.VISIBLE);
		}else{
			listeningRecordsLayout.setVisibility(View.VISIBLE);
			listeningBuyLayout.setVisibility(View.GONE);
			customizationShowLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Called once while the views are built and again when the clear-cache worker reports
	 * completion.
	 */
	private void updateCacheDate() {//更新缓存时间
		tv_clear_cache.setText(ConstantTools.getCacheTime(this));
	}

	@Override
	public void onClick(View v) {
		// Only three ids are handled; clicks from any other view fall through with no action.
		switch (v.getId()) {
		case R.id.layout_more_clear:// 清除缓存
			onclick_clear_cache(v);
			break;
		case R.id.layout_more_update:// 版本更新
			// The network is checked first, so no update task is queued while offline and the user
			// gets the network-error toast instead.
			if (NetWorkTool.isNetworkAvailable(this)) {
				ToastUtil.showMessage(this, getString(R.string.check_update));
				// The check runs on the thread-pool; its result comes back as GOTO_UPDATEAPP or
				// GOTO_NOT_UPDATEAPP through handler.
				CheckUpdateThread checkUpdateThread = new CheckUpdateThread();
				ThreadPoolManager.getInstance().addTask(checkUpdateThread);
			} else {
				ToastUtil.showMessage(this, getString(R.string.tip_net_err));
			}
			break;
		case R.id.layout_more_about:// 关于
			startActivity(new Intent(this, AboutActivity.class));
			break;
		};
	};
	/**
	 * Set here on the UI thread and reset in getMessage on message_cleared_cache, so taps made
	 * while a clear is running are ignored.
	 */
	boolean isClearing = false;
	private final int message_cleared_cache = 2220;
	public void onclick_clear_cache(View v) {
		if (!isClearing) {
			isClearing = true;
			ToastUtil.showMessage(this, getString(R.string.more_toast_clearing));
			// On the work thread, rows of TB_TEMP are deleted, then the pic directory, then the
			// current time is stored under more_date_clear_cache, then the FinalBitmap disk cache
			// is cleared. The time is written before the message is sent, so updateCacheDate in
			// getMessage runs after it is stored.
			HBaseApp.post2WorkRunnable(new Runnable() {
				@Override
				public void run() {
					SQLiteManager.getInstance()
							.deteleBaseInfo("TB_TEMP", null);
					// previewUri also points into this pic directory, so clearing removes any
					// cropped avatar file written there earlier.
					FileUtils.deleteFile(Constant.PAHT_ROOT + "/pic");
					PreferencesUtils.putString(MyActivity.this,"more_date_clear_cache",
							"" + TimeUtils.getCurrentTimeInLong());
					// 清理图片磁盘缓存
					FinalBitmap fb = (FinalBitmap) HBaseApp
							.getGlobalObjs(FinalBitmap.class.getName());
					fb.clearDiskCache();
					// The UI work, which resets the flag, shows a toast and refreshes the date
					// text, is left to getMessage.
					handler.sendEmptyMessage(message_cleared_cache);
				}
			});
		}
	}

	@Override
	public void getMessage(Message mesage) {
		// Shared by the fallback branches of case 7, which only set its class and position before
		// starting it.
		Intent intent = new Intent();
		switch (mesage.what) {
		case message_cleared_cache:
			isClearing = false;
			ToastUtil.showMessage(this, getString(R.string.more_toast_cleared));
			updateCacheDate(); 
			break;
		// Case 7 expects obj to be an HttpResult whose result object is a List of BaseInfo. Unless
		// the status is 999, the player is loaded and PlayerMainActivity opened at position 0,
		// with a one-item list holding curMusic when there is no result or no list.
		case 7:
			if (mesage.obj != null) {
				HttpResult hResult = (HttpResult) mesage.obj;
				List<BaseInfo> listmusic = null;
				if (hResult.getResultObject() != null) {
					listmusic = (List<BaseInfo>) hResult.getResultObject();
				}
				// A monthly value of "1" sets the monthly flag true and any other integer sets it
				// false; a non-numeric string makes Integer.valueOf throw NumberFormatException.
				// disPlayUserPhoto later reads this flag to show or hide the VIP icon.
				if (hResult.getMonthly() != null) {
					if (Integer.valueOf(hResult.getMonthly()) == 1) {
						MyApplication.getInstance().getSysCfg()
								.setMonthly(true);
					} else {
						MyApplication.getInstance().getSysCfg()
								.setMonthly(false);
					}
				}
				// When the service is down, only curMusic is loaded into the player. The loading
				// dialog is dismissed here because this path returns before the common dismissal
				// below.
				if (hResult.getStatus() == 999) { // 系统停服
					ToastUtil.showMessage(this,
							getString(R.string.http_system_maintain));
					List<BaseInfo> musicList = new ArrayList<BaseInfo>();
					musicList.add(curMusic);
					MyApplication.getInstance().getPlayerControl()
							.loadFromJSONArray(
									ConstantTools.listToJsonArray(musicList));
					intent.setClass(this, PlayerMainActivity.class);
					intent.putExtra("position", 0);
					startActivity(intent);
					DialogUtil.getInstance().dismissLoading();
					return;
				}
				// When a list arrives and resultObject3 is present, it is saved through the
				// behaviour manager with the codes "2" and "9" before the list is played.
				if (listmusic != null) {
					if (hResult.getResultObject3() != null) {
						MyApplication
								.getInstance()
								.getBehavMgr()
								.saveBehavior(
										(String) hResult.getResultObject3(),
										"2",
										"9");
					}
					if (curMusic != null) {
						for (int i = 0; i < listmusic.size(); i++) {
							BaseInfo mm = listmusic.get(i);
							if (curMusic.getInfo("id").equals(
									mm.getInfo("id"))) {
								break;
							}
						}
					}
					// The whole returned list is loaded, and playback starts at position 0.
					MyApplication.getInstance().getPlayerControl()
							.loadFromJSONArray(
									ConstantTools.listToJsonArray(listmusic));
					Intent i = new Intent(this, PlayerMainActivity.class);
					i.putExtra("position", 0);
					startActivity(i);
				} else {
					List<BaseInfo> musicList = new ArrayList<BaseInfo>();
					musicList.add(curMusic);
					MyApplication.getInstance().getPlayerControl()
							.loadFromJSONArray(
									ConstantTools.listToJsonArray(musicList));
					intent.setClass(this, PlayerMainActivity.class);
					intent.putExtra("position", 0);
					startActivity(intent);
				}
			} else {
				List<BaseInfo> musicList = new ArrayList<BaseInfo>();
				musicList.add(curMusic);
				MyApplication.getInstance().getPlayerControl()
						.loadFromJSONArray(
								ConstantTools.listToJsonArray(musicList));
				intent.setClass(this, PlayerMainActivity.class);
				intent.putExtra("position", 0);
				startActivity(intent);
			}
			// Reached by each case 7 path except the status 999 path, which returns early.
			DialogUtil.getInstance().dismissLoading();
			break;
		// arg1 holds the errorcode parsed in update(). A value of 0 with a URL counts as success,
		// 999 shows the maintenance toast, and anything else, including the 1 set when parsing
		// fails, shows the failure toast.
		case UPLOAD:
			if (mesage.arg1 == 0 && mesage.obj != null) {
				String url = (String) mesage.obj;
				ToastUtil.showMessage(this,
						getString(R.string.upload_avatar_success));
				// The URL is passed on, but uploadPhotoSuccess posts the locally kept bitmap
				// rather than anything derived from the URL.
				uploadPhotoSuccess(url);
			}else if(mesage.arg1 == 999){
				ToastUtil.showMessage(this, getString(R.string.http_system_maintain));
			} else {
				ToastUtil.showMessage(this,
						getString(R.string.upload_avatar_failure));
			}
			break;
		case GOTO_NOT_UPDATEAPP: // 没有更新
			ToastUtil.showMessage(this, getString(R.string.app_no_update));
			break;
		// The bundle comes from CheckUpdateThread with updateurl, detail, new_version and isforce.
		// type 1 is added to that same bundle before it goes to VersionDownService, and the same
		// bundle then supplies isforce and detail to UpdateToastActivity.
		case GOTO_UPDATEAPP: // 执行更新
			Bundle bundle = mesage.getData();
			Intent service = new Intent(this, VersionDownService.class);
			bundle.putInt("type", 1);
			service.putExtras(bundle);
			startService(service);
			Intent intentUpdateApp = new Intent(this, UpdateToastActivity.class);
			intentUpdateApp.putExtra("taskid", 110);
			intentUpdateApp.putExtra("isforce", bundle.getBoolean("isforce"));
			intentUpdateApp.putExtra("detail", bundle.getString("detail"));
			startActivityForResult(intentUpdateApp, 1);
			break;
		// obj is the rounded bitmap that mBDC's displayer sends after FinalBitmap finishes loading
		// the photo URL.
		case DOWNLOAD_USER_ICON_SUCCESS:// 下载头像成功
			if (mesage.obj != null) {
				imageView_photo.setImageBitmap((Bitmap) mesage.obj);
			}
			break;
		// Sent from update() when event 1005 arrives; uploadPhotoSuccess posts that event after a
		// confirmed upload. The image comes from the bitmap field set in toUploadFile, rounded
		// again here.
		case 1005:
			imageView_photo.setImageBitmap(PictureUtils.getRoundedCornerBitmap(bitmap));
			break;
		// This ends the edit begun in onEdit: the progress bar is hidden, the edit icon that
		// showGuideDialog hid is shown again, and the name is re-read from the stored user info.
		case 1006:
			progressBar.setVisibility(View.GONE);
			img_click_edit.setVisibility(View.VISIBLE);
			ToastUtil.showMessage(this, getString(R.string.modify_nickname_success));
			initName(MyApplication.getInstance().getSysCfg().getUserInfo());
			break;
		// On failure, initName rewrites the name from stored user info, replacing the text onEdit
		// set before the server answered.
		case 1007:
			progressBar.setVisibility(View.GONE);
			img_click_edit.setVisibility(View.VISIBLE);
			if (mesage.arg1 == 999) {
				ToastUtil.showMessage(this,getString(R.string.http_system_maintain));
			} else {
				ToastUtil.showMessage(this,getString(R.string.upload_avatar_failure));
			}
			initName(MyApplication.getInstance().getSysCfg().getUserInfo());
			break;
		default:
			break;
		}
	}

	/**
	 * The URL parameter is not used; the event carries the bitmap field so that observers, this
	 * activity among them through case 1005, can show the new avatar.
	 */
	private void uploadPhotoSuccess(String photo_url) {//图片上传成功
		EvtInfo evtPhotoChanged = new EvtInfo();
		evtPhotoChanged.mEvt = 1005;
		evtPhotoChanged.mObject = bitmap;
		MyApplication.getInstance().getLoginCtrl()
				.postNotify(evtPhotoChanged);
	}

	private SpannableStringBuilder builder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.print(5, LOGTAG, "onCreate");
		initShowViews();
		checkLogin();
		selectShowView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		checkRecentRecord();
		selectShowView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		showDownloadNumber(PreferencesUtils.getInt(this, "down_num_key", 0));
		// 弹出说明
		boolean bisFirstReg = PreferencesUtils.getBoolean(this,
				"pre_is_first_regist");
		// The help popup is scheduled 200 ms later only when pre_is_first_regist is true and
		// bNewVersion is false; showHelpDialog then clears that preference.
		if (bisFirstReg && !SysConfig.bNewVersion) {
			HBaseApp.post2UIDelayed(new Runnable() {
				@Override
				public void run() {
					showHelpDialog();
				}
			}, 200L);
		}
	}

	/**
	 * Zero hides the badge; any other value, negative included, shows it with the number as text.
	 */
	private void showDownloadNumber(int num) {
		if (num == 0) {
			rl_down_number.setVisibility(View.GONE);
		} else {
			rl_down_number.setVisibility(View.VISIBLE);
			tv_down_number.setText(String.valueOf(num));
		}
	}

	/**
	 * The local isLogin shadows the field of the same name, which is the flag onLoginSuccess and
	 * onRegisterSuccess use. When logged out, the login prompt and the default icon are shown;
	 * when logged in, the phone, name and photo are filled in.
	 */
	private void checkLogin() {
		String phone = MyApplication.getInstance().getSysCfg().getPhone();
		Boolean isLogin = MyApplication.getInstance().getSysCfg().isLoginSuccess;
		if (!isLogin) {
			vg_login_tip.setVisibility(View.VISIBLE);
			vg_phone.setVisibility(View.GONE);
			imageView_photo.setImageResource(R.drawable.login_icon_default);
		} else {
			vg_login_tip.setVisibility(View.GONE);
			vg_phone.setVisibility(View.VISIBLE);
			// Masks the phone number by replacing the characters at indices 4 to 6 with "***".
			// For example, "13812345678" displays as "1381***5678". The number must be at least
			// 7 characters long, or substring throws.
			textView_phone.setText("手机号："
					+ phone.substring(0, 4) + "***" + phone.substring(7));
			BaseInfo info = MyApplication.getInstance().getSysCfg().getUserInfo();
			initName(info);
			disPlayUserPhoto(info);
		}
	}

	private String mUrlUserPhoto;
	private FinalBitmap fb;
	/**
	 * Loads nothing when photo_url is missing, and in that case the VIP icon is not updated
	 * either. The load uses mBDC, whose displayer rounds the image and sends it back as
	 * DOWNLOAD_USER_ICON_SUCCESS.
	 */
	private void disPlayUserPhoto(BaseInfo info) {
		mUrlUserPhoto = (String) info.getInfo("photo_url");
		if (mUrlUserPhoto != null) {
			fb = (FinalBitmap) HBaseApp.getGlobalObjs(FinalBitmap.class.getName());
			HBaseApp.post2UIRunnable(new Runnable() {
				@Override
				public void run() {
					// mUrlUserPhoto is read when the runnable runs, not when it is posted, so a
					// later call that changes the field first decides which URL loads.
					fb.display(imageView_photo, mUrlUserPhoto, mBDC);
				}
			});
			handler.post(new Runnable() {// 月包标记
				@Override
				public void run() {
					if (MyApplication.getInstance().getSysCfg().isMonthly()) {
						imageView_login_vip_icon.setVisibility(View.VISIBLE);
					} else {
						imageView_login_vip_icon.setVisibility(View.GONE);
					}
				}
			});

		}
	}
	/**
	 * Built in initShowViews with the default login icon as placeholder and a custom displayer;
	 * disPlayUserPhoto relies on it already existing.
	 */
	private BitmapDisplayConfig mBDC;//自定义的一个bitmap特性类
	/**
	 * Holds the rounded avatar produced by the displayer; onDestroy recycles it.
	 */
	Bitmap mBitmap;
	/**
	 * Shows recordLayout with the last record as its tag, which onclick_jump2record reads later.
	 * For example, type "1" with name "X" gives tip3 + "\"X\"" + tip2, while any other type uses
	 * tip1. A record with no name, or no record at all, hides the row.
	 */
	private void checkRecentRecord() {
		if (showRecord) {
			HBaseApp.post2UIRunnable(new Runnable() {
				@Override
				public void run() {
					BaseInfo recentInfo = MyApplication.getInstance()
							.getSysCfg().getLastRecord();
					if (recentInfo != null) {
						recordLayout.setVisibility(View.VISIBLE);
						recordLayout.setTag(recentInfo);
						String tip1;
						// This compares against the String "1", so a type stored as Integer 1
						// takes the tip1 branch; onclick_jump2record, by contrast, accepts both
						// forms.
						if (String.valueOf(1)
								.equals(recentInfo
										.getInfo("type"))) {
							tip1 = getString(R.string.my_recent_record_tip3);
						} else {
							tip1 = getString(R.string.my_recent_record_tip1);
						}
						String tip2 = getString(R.string.my_recent_record_tip2);
						String name = (String) recentInfo.getInfo("name");
						String show = tip1 + "\"" + name + "\"" + tip2;
						if (name != null) {
							textView_record_tip.setText(show);
						} else {
							recordLayout.setVisibility(View.GONE);
						}
					} else {
						recordLayout.setVisibility(View.GONE);
					}
				}
			});

		}
	}

	/**
	 * Any running record-list thread is cancelled before a new one starts with handler, so only
	 * the newest request stays live.
	 */
	private void playAlum(String id) {
		if (thread_get_record != null) {
			thread_get_record.cancel();
			thread_get_record = null;
		}
		thread_get_record = new GetDateThread(handler, GetDateThread.CMD_ZZ_RECORD_LIST,
				id);
		thread_get_record.start();
	}

	/**
	 * Taken from recordLayout's tag in onclick_jump2record and reused by the single-item fallbacks
	 * in getMessage case 7.
	 */
	private BaseInfo curMusic;

	/**
	 * Navigation happens only when bNewVersion is true, but in every non-null case the stored last
	 * record is cleared, showRecord is set false and the row is hidden. For example, type "2"
	 * opens AlbumDetailAcitvity, type "1" opens MagazineDetailActivity, and "3" or a missing type
	 * plays the single item.
	 */
	public void onclick_jump2record(View view) {
		curMusic = (BaseInfo) view.getTag();
		Intent intent = new Intent();
		if (curMusic != null) {
			if(SysConfig.bNewVersion){
				Object obj = curMusic.getInfo("type");
				int type;
				if(obj == null){
					// 4 matches no case, so a missing type falls to the default single-item
					// branch; a non-numeric String would make Integer.valueOf throw.
					type = 4;
				}else if(obj instanceof Integer){
					type = (Integer) obj;
				}else{
					type = Integer.valueOf((String)obj);
				}
				switch (type) {
					default://单品
						List<BaseInfo> musicList = new ArrayList<BaseInfo>();
						musicList.add(curMusic);
						MyApplication.getInstance().getPlayerControl()
								.loadFromJSONArray(ConstantTools.listToJsonArray(musicList));
						intent.setClass(this, PlayerMainActivity.class);
						intent.putExtra("position", 0);
						break;
					case 1:   //杂志
						 intent.setClass(this, MagazineDetailActivity.class);
						 intent.putExtra(getString(R.string.tag_key_obj), curMusic);
						 intent.putExtra(getString(R.string.tag_media_boolean), true);//true表示单品详情
						 break;
					case 2: //专辑
						intent.setClass(this, AlbumDetailAcitvity.class);
						intent.putExtra("isAD", false);
						intent.putExtra(this.getString(R.string.tag_key_obj), curMusic);
						break;
        
					}
			startActivity(intent);
			}
			MyApplication.getInstance().getSysCfg().setLastRecord(null);
			showRecord = false;
			recordLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * A null info leaves the current text untouched, and a null or empty username shows the hint.
	 * showGuideDialog relies on that hint text to decide whether to prefill the edit box.
	 */
	private void initName(BaseInfo info) {
		if (info != null) {
			String name = (String) info.getInfo("username");
			if (name != null && !name.equals("")) {
				textView_name.setText(name);
			} else {
				textView_name.setText(getString(R.string.login_name_hint));
			}
		}
	}


	private PopupWindow helpPopupWindow;

	/**
	 * Returns early only when the phone is empty and the preference is already false. Otherwise
	 * the preference is cleared first, so the popup is built at most once per true value. The
	 * guide image is placed relative to imageView_login_icon's screen position.
	 */
	private void showHelpDialog() {
		try {
			String Phone = MyApplication.getInstance().getSysCfg().getPhone();
			if ((Phone == null || Phone.equals(""))
					&& !PreferencesUtils.getBoolean(this,
							"pre_is_first_regist")) {
				return;
			}
			PreferencesUtils
					.putBoolean(this, "pre_is_first_regist", false);
			View popupWindow_view = getLayoutInflater().inflate(
					R.layout.popup_guide, null, false);
			AbsoluteLayout layout = (AbsoluteLayout) popupWindow_view
					.findViewById(R.id.linearLayout);
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			imageView.setBackgroundResource(R.drawable.guide_my);

			// A tap anywhere on the popup's layout closes it.
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (helpPopupWindow != null && helpPopupWindow.isShowing()) {
						helpPopupWindow.dismiss();
					}
				}
			});

			int[] i = new int[2];
			imageView_login_icon.getLocationOnScreen(i);
			int width, height;
			// Integer arithmetic truncates. For example, with screen 120 and an image 320 wide and
			// 135 high, the offsets are 10 and 46; with another screen and an image 435 by 200
			// they are 13 and 72; a width of 100 at screen 120 gives 1000/320 = 3.
			if (ConstantTools.getScreen() == 120) {
				width = ViewUtils.getWidthOfView(imageView) * 10 / 320;
				height = ViewUtils.getHeightOfView(imageView) * 46 / 135;
			} else {
				width = ViewUtils.getWidthOfView(imageView) * 13 / 435;
				height = ViewUtils.getHeightOfView(imageView) * 72 / 200;
			}
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, i[0]
							- width, i[1] - height);
			layout.addView(imageView, params);
			// The popup fills the parent, takes focus, and gets a fully transparent
			// ColorDrawable(0) as its background.
			helpPopupWindow = new PopupWindow(popupWindow_view,
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
			helpPopupWindow.setOutsideTouchable(true);
			ColorDrawable dw = new ColorDrawable(0);
			helpPopupWindow.setBackgroundDrawable(dw);// 设置弹出窗体的背景
			// ll_edit_name serves only as the anchor that supplies the window; the position itself
			// comes from the gravity.
			helpPopupWindow.showAtLocation(ll_edit_name, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inflates activity_my into the inherited viewGroup, binds every view field, registers the
	 * three click rows and creates previewUri and mBDC. Other methods that touch these fields
	 * depend on this having run.
	 */
	public void initShowViews() {
		title.setTitle(getString(R.string.title_my));
		View view = getLayoutInflater().inflate(R.layout.activity_my, null);
		LogUtil.print(5, LOGTAG, "initShowViews");
		listeningRecordsLayout = (RelativeLayout) view.findViewById(R.id.layout_more_listening_records);
		listeningBuyLayout = (RelativeLayout) view.findViewById(R.id.layout_more_listening_buy);
		downloadLayout = (RelativeLayout) view.findViewById(R.id.layout_more_download);
		textView_phone = (TextView) view.findViewById(R.id.textView_phone);
		textView_name = (TextView) view.findViewById(R.id.textView_name);
		vg_login_tip = view.findViewById(R.id.layout_login_tip);
		imageView_photo = (ImageView) view.findViewById(R.id.imageView_icon);
		imageView_login_vip_icon = (ImageView) view.findViewById(R.id.imageView_login_vip_icon);
		recordLayout = (ViewGroup) view.findViewById(R.id.layout_recent_record);
		textView_record_tip = (TextView) view.findViewById(R.id.textView_record_tips);
		ll_edit_name = (LinearLayout) view.findViewById(R.id.ll_edit_name);
		 img_click_edit = (ImageView) view.findViewById(R.id.img_click_edit1);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		rl_down_number = (RelativeLayout) view.findViewById(R.id.rl_down_number);
		tv_down_number = (TextView) view.findViewById(R.id.tv_down_number);
		imageView_login_icon = (ImageView) view.findViewById(R.id.imageView_login_icon);
		vg_phone = view.findViewById(R.id.layout_phone);
		customizationShowLayout = (LinearLayout) view.findViewById(R.id.layout_more_customization);
		updateLayout = (RelativeLayout) view.findViewById(R.id.layout_more_update);
		aboutLayout = (RelativeLayout) view.findViewById(R.id.layout_more_about);
		
		tv_clear_cache = (TextView) view.findViewById(R.id.tv_clear_date);
		layout_more_clear = (RelativeLayout) view.findViewById(R.id.layout_more_clear);

		updateLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		layout_more_clear.setOnClickListener(this);
		updateCacheDate();
		
		dismissLoading();
		viewGroup.addView(view);
		previewUri = Uri.parse("file:///" + Constant.PAHT_ROOT + "/pic"
				+ File.separator + System.currentTimeMillis() + ".jpg");
		
		
		//头像
		mBDC = new BitmapDisplayConfig();
		mBDC.setAnimation(null);
		mBDC.setAnimationType(1);
		mBDC.setLoadingBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.login_icon_default));
		// showSuccess is overridden without calling super, so the image view is not set here. The
		// bitmap is rounded on a work thread, the URL's memory-cache entry is cleared, and the
		// result reaches imageView_photo only through getMessage.
		mBDC.displayer = new SimpleDisplayer() { 
			@Override
			public void showSuccess(final View imageView, final Bitmap bitmap,
					final BitmapDisplayConfig config) { 
				HBaseApp.post2WorkRunnable(new Runnable() {
					@Override
					public void run() {
						mBitmap = PictureUtils.getRoundedCornerBitmap(bitmap);
						// fb is read when the runnable runs; it is assigned at the end of
						// initShowViews and again in disPlayUserPhoto.
						fb.clearMemoryCache(mUrlUserPhoto);
						if (mBitmap != null) {
							Message message = new Message();
							message.what = DOWNLOAD_USER_ICON_SUCCESS;
							message.obj = mBitmap;
							handler.sendMessage(message);
						}
					}
				});
			}

		};
		fb = (FinalBitmap) HBaseApp.getGlobalObjs(FinalBitmap.class.getName());

	}

	public void OnMoreDownLoadClick(View view) {
		Intent intent_download = new Intent(this, DownLoadListActivity.class);
		startActivity(intent_download);
	}

	public void OnListenRecordClick(View view) {
		Intent intent_record = new Intent(this, MyCollectActivity.class);
		startActivity(intent_record);
	}

	public void OnListenBuyClick(View view) {
		Intent intent_purchase = new Intent(this, MyPurchaseActivity.class);
		startActivity(intent_purchase);
	}

	private ImageView img_click_edit;
	// =======================编辑头像===========================
	private Dialog_avatar dialog_avatar;
	private Dialog_edit_name dialog_edit_name;
	private LinearLayout ll_edit_name;
	
	/**
	 * These request codes are passed to startActivityForResult and matched in onActivityResult.
	 */
	private final static int TAKE_BIG_PICTURE = 1;// 相机获取大图片
	private final static int TAKE_SMALL_PICTURE = 2;// 相机获取小图片
	private final static int CROP_BIG_PICTURE = 3;// 裁剪大图片
	private final static int CROP_SMALL_PICTURE = 4;// 裁剪小图片
	private final static int CHOOSE_BIG_PICTURE = 5;// 选取大图片
	private final static int CHOOSE_SMALL_PICTURE = 6;// 选取小图片
	private Uri previewUri;
	private Uri imageUri;
	private ProgressBar progressBar;
	private TextView tv_down_number;
	private RelativeLayout rl_down_number;

	/**
	 * A logged-in user with an SD card gets the avatar chooser, a logged-in user without one gets
	 * a toast, and a logged-out user is sent to registration.
	 */
	public void OnPhotoClick(View view) {
		if (MyApplication.getInstance().getSysCfg().isLoginSuccess) {
			if (FileUtils.isHaveSDCard()) {
				showAvatarChoose();
			} else {
				showNoSdCardDialog();
			}

		} else {
			onQuickRegister();
		}
	}

	public void onclick_login(View view) {
		onQuickRegister();
	}


	/**
	 * Re-checks the login flag, so calling this while already logged in does nothing.
	 */
	private void onQuickRegister() {
		if (!MyApplication.getInstance().getSysCfg().isLoginSuccess) {
			Intent i = new Intent(this, QuickRegistActivity.class);
			startActivity(i);
		}

	}

	private void showNoSdCardDialog() {
		ToastUtil.showMessage(this, getString(R.string.tip_nosdcard_modify_icon));
	}

	/**
	 * A dialog that is still showing blocks a second one. Otherwise a fresh dialog is created for
	 * each call, so its listener always refers to the current instance.
	 */
	private void showAvatarChoose() {
		if (dialog_avatar == null) {
			dialog_avatar = new Dialog_avatar(this, R.style.ModelDialog);
		} else {
			if (dialog_avatar.isShowing()) {
				return;// 阻止连续点击
			} else {
				dialog_avatar = null;
				dialog_avatar = new Dialog_avatar(this, R.style.ModelDialog);
			}
		}
		dialog_avatar.setMessageText(getString(R.string.cancel), null,
				getString(R.string.avatar_title));
		dialog_avatar
				.setOnDialogClickListener(new Dialog_avatar.OnDialogClickListener() {
					@Override
					public void onClickRightButton() {
						if (dialog_avatar != null && dialog_avatar.isShowing()) {
							dialog_avatar.dismiss();
						}
						Intent intent = new Intent(MyActivity.this,
								PlayerMainActivity.class);
						intent.setFlags(1000);
						startActivity(intent);
					}

					@Override
					public void onClickLeftButton() {
						if (dialog_avatar != null && dialog_avatar.isShowing()) {
							dialog_avatar.dismiss();
						}
					}

					@Override
					public void onClickCameraButton() {
						if (dialog_avatar != null && dialog_avatar.isShowing()) {
							dialog_avatar.dismiss();
						}
						getCamera();
					}

					@Override
					public void onClickLocalButton() {
						if (dialog_avatar != null && dialog_avatar.isShowing()) {
							dialog_avatar.dismiss();
						}
						getloaclPic();
					}
				});
		dialog_avatar.show();
	}

	/**
	 * This path is built when the activity object is created and is used as the camera's output
	 * file.
	 */
	private String imagefilepath = "file://" + Environment.getExternalStorageDirectory() + "/tmp1.jpg";

	/**
	 * The three listed device models use the in-app MyCamera with a plain file path, while others
	 * use the system capture intent with EXTRA_OUTPUT. Both return under TAKE_BIG_PICTURE.
	 */
	private void getCamera() {
		if (imageUri == null) {
			LogUtil.e(LOGTAG, "image uri can't be null");
		}
		imageUri = Uri.parse(imagefilepath);
		if (android.os.Build.MODEL.equals("Lenovo A60") || android.os.Build.MODEL.equals("GT-S5660") || android.os.Build.MODEL.equals("GT-I9300")) {// 这些机型改用应用内相机
			Intent intent = new Intent(this, MyCamera.class);
			intent.putExtra("photoPath", imageUri.getPath());
			startActivityForResult(intent, TAKE_BIG_PICTURE);
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, TAKE_BIG_PICTURE);
		}
	}

	private void getloaclPic() {//打开本地图册选择图片
		// The four listed device models use PhotoAblumActivity writing to previewUri's path. Other
		// devices use ACTION_GET_CONTENT, asking for a 1:1 crop scaled to 94 by 94.
		if (android.os.Build.MODEL.equals("Lenovo A60")|| android.os.Build.MODEL.equals("GT-S5660")|| android.os.Build.MODEL.equals("GT-I9300")|| android.os.Build.MODEL.equals("LT18i")) {
			Intent intent = new Intent(this, PhotoAblumActivity.class);
			intent.putExtra("output", previewUri.getPath());
			startActivityForResult(intent, CHOOSE_BIG_PICTURE);
		} else {
			// 选取图片同时裁剪
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 94);
			intent.putExtra("outputY", 94);
			intent.putExtra("scale", true);
			// One model gets the cropped image inline through return-data; the rest get it written
			// to previewUri, which onActivityResult decodes when no "data" extra is present.
			if (android.os.Build.MODEL.equals("ME863")) {
				intent.putExtra("return-data", true);
			} else {
				intent.putExtra("return-data", false);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, previewUri);
			}

			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", false);

			try {
				startActivityForResult(intent, CHOOSE_BIG_PICTURE);
			} catch (android.content.ActivityNotFoundException e) {
				e.printStackTrace();
				ToastUtil.showMessage(this, R.string.image_open_error);
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == -1) {
			switch (requestCode) {
				case TAKE_BIG_PICTURE:
					if (android.os.Build.MODEL.equals("Lenovo A60") || android.os.Build.MODEL.equals("GT-S5660") || android.os.Build.MODEL.equals("GT-I9300")) {
						if (imageUri != null) {
							Bitmap bitmap = PictureUtils.decodeUriAsBitmap(imageUri);
							bitmap = PictureUtils.reducePicSize(bitmap, 94, 94);
							toUploadFile(bitmap);
						}
					} else {
						cropImageUri(imageUri, 94,
								94, CROP_BIG_PICTURE);
					}
					break;
				case TAKE_SMALL_PICTURE:
					cropImageUri(previewUri, 260, 200, CROP_SMALL_PICTURE);
					break;
				case CROP_BIG_PICTURE:
					// The inline "data" extra wins; otherwise the crop output file at previewUri
					// is decoded.
					Bitmap bitmap = null;
					if (data != null) {
						bitmap = data.getParcelableExtra("data");
					}
					if (bitmap == null && previewUri != null) {
						bitmap = PictureUtils.decodeUriAsBitmap(previewUri);
					}
					toUploadFile(bitmap);
					break;
				case CROP_SMALL_PICTURE:
					setAvatar();
					break;
				// The sources are tried in turn: the inline "data" extra, then the intent's action
				// string parsed as a URI, then getData(), then previewUri. A null data intent
				// skips the upload entirely.
				case CHOOSE_BIG_PICTURE:
					if (data != null) {
						Bitmap bitmap1 = data.getParcelableExtra("data");
						if (bitmap1 == null) {
							String picturePath = data.getAction();
							Uri selectedImage = data.getData();
							if (!TextUtils.isEmpty(picturePath)) {
								Uri path = Uri.parse(picturePath);
								bitmap1 = PictureUtils.reducePicSize(
										PictureUtils.decodeUriAsBitmap(path),
										94, 94);
							}
							// When both the action string and getData() are present, the getData()
							// decode replaces the one from the action.
							if (selectedImage != null) {
								bitmap1 = PictureUtils.reducePicSize(
										PictureUtils
												.decodeUriAsBitmap(selectedImage),
										94, 94);
							}
						}
						if (bitmap1 == null && previewUri != null) {
							bitmap1 = PictureUtils.decodeUriAsBitmap(previewUri);
						}
						toUploadFile(bitmap1);
					}
					break;
				case CHOOSE_SMALL_PICTURE:
					setAvatar();
					break;
			}
		}

	}


	// ------------------上传图片到服务器------------------------
	private void toUploadFile(Bitmap bitmap) {
		// 本地更换头像
		setAvatarByLocal(bitmap);
		// The bitmap is kept in the field first, for the later 1005 display. It is then compressed
		// to JPEG at quality 100 and uploaded; a null bitmap yields an empty byte array that is
		// still passed to uploadFile. The result returns as event 301 or 303 in update().
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (bitmap != null) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		}
		byte[] bytes = baos.toByteArray();
		try {
			baos.close();
			MyApplication.getInstance().getUploadControl().uploadFile(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Whatever URI is cropped, the result is written to previewUri, except on the one model that
	 * returns it inline. That is why CROP_BIG_PICTURE can fall back to decoding previewUri.
	 */
	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		if (android.os.Build.MODEL.equals("ME863")) {
			intent.putExtra("return-data", true);
		} else {
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, previewUri);
		}

		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Decodes the file that the crop wrote to previewUri and uploads it.
	 */
	private void setAvatar() {
		if (previewUri != null) {
			Bitmap bitmap = PictureUtils.decodeUriAsBitmap(previewUri);
			toUploadFile(bitmap);
		}
	}

	/**
	 * The latest locally chosen avatar. Case 1005 displays it and onDestroy recycles it; a
	 * parameter in setAvatarByLocal and a local in onActivityResult shadow this name.
	 */
	private Bitmap bitmap = null;

	private void setAvatarByLocal(Bitmap bitmap) {// 默认加载到本地
		this.bitmap = bitmap;
	}

	// ---------------------------- 修改用户姓名 -----------------------------
	private TextView textView_name;

	public void onclick_modify_name(View view) {
		showGuideDialog();
	}
	
	/**
	 * Set when the user taps the dialog's field, so the next showGuideDialog call knows to hide
	 * the keyboard before replacing the dialog.
	 */
	private boolean immIsActive = false;//父Activity记录

	/**
	 * The dialog is positioned at ll_edit_name's screen location minus the status bar height. For
	 * example, y 300 with frame.top 50 gives 250. An existing dialog is dismissed and replaced,
	 * the edit icon is hidden until a result arrives, and the current name is prefilled unless it
	 * is the hint.
	 */
	private void showGuideDialog() {
		Rect frame = new Rect();
		// 计算出来的结果高度包含状态栏的高度
		int[] i = new int[2];
		ll_edit_name.getLocationOnScreen(i);
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		if (dialog_edit_name == null) {
			dialog_edit_name = new Dialog_edit_name(this, R.style.FullModelDialog, i[0], i[1] - statusBarHeight);
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
			if(immIsActive && dialog_edit_name.et_name != null){
				 imm.hideSoftInputFromWindow(dialog_edit_name.et_name.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
				 immIsActive = false;
			}
			
			if (dialog_edit_name.isShowing()) {
				dialog_edit_name.dismiss();
			}
			dialog_edit_name = null;
			dialog_edit_name = new Dialog_edit_name(this, R.style.FullModelDialog, i[0], i[1] - statusBarHeight);
		}
			img_click_edit.setVisibility(View.GONE);
		textView_record_tip.setFocusable(false);
		textView_record_tip.clearFocus();
		String name = textView_name.getText().toString().trim();
		if (name != null && !name.equals(getString(R.string.login_name_hint))) {
			dialog_edit_name.setText(name);
		}

		dialog_edit_name
				.setOnDialogClickListener(new Dialog_edit_name.OnDialogClickListener() {
					@Override
					public void onClick() {
						immIsActive = true;
					}
					
					@Override
					public void onKey() {
						// Closing by key saves nothing: focus returns to the tip text and the edit
						// icon reappears at once.
						if (dialog_edit_name != null
								&& dialog_edit_name.isShowing()) {
							dialog_edit_name.dismiss();
							dialog_edit_name = null;
							textView_record_tip.setFocusable(true);
							textView_record_tip
									.setFocusableInTouchMode(true);
							textView_record_tip.requestFocus();
							img_click_edit.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onEdit(String name) {
						// The dialog closes and focus comes back after 200 ms. The new name is
						// shown right away with the progress bar visible, and events 1006 or 1007
						// later hide the bar and reload the stored name.
						if (dialog_edit_name != null
								&& dialog_edit_name.isShowing()) {
							dialog_edit_name.dismiss();
							dialog_edit_name = null;
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									textView_record_tip.setFocusable(true);
									textView_record_tip
											.setFocusableInTouchMode(true);
									textView_record_tip.requestFocus();
								}
							}, 200);
						}
						MyApplication.getInstance().getLoginCtrl()
								.modifyUserInfo(name);
						textView_name.setText(name);
						progressBar.setVisibility(View.VISIBLE);
					}
				});
		dialog_edit_name.show();
	}

	/**
	 * Keeps the login-success icon and toast to one showing per activity instance;
	 * onRegisterSuccess also sets it, so a later login event does not repeat them.
	 */
	private boolean isLogin = false;// 标记
	private String phone;

	/**
	 * View changes are posted to handler rather than made directly. The phone mask needs at least
	 * 7 characters, as in checkLogin.
	 */
	private void onLoginSuccess(EvtInfo event) {
		if (!isLogin) {
			isLogin = true;
			handler.post(new Runnable() {
				@Override
				public void run() {
					imageView_photo
							.setImageResource(R.drawable.login_icon_upload);
					ToastUtil.showMessage(MyActivity.this,getString(R.string.login_success));
				}
			});
		}
		BaseInfo baseInfo = (BaseInfo) event.mObject;
		phone = (String) baseInfo.getInfo("phone");
		handler.post(new Runnable() {
			@Override
			public void run() {
				vg_login_tip.setVisibility(View.GONE);
				vg_phone.setVisibility(View.VISIBLE);
				// Same masking as in checkLogin: characters at indices 4 to 6 are replaced, so
				// phone must hold at least 7 characters.
				textView_phone.setText("手机号："
						+ phone.substring(0, 4) + "***" + phone.substring(7));
				initName(baseInfo);
			}
		});
		// The record row and photo are refreshed only when stored user info exists, while the
		// photo URL itself comes from the event's BaseInfo.
		if (MyApplication.getInstance().getSysCfg().getUserInfo() != null) {
			checkRecentRecord();
			disPlayUserPhoto(baseInfo);
		}

	}

	/**
	 * Unlike onLoginSuccess, this updates only the icon, toast and masked phone; the name and
	 * photo are not loaded here.
	 */
	private void onRegisterSuccess(EvtInfo event) { // 注册成功
		MyApplication.getInstance().getSysCfg().getUserInfo();
		isLogin = true;
		BaseInfo baseInfo = (BaseInfo) event.mObject;
		phone = (String) baseInfo.getInfo("phone");
		handler.post(new Runnable() {
			@Override
			public void run() {
				imageView_photo.setImageResource(R.drawable.login_icon_upload);
				ToastUtil.showMessage(MyActivity.this,getString(R.string.register_success));
			}
		});
		handler.post(new Runnable() {
			public void run() {
				vg_login_tip.setVisibility(View.GONE);
				vg_phone.setVisibility(View.VISIBLE);
				textView_phone.setText("手机号："
						+ phone.substring(0, 4) + "***" + phone.substring(7));
			}
		});
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data != null) {
			EvtInfo event = (EvtInfo) data;
			String errdesc = null;
			int code;
			switch (event.mEvt) {
				case 301:
					LogUtil.e(LOGTAG, "UPLOAD_SUCCESS_CODE");
					Message meg = new Message();
					meg.what = UPLOAD;
					try {
						// For example, an mExtra of {"errorcode":0,"url":"u"} sends UPLOAD with
						// arg1 0 and obj "u", and errorcode 999 sends arg1 999. Malformed JSON or
						// a missing key sets arg1 to 1, which getMessage reports as a failure.
						JSONObject jObject = new JSONObject(event.mExtra);
						code = jObject.getInt("errorcode");
						meg.arg1 = code;
						if (code == 0) {
							meg.obj = jObject.get("url");
						}
					} catch (Exception e) {
						e.printStackTrace();
						meg.arg1 = 1;// 解析错误--也算失败
					}
					handler.sendMessage(meg);
					break;
				case 303:
					LogUtil.e(LOGTAG, "UPLOAD_SERVER_ERROR_CODE");
					ToastUtil.showMessage(this, R.string.image_upload_fail);
					break;
				case 1001:
					LogUtil.e(LOGTAG, "STATUS_LOGIN_SUCCESS");
					onLoginSuccess(event);
					break;
				case 1002:
					// The error code is only logged; the user sees the description, and only when
					// it is non-empty.
					code = event.mArg;
					errdesc = (String) event.mObject;
					if (errdesc != null && !errdesc.equals("")) {
						ToastUtil.showMessage(this, errdesc);
					}
					LogUtil.e(LOGTAG, "STATUS_LOGIN_FAIL code:" + code + " desc:"+ errdesc);
					break;
				case 1003:
					LogUtil.e(LOGTAG, "STATUS_REGISTER_SUCCESS");
					onRegisterSuccess(event);
					break;
				case 1004:
					LogUtil.e(LOGTAG, "STATUS_REGISTER_FAIL");
					break;
				case 1005:
					LogUtil.e(LOGTAG, "STATUS_PHOTO_CHANGED");
					handler.sendEmptyMessage(1005);
					break;
				case 1006:
					LogUtil.e(LOGTAG, "STATUS_USER_MODIFY_SUCCESS");
					handler.sendEmptyMessage(1006);
					break;
				case 1007:
					LogUtil.e(LOGTAG, "STATUS_USER_MODIFY_FAIL");// 姓名修改失败
					Message message = new Message();
					message.what = 1007;
					message.arg1 = event.mArg;
					handler.sendMessage(message);
					break;
				case 8000:
					// The count is stored in down_num_key as well as shown, so onResume can
					// restore the badge later.
					HBaseApp.post2UIRunnable(new Runnable() {
						@Override
						public void run() {
							PreferencesUtils
									.putInt(MyActivity.this, "down_num_key",
											MyApplication.getInstance()
													.getDownLoaderList()
													.getAddNumber());
							showDownloadNumber(MyApplication.getInstance()
									.getDownLoaderList().getAddNumber());
						}
					});

					break;
				default:
					break;
			}
		}
		super.update(observable, data);
	}

	@Override
	public void onClickRightButton() {
		Intent intent = new Intent(this, PlayerMainActivity.class);
		intent.setFlags(1000);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PictureUtils.recycleBitmap(mBitmap);
		PictureUtils.recycleBitmap(bitmap);
	}
	/**
	 * Runs on the thread-pool. Status 0 with needupdate "1" and a non-empty updateurl sends
	 * GOTO_UPDATEAPP; status 999 shows the maintenance toast through post2UIRunnable; every other
	 * outcome sends GOTO_NOT_UPDATEAPP.
	 */
	private class CheckUpdateThread extends SimpleTask{
		@Override
		public void run() {
			HttpResult httpresult = HttpManager.getInstance().checkVersion(
					MyActivity.this);
			if (httpresult.getStatus() == 0) {
				Map<String, String> map = null;
				if (httpresult.getResultObject() != null) {
					map = (Map<String, String>) httpresult.getResultObject();
				}
				Message message = new Message();
				message.what = GOTO_UPDATEAPP; // 处理goto_updateapp
				if (map != null && map.get("needupdate").equals("1")) {
					Bundle bundle = new Bundle();
					// With needupdate "1" but an empty updateurl, the message switches to
					// GOTO_NOT_UPDATEAPP while the bundle is still filled and attached.
					if (map.get("updateurl") == null || map.get("updateurl").equals("")) {
						message.what = GOTO_NOT_UPDATEAPP;
					}
					bundle.putString("updateurl", map.get("updateurl"));
					bundle.putString("detail", map.get("detail"));
					bundle.putString("new_version", map.get("new_version"));
					String isforce = map.get("forceUpdate");
					// isforce is true only for the exact string "1"; a missing or different value
					// means the update is optional.
					bundle.putBoolean("isforce",isforce != null && isforce.equals("1"));
					message.setData(bundle);
				} else {
					message.what = GOTO_NOT_UPDATEAPP;
				}
				handler.sendMessage(message);
			} else if (httpresult.getStatus() == 999) { // 系统停服
				HBaseApp.post2UIRunnable(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showMessage(MyActivity.this,
								getString(R.string.http_system_maintain));
					}
				});
			} else {
				Message message = new Message();
				message.what = GOTO_NOT_UPDATEAPP;
				handler.sendMessage(message);
			}
		}
	}
}
