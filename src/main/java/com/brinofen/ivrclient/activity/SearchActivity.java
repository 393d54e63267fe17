/*
 * Runs a search screen: the user's text, a chosen hot-word tag or a key passed in the launching
 * intent starts a paged remote search, and the results fill a pull-to-refresh list whose rows open
 * detail or player screens. Each request runs on a GetDateThread built with handler, and its reply
 * is dispatched in getMessage by what: 8 goes to setSearchResult, then serachSuccess, then
 * onRefreshListView, and 9 fills the tag view. thread2 holds the one live request, and every
 * starter cancels the old one first. pageIndex and TotalNum carry the paging state shared by the
 * search, load-more and scroll paths.
 */
package com.brinofen.ivrclient.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.detail.MagazineDetailActivity;
import com.brinofen.ivrclient.activity.detail.SpecialDetailAcitvity;
import com.brinofen.ivrclient.activity.detail.VoiceListAcitvity;
import com.brinofen.ivrclient.activity.player.PlayerMainActivity;
import com.brinofen.ivrclient.adapter.DZSearchListAdapter;
import com.brinofen.ivrclient.adapter.SearchListAdapter;
import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.control.GetDateThread;
import com.brinofen.ivrclient.control.HttpManager;
import com.brinofen.ivrclient.data.ConstantTools;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.net.HttpResult;
import com.brinofen.ivrclient.util.DialogUtil;
import com.brinofen.ivrclient.view.PullToRefreshDownListView;
import com.brinofen.ivrclient.view.SearchTipsView;
import com.brinofen.xlzs03ivrclient.R;

import java.util.List;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import org.zalvilor.bean.EvtInfo;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.NetWorkTool;
import org.zalvilor.utils.StringUtils;
import org.zalvilor.utils.ToastUtil;
import org.zalvilor.view.Tips;
import org.zalvilor.view.TitleViewSimple;

/**
 * Acts as the list's item-click and refresh listener and as the watcher of the search box, so
 * these callbacks arrive here directly.
 */
public class SearchActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, TextWatcher,PullToRefreshDownListView.OnRefreshListener {
	private View lyt_tip = null;
	private TextView tv_result_num = null;
	private View lyt_result_num = null;

	private SearchListAdapter adapter;
	private PullToRefreshDownListView listView;
	private SearchTipsView stv;
	private LinearLayout ll_nodata;
	/**
	 * The single in-flight fetch; onSearch, initTip and getDataFromNet cancel and drop any
	 * previous one before starting theirs, so an older request is stopped before a newer one
	 * starts.
	 */
	GetDateThread thread2;
	/**
	 * One-based page last loaded: reset to 1 on a new search or refresh, raised only by a
	 * successful load-more, and sent as the page number by getDataFromNet.
	 */
	private int pageIndex = 1;
	private EditText searchText;
	private ImageView img_delete;
	private LinearLayout search_layout;
	private String searchKey;
	private ImageView searchImageView;
	private SpannableStringBuilder builder;
	/**
	 * Category read from the intent extra "type" (default 0) and passed unchanged with every
	 * search request.
	 */
	private int type;
	private ImageView speechImageView;
	private int playingState = 0;
	private TextView tv_search_recommend;
	/**
	 * Set once setTips has run, so later tip messages stop replacing the tag list.
	 */
	boolean isTipShow = false;
	/**
	 * Server total for the current query; reductionUI zeroes it so the first result page sets it
	 * again.
	 */
	int TotalNum = 0;//记录总数
	/**
	 * Cleared when a search starts and set when the box is emptied; finishActivity closes the
	 * screen only while it is true.
	 */
	private boolean isFinishActivity = true;
	/**
	 * 注册点击事件
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.speech_image:
				showIatDialog();
				break;
			case R.id.search_image:
				initData();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_search);
		isFinishActivity = true;
		getView();
		// Both registrations are undone in onDestroy; events arrive in update.
		MyApplication.getInstance().getSysCfg().addObserver(this);
		MyApplication.getInstance().getFeeManager().addObserver(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getInt("type", 0);
			String key = bundle.getString("key");
			if (!StringUtils.isEmpty(key)) {
				handleMVCResult(key);
			} else {
				if (!SysConfig.bNewVersion) {//加载热词标签
					initTip();
				}
				initKeyBoard();
			}
		} else {
			initKeyBoard();
			if (!SysConfig.bNewVersion) {//加载热词标签
				initTip();
			}
		}
	}

	/**
	 * Every message ends the loading indicator first. For 8, arg1 carries the refresh flag the
	 * request was started with: 1 refresh, 2 load more, -1 new search.
	 */
	public void getMessage(Message mesage) {
		dismissLoading();
		switch (mesage.what) {
		case 7:
			playAlbum(mesage);
			break;
		case 8:// 搜索内容
			clearOpen();
			if (mesage.obj != null) {
				HttpResult result = (HttpResult) mesage.obj;
				setSearchResult(result, mesage.arg1);
			}
			break;
		case 9:// 热词标签
			lyt_tip.setVisibility(View.VISIBLE);
			lyt_result_num.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			ll_nodata.setVisibility(View.GONE);
			if (mesage.obj != null) {
				HttpResult result = (HttpResult) mesage.obj;
				List<Tips> tipList = null;
				if (result.getResultObject() != null) {
					tipList = (List<Tips>) result.getResultObject();
				}
				// Only the first tip message fills the tag view; later ones still toast on an
				// empty list.
				if (!isTipShow) {
					setTips(tipList);
				}
				// A toast appears only when no tags came back, so the cached tags from
				// initLocalTip, sent with status 9000 but a non-empty list, show silently.
				if (result.getStatus() == 999) {// 系统维护
					if (tipList == null || tipList.size() == 0) {
						ToastUtil.showMessage(this,
								getString(R.string.http_system_maintain));
					}
				} else if (result.getStatus() == 9000) {// 网络错误
					if (tipList == null || tipList.size() == 0) {
						ToastUtil.showMessage(this,
								getString(R.string.net_connect_error));
					}
				} else {
					if (tipList == null || tipList.size() == 0) {
						ToastUtil.showMessage(this,
								getString(R.string.net_connect_error));
					}
				}
			}
			break;
		}
	}

	/**
	 * 弹出键盘
	 */
	private void initKeyBoard() {
		// Waits 500 ms on a Timer thread so the layout can take focus, then toggles the soft
		// keyboard only if a view is focused and the input manager is active.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) SearchActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (SearchActivity.this.getCurrentFocus() != null) {
					if (inputManager.isActive()) {
						inputManager.toggleSoftInput(1, 2);
					}
				}
			}
		}, 500);
	}

	/**
	 * 初始化热词标签
	 */
	private void initTip() {
		// Cancels any running request, then fetches the hot-word tags behind the loading view.
		if (thread2 != null) {
			thread2.cancel();
			thread2 = null;
		}
		thread2 = new GetDateThread(handler, GetDateThread.CMD_TIPS);
		showLoadingView();
		thread2.start();
	}
	public boolean isTipShow() {
		return isTipShow;
	}

	/**
	 * The text is trimmed, so input of only spaces counts as empty and only shows a toast.
	 * Otherwise the key is remembered for onclick_link_again, the old results are cleared while
	 * the box keeps its text, and the search starts.
	 */
	private void initData() {
		String search = searchText.getText().toString().trim();
		if (StringUtils.isEmpty(search)) {
			ToastUtil.showMessage(this,
					getString(R.string.search_please_enter_content));
		} else {
			isFinishActivity = false;
			searchKey = search;
			reductionUI(false);
			onSearch(search);
		}
	}

	private void getView() {
		speechImageView = (ImageView) findViewById(R.id.speech_image);
		search_layout = (LinearLayout) findViewById(R.id.search_layout);
		// The new version hides the speech button; the old one keeps it and gets a background
		// colour.
		if (SysConfig.bNewVersion) {
			speechImageView.setVisibility(View.GONE);
		} else {
			search_layout.setBackgroundResource(R.drawable.background_color);
		}
		tv_result_num = (TextView) findViewById(R.id.search_result_tips);
		tv_search_recommend = (TextView) findViewById(R.id.tv_search_recommend);
		title = (TitleViewSimple) findViewById(R.id.titleview);
		title.setTitle(getString(R.string.title_search));
		title.setLeftBg(R.drawable.btn_back);
		title.setRightSrc(R.drawable.btn_playing, R.drawable.anim_playing_1);
		title.setOnTitleActed(this);

		listView = (PullToRefreshDownListView) findViewById(R.id.search_list);
		listView.setOnItemClickListener(this);
		listView.setonRefreshListener(this);
		if(SysConfig.bNewVersion){
			adapter = new DZSearchListAdapter(null, this, "");
		}else{
			adapter = new SearchListAdapter(null, this, "");
		}
		listView.setAdapter(adapter);

		searchImageView = (ImageView) findViewById(R.id.search_image);
		searchText = (EditText) findViewById(R.id.search_text);
		searchText.requestFocus();
		img_delete = (ImageView) findViewById(R.id.img_delete);
		lyt_result_num = findViewById(R.id.result_tip_layout);
		lyt_tip = findViewById(R.id.tip_layout);
		stv = (SearchTipsView) findViewById(R.id.search_tips);
		// Picking a tag copies its text into the box, puts the cursor at its end and searches for
		// it.
		stv.setOnSelectTipListener(new SearchTipsView.OnSelectTipListener() {

			@Override
			public void onSelectTip(Tips tip) {
				searchText.setText(tip.mText);
				searchText.setSelection(tip.mText.length());
				initData();
			}
		});

		// afterTextChanged shows the delete icon for non-empty text and reloads local tags when
		// the box empties.
		searchText.addTextChangedListener(this);
		speechImageView.setOnClickListener(onClick);
		searchImageView.setOnClickListener(onClick);
		ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
	}

	@Override
	protected void onDestroy() {
		MyApplication.getInstance().getSysCfg().deleteObserver(this);
		MyApplication.getInstance().getFeeManager().deleteObserver(this);
		if (adapter != null) {
			adapter.gc();
			adapter = null;
		}
		title.recyleDrawable();
		super.onDestroy();
	}

	/**
	 * Status 0 and 999 both render results, with 999 also showing a maintenance toast; 9000 swaps
	 * the list for the no-network view, and any other status for the data-error view.
	 */
	private void setSearchResult(final HttpResult result, int msg) {
		/* 设置全部控件可见 */
		lyt_tip.setVisibility(View.GONE);
		lyt_result_num.setVisibility(View.VISIBLE);
		ll_nodata.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);

		/* 内容赋值 */
		List<BaseInfo> list = (List<BaseInfo>) result.getResultObject();
		String keyword = searchText.getText().toString().trim();

		int retStatus = result.getStatus();
		switch (retStatus) {
		case 0: // 成功

			serachSuccess(result, msg);
			break;
		case 999:// 系统维护
			ToastUtil.showMessage(this,
					getString(R.string.http_system_maintain));
			serachSuccess(result, msg);
			break;
		case 9000:// 网络错误
			ToastUtil.showMessage(this, getString(R.string.net_connect_error));
			lyt_result_num.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			ll_nodata.setVisibility(View.VISIBLE);
			showNoNetViewHelper(null, ll_nodata, false);
			break;
		default:// 其余
			lyt_result_num.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			ll_nodata.setVisibility(View.VISIBLE);
			showDataErrorViewHelper(null, ll_nodata, false);
			break;
		}
	}

	/**
	 * Keeps the first page's total. For example, a first reply with total 57 sets TotalNum to 57,
	 * and a later page reporting 0 leaves it at 57, while a later non-zero total replaces it.
	 */
	private void serachSuccess(HttpResult result, int msg) {
		List<BaseInfo> list = (List<BaseInfo>) result.getResultObject();
		String keyword = searchText.getText().toString().trim();

		int retStatus = result.getStatus();
		int tempTotalNum = 0;
		if (TotalNum == 0) {// 第一页，获取总数
			tempTotalNum = result.getTotalNum();
			TotalNum = tempTotalNum;
		}else if(result.getTotalNum() != 0){// 返回了非零总数时更新
			TotalNum = result.getTotalNum();
		}
		
		if (result.getMonthly() != null) {
			// The monthly flag is a numeric string; "1" turns the setting on and any other number
			// turns it off.
			int isMonthly = Integer.valueOf(result.getMonthly());
			if (isMonthly == 1) {
				MyApplication.getInstance().getSysCfg().setMonthly(true);
			} else {
				MyApplication.getInstance().getSysCfg().setMonthly(false);
			}
		}
		search_layout
				.setBackgroundResource(R.drawable.background_color);

		// Only the new version treats a zero total as no data and hides the list; the old version
		// still draws the count and the list.
		if (SysConfig.bNewVersion && TotalNum == 0) { // 总数为0,显示没有查到数据
			tv_result_num.setText(R.string.search_no_data);
			listView.setVisibility(View.GONE);
			tv_search_recommend.setVisibility(View.GONE);
			LogUtil.e(LOGTAG,"54564855");
		} else {
			LogUtil.e(LOGTAG,"12321558458++"+TotalNum);
			// The page count arrives as a string, and an empty value or the text "null" is shown
			// as "0".
			String refreshNum = (String) result.getResultObject2();// 结果num
			if(StringUtils.isEmpty(refreshNum)||refreshNum.equals("null")){
				refreshNum = "0";
			}
			if (builder == null) {
				builder = new SpannableStringBuilder();
			} else {
				builder.clear();
			}
			builder.append(getString(R.string.search_number_of_result).replace(
					"num", refreshNum));
			// Colours the span from offset 5 to the count's length plus 6; for refreshNum "12"
			// that is characters 5 up to 8 of the built text.
			builder.setSpan(
					new ForegroundColorSpan(0xFFFF6600), 5,
					String.valueOf(refreshNum).length() + 6,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_result_num.setText(builder);
			tv_search_recommend.setVisibility(View.GONE);

			// A refresh or new search replaces the adapter list only when rows came back, so an
			// empty reply keeps the old rows; load-more appends, and it moves pageIndex on only
			// when the status is 0.
			switch (msg) {
			case 1:// 刷新
				pageIndex = 1;
				listView.onRefreshComplete();
				if (list != null && list.size() > 0) {
					adapter.setList(list, keyword);
				}
				adapter.notifyDataSetChanged();
				break;
			case 2:// 加载更多
				if (result.getStatus() == 0) {
					pageIndex++;
				}
				adapter.setList(list, true);
				adapter.notifyDataSetChanged();
				break;
			default:
				pageIndex = 1;
				if (list != null && list.size() > 0) {
					adapter.setList(list, keyword);
				}
				adapter.notifyDataSetChanged();
				break;
			}
			onRefreshListView(msg,retStatus, list);
			// The request has been answered, so the finished thread is dropped.
			if (thread2 != null) {
				thread2.cancel();
				thread2 = null;
			}
		}
	}

	/**
	 * 控制加载更多和下拉刷新;
	 * @param retStatus
	 */
	private void onRefreshListView(int message,int retStatus, List<BaseInfo> list) {
		// Decides the list footer. The new version shows it while fewer rows are held than
		// TotalNum. The old version shows it when rows divided by 20 equal pageIndex: 20 rows on
		// page 1 gives 1 and shows it, while 15 rows gives 0 and falls through to the final-page
		// branch.
		if ((SysConfig.bNewVersion && adapter.getList().size() < TotalNum)
				|| (retStatus != 0 && message == 2)) {// 还有未加载的数据, 或加载更多失败
			LogUtil.print(Log.WARN, LOGTAG, "showFoot()-1");
			listView.showFoot(true);
		} else if (!SysConfig.bNewVersion && (adapter.getList().size() /20 == pageIndex)) {
			LogUtil.print(Log.WARN, LOGTAG, "showFoot()-2");
			listView.showFoot(true);
		}else if (retStatus == 0) {// 获取到小于20条数据
			LogUtil.print(Log.WARN, LOGTAG, "showFoot()-3");
			// A first or refreshed page with no rows hides the footer entirely; other final pages
			// show it in its finished state.
			if (message != 2 && adapter.getList().size() == 0) {// 一条都没有
				listView.showNoFoot();
			} else {
				listView.showFoot(false);
			}
		}else if(retStatus!=0 && message!=2){
			listView.onRefreshComplete(null);
			LogUtil.print(Log.WARN, LOGTAG, "showFoot()-4");
		}
	}

	/**
	 * Empties the adapter, zeroes TotalNum, hides every result panel and stops the running
	 * request; a true argument also clears the search box.
	 */
	private void reductionUI(boolean flog) {
		dismissLoading();

		((SearchListAdapter) adapter).clear();
		TotalNum = 0;

		lyt_tip.setVisibility(View.GONE);
		lyt_result_num.setVisibility(View.GONE);
		ll_nodata.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		search_layout.setBackgroundResource(R.color.no_color);
		if (flog) {
			searchText.setText("");
		}
		if (thread2 != null) {
			thread2.cancel();
		}
	}

	/**
	 * The tag area is hidden when the list is null or empty, but isTipShow is set either way.
	 */
	public void setTips(List<Tips> mTips) {
		stv.setmTips(mTips);// 更新EditText联想字段
		lyt_tip.setVisibility((mTips == null || mTips.size() == 0) ? View.GONE
				: View.VISIBLE);
		isTipShow = true;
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

	/**
	 * Always asks for page 1 with flag -1, which getMessage routes to the default branch of
	 * serachSuccess. With no network only a toast is shown and no loading view appears.
	 */
	public void onSearch(String search) {
		if (thread2 != null) {
			thread2.cancel();// 停止正在访问的线程
			thread2 = null;
		}

		if (!NetWorkTool.isNetworkAvailable(this)) {
			ToastUtil.showMessage(this,
					getString(R.string.net_connect_error));
		} else {
			thread2 = new GetDateThread(handler,
					GetDateThread.CMD_SEARCH, search, 1, -1, type);
			showLoadingView();
			thread2.start();
			// 如果软键盘打开，关闭软键盘
			if (getCurrentFocus() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	/**
	 * 加载服务器数据 refreshFlag 1 下拉刷新 2 上拉加载更多
	 */
	public void getDataFromNet(int refreshFlag) {
		// The clearOpen call is posted to the UI thread, so this method can be called from other
		// threads.
		HBaseApp.post2UIRunnable(new Runnable() {
			@Override
			public void run() {
				clearOpen();
			}
		});
		if (thread2 != null) {
			thread2.cancel();// 停止正在访问的线程
			thread2 = null;
		}

		// A refresh requests page 1, and load-more uses the current pageIndex to ask for the next
		// page after it.
		thread2 = new GetDateThread(handler,
				GetDateThread.CMD_SEARCH, searchText.getText().toString()
						.trim(), pageIndex, refreshFlag, type);
		thread2.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent();
		// List positions are one above adapter indexes, which is why onclick_player_list adds one
		// before calling here.
		BaseInfo info = (BaseInfo) adapter.getList().get(position-1);
		String type_str = (String) info.getInfo("type");
		
		// This local shadows the type field; a missing value becomes -1 and is ignored by the
		// switch.
		int type ;
		if(StringUtils.isEmpty(type_str)){
			type=-1;
		}else{
			type = Integer.valueOf(type_str);
		}
		
		// Type 4 opens the player at the row's index. Types 1 and 3 open the magazine detail with
		// the flag set true or false, type 2 the voice list and type 6 the special detail, all
		// with request code 2 so edits return through onActivityResult.
		if(type==4){
			Intent intent = new Intent();
			intent.setClass(this, PlayerMainActivity.class);
			intent.putExtra("position", position-1);
			startActivity(intent);
		}else {
			switch (type) {
			case 1:
				i.setClass(this, MagazineDetailActivity.class);
				i.putExtra(getString(R.string.tag_madia_boolean), true);
				break;
			case 2:
				i.setClass(this, VoiceListAcitvity.class);
				break;
			case 3:
				i.setClass(this, MagazineDetailActivity.class);
				i.putExtra(getString(R.string.tag_madia_boolean), false);
				break;
			case 6:
				i.setClass(this, SpecialDetailAcitvity.class);
				break;
			default:
				return;
			}
			i.putExtra(getString(R.string.tag_collect_position), position-1);
			i.putExtra(getString(R.string.tag_key_obj), info);
			startActivityForResult(i, 2);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		if (StringUtils.isEmpty(s.toString())) {
			if (!SysConfig.bNewVersion) {// 输入清空时加载本地标签
				initLocalTip();
			}
			img_delete.setVisibility(View.GONE);
		} else {
			img_delete.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * An empty cache falls back to the network fetch. Otherwise the cached tags are wrapped as a
	 * status-9000 reply and sent as message 9, so getMessage draws them like a server answer.
	 */
	private void initLocalTip() {
		// Reads the cached hot-word tips (cache type 14).
		List<Tips> list = HttpManager.getInstance().getTipsFromSQLite(14);

		if (list == null || list.size() == 0) {
			initTip();
		} else {
			HttpResult httpresult = new HttpResult();
			httpresult.setStatus(9000);
			httpresult.setErrorMsg(getString(R.string.net_connect_error));
			httpresult.setResultObject(list);

			Message message = new Message();
			message.what = 9;
			message.obj = httpresult;
			handler.sendMessage(message);
		}
	}

	/**
	 * Hides every content panel so only the loading indicator shows.
	 */
	protected void showLoadingView() {
		listView.setVisibility(View.GONE);
		lyt_tip.setVisibility(View.GONE);
		lyt_result_num.setVisibility(View.GONE);
		ll_nodata.setVisibility(View.GONE);
		showLoading();
	}

	/**
	 * Pull-down refresh uses flag 1 and load-more uses flag 2; getMessage passes the same values
	 * on to serachSuccess.
	 */
	@Override
	public void onRefresh() {
		getDataFromNet(1);
	}

	@Override
	public void onDownRefresh() {
		getDataFromNet(2);
	}
	
	public void onclick_call(View v){
		clearOpen();
		ConstantTools.call(this, (BaseInfo) v.getTag(R.string.tag_key_obj));
	}
	/**
	 * Clears the box, stops the request and reopens the keyboard. The old version then shows the
	 * cached tags, while the new version resets the result panels.
	 */
	public void search_text_delete(View v){
		
		searchText.setText("");
		isFinishActivity = true;
		initKeyBoard();
		if (thread2 != null) {
			thread2.cancel();// 停止正在访问的线程
			thread2 = null;
		}
		if(!SysConfig.bNewVersion){
			initLocalTip();
		} else {
			reductionUI(true);
		}
	}
	/**
	 * A retry reuses the last submitted key, if there is one, before searching again.
	 */
	public void onclick_link_again(View v){
		if(!StringUtils.isEmpty(searchKey)){
			searchText.setText(searchKey);
		}
		initData();
	}
	
	/**
	 * Passes -1 to the adapter's changePosition; the tap, scroll and fetch paths call this first.
	 */
	private void clearOpen(){
		if(adapter !=null){
			adapter.changePosition(-1);
		}
	}
	public void onclick_player_list(View v){

		// The view's tag holds the adapter index, and one is added to turn it into the list
		// position that onItemClick expects.
		if(adapter ==null||adapter.checkChagePosition()){
			int position = (Integer) v.getTag(R.string.tag_key_int);
			onItemClick(listView, v, position+1, 0);
		}
		
	}
	@Override
	public void onclick_item_click(View v) {
		super.onclick_item_click(v);
		clearOpen();
	}
	
	@Override
	public void onScrollChange(AbsListView view, int scrollState) {
		clearOpen();	
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		// When scrolling stops on the last row and fewer rows are held than TotalNum, the footer
		// switches to its loading layout and the next page is requested.
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& adapter.getList().size() < TotalNum ) {
				listView.toLoadLayout.setVisibility(View.GONE);
				listView.loadingLayout.setVisibility(View.VISIBLE);
				onDownRefresh();
			}
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result is handled; "isOffline" chooses between removing the row and copying
		// its updated counters.
		if(resultCode == RESULT_OK){
			boolean isOffline = data.getBooleanExtra("isOffline", false);
			if(isOffline){
				downLineUpdate(data);
			}else{
				valueUpdate(data);
			}
			
		}
	}

	/**
	 * 脱机收藏的更新
	 * 
	 * @param data
	 */
	private void downLineUpdate(Intent data) {
		int position = data.getIntExtra(
				getString(R.string.tag_collect_position), -1);
		// The index comes from the extra the detail screen returns, and -1 or an index past the
		// list's end leaves the list untouched.
		if (position >= 0 && adapter != null && adapter.getList().size() > position) {
			if(position < adapter.getList().size()){
				adapter.getList().remove(position);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 置换对象
	 * 
	 * @param data
	 */
	private void valueUpdate(Intent data) {

		int position = data.getIntExtra(
				getString(R.string.tag_collect_position), -1);
		BaseInfo baseInfo = (BaseInfo) data
				.getSerializableExtra(getString(R.string.tag_key_obj));

		if (position >= 0 && baseInfo != null && adapter != null
				&& adapter.getList() != null
				&& adapter.getList().size() > position) {

			boolean isChange = false;

			BaseInfo baseInfo1 = (BaseInfo) adapter.getList().get(position);

			// Type 1 copies testNum in the new version or playNum in the old one; type 2 copies
			// playNum, downNum or collectNum, and albumflag in the new version. The list is
			// redrawn only if a field was copied.
			switch (Integer.valueOf((String) baseInfo.getInfo("type"))) {
			case 1:
				if (baseInfo1.getInfo("testNum")!= (baseInfo.getInfo("testNum"))) {
					if(SysConfig.bNewVersion){
						baseInfo1.saveInfo("testNum", baseInfo.getInfo("testNum"));
					}else{
						baseInfo1.saveInfo("playNum", baseInfo.getInfo("playNum"));
					}
					isChange = true;
				}
				break;

			case 2:
				if (baseInfo1.getInfo("playNum") != (baseInfo.getInfo("playNum"))) {
					baseInfo1.saveInfo("playNum", baseInfo.getInfo("playNum"));
					isChange = true;
				}
				if (baseInfo1.getInfo("downNum") != (baseInfo.getInfo("downNum"))) {
					if(SysConfig.bNewVersion){
						baseInfo1.saveInfo("downNum", baseInfo.getInfo("downNum"));
					}else{
						baseInfo1.saveInfo("collectNum", baseInfo.getInfo("collectNum"));
					}
					isChange = true;
				}
				if (SysConfig.bNewVersion && baseInfo1.getInfo("albumflag") != (baseInfo.getInfo("albumflag"))) {
					baseInfo1.saveInfo("albumflag", baseInfo.getInfo("albumflag"));
					isChange = true;
				}
				break;
			}
			if (isChange) {
				adapter.getList().set(position, baseInfo1);
				adapter.notifyDataSetChanged();
			}

		}
	}
	
	public void onclick_share(View v) {
		clearOpen();
		DialogUtil.getInstance().showWeiXinShare(this, (BaseInfo) v.getTag(R.string.tag_key_obj));
	}
	
	public void finishActivity(View v){
		// Closes the screen only while isFinishActivity is true.
		if(isFinishActivity){
			finish();
		}
	}
	
	@Override
	protected void handleMVCResult(String key) {
		searchText.setText(key);
		searchText.setSelection(searchText.length());
		initData();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(searchText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@Override
	public void update(Observable arg0, Object arg1) {// 设置改变，更新UI
		if (arg1 != null) {
			EvtInfo event = (EvtInfo) arg1;
			if (event.mEvt == 10002) {
				HBaseApp.post2UIRunnable(new Runnable() {
					@Override
					public void run() {
						updateUI();
					}
				});
			} else {
				super.update(arg0, arg1);
			}
		}
	}

	private void updateUI() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
