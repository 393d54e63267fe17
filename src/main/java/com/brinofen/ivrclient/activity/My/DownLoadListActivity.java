/*
 * Shows two child activities, the downloaded list and the downloading list, as the two pages of a
 * ViewPager, with a RadioGroup acting as tabs and an indicator image that slides between the left
 * and right halves of the screen. Tabs and pages stay in step both ways: checking a radio button
 * animates the indicator and sets the page, and swiping to a page performs a click on the matching
 * button. While the activity is resumed it observes SQLiteManager, and each notification goes
 * through a Handler that re-reads two download counts and writes them into the tab labels. An
 * import banner is shown when the "showPopup" preference is set and SysConfig.bNewVersion is
 * false; its two buttons open the import screen or a no-prompt dialog.
 */
package com.brinofen.ivrclient.activity.My;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.BaseActivity;
import com.brinofen.ivrclient.activity.IVRClientActivity;
import com.brinofen.ivrclient.activity.IVRClientImportActivity;
import com.brinofen.ivrclient.activity.player.PlayerMainActivity;
import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.db.SQLiteManager;
import com.brinofen.ivrclient.util.DialogUtil;
import com.brinofen.xlzs03ivrclient.R;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.zalvilor.utils.FileUtils;
import org.zalvilor.utils.PreferencesUtils;
import org.zalvilor.utils.ToastUtil;
import org.zalvilor.view.TitleViewSimple;

/**
 * 下载列表
 */
public class DownLoadListActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, Observer, View.OnClickListener {

	private ViewPager mViewPager;
	/**
	 * Page views in page order: index 0 is the downloaded list and index 1 is the downloading
	 * list. The pager adapter reads this list directly.
	 */
	private ArrayList<View> mViews;
	private RadioGroup rg_download;
	private RadioButton rb_have_down, rb_downloading;
	private ImageView mImageView;
	/** 当前选中的RadioButton的左距离 **/
	private float mCurrentCheckedRadioLeft;
	/**
	 * Screen width in pixels; half of it is both the indicator width and the indicator's left
	 * offset under the right tab.
	 */
	private int width;
	/**
	 * Import banner, hidden unless onCreate's preference and version check both pass.
	 */
	private View view_import;
	private Button soon_import;
	private TextView no_prompt;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_list);
		// initViews checks the initial tab before iniListener attaches the page-change listener,
		// so that first setCurrentItem has no listener to echo a click back.
		initViews();
		if (PreferencesUtils.getBoolean(this, "showPopup")
				&& !SysConfig.bNewVersion) {
			view_import.setVisibility(View.VISIBLE);
		}
		iniListener();
	}

	/**
	 * Order matters here: iniVariable needs mViewPager because it sets the adapter, and a radio
	 * button is checked only after width and mImageView are set, because checking fires
	 * onCheckedChanged, which uses both.
	 */
	@SuppressWarnings("deprecation")
	private void initViews() {
		title = (TitleViewSimple) findViewById(R.id.title);
		title.setTitle(getString(R.string.title_download_manager));
		title.setLeftBg(R.drawable.btn_back);
		title.setRightSrc(R.drawable.btn_playing, R.drawable.anim_playing_1);
		title.setOnTitleActed(this);

		mViewPager = (ViewPager) findViewById(R.id.continer);

		view_import = findViewById(R.id.view_import);
		soon_import = (Button) findViewById(R.id.import_soon);
		no_prompt = (TextView) findViewById(R.id.btn_no_prompt);
		no_prompt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		soon_import.setOnClickListener(this);
		no_prompt.setOnClickListener(this);

		iniVariable();
		rg_download =  (RadioGroup) findViewById(R.id.rg_download);
		rb_have_down = (RadioButton) findViewById(R.id.rb_have_down);
		rb_downloading = (RadioButton) findViewById(R.id.rb_downloading);
		rg_download.setOnCheckedChangeListener(this);

		color_checked = getResources().getColor(R.color.rank_tab_menu_checked);
		color_normal = getResources().getColor(R.color.rank_tab_menu_normal);

		width = MyApplication.getInstance().getScreenUtil().getWidth(this);

		mImageView = (ImageView) findViewById(R.id.img1);
		ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
		// The indicator covers one tab, for example 540 px on a 1080 px wide screen.
		lp.width = (width/2);
		mImageView.setLayoutParams(lp);

		// The starting tab depends on the count returned for "4": zero opens the Downloaded tab,
		// and any other value opens the Downloading tab.
		int downloadingSize = SQLiteManager.getInstance().getDownloadListCount(
				"4");
		if (downloadingSize == 0) {
			rb_have_down.setChecked(true);
		} else {
			rb_downloading.setChecked(true);
		}
	}

	@Override
	public void onClickLeftButton() {
		// Only an intent whose flags equal exactly 1000 leads to IVRClientActivity (with extra
		// isMaintain=1000) before this activity finishes; any other intent just finishes.
		if (getIntent().getFlags() == 1000) {
			Intent intent = new Intent(this,IVRClientActivity.class);
			intent.putExtra("isMaintain", 1000);
			startActivity(intent);
			finish();
		} else {
			this.finish();
		}
	}

	@Override
	public void onClickRightButton() {
		Intent intent = new Intent(this,PlayerMainActivity.class);
		// Sets the player intent's flags to the same value 1000 that this screen checks on its own
		// intent.
		intent.setFlags(1000);
		startActivity(intent);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first BACK event (repeat count 0) takes the same path as the title's left
		// button and is consumed; repeats and other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (getIntent().getFlags() == 1000) {
				Intent intent = new Intent(this,IVRClientActivity.class);
				intent.putExtra("isMaintain", 1000);
				startActivity(intent);
				finish();
			} else {
				this.finish();
			}
			return true;		//拦截事件传递,从而屏蔽back键。
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Animates the indicator from its stored offset to 0 or width/2, then moves the pager to the
	 * matching page. For example, with width 1080, choosing Downloading moves it from 0 to 540
	 * over 100 ms, and fillAfter keeps it at 540.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		AnimationSet set = new AnimationSet(true);
		changTextColor(group, checkedId);
		if (checkedId == R.id.rb_have_down) {

			TranslateAnimation trans = new TranslateAnimation(
					mCurrentCheckedRadioLeft, 0, 0, 0);

			set.addAnimation(trans);

			set.setFillBefore(true);
			set.setFillAfter(true);
			set.setDuration(100);
			mImageView.startAnimation(set);
			mViewPager.setCurrentItem(0);
		} else if (checkedId == R.id.rb_downloading) {
			TranslateAnimation trans = new TranslateAnimation(
					mCurrentCheckedRadioLeft, width / 2, 0, 0);
			set.addAnimation(trans);
			set.setFillBefore(true);
			set.setFillAfter(true);
			set.setDuration(100);
			mImageView.startAnimation(set);
			mViewPager.setCurrentItem(1);
		}
		// 获取当前的偏移值，以便下次偏移
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
	}

	/**
	 * Returns 0 when neither button is checked.
	 */
	private float getCurrentCheckedRadioLeft() {
		if (rb_have_down.isChecked()) {
			return 0;
		} else if (rb_downloading.isChecked()) {
			return width / 2;
		}
		return 0;
	}

	/**
	 * Starts both child activities through the LocalActivityManager under the ids "havedown" and
	 * "downloading" and uses their decor views as pages. The order in which they are added fixes
	 * page indexes 0 and 1, which onCheckedChanged and onPageSelected rely on.
	 */
	private void iniVariable() {
		mViews = new ArrayList<View>();

		Intent intent_havedown = new Intent(this, DownloadedActivity.class);

		View havedown = getLocalActivityManager()
				.startActivity("havedown", intent_havedown).getDecorView();

		Intent intent_downloading = new Intent(this, DownloadingActivity.class);
		// Only the downloading page receives the boolean extra, set to true, under the key from
		// R.string.tag_key_boolean.
		intent_downloading.putExtra(getString(R.string.tag_key_boolean), true);

		View downloading = getLocalActivityManager()
				.startActivity("downloading", intent_downloading).getDecorView();

		mViews.add(havedown);
		mViews.add(downloading);

		mViewPager.setAdapter(new MyPagerAdapter());
	}

	/**
	 * Serves the prebuilt views in mViews. instantiateItem attaches a view and returns that same
	 * view as the page key, so isViewFromObject compares by identity, and destroyItem detaches it.
	 * saveState returns null, so no pager state is saved.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViews.get(position));
			return mViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object arg1) {
			return view == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {

			if (position == 0) {

				DownLoadListActivity.this.rb_have_down.performClick();
			} else if (position == 1) {

				DownLoadListActivity.this.rb_downloading.performClick();
			} else {

				// Any other position forces page 1.
				DownLoadListActivity.this.mViewPager.setCurrentItem(1);
			}

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}

	@Override
	public void getMessage(Message mesage) {

	}

	private Handler handler = new Handler() {

		// Runs on the thread that created the Handler. It re-reads the counts for "4" and "2"; a
		// zero count shows the bare label, and any other count is appended in brackets, for
		// example 3 gives "label(3)".
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int downloadingSize = SQLiteManager.getInstance()
					.getDownloadListCount("4");
			int downloadedSize = SQLiteManager.getInstance()
					.getDownloadListCount("2");
			if (downloadedSize == 0) {
				rb_have_down
						.setText(R.string.downloaded);
			} else {
				rb_have_down
						.setText(getString(R.string.downloaded) + "("
								+ downloadedSize + ")");
			}
			if (downloadingSize == 0) {
				rb_downloading
						.setText(R.string.downloading);
			} else {
				rb_downloading
						.setText(getString(R.string.downloading) + "("
								+ downloadingSize + ")");
			}
		};
	};

	@Override
	public void update(Observable observable, Object data) {
		// Notifications can come from whichever thread changes the database, so the label update
		// goes through the handler instead of running here.
		handler.sendMessage(new Message());
		super.update(observable, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DownloadedActivity downloadedActivity = new DownloadedActivity();
		downloadedActivity.finish();
		// Stops observing, so the tab counts are not refreshed while the activity is paused.
		SQLiteManager.getInstance().deleteObserver(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers for database changes and, after resetting the added set and the "down_num_key"
		// preference to 0, sends a message so the labels update at once instead of waiting for the
		// next change.
		SQLiteManager.getInstance().addObserver(this);
		MyApplication.getInstance().getDownLoaderList().clearAddSet();
		PreferencesUtils.putInt(this, "down_num_key", 0);
		handler.sendMessage(new Message());
	}

	@Override
	protected void onDestroy() {
		title.recyleDrawable();
		super.onDestroy();
	}

	private void iniListener() {
		rg_download.setOnCheckedChangeListener(this);
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
	}

	/**
	 * The no-prompt link passes the banner view to the dialog. Import opens the import screen and
	 * finishes this one only when FileUtils reports an SD card; otherwise a toast is shown.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_no_prompt:
			DialogUtil.getInstance().showNoPromptTips(this,
					view_import);
			break;
		case R.id.import_soon:
			boolean hasSD = FileUtils.isHaveSDCard();
			if (hasSD) {
				Intent intent = new Intent(this, IVRClientImportActivity.class);
				startActivity(intent);
				finish();
			} else {
				ToastUtil.showMessage(DownLoadListActivity.this,
						R.string.tips_nosdcard);
			}
			break;
		default:
			break;
		}

	}
}
