/*
 * Shows the user's purchases as three swipeable pages, each the window of an embedded child
 * activity, under a radio-button tab strip with a sliding indicator image. Tab checks and page
 * swipes drive each other: a checked button animates the indicator and moves the pager, and a
 * selected page clicks the matching button. The list mViews, the pager pages and the three buttons
 * share one index order, 0 to 2. Item views carry a BaseInfo in their tag, and their clicks lead
 * to playback data loading, calling, download tips or the album detail screen.
 */
package com.brinofen.ivrclient.activity.My;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.BaseActivity;
import com.brinofen.ivrclient.activity.detail.AlbumDetailAcitvity;
import com.brinofen.ivrclient.activity.detail.ChildActivity;
import com.brinofen.ivrclient.activity.player.PlayerMainActivity;
import com.brinofen.ivrclient.control.GetDateThread;
import com.brinofen.ivrclient.data.ConstantTools;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.util.DialogUtil;
import com.brinofen.xlzs03ivrclient.R;

import java.util.ArrayList;

import org.zalvilor.utils.LogUtil;
import org.zalvilor.view.TitleViewSimple;

public class MyPurchaseActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	private RadioGroup mPurchaseRg;
	private RadioButton mPurchaseMonthlyRb;
	private RadioButton mPurchaseAlbumRb;
	private RadioButton mPurchaseSongRb;

	private View mShowListView;
	private int width;
	private ImageView mImageView;
	/**
	 * X offset in pixels where the indicator is currently drawn; each new translation must start
	 * here because fillAfter only draws the view shifted while its laid-out position stays at 0.
	 */
	private float mCurrentCheckedRadioLeft;
	private ViewPager mViewPager;

	/**
	 * Page views in tab order: monthly, album, song; the adapter and the position checks in both
	 * listeners depend on this order.
	 */
	private ArrayList<View> mViews;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initShowViews must run before iniListener, which attaches listeners to the radio group
		// and pager looked up there.
		setContentView(R.layout.activity_mypurchase_list);
		initShowViews();
		iniListener();
		init(false);

	}

	private void initShowViews() {
		title = (TitleViewSimple) findViewById(R.id.base_titleview);
		title.setTitle(getString(R.string.more_listening_buy));
		title.setOnTitleActed(this);
		title.setRightSrc(R.drawable.btn_playing, R.drawable.anim_playing_1);
		title.setLeftBg(R.drawable.btn_back);
		mPurchaseRg = (RadioGroup) findViewById(R.id.mypurchase_rg_download);
		mPurchaseMonthlyRb = (RadioButton) findViewById(R.id.mypurchase_buy_monthly_rb);
		mPurchaseAlbumRb = (RadioButton) findViewById(R.id.mypurchase_buy_album_rb);
		mPurchaseSongRb = (RadioButton) findViewById(R.id.mypurchase_buy_sone_rb);
		mPurchaseRg.setOnCheckedChangeListener(this);
		color_checked = getResources().getColor(R.color.rank_tab_menu_checked);
		color_normal = getResources().getColor(R.color.rank_tab_menu_normal);
		width = MyApplication.getInstance().getScreenUtil().getWidth(this);
		mImageView = (ImageView) findViewById(R.id.img1);
		ViewGroup.LayoutParams layoutParams2 = mImageView.getLayoutParams();
		// The indicator is one tab wide, a third of the screen, so 360 px on a 1080 px screen.
		layoutParams2.width = width / 3;
		mImageView.setLayoutParams(layoutParams2);
		mViewPager = (ViewPager) findViewById(R.id.continer);
		iniVariable();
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

	@Override
	public void onclick_play(View v) {
		showLoading();
		BaseInfo info = (BaseInfo) v.getTag(R.string.tag_key_obj);
		// Only one record-list request runs at a time: a pending one is cancelled before the new
		// thread starts, and replies go to the shared handler.
		if (thread2 != null) {
			thread2.cancel();
			thread2 = null;
		}
		thread2 = new GetDateThread(handler, GetDateThread.CMD_ZZ_RECORD_LIST, info.getInfo("id"));
		thread2.start();
	}

	public void onclick_call(View v) {
		BaseInfo info = (BaseInfo) v.getTag(R.string.tag_key_obj);
		ConstantTools.call(this, info);
	}

	public void onclick_download_start(View v) {
		BaseInfo info = (BaseInfo) v.getTag(R.string.tag_key_obj);
		// When this screen is embedded in a parent activity, the dialog uses the parent as its
		// context.
		DialogUtil.getInstance().showDownloadTips(
				getParent() != null ? getParent() : this, info, v);
	}

	public void onclick_link_again(View v) {
		// Hides the error and no-network overlays over the pager before loading again.
		dismissDataErrorViewHelper(mViewPager, true);
		dismissNoNetViewHelper(mViewPager, true);
		init(false);
	}

	@Override
	public void onclick_item_click(View v) {
		Intent intent = new Intent();
		BaseInfo info = (BaseInfo) v.getTag(R.string.tag_key_obj);
		if (null != info) {
			String type_str = (String) info.getInfo("type");
			LogUtil.e(LOGTAG, "type_str:" + type_str);
			if (type_str != null && !type_str.equals("")) {
				Integer.valueOf(type_str);
			}
			intent.setClass(this, AlbumDetailAcitvity.class);
			// Views without a position tag pass -1; the result returns with request code 2.
			int position = v.getTag(R.string.tag_collect_position) == null ? -1
					: (Integer) v.getTag(R.string.tag_collect_position);
			intent.putExtra(getString(R.string.tag_collect_position),
					position);
			intent.putExtra(getString(R.string.tag_key_obj), info);
			startActivityForResult(intent, 2);
		}
	}

	GetDateThread thread2;

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		AnimationSet mAnimationSet = new AnimationSet(true);
		changTextColor(group, checkedId);
		// Each branch slides the indicator from its last offset to the chosen tab's left edge over
		// 100 ms and shows the matching page.
		if (checkedId == R.id.mypurchase_buy_monthly_rb) {
			TranslateAnimation animation = new TranslateAnimation(mCurrentCheckedRadioLeft, 0, 0,
					0);
			mAnimationSet.addAnimation(animation);
			mAnimationSet.setFillBefore(true);
			mAnimationSet.setFillAfter(true);
			mAnimationSet.setDuration(100);
			mImageView.startAnimation(mAnimationSet);
			mViewPager.setCurrentItem(0);
		} else if (checkedId == R.id.mypurchase_buy_album_rb) {
			TranslateAnimation animation = new TranslateAnimation(mCurrentCheckedRadioLeft, width / 3, 0, 0);
			mAnimationSet.addAnimation(animation);
			mAnimationSet.setFillBefore(true);
			mAnimationSet.setFillAfter(true);
			mAnimationSet.setDuration(100);
			mImageView.startAnimation(mAnimationSet);
			mViewPager.setCurrentItem(1);
		} else if (checkedId == R.id.mypurchase_buy_sone_rb) {
			TranslateAnimation animation = new TranslateAnimation(mCurrentCheckedRadioLeft,
					width * 2 / 3, 0, 0);
			mAnimationSet.addAnimation(animation);
			mAnimationSet.setFillBefore(true);
			mAnimationSet.setFillAfter(true);
			mAnimationSet.setDuration(100);
			mImageView.startAnimation(mAnimationSet);
			mViewPager.setCurrentItem(2);
		}
		// Read after the animation starts so the next change begins from this tab's offset.
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
	}

	private float getCurrentCheckedRadioLeft() {
		float result = 0f;
		if (mPurchaseMonthlyRb.isChecked()) {
			result = 0f;
		} else if (mPurchaseAlbumRb.isChecked()) {
			// Integer division runs before the float conversion, so a 1000 px width gives 333 here
			// and 666 below, the same targets the animations use.
			result = width / 3;
		} else if (mPurchaseSongRb.isChecked()) {
			result = width * 2 / 3;
		}
		return result;
	}

	private void iniVariable() {
		mViews = new ArrayList<View>();
		Intent intent = new Intent(this, MyMonthlyActivity.class);
		// Each page is the decor view of a child activity started by the local activity manager
		// under its own id; the album and song pages use the same ChildActivity and command and
		// differ only in the type extra.
		View monthview = getLocalActivityManager().startActivity(
				"monthly", intent)
				.getDecorView();
		Intent intent2 = new Intent(this, ChildActivity.class);
		intent2.putExtra(getString(R.string.key_cmd), 45);
		intent2.putExtra("type", 2);
		View albumview = getLocalActivityManager().startActivity(
				"havedown", intent2)
				.getDecorView();
		Intent intent3 = new Intent(this, ChildActivity.class);
		intent3.putExtra(getString(R.string.key_cmd), 45);
		intent3.putExtra("type", 4);
		View songview = getLocalActivityManager().startActivity(
				"downloading", intent3)
				.getDecorView();
		mViews.add(monthview);
		mViews.add(albumview);
		mViews.add(songview);
		// The adapter is set only after all three views are added, since getCount reads the size
		// of mViews.
		mViewPager.setAdapter(new MyPagerAdapter());
	}

	private void iniListener() {
		mPurchaseRg.setOnCheckedChangeListener(this);
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
	}

	/**
	 * Serves the prebuilt views: instantiateItem adds the stored view to the pager and returns
	 * that view as its key, which lets isViewFromObject compare by identity, and destroyItem only
	 * detaches it so it can be re-added unchanged. saveState returns null, so no pager state is
	 * kept.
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
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable savedState, ClassLoader classLoader) {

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
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// performClick checks the button, which fires onCheckedChanged and sets the pager to
			// the page already shown; any position other than 0 or 1 selects the song tab.
			if (position == 0) {
				mPurchaseMonthlyRb.performClick();
			} else if (position == 1) {
				mPurchaseAlbumRb.performClick();
			} else {
				mPurchaseSongRb.performClick();
			}
		}

	}

}
