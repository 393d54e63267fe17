/*
 * Shows one album's detail screen: a header with poster, play and download counts, price and fee
 * badges, above a paged track list with play and download actions for one track or for the whole
 * album. The album BaseInfo arrives in the launching Intent, and its id drives GetDateThread
 * requests. Their results come back through the inherited handler into getMessage, which fills the
 * adapter and FeeManager, moves paging on and rebuilds the header through initData and
 * initFeeView. The app-wide SysConfig and FeeManager observables push purchase, monthly-plan and
 * count events into update, which redraws the same views. onDestroy removes the observers and
 * cancels the threads, and finish returns the offline flag, the list position and the album to the
 * caller.
 */
package com.brinofen.ivrclient.activity.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.BaseActivity;
import com.brinofen.ivrclient.activity.player.PlayerMainActivity;
import com.brinofen.ivrclient.adapter.AlbumDetailAdapter;
import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.control.FeeManager;
import com.brinofen.ivrclient.control.GetDateThread;
import com.brinofen.ivrclient.data.ConstantTools;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.net.HttpResult;
import com.brinofen.ivrclient.util.DialogUtil;
import com.brinofen.ivrclient.view.PullToShowImageListView;
import com.brinofen.xlzs03ivrclient.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.SimpleDisplayer;

import org.zalvilor.bean.EvtInfo;
import org.zalvilor.utils.FileUtils;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.NetWorkTool;
import org.zalvilor.utils.ScreenUtil;
import org.zalvilor.utils.StringUtils;
import org.zalvilor.utils.ToastUtil;
import org.zalvilor.view.TitleViewSimple;

//专辑详情
public class AlbumDetailAcitvity extends BaseActivity implements PullToShowImageListView.OnRefreshListener, AlbumDetailAdapter.OnAlbumItemClickListener, AbsListView.OnScrollListener {

	/**
	 * Overlay passed to the no-network, data-error and no-data helpers; they show it in place of
	 * the list when a response leaves the adapter empty.
	 */
	private RelativeLayout mErrorShowRl;
	private PullToShowImageListView listView;
	private AlbumDetailAdapter adapter;
	/**
	 * Holds the most recent page or track list returned by the server, or null when a response
	 * carried none. It is handed to both the adapter and the FeeManager, so the two see the same
	 * list after each response.
	 */
	private List<BaseInfo> list = null;

	/**
	 * These request types travel with each GetDateThread request and come back in msg.arg1, where
	 * getMessage compares them with 1, 2 and 3 to choose play-all, download-all or list paging.
	 */
	public static final int TYPE_GET_PLAY = 1;

	public static final int TYPE_GET_DWONLOAD = 2;

	public final static int TYPE_GET_BY_PAGE = 3;

	/**
	 * Numeric album id parsed from info's "id" in onCreate; while it is still 0, getDataFromNet
	 * shows an error and closes the screen instead of requesting.
	 */
	private int voiceId = 0;
	private BaseInfo info = null;

	/**
	 * One-based page sent with each request; a pull-to-refresh result resets it to 1, and a
	 * load-more result increments it only when the status is 0.
	 */
	private int pageIndex = 1;
	/**
	 * 0 is a normal load with the loading dialog, 1 is pull-to-refresh set by onRefresh, 2 is
	 * load-more set by onDownRefresh; it is sent with the request and decides how the result is
	 * merged.
	 */
	private int refreshFlag = 0;

	private boolean isJumpFromCP = false;
	/**
	 * Keeps the poster download to a single request, because initData runs again after every list
	 * response.
	 */
	private boolean hasInitBitmap = false;
	/**
	 * Set when the album's status is "2" (or its name is empty in initData); it is returned to the
	 * caller through finish.
	 */
	private boolean isOffline = false;
	/**
	 * List position received from the caller, echoed back unchanged in the result Intent.
	 */
	private int position = -1;

	/**
	 * Time of the last accepted play-all or download-all click; a second click within 2000 ms is
	 * ignored. onPause resets it to 0 so the first click after returning is accepted.
	 */
	private long clickTime = 0;
	private boolean isFromPlayer = false;// 是否是从播放器过来的
	private boolean isAD = false;// 是否是从广告过来

	private String phone;

	private TextView detail_cp_name;// 专辑cp名称

	private View headerView;
	private View vgInfoBg;// 背景图片

	/**
	 * Visible height of the poster area; onCreate sets it to 300/800 of the screen height, for
	 * example 480 px on a 1280 px screen.
	 */
	private int showHigh = 300;

	/**
	 * Toggled by onclick_album_detail to switch the description between one ellipsized line and
	 * full text.
	 */
	private boolean bSingleLine = true;

	// header 内所含组件。

	private TextView tv_play_num;// 专辑的播放量
	private TextView tv_download_num;// 专辑的下载量
	private TextView tv_voice_num;// 专辑内歌曲
	private TextView tv_desc;// 专辑描述信息
	private TextView tv_last_price;// 专辑原价
	private TextView tv_new_price;// 专辑现价
	private TextView tv_category;// 分类
	private ImageView img_free;// 免费图标
	private RelativeLayout rl_play_down;// 包装播放和下载图标的layout
	
	// 包装，付费显示
	private RelativeLayout ly_play_down_not_free;
	private TextView tv_play_num_notfree;// 专辑的播放量 
	private TextView tv_download_num_notfree;// 专辑的下载量
	// 包装，付费显示结束
	private RelativeLayout rl_price;// 包装原价和现价
	

	private final int TITLE_BG_COLOR = 0x55000000;

	/**
	 * Read from the "isMy" extra; when the album has no albumflag it hides the free play and
	 * download counts.
	 */
	private boolean bMy = false;

	/**
	 * thread fetches play and download counts for updateNumDate; thread2 carries list, play-all
	 * and download-all requests. Each is cancelled before a replacement starts, so at most one of
	 * each kind is pending.
	 */
	GetDateThread thread;
	GetDateThread thread2;

	/**
	 * Created once in initData, which runs before initAdpter, so it exists when initAdpter calls
	 * setList on it.
	 */
	private FeeManager feeManager;// 收费管理类

	private View cpView;
	private ImageView iv_more;
	
	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the debounce time here lets the first play-all or download-all click after
		// returning go through at once.
		clickTime = 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the list only when the phone number changed since it was last seen, such as
		// after a login or logout elsewhere. The first resume after onCreate does not reload
		// because onCreate already stored the number; a number that stays null triggers nothing.
		if(phone!=null){
			if(!(phone.equals(MyApplication.getInstance().getSysCfg().getPhone()))){
				getDataFromNet();
				phone = MyApplication.getInstance().getSysCfg().getPhone();
			}
		}else{
			if(MyApplication.getInstance().getSysCfg().getPhone()!=null){
				getDataFromNet();
				phone = MyApplication.getInstance().getSysCfg().getPhone();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Observers are removed first so no purchase or count event reaches this screen while it
		// is being torn down.
		MyApplication.getInstance().getSysCfg().deleteObserver(this);
		MyApplication.getInstance().getFeeManager().deleteObserver(this);
		dismissLoading();
		// Both request threads are cancelled; the handler is nulled afterwards, which the downAll
		// worker checks before posting its completion message.
		if (thread != null) {
			thread.cancel();
			thread = null;
		}
		if (thread2 != null) {
			thread2.cancel();
			thread2 = null;
		}
		if (handler != null) {
			handler = null;
		}

		if (adapter != null) {
			adapter.setList(null);
			adapter = null;
		}

		if (mBDC != null) {
			mBDC = null;
		}

		if (title != null) {
			title.recyle();
			title = null;
		}
		// DialogUtil is reached through getInstance, so each dialog it may be showing for this
		// screen is dismissed here before the activity goes away.
		DialogUtil.getInstance().dismissLoading();
		DialogUtil.getInstance().dismissFee();
		DialogUtil.getInstance().dismissLogin();
		DialogUtil.getInstance().dismissPunishment();
		DialogUtil.getInstance().dismissModel();
	}

	@Override
	public void finish() {
		// Any fee operation in progress is marked cancelled on both the FeeManager and the adapter
		// before leaving. The result carries isOffline and position every time, plus the album in
		// the new version or the isAD flag otherwise.
		if (feeManager != null) {
			feeManager.setIsCancelOperating(true);
		}
		if (adapter != null) {
			adapter.setIsFeeCancel(true);
		}
		Intent intent = new Intent();
		intent.putExtra("isOffline", isOffline);
		intent.putExtra(getString(R.string.tag_collect_position), position);
		if (SysConfig.bNewVersion) {
			intent.putExtra(getString(R.string.tag_key_obj), info);
		} else {
			intent.putExtra("isAD", isAD);
		}
		setResult(RESULT_OK, intent);
		super.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_album_detail);
			// Integer arithmetic keeps the 300/800 ratio, e.g. 1920 * 300 / 800 = 720.
			showHigh = new ScreenUtil().getHeight(this) * 300 / 800;
			Intent intent = getIntent();
			info = (BaseInfo) intent.getSerializableExtra(getString(R.string.tag_key_obj));
			isFromPlayer = intent.getBooleanExtra("isFromPlayer", false);
			isJumpFromCP = intent.getBooleanExtra(getString(R.string.tag_key_boolean), false);
			isAD = intent.getBooleanExtra("isAD", false);
			bMy = intent.getBooleanExtra("isMy", false);
			position = intent.getIntExtra(getString(R.string.tag_collect_position), 0);
			// Precondition: the Intent must carry the album under tag_key_obj; only
			// InflateException is caught by this block.
			String cpidStr = (String) info.getInfo("id");
			// An empty id ends the screen with a toast, before any view, adapter or observer is
			// set up.
			if (StringUtils.isEmpty(cpidStr)) {
				ToastUtil.showMessage(this, R.string.cpid_error);
				finish();
			} else {
				MyApplication.getInstance().getBehavMgr().saveBehavior(cpidStr, "2", "4");
				// Integer.valueOf throws NumberFormatException when the id is not a decimal
				// number.
				voiceId = Integer.valueOf(cpidStr);
				// Order matters: initShowViews builds the views and, through initData, the
				// FeeManager; initListData then creates the adapter and starts the first page
				// request; initFeeView runs again now that the adapter exists.
				initShowViews();
				initListData();
				initFeeView((String)info.getInfo("albumflag"));
				// Stored for onResume, which reloads only when this number changes.
				phone = MyApplication.getInstance().getSysCfg().getPhone();
				MyApplication.getInstance().getSysCfg().addObserver(this);
				MyApplication.getInstance().getFeeManager().addObserver(this);
			}
		} catch (InflateException e) {
			ToastUtil.showMessage(this, getText(R.string.tips_uiloading_failed).toString());
			finish();
		}
	}

	protected void initShowViews() {

		title = (TitleViewSimple) findViewById(R.id.base_titleview);
		title.requestFocus();
		mErrorShowRl = (RelativeLayout) findViewById(R.id.error_show_rl);
		listView = (PullToShowImageListView) findViewById(R.id.voice_list);

		// The header is inflated without a parent and added to the list as its first row. Its
		// poster view is passed to setBgView so the list can reveal the hidden part of the poster.
		headerView = getLayoutInflater().inflate(R.layout.view_album_header, null);
		vgInfoBg = headerView.findViewById(R.id.magazine_base_info_iv);

		tv_play_num = (TextView) headerView.findViewById(R.id.tv_play_num);
		tv_download_num = (TextView) headerView.findViewById(R.id.tv_download_num);
		tv_voice_num = (TextView) headerView.findViewById(R.id.tv_voice_num);
		tv_desc = (TextView) headerView.findViewById(R.id.tv_album_detail);
		tv_last_price = (TextView) headerView.findViewById(R.id.tv_album_last_price);
		tv_new_price = (TextView) headerView.findViewById(R.id.tv_album_new_price);
		tv_category = (TextView) headerView.findViewById(R.id.tv_category);
		img_free = (ImageView) headerView.findViewById(R.id.img_album_free_icon);
		rl_play_down = (RelativeLayout) headerView.findViewById(R.id.ly_play_down);
		ly_play_down_not_free = (RelativeLayout) headerView.findViewById(R.id.ly_play_down_not_free);
		tv_play_num_notfree = (TextView) headerView.findViewById(R.id.tv_play_num_notfree);
		tv_download_num_notfree = (TextView) headerView.findViewById(R.id.tv_download_num_notfree);
		rl_price = (RelativeLayout) headerView.findViewById(R.id.rl_price_detail);

		title.setOnTitleActed(this);
		title.setRightSrc(R.drawable.btn_playing,R.drawable.anim_playing_1);
		title.setLeftBg(R.drawable.btn_back);
		title.setBG(R.drawable.album_title_bg);
		// The header is added here, before initListData calls setAdapter, which older Android
		// ListView versions require.
		listView.addHeaderView(headerView);
		listView.setonRefreshListener(this);
		listView.setOnScrollListener(this);
		listView.setBgView(vgInfoBg);
		
		cpView = getLayoutInflater().inflate(R.layout.view_cp, null);
		
		detail_cp_name = (TextView) cpView.findViewById(R.id.detail_cp_name);
		// In the new version the "more" arrow is hidden, matching onclick_jump2cp, which does
		// nothing in that version.
		if(SysConfig.bNewVersion){
			iv_more = (ImageView) cpView.findViewById(R.id.iv_more);
			iv_more.setVisibility(View.GONE);
		}
		listView.firstAdd(new View(this), cpView);
		initData();
	}

	BitmapDisplayConfig mBDC;

	/**
	 * Scales the poster to the screen width while keeping its aspect ratio, then hides half of the
	 * overflow above and below the visible band. Example: a 320x480 image on a 720 px wide screen
	 * gives 720 * 480 / 320 = 1080 px height; with showHigh 480, hideSide is (1080 - 480) / 2 =
	 * 300. A bWidth of 0 would divide by zero.
	 */
	private void setBgSize(int bWidth, int bHeight) {

		int toWidth = MyApplication.getInstance().getScreenUtil().getWidth(this);
		int toHeight = toWidth * bHeight / bWidth;

		ViewGroup.LayoutParams params = vgInfoBg.getLayoutParams();
		params.width = toWidth;
		params.height = toHeight;
		int hideSide = (toHeight - showHigh) / 2;
		vgInfoBg.setLayoutParams(params);
		listView.setHideSide(hideSide);
	}

	/**
	 * Runs at creation and again after every list response, so each step must be repeatable: the
	 * FeeManager and poster request are created only once, while texts and visibilities are simply
	 * set again.
	 */
	private void initData() {
		
		
		if (feeManager == null) {
			feeManager = new FeeManager(this);
			feeManager.addObserver(this);
		}

		// Returning here still leaves the FeeManager created, which initAdpter relies on.
		if (info == null || title == null) {
			return;
		}
		String voiceTitle = (String) info.getInfo("name");
		title.setTitle(voiceTitle);

		String pnum = (String) info.getInfo("playNum");
		String dnum = (String) info.getInfo("downNum");
		String totalNum = (String) info.getInfo("total");

		if (StringUtils.isEmpty(totalNum)) {
			totalNum = "";
		}

		ConstantTools.showDisplayNumber(tv_play_num, pnum, 2);
		ConstantTools.showDisplayNumber(tv_download_num, dnum, 3);
		
		// The paid-album counts are capped for display: "12345" becomes "9999+", "800" stays
		// "800", and null, empty or non-numeric values show "0".
		if(pnum == null || pnum.equals("") || !ConstantTools.isNumeric(pnum)){
			tv_play_num_notfree.setText("0");
		}else{
			if(Integer.valueOf(pnum) > 9999){
				tv_play_num_notfree.setText("9999+");
			}else{
				tv_play_num_notfree.setText(pnum);
			}
		}
		if(dnum == null || dnum.equals("")  || !ConstantTools.isNumeric(dnum)){
			tv_download_num_notfree.setText("0");
		}else{
			if(Integer.valueOf(dnum) > 9999){
				tv_download_num_notfree.setText("9999+");
			}else{
				tv_download_num_notfree.setText(dnum);
			}
		}
		
		// Shows the prefix alone when total is empty, otherwise prefix, total and suffix.
		tv_voice_num.setText(getString(R.string.album_size_tip) + (StringUtils.isEmpty(totalNum) ? "" : (totalNum + getString(R.string.album_size))));

		feeManager.setAlbumId((String) info.getInfo("id"));
		if (adapter != null) {
			adapter.setAlbumId((String) info.getInfo("id"));
			adapter.setAlbumprice((String) info.getInfo("albumprice"));
			adapter.setTotalNum((String) info.getInfo("total"));
		}

		/**
		 * 显示专辑海报。
		 */
		String icon_url = (String) info.getInfo("albumicon");
		// Without a poster URL the default image is decoded only to measure its height for
		// hideSide, then recycled; the background itself is set from the resource.
		if (icon_url == null || icon_url.equals("")) {// 默认显示图
			Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zj_morentu);
			listView.setHideSide((defaultBitmap.getHeight() - showHigh) / 2);
			defaultBitmap.recycle();
			vgInfoBg.setBackgroundResource(R.drawable.zj_morentu);
		} else {
			// The default image is sized and shown first; FinalBitmap then loads the URL with a
			// 320x480 request and no animation, and on success the displayer resizes the view to
			// the real bitmap's aspect ratio before setting it as background.
			if (!hasInitBitmap) {// 海报图。
				hasInitBitmap = true;
				// FinalBitmap is taken from HBaseApp's global objects under its class name, so it
				// must have been registered there before this screen opens.
				FinalBitmap fb = (FinalBitmap) HBaseApp.getGlobalObjs(FinalBitmap.class.getName());

				mBDC = new BitmapDisplayConfig();
				mBDC.setBitmapWidth(320);
				mBDC.setBitmapHeight(480);
				mBDC.setAnimation(null);
				mBDC.setAnimationType(1);

				Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zj_morentu);
				setBgSize(defaultBitmap.getWidth(), defaultBitmap.getHeight());
				defaultBitmap.recycle();
				vgInfoBg.setBackgroundResource(R.drawable.zj_morentu);

				mBDC.displayer = new SimpleDisplayer() {
					@Override
					public void showSuccess(View imageView, Bitmap bitmap, BitmapDisplayConfig config) {
						setBgSize(bitmap.getWidth(), bitmap.getHeight());
						imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
					}
				};
				fb.display(vgInfoBg, icon_url, mBDC);
			}
		}

		String status = (String) info.getInfo("status");
		String name = (String) info.getInfo("name");

		
		// && binds tighter than ||, so the album counts as offline when status is "2" or when name
		// is an empty string; a null name does not count.
		if (status != null && status.equals("2") || (name != null && name.equals(""))) {
			isOffline = true;
			DialogUtil.getInstance().showOffline(this);
		} else {
			isOffline = false;
		}
		String desc = (String) info.getInfo("desc");
		tv_desc.setText(StringUtils.isBlank(desc) ? "" : desc);
		tv_last_price.setText("¥" + StringUtils.formatStrToInt((String) info.getInfo("originalprice")));
		// The original price is drawn with a strike-through next to the current price.
		tv_last_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tv_new_price.setText(StringUtils.formatStrToInt((String) info.getInfo("albumprice")) + "");
		
		//分类
		String category = (String) info.getInfo("category");
		// A blank category hides both the text and its icon.
		if(StringUtils.isBlank(category)){
			tv_category.setVisibility(View.GONE);
			headerView.findViewById(R.id.img_category).setVisibility(View.GONE);
		}else{
			tv_category.setVisibility(View.VISIBLE);
			headerView.findViewById(R.id.img_category).setVisibility(View.VISIBLE);
			tv_category.setText(category);
		}
		
		//cp信息
		String cp_name = (String) info.getInfo("cp");
		// A blank content-provider name hides the whole provider row.
		if(StringUtils.isBlank(cp_name)){
			cpView.setVisibility(View.GONE);
		}else{
			detail_cp_name.setText(cp_name);
			cpView.setVisibility(View.VISIBLE);
		}
		
		feeManager.setAlbumId((String) info.getInfo("id"));
		//修改播放和下载所用的收费，排序信息
		if (adapter != null) {
			adapter.setAlbumId((String) info.getInfo("id"));
			adapter.setAlbumprice((String) info.getInfo("albumprice"));
			adapter.setTotalNum((String) info.getInfo("total"));
		}
		//付费相关
		initFeeView((String)info.getInfo("albumflag"));
	}

	/**
	 * Chooses which header blocks are visible from albumflag and the user's monthly plan. Monthly
	 * or "3" shows a badge (free icon for "1", bought icon otherwise) and the free counts; "4"
	 * shows the price row and paid counts; "1" shows the free badge; any other value hides all of
	 * them; a blank flag shows no badge and counts unless bMy. The play/download row appears only
	 * when the adapter has rows. It ends by sending 999 to redraw the list.
	 */
	private void initFeeView(String albumflag){
		LogUtil.e(LOGTAG, "initFeeView()--albumflag:"+albumflag);
		if(!StringUtils.isBlank(albumflag)){
			if(adapter!=null)
				adapter.setAlbumFlag(albumflag);
			// The monthly check comes first, so a monthly user on a "4" album gets the bought
			// badge and no price row.
			if(MyApplication.getInstance().getSysCfg().isMonthly() || albumflag.equals("3")){
				img_free.setVisibility(View.VISIBLE);
				if(albumflag.equals("1"))
					img_free.setImageResource(R.drawable.zjxq_mianfei_biaoqian);
				else
					img_free.setImageResource(R.drawable.zjxq_yigou_biaoqian);
				rl_price.setVisibility(View.GONE);
				if(adapter!=null && adapter.getCount()>0){
					rl_play_down.setVisibility(View.VISIBLE);
				}else{
					rl_play_down.setVisibility(View.GONE);
				}
				tv_play_num.setVisibility(View.VISIBLE);
				tv_download_num.setVisibility(View.VISIBLE);
				ly_play_down_not_free.setVisibility(View.GONE);
				tv_play_num_notfree.setVisibility(View.GONE);
				tv_download_num_notfree.setVisibility(View.GONE);
				if(adapter != null){
					adapter.setbShowSatus(false);
					adapter.notifyDataSetChanged();
				}
			}else{//按条计费显示
				if(albumflag.equals("4")){//付费
					img_free.setVisibility(View.GONE);
					rl_price.setVisibility(View.VISIBLE);
					rl_play_down.setVisibility(View.GONE);
					tv_play_num.setVisibility(View.GONE);
					tv_download_num.setVisibility(View.GONE);
					ly_play_down_not_free.setVisibility(View.VISIBLE);
					tv_play_num_notfree.setVisibility(View.VISIBLE);
					tv_download_num_notfree.setVisibility(View.VISIBLE);
					if(adapter != null){
						adapter.setbShowSatus(true);
						adapter.notifyDataSetChanged();
					}					
				}else if(albumflag.equals("1")){
					img_free.setVisibility(View.VISIBLE);
					img_free.setImageResource(R.drawable.zjxq_mianfei_biaoqian);
					rl_price.setVisibility(View.GONE);
					if(adapter!=null && adapter.getCount()>0){
						rl_play_down.setVisibility(View.VISIBLE);
						tv_play_num.setVisibility(View.VISIBLE);
						tv_download_num.setVisibility(View.VISIBLE);
					}else{
						rl_play_down.setVisibility(View.GONE);
						tv_play_num.setVisibility(View.GONE);
						tv_download_num.setVisibility(View.GONE);
					}
					ly_play_down_not_free.setVisibility(View.GONE);
					tv_play_num_notfree.setVisibility(View.GONE);
					tv_download_num_notfree.setVisibility(View.GONE);
					if(adapter != null){
						adapter.setbShowSatus(false);
						adapter.notifyDataSetChanged();
					}
					if(adapter != null){
						adapter.setbShowSatus(true);
						adapter.notifyDataSetChanged();
					}					
				}else{
					img_free.setVisibility(View.GONE);
					rl_price.setVisibility(View.GONE);
					rl_play_down.setVisibility(View.GONE);
					tv_play_num.setVisibility(View.GONE);
					tv_download_num.setVisibility(View.GONE);
					ly_play_down_not_free.setVisibility(View.GONE);
					tv_play_num_notfree.setVisibility(View.GONE);
					tv_download_num_notfree.setVisibility(View.GONE);
					if(adapter != null){
						adapter.setbShowSatus(true);
						adapter.notifyDataSetChanged();
					}					
				}
			}
		}else{//没有albumflag标识
			img_free.setVisibility(View.GONE);
			rl_price.setVisibility(View.GONE);
			if(adapter!=null && adapter.getCount()>0){
				rl_play_down.setVisibility(View.VISIBLE);
			}else{
				rl_play_down.setVisibility(View.GONE);
			}
			tv_play_num.setVisibility(bMy ? View.GONE : View.VISIBLE);
			tv_download_num.setVisibility(bMy ? View.GONE : View.VISIBLE);
			ly_play_down_not_free.setVisibility(View.GONE);
			tv_play_num_notfree.setVisibility(View.GONE);
			tv_download_num_notfree.setVisibility(View.GONE);
			if(adapter != null){
				adapter.setbShowSatus(false);
				adapter.notifyDataSetChanged();
			}			
		}
		// 999 is INVALIDATE_LISTVIEW, which getMessage turns into a list redraw 10 ms later.
		handler.sendEmptyMessage(999);
	}
	
	
	/**
	 * Redraws counts and offline state after updateNumUI merged fresh numbers into info. Unlike
	 * initData, a paid-album count of 9999 or less leaves the existing text as it is.
	 */
	private void initNumberData() {

		if (info == null) {
			return;
		}

		String albumnum = (String) info.getInfo("collectNum");
		String pnum = (String) info.getInfo("playNum");
		String dnum = (String) info.getInfo("downNum");
		String iscollecteds = (String) info.getInfo("iscollected");

		ConstantTools.showDisplayNumber(tv_play_num, pnum, 2);
		ConstantTools.showDisplayNumber(tv_download_num, dnum, 3);
		if(pnum == null || pnum.equals("")  || !ConstantTools.isNumeric(pnum)){
			tv_play_num_notfree.setText("0");
		}else{
			if(Integer.valueOf(pnum) > 9999){
				tv_play_num_notfree.setText("9999+");
			}
		}
		if(dnum == null || dnum.equals("")  || !ConstantTools.isNumeric(dnum)){
			tv_download_num_notfree.setText("0");
		}else{
			if(Integer.valueOf(dnum) > 9999){
				tv_download_num_notfree.setText("9999+");
			}
		}
		String status = (String) info.getInfo("status");
		if (status != null && status.equals("2")) {
			isOffline = true;
			DialogUtil.getInstance().showOffline(this);
		} else {
			isOffline = false;
		}
		
		//付费
		initFeeView((String)info.getInfo("albumflag"));
	}

	/**
	 * Starts a request of the given type for the album, replacing any request still pending in
	 * thread2. Before cancelling the old one it fixes the list footer, reading the fourth entry of
	 * the old thread's objects, so an interrupted load-more or refresh does not leave a spinner
	 * showing. The result arrives in getMessage as what 7.
	 */
	public void getDataFromNet(int type) {
		if (voiceId == 0) {
			// The toast and finish are posted to the UI thread.
			HBaseApp.post2UIRunnable(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showMessage(AlbumDetailAcitvity.this, R.string.cpid_error);
					AlbumDetailAcitvity.this.finish();
				}
			});
		} else {
			if (thread2 != null) {
				if(type==TYPE_GET_BY_PAGE){
					dismissLoading();
					if (refreshFlag == 1) {
						if (thread2.objects.length >= 4) {
							if (((Integer) thread2.objects[3]).intValue() == 2) {
								listView.showLoading(false);
								listView.showFoot(true);
							}
						}
					}
				}else{
					if (thread2.objects.length >= 4) {
						if (((Integer) thread2.objects[3]).intValue() == 2 || ((Integer) thread2.objects[3]).intValue() == 1) {
							if (adapter != null && adapter.getList() != null && adapter.getList().size() > 0) {
								// Footer rule with 20 rows per page: 40 rows at pageIndex 3 gives
								// 40 / 20 = 2 < 3, so no more pages; 60 rows gives 3, so the
								// footer offers more.
								if (adapter.getList().size() / 20 < pageIndex) {
									listView.showFoot(false);
								} else {
									listView.showFoot(true);
								}
							} else {
								listView.showNoFoot();
							}
						}
					}
				}
				thread2.cancel();
				thread2 = null;
				
			}
			// The loading dialog is shown for normal loads and for every play or download request,
			// but not for pull-to-refresh or load-more page requests.
			if(refreshFlag==0 || type!=TYPE_GET_BY_PAGE){
				HBaseApp.post2UIRunnable(new Runnable() {
					@Override
                    public void run() {
						showLoading();
                    }
				});
			}
			
			thread2 = new GetDateThread(handler, GetDateThread.CMD_ZZ_RECORD_LIST, info.getInfo("id"), pageIndex, type, refreshFlag);
			thread2.start();
		}
	}

	/**
	 * Clears the remembered track so a later play-all result starts from the first row, then
	 * requests a page.
	 */
	public void getDataFromNet() {
		clickInfo = null;
		getDataFromNet(TYPE_GET_BY_PAGE);
	}

	/**
	 * The adapter must exist before the first request so the response can be placed into it;
	 * refreshFlag 0 makes it a normal load with the dialog.
	 */
	private void initListData() {
		initAdpter();
		refreshFlag = 0;
		getDataFromNet();
	}

	/**
	 * Creates the adapter on first use or hands it the current list, then gives the same list and
	 * album fields to the FeeManager and the adapter, which must already exist.
	 */
	private void initAdpter() {
		if (list == null) {
			list = new ArrayList<BaseInfo>();
		}

		if (adapter == null) {
			adapter = new AlbumDetailAdapter(this, list);
			listView.setAdapter(adapter);
		} else {
			adapter.setList(list, false);
			adapter.notifyDataSetChanged();
		}
		feeManager.setList(list);
		feeManager.setAlbumId((String) info.getInfo("id"));
		
		adapter.setAlbumId((String) info.getInfo("id"));
		adapter.setAlbumprice((String) info.getInfo("albumprice"));
		adapter.setTotalNum((String) info.getInfo("total"));
		
		adapter.setOnUpdateFeeStatusListener();
		adapter.setOnAlbumItemClickListener(this);
	}
	
	/**
	 * 3487 is sent by the downAll worker when queuing finishes; 999 is sent by initFeeView.
	 */
	private final int HANDLER_DOWNLOAD_ALL = 3487;
	private final int INVALIDATE_LISTVIEW = 999;

	/**
	 * Server's total track count; it is overwritten only when still 0 or when the new value is
	 * non-zero, so a response reporting 0 keeps a known total. onScrollStateChanged and
	 * onRefreshListView compare the row count with it to offer more pages.
	 */
	private int TotalNum = 0;
	
	/**
	 * Dispatches request results by msg.what: 1 failure, 7 list/play/download result, 22 count
	 * update, 999 redraw, 3487 download-all done; anything else just closes the loading dialog.
	 */
	@Override
	public void getMessage(Message msg) {
		switch (msg.what) {
		// Only a normal load showed the dialog, so only that case closes it here.
		case 1:// 失败
			if (refreshFlag == 0) {
				dismissLoading();
			}
			ToastUtil.showMessage(this, "获取数据失败");
			break;
		case 7:
			if (msg.obj != null) {
				HttpResult mHttpResult = (HttpResult) msg.obj;
				if (mHttpResult.getMonthly() != null) {
					// The monthly flag in any result updates SysConfig; a non-numeric value makes
					// Integer.valueOf throw.
					int isMonthly = Integer.valueOf(mHttpResult.getMonthly());
					if (isMonthly == 1) {
						MyApplication.getInstance().getSysCfg().setMonthly(true);
					} else {
						MyApplication.getInstance().getSysCfg().setMonthly(false);
					}
				}
				if (msg.arg1 == 2) {
					downAll(msg);
				} else if (msg.arg1 == 1) {
					playAll(msg);
				} else if (msg.arg1 == 3) {
					HttpResult result = (HttpResult) msg.obj;
					// Example: a known total of 45 survives a later response with total 0, while a
					// response with 48 replaces it.
					if(TotalNum==0 || result.getTotalNum()!=0){
						TotalNum = result.getTotalNum();
					}
					if (result.getResultObject() != null) {
						list = (List<BaseInfo>) result.getResultObject();
					} else {
						list = null;
					}
					if (result.getResultObject2() != null) {
						// Album fields returned with the page are merged into info so initData
						// below redraws the header with them.
						info.addInfo((BaseInfo) result.getResultObject2());
					}
					if (adapter == null) {
						initAdpter();
					}
					// arg2 values 1 and 2 match the refreshFlag values set by onRefresh and
					// onDownRefresh: 1 resets to the first page, 2 passes true to setList and
					// moves to the next page on success, others replace the list.
					switch (msg.arg2) {
					case 1:
						pageIndex = 1;
						adapter.setList(list);
						adapter.notifyDataSetChanged();
						LogUtil.print(5, LOGTAG, "REFRESH_TOP onRefreshComplete");
						feeManager.setList(list);
						break;
					case 2:
						adapter.setList(list, true);
						adapter.notifyDataSetChanged();
						if (result.getStatus() == 0) {
							pageIndex++;
						}
						feeManager.setList(list);
						break;
					default:
						adapter.setList(list);
						adapter.notifyDataSetChanged();
						feeManager.setList(list);
						break;
					}
					onRefreshListView(msg, result.getStatus(), list);
					
					// 999 means maintenance, 9000 a network error, and any other non-zero value a
					// data error. Error overlays appear only when the adapter is empty, so rows
					// already shown stay visible after a failed refresh.
					if (result.getStatus() == 999) {
						ToastUtil.showMessage(this, R.string.http_system_maintain);
					} else if(result.getStatus() == 9000) {
						ToastUtil.showMessage(getParent(), R.string.net_connect_error);
						if (adapter.getList() == null || adapter.getList().size() == 0) {
							showNoNetViewHelper(listView, mErrorShowRl, true);
						}
					} else if(result.getStatus() != 0) {
						ToastUtil.showMessage(this, R.string.err_data_fail);
						if (adapter.getList() == null || adapter.getList().size() == 0) {
							showDataErrorViewHelper(listView, mErrorShowRl, true);
						}
					} else if(result.getStatus() == 0) {
						if (adapter.getList() == null || adapter.getList().size() == 0) {
							showNoDataViewHelper(listView, mErrorShowRl, true);
						}else {
							listView.setVisibility(View.VISIBLE);
						}
					}
					// The header is rebuilt after each page result so merged album fields and the
					// row count are reflected.
					initData();
				}
			}
			// The finished thread is dropped without cancel, so the next getDataFromNet skips its
			// footer fix-up.
			dismissLoading();
			if (thread2 != null) {
				thread2 = null;
			}
			break;
		// Result of updateNumDate: on status 0 the counts are merged and the monthly flag
		// refreshed; 999 shows the maintenance message.
		case 22:// 歌曲状态，数量回环
			HttpResult num_result = (HttpResult) msg.obj;
			if (num_result != null && num_result.getStatus() == 0) {
				if (num_result.getResultObject() != null) {
					BaseInfo bi = (BaseInfo) num_result.getResultObject();
					updateNumUI(bi);
					if (num_result.getMonthly() != null) {
						int isMonthly = Integer.valueOf(num_result.getMonthly());
						if (isMonthly == 1) {
							MyApplication.getInstance().getSysCfg().setMonthly(true);
						} else {
							MyApplication.getInstance().getSysCfg().setMonthly(false);
						}
					}
				}
			} else if (num_result != null && num_result.getStatus() == 999) {
				ToastUtil.showMessage(this, R.string.http_system_maintain);
			}
			break;
		case INVALIDATE_LISTVIEW:// 刷新元素。
			listView.postInvalidateDelayed(10);
			break;
		// After download-all queues its tracks, the rows are redrawn and the counts fetched again.
		case HANDLER_DOWNLOAD_ALL:
			adapter.notifyDataSetChanged();
			DialogUtil.getInstance().dismissLoading();
			updateNumDate();
			break;
		default:
			dismissLoading();
			break;
		}
	}

	/**
	 * Decides the list footer after a page result. New version with 40 rows and TotalNum 45, or a
	 * failed load-more, shows "more". Old version with 40 rows at pageIndex 2 gives 40 / 20 == 2
	 * and also shows it. Otherwise a successful result with rows, or any download result, hides
	 * the footer, and an empty one shows the no-footer state.
	 */
	private void onRefreshListView(Message message, int retStatus, List<BaseInfo> list) {
		if ((SysConfig.bNewVersion && adapter.getList().size() < TotalNum) || (retStatus != 0 && message.arg2 == 2)) {
			LogUtil.print(5, LOGTAG, "showFoot()-1");
			listView.showFoot(true);
		} else if (!SysConfig.bNewVersion && adapter.getList().size() / 20 == pageIndex) {
			LogUtil.print(5, LOGTAG, "showFoot()-2");
			listView.showFoot(true);
		} else if (retStatus == 0) {
			LogUtil.print(5, LOGTAG, "showFoot()-3");
			if (message.arg1 == 2 || adapter.getList().size() > 0) {
				listView.showFoot(false);
			} else {
				listView.showNoFoot();
			}
		}
	}
	/**
	 * A base-class re-initialisation reloads the current page.
	 */
	@Override
	protected void init(boolean isUpdate) {
        super.init(isUpdate);
		getDataFromNet(TYPE_GET_BY_PAGE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs finish so the result Intent is set; the key is still passed to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only the old version opens the provider screen; when this screen was opened from that screen
	 * it returns to it instead of opening another.
	 */
	public void onclick_jump2cp(View v) {
		if(!SysConfig.bNewVersion){
			if (isJumpFromCP) {
				finish();
			} else {
				Intent i = new Intent(this, CompanyActivity.class);
				i.putExtra(getString(R.string.tag_key_obj), info);
				startActivity(i);
			}
		}
	}

	public void onclick_jump2desc(View v) {
		Intent i = new Intent(this, DescActivity.class);
		i.putExtra(getString(R.string.tag_key_obj), info);
		startActivity(i);
	}

	public void onclick_album_detail(View v) {
		bSingleLine = !bSingleLine;
		tv_desc.setSingleLine(bSingleLine);
		tv_desc.setEllipsize(bSingleLine ? TextUtils.TruncateAt.END : null);
	}

	// 播放全部
	public void onclick_play_all(View v) {
		// Play-all needs shown rows and a passing fee and login check; the 2000 ms debounce then
		// blocks double taps. The result goes to playAll through getMessage.
		if (adapter.getList() == null || adapter.getList().size() == 0 || !feeManager.checkFeeAndLogin(info, 5, "2")) {
			return;
		}
		LogUtil.e(LOGTAG, "onclick_play_all() 专辑免费");
		long curTime = Calendar.getInstance().getTimeInMillis();
		if (curTime - clickTime > 2000) {
			clickTime = curTime;
			clickInfo = null;
			refreshFlag = 0;
			getDataFromNet(TYPE_GET_PLAY);
		}
	}

	public void onclick_album_buy(View v) {
		MyApplication.getInstance().getBehavMgr().saveBehavior((voiceId + ""), "2", "39");
		// The purchase flow runs inside checkFeeAndLogin; a true return only logs.
		if (feeManager.checkFeeAndLogin(info, 8, "2")) {
			LogUtil.e(LOGTAG, "onclick_album_buy() 专辑免费");
		}
	}

	/**
	 * Feeds the list to the player on a work thread and opens the player at the index it returns.
	 * An empty or null list just closes the loading dialog. When this screen was opened from the
	 * player it finishes, so the user returns to a single player screen; counts are refreshed
	 * afterwards.
	 */
	private void playList(final List<BaseInfo> playlist, final int position) {
		HBaseApp.post2WorkRunnable(new Runnable() {
			@Override
            public void run() {
				// The check reads the playlist argument. The player is fed that list as well.
				if (playlist == null || playlist.size() == 0) {
					HBaseApp.post2UIRunnable(new Runnable() {
						@Override
                        public void run() {
							DialogUtil.getInstance().dismissLoading();
                        }
					});
					return;
				}
				int curPosition = MyApplication.getInstance().getPlayerControl().loadFromJSONArray(ConstantTools.listToJsonArray(playlist), position);
				Intent i = new Intent(AlbumDetailAcitvity.this, PlayerMainActivity.class);
				i.putExtra("position", curPosition);
				i.setFlags(1001);
				startActivity(i);
				if (isFromPlayer) {
					finish();
				}
				HBaseApp.post2UIRunnable(new Runnable() {
					@Override
                    public void run() {
						DialogUtil.getInstance().dismissLoading();
                    }
				});
				updateNumDate();
            }
		});
	}

	/**
	 * Chooses which list to play and from where. On a non-zero status it plays the rows already
	 * shown, starting at the clicked track's index, or 0 when none or not found. On status 0 it
	 * plays the returned list, or the previous one when none came back, and finds the clicked
	 * track by matching "id" strings; with no match it starts at 0.
	 */
	private void playAll(Message msg) {
		if (msg.obj != null) {
			HttpResult result = (HttpResult) msg.obj;
			int position = 0;
			if (result.getStatus() != 0) {
				if (clickInfo != null) {
					if (adapter != null && adapter.getList() != null) {
						position = adapter.getList().indexOf(clickInfo);
						if (position == -1) {
							position = 0;
						}
						playList(adapter.getList(), position);
					}
				} else {
					if (adapter != null && adapter.getList() != null) {
						position = 0;
						playList(adapter.getList(), position);
					}
				}
			}
			if (result.getStatus() == 9000) {
				ToastUtil.showMessage(this, "网络异常，请检查网络");
			} else if (result.getStatus() == 999) {
				ToastUtil.showMessage(this, R.string.http_system_maintain);
				// The dialog is closed through the handler so it happens on the UI thread.
				handler.post(new Runnable() {
					@Override
                    public void run() {
						DialogUtil.getInstance().dismissLoading();
                    }
				});
			} else if (result.getStatus() == 0) {
				if (result.getResultObject() != null) {
					list = (List<BaseInfo>) result.getResultObject();
				}
				feeManager.setList(list);
				MyApplication.getInstance().getBehavMgr().saveBehavior((String) info.getInfo("id"), "2", "9");
				if (clickInfo != null) {
					String id = (String) clickInfo.getInfo("id");
					if (list != null && (clickInfo.getInfo("id") != null)) {
						for (int i = 0; i < list.size(); i++) {
							BaseInfo tempInfo = list.get(i);
							if (tempInfo != null && tempInfo.getInfo("id") != null && ((String) (clickInfo.getInfo("id"))).equals(((String) (tempInfo.getInfo("id"))))) {
								position = i;
								break;
							}
						}
					}
				}
				playList(list, position);
			}
		}
	}

	/**
	 * Queues the whole album for download. Without shown rows or a result it returns at once; when
	 * the server returned no list, the shown rows are used instead.
	 */
	private void downAll(Message msg) {
		if (adapter.getList() == null || adapter.getList().size() == 0) {
			return;
		}
		if (msg.obj == null) {
			return;
		}
		HttpResult result = (HttpResult) msg.obj;
		BaseInfo baseInfo = null;
		if (result.getResultObject2() != null) {
			baseInfo = (BaseInfo) result.getResultObject2();
		}
		if (baseInfo != null) {
			String info2 = ((String) baseInfo.getInfo("status"));
		}
		if (result.getStatus() == 9000) {
			ToastUtil.showMessage(this, "网络异常，请检查网络");
		} else if (result.getStatus() == 999) {
			ToastUtil.showMessage(this, R.string.http_system_maintain);
		}
		if (result.getResultObject() != null) {
			list = (List<BaseInfo>) result.getResultObject();
		} else {
			list = null;
		}
		if (list == null) {
			list = adapter.getList();
		}
		feeManager.setList(list);
		if (list != null && list.size() != 0) {
			// The worker adds the download URLs, then builds one behaviour record per track and
			// saves them only if adding succeeded, and finally signals HANDLER_DOWNLOAD_ALL.
			final List<BaseInfo> downList = new ArrayList<BaseInfo>();
			HBaseApp.post2WorkRunnable(new Runnable() {
				@Override
                public void run() {

					boolean bDownLoad = MyApplication.getInstance().getDownLoaderList().addDownUrl(AlbumDetailAcitvity.this, list);

					for (int i = 0; i < list.size(); i++) {
						BaseInfo info = list.get(i);
						BaseInfo info1 = new BaseInfo();
						info1.saveInfo("id", info.getInfo("id"));
						info1.saveInfo("flag", "6");
						info1.saveInfo("type", "4");
						info1.saveInfo("addtime", "");
						info1.saveInfo("user", MyApplication.getInstance().getSysCfg().getPhone());
						info1.saveInfo("password", MyApplication.getInstance().getSysCfg().getPassWord());
						downList.add(info1);
					}

					if (bDownLoad && list != null && list.size() > 0) {
						MyApplication.getInstance().getBehavMgr().saveBehavior((voiceId + ""), "2", "10");
					}

					if (bDownLoad && downList != null && downList.size() > 0) {
						MyApplication.getInstance().getBehavMgr().saveBehaviors(downList);
					}

					// The handler is null after onDestroy, so a worker finishing late posts
					// nothing.
					if (handler != null) {
						handler.sendEmptyMessage(HANDLER_DOWNLOAD_ALL);
					}
				}
			});
		} else {
			DialogUtil.getInstance().dismissLoading();
			ToastUtil.showMessage(this, "没有获取到数据");
		}
	}

	// 全部下载
	public void onclick_download_all(View v) {
		// Download-all passes the fee and login check, the 2000 ms debounce and an SD-card check
		// before requesting the full list; the result goes to downAll.
		if (!feeManager.checkFeeAndLogin(info, 4, "2")) {
			return;
		}
		long curTime = Calendar.getInstance().getTimeInMillis();
		if (curTime - clickTime > 2000) {
			clickTime = curTime;
			if (!FileUtils.isHaveSDCard()) {
				ToastUtil.showMessage(this, R.string.no_sdcard);
			} else {
				clickInfo = null;
				refreshFlag = 0;
				getDataFromNet(TYPE_GET_DWONLOAD);
			}
		}
	}

	/**
	 * Fetches fresh counts for the album with its id and type, cancelling any earlier count
	 * request; the result arrives as what 22.
	 */
	private void updateNumDate() {
		if (info == null) {
			return;
		}
		if (thread != null) {
			thread.cancel();
			thread = null;
		}
		thread = new GetDateThread(handler, GetDateThread.CMD_NUM_UPDATE, info.getInfo("id"), info.getInfo("type"));
		thread.start();
	}

	/**
	 * Fresh values overwrite info's entries with the same keys, then the counts and fee layout are
	 * redrawn.
	 */
	private void updateNumUI(BaseInfo numInfo) {
		if (info != null && numInfo != null) {
			info.getInfoMap().putAll(numInfo.getInfoMap());
			initNumberData();
		}

	}

	/**
	 * Merges the purchased album's fields without redrawing; update calls updateUI right after.
	 */
	private void updateAlbum(BaseInfo numInfo) {
		if (info != null && numInfo != null) {
			info.getInfoMap().putAll(numInfo.getInfoMap());
		}
	}

	// 播放
	private BaseInfo clickInfo;

	/**
	 * clickInfo holds the track to start playing from; a row without a tag becomes an empty
	 * BaseInfo, which matches no id, so playback starts at the first track.
	 */
	public void onclick_player_list(View v) {
		BaseInfo info = (BaseInfo) v.getTag(R.string.tag_key_obj);
		if (info == null) {
			info = new BaseInfo();
		}
		clickInfo = info;
		refreshFlag = 0;
		getDataFromNet(TYPE_GET_PLAY);
	}

	@Override
	public void onRefresh() {
		// 1 marks a pull-to-refresh; getMessage resets pageIndex to 1 for its result.
		refreshFlag = 1;
		getDataFromNet();
	}

	@Override
	public void onDownRefresh() {
		// 2 marks a load-more; its result is set with true and advances pageIndex on success.
		refreshFlag = 2;
		getDataFromNet();
	}

	@Override
	public void onScrollChange() {
	}

	@Override
	public void onclick_play(View v) {
		BaseInfo info = (BaseInfo) v.getTag(R.string.tag_key_obj);
		// The row's position comes from its int tag as text, so a missing tag throws.
		int position = Integer.valueOf(v.getTag(R.string.tag_key_int).toString());
		if (feeManager.checkFeeAndLogin(info, 7, "4", position)) {
			feeManager.play(info, -1);
		}
	}

	public void onclick_down(View v) {
		BaseInfo info = (BaseInfo) v.getTag(R.string.tag_key_obj);
		int position = Integer.valueOf(v.getTag(R.string.tag_key_int).toString());
		if (feeManager.checkFeeAndLogin(info, 6, "4", position)) {
			feeManager.download(info);
		}
	}

	@Override
	public void onClickLeftButton() {
		finish();
	}

	@Override
	public void onClickRightButton() {
		Intent intent = new Intent(this, PlayerMainActivity.class);
		intent.setFlags(1000);
		startActivity(intent);
	}

	// 为列表中的某个播放/下载标识量同步
	private void updateSongUI(BaseInfo info, int position) {
		// Copies the updated values into the row at position, only when the position is inside the
		// adapter's range.
		if (adapter != null && position >= 0 && adapter.getCount() > position) {
			((BaseInfo)adapter.getList().get(position)).getInfoMap().putAll(info.getInfoMap());
			adapter.notifyDataSetChanged();
		}
	}
	
	public void onclick_link_again(View view) {// 重新连接
		// Retry works only with a network connection; it clears both error overlays and repeats
		// the first load.
		if (NetWorkTool.isNetworkAvailable(this)) {
			dismissNoNetViewHelper(null, true);
			dismissDataErrorViewHelper(null, true);
			initListData();
		}
	}
	

	
	// 加载等待动画
	@Override
	public void showLoading() {
		// Both loading methods route through the shared DialogUtil so every caller here opens and
		// closes the same dialog.
		DialogUtil.getInstance().showLoading(this);
	}

	@Override
	public void dismissLoading() {
		DialogUtil.getInstance().dismissLoading();
	}

	@Override
	public void onAlbumItemClick(int type, int position) {
		// Type 7 starts playback from the clicked row; the list is fetched again first and playAll
		// locates the row by id.
		switch (type) {
		case 7:
			clickInfo = (BaseInfo) adapter.getList().get(position);
			getDataFromNet(TYPE_GET_PLAY);
			break;
		default:
			break;
		}
	}

	/**
	 * Receives the status check started by update for event 10004. The loading dialog closes
	 * first; status "2" marks the album offline, otherwise the offline dialog is shown with a
	 * listener that reloads the list, and the counts are merged.
	 */
	private Handler offlineHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DialogUtil.getInstance().dismissLoading();
			switch (msg.what) {
			case 22:
				HttpResult num_result = (HttpResult) msg.obj;
				if (num_result != null && num_result.getStatus() == 0) {
					if (num_result.getResultObject() != null) {
						BaseInfo bi = (BaseInfo) num_result.getResultObject();
						String status1 = (String) bi.getInfo("status");
						if (num_result.getMonthly() != null) {
							int isMonthly = Integer.valueOf(num_result.getMonthly());
							if (isMonthly == 1) {
								MyApplication.getInstance().getSysCfg().setMonthly(true);
							} else {
								MyApplication.getInstance().getSysCfg().setMonthly(false);
							}
						}
						if (!StringUtils.isBlank(status1) && status1.equals("2")) {
							isOffline = true;
							DialogUtil.getInstance().showOffline(AlbumDetailAcitvity.this);
						} else {
							isOffline = false;
							DialogUtil.getInstance().showOffline(AlbumDetailAcitvity.this, offClickListener);
							updateNumUI(bi);
						}
					}
				} else if (num_result != null && num_result.getStatus() == 999) {
					ToastUtil.showMessage(AlbumDetailAcitvity.this, R.string.http_system_maintain);
				}
				break;
			}
		}
	};

	private View.OnClickListener offClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getDataFromNet();
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch(scrollState){
		// When scrolling stops on the last row and fewer rows are shown than TotalNum, for example
		// 40 of 45, the footer switches to its spinner and the next page is requested.
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// 如果是最后一个item
			if(view.getLastVisiblePosition()==view.getCount()-1 && adapter.getList().size() < TotalNum){
				listView.toLoadLayout.setVisibility(View.GONE);
				listView.loadingLayout.setVisibility(View.VISIBLE);
				onDownRefresh();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	/**
	 * Handles events from SysConfig and FeeManager. 10001 and 10002 redraw the fee layout on the
	 * UI thread; 10003 is a purchase; 10004 is a status or count change; any other event goes to
	 * the base class.
	 */
	@Override
	public void update(Observable arg0, Object arg1) {
		LogUtil.d(LOGTAG, "update");
		if (arg1 == null) {
			return;
		}
		EvtInfo event = (EvtInfo) arg1;
		if (event.mEvt == 10001 || event.mEvt == 10002) {
			HBaseApp.post2UIRunnable(new Runnable() {
				@Override
				public void run() {
					updateUI();
				}
			});
		} else if (event.mEvt == 10003) {// 购买事件通知
			LogUtil.d(LOGTAG, "buy a music");
			BaseInfo info = (BaseInfo) event.mObject;
			if (info != null) {
				// mExtra "2" is an album purchase, applied only when its id equals this album's;
				// other purchases update the matching track in the adapter.
				if (event.mExtra.equals("2")) {
					LogUtil.d(LOGTAG, "buy a album");
					String id = (String)info.getInfo("id");
					if(id.equals(String.valueOf(voiceId))){
						updateAlbum(info);
						updateUI();
					}
				}else{//购买者单曲
					if(adapter!=null){
						LogUtil.d(LOGTAG, "buy a music");
						adapter.updateBaseInfo(info);
					}
				}
			}
		} else if (event.mEvt == 10004) {
			BaseInfo info = (BaseInfo) event.mObject;
			if (info != null) {
				String state = (String) info.getInfo("status");
				String numUpdateType = event.mExtra;
				int position = event.mArg;
				// Status "2" means offline. With a non-blank type other than "2" the album is
				// checked again through offlineHandler; otherwise it is marked offline at once.
				if (!StringUtils.isBlank(state) && state.equals("2")) {
					if (!StringUtils.isBlank(numUpdateType) && !numUpdateType.equals("2")) {
						DialogUtil.getInstance().showLoading(this);
						GetDateThread thread = new GetDateThread(offlineHandler, GetDateThread.CMD_NUM_UPDATE, (String) this.info.getInfo("id"), "2");
						thread.start();
					} else {
						isOffline = true;
						DialogUtil.getInstance().showOffline(this);
					}
				} else {
					// Type "4" is a single-track update, applied only when it targets the row the
					// adapter is waiting on; other updates merge the album counts.
					if (!StringUtils.isBlank(numUpdateType) && numUpdateType.equals("4")) {
						if(adapter.getUpdatePosition()!=-1 && adapter.getUpdatePosition()==position){
							updateSongUI(info, position);
						}
					} else {
						updateNumUI(info);
					}
				}
			}

		} else {
			super.update(arg0, arg1);
		}
	}
	
	/**
	 * Reapplies the fee layout from the album's current albumflag and the monthly setting.
	 */
	private void updateUI(){
		initFeeView((String)info.getInfo("albumflag"));
	}
}
