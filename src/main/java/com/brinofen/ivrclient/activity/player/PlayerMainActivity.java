/*
 * Drives the music player screen for the shared player control. It registers as an observer of
 * that control and of the fee manager, builds one of two layouts chosen by SysConfig.bNewVersion,
 * and shows a lyrics page and a play-list page as embedded activities inside a two-page ViewPager.
 * Events reach update(), which hands each one to HBaseApp.post2UIRunnable; there they move the
 * seek bar, the time labels, the play button background and a sliding loading image. Clicks pass a
 * debounce in clickHandler before they become previous, next, play/pause or play-mode calls on the
 * player control. The seek bar listener also applies a fee limit that can pause playback.
 */
package com.brinofen.ivrclient.activity.player;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.BaseActivity;
import com.brinofen.ivrclient.activity.detail.AlbumDetailAcitvity;
import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.control.FeeManager;
import com.brinofen.ivrclient.control.NotifyManager;
import com.brinofen.ivrclient.control.PlayerControl;
import com.brinofen.ivrclient.data.ConstantTools;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.util.DialogUtil;
import com.brinofen.xlzs03ivrclient.R;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zalvilor.bean.EvtInfo;
import org.zalvilor.utils.CommFunc;
import org.zalvilor.utils.JSONUtils;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.PreferencesUtils;
import org.zalvilor.utils.ScreenUtil;
import org.zalvilor.utils.ToastUtil;
import org.zalvilor.utils.ViewUtils;
import org.zalvilor.view.TitleViewSimple;

public class PlayerMainActivity extends BaseActivity implements Observer,
		SeekBar.OnSeekBarChangeListener {

	/**
	 * JSON of the track started by initData, replaced by the player's current track on event 6013.
	 */
	private JSONObject music;
	private ViewPager mViewPager;
	private TextView currentTimeTextView = null;
	private TextView durationTextView = null;
	private ImageButton playbtn;
	private SeekBar mSeekBar = null;
	/**
	 * Preference key for the play mode. A stored -1 is treated as no choice and replaced by mode 2
	 * in initShowViews.
	 */
	private String TAG_NAME = "play_mode";
	private TitleViewSimple title;
	private RadioButton rb1, rb2;
	private Intent intent;
	/**
	 * True when the screen was opened with intent flags exactly 1000 while the player is paused,
	 * playing or preparing. The UI is then synced from the player and no new track is started.
	 */
	private boolean isNeedUpdate;
	private ArrayList<View> mViews;
	/**
	 * Counts repeats of the loading animation. Its parity picks the left-to-right or right-to-left
	 * image. It is reset to 0 when loading ends or the track changes, so the next run starts with
	 * the left-to-right image.
	 */
	private int animRepeatcount = 0;
	private String from;
	/**
	 * Gates buffer updates from event 6005. It is set once a duration is known or state is synced,
	 * and cleared by resetUI so a stale buffer bar is not drawn.
	 */
	private boolean isShowSecondProgress = false;
	/**
	 * Read from the "player_is_first" preference. While it is true, the help overlay appears
	 * unless the screen was opened with flags 1000.
	 */
	private boolean isFrist;
	/**
	 * Index into the player's music list that initData plays, read from the "position" extra with
	 * 0 as default.
	 */
	private int position;
	private int uiPosition = 0;
	PopupWindow menu_PopupWindow;
	private RelativeLayout rlyt_bangzhu;
	private FeeManager feeManager;
	private ImageButton musicMoreBtn;
	/**
	 * Menu states passed to showPopupWindow: 0 builds the play-mode list, 1 builds the
	 * current-track info panel.
	 */
	private final byte MENU_STATE_MODLE = 0;
	private final byte MENU_STATE_INFO = 1;

	private ImageButton switchModeBtn;

	private RelativeLayout control_menu;

	private ImageButton switchPlayMode;
	private ImageView loadingImage;
	private ScreenUtil screenUtil;
	/**
	 * Slides the loading image from just off the left edge to the screen width and back. REVERSE
	 * with Integer.MAX_VALUE repeats keeps it going until cancleLoadigAnim clears it.
	 */
	private Animation anim;
	private Animation.AnimationListener animListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.print(5, LOGTAG, "onCreate");
		// update() receives events from both this control and the fee manager registered below.
		// onDestroy removes both registrations.
		MyApplication.getInstance().getPlayerControl().addObserver(this);
		MyApplication.getInstance().getFeeManager().setContext(this);
		MyApplication.getInstance().getFeeManager().setShowDialog(true);
		MyApplication.getInstance().getSysCfg().isInPlayActivity = true;
		feeManager = MyApplication.getInstance().getFeeManager();
		feeManager.addObserver(this);
		feeManager.setIsCancelOperating(false);
		isFrist = PreferencesUtils.getBoolean(this, "player_is_first");
		intent = getIntent();
		if (intent != null) {
			position = intent.getIntExtra("position", 0);
			from = intent.getStringExtra("from");
		}
		// initShowViews must run before initData. initData calls resetUI, whose posted runnable
		// touches the seek bar and labels that initShowViews binds.
		initShowViews();
		initData();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		MyApplication.getInstance().getSysCfg().isInPlayActivity = true;
		if (MyApplication.getInstance().getPlayerControl().getMusicList() == null || MyApplication.getInstance().getPlayerControl().getMusicList().length() <= 0) {
			resetUI();
		}
	}

	/**
	 * Swaps the seek bar for the sliding image only when the played position has reached the
	 * buffered position. For example, progress 30000 with secondary 28000 shows the image,
	 * progress 10000 with secondary 40000 does not, and 0 with 0 at the start shows it.
	 */
	private void showLoadingAnim() {
		if (loadingImage != null && anim != null) {
			if (mSeekBar.getProgress() >= mSeekBar.getSecondaryProgress()) {
				mSeekBar.setVisibility(View.GONE);
				loadingImage.setVisibility(View.VISIBLE);
				loadingImage.startAnimation(anim);
			}

		}
	}

	/**
	 * Restores the seek bar and hides the image. The repeat count and background are reset so the
	 * next loading run starts left to right.
	 */
	private void cancleLoadigAnim() {
		if (loadingImage != null) {
			mSeekBar.setVisibility(View.VISIBLE);
			loadingImage.clearAnimation();
			loadingImage.setVisibility(View.GONE);
			animRepeatcount = 0;
			loadingImage.setBackgroundResource(R.drawable.loading_image_left_to_right);
		}
	}

	/**
	 * Current play mode, 0 to 3. It is persisted under TAG_NAME and pushed to the player control
	 * through setPlay_state.
	 */
	private int play_state;

	/**
	 * The four mode icons of the mode popup, in the order random, list, single, all. The array
	 * stays null until that popup is first inflated, so checkModleState skips selection until
	 * then.
	 */
	private ImageView[] rbArray;

	/**
	 * Views that exist in only one layout are assigned only in that branch and stay null under the
	 * other layout. These are title, musicMoreBtn and switchModeBtn for the old layout, and
	 * switchPlayMode, loadingImage, control_menu and rlyt_bangzhu for the new one.
	 */
	private void initShowViews() {

		if (SysConfig.bNewVersion) {
			setContentView(R.layout.activity_play_main_dingzhi);

			switchPlayMode = (ImageButton) findViewById(R.id.switch_play_mode_button);

			loadingImage = (ImageView) findViewById(R.id.loading_anim);

			screenUtil = new ScreenUtil();
			// The start x is minus the image width, so the image begins just off-screen. For
			// example, a 100 px image on a 720 px screen travels from -100 to 720 in 1000 ms, then
			// back.
			anim = new TranslateAnimation(-ViewUtils.getWidthOfView(loadingImage), screenUtil.getWidth(this), 0, 0);
			anim.setRepeatCount(Integer.MAX_VALUE);
			anim.setRepeatMode(Animation.REVERSE);
			anim.setDuration(1000);
			animListener = new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					// REVERSE flips the direction on each repeat, so the background is chosen from
					// the parity of animRepeatcount as read when the posted runnable runs.
					HBaseApp.post2UIRunnable(new Runnable() {

						@Override
						public void run() {
							if (animRepeatcount % 2 == 0) {
								loadingImage.setBackgroundResource(R.drawable.loading_image_left_to_right);
							} else {
								loadingImage.setBackgroundResource(R.drawable.loading_image_right_to_left);
							}
						}
					});

					animRepeatcount++;
				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}
			};
			anim.setAnimationListener(animListener);

			control_menu = (RelativeLayout) findViewById(R.id.control_menu);

			rlyt_bangzhu = (RelativeLayout) findViewById(R.id.rlyt_bangzhu);
			if (isFrist && 1000 != intent.getFlags()) {
				rlyt_bangzhu.setVisibility(View.VISIBLE);
			}

		} else {
			setContentView(R.layout.activity_play_main);
			title = (TitleViewSimple) findViewById(R.id.title);
			title.setLeftBg(R.drawable.btn_back);
			title.setOnTitleActed(this);

			musicMoreBtn = (ImageButton) findViewById(R.id.music_more);
			switchModeBtn = (ImageButton) findViewById(R.id.switch_play_mode);

		}

		mViewPager = (ViewPager) findViewById(R.id.continer);
		currentTimeTextView = (TextView) findViewById(R.id.playtime);
		durationTextView = (TextView) findViewById(R.id.duration);
		playbtn = (ImageButton) findViewById(R.id.playBtn);
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		// Seeking stays off until a duration arrives with event 6001 or updateData syncs an
		// existing playback.
		mSeekBar.setEnabled(false);
		rb1 = (RadioButton) findViewById(R.id.rb_1);
		rb2 = (RadioButton) findViewById(R.id.rb_2);
		rb1.setChecked(true);
		// isNeedUpdate must be known before initViewPagerView, because the lyrics page receives it
		// as an extra.
		isNeedUpdate = checkNeedUpdate(intent);
		initViewPagerView();
		iniListener();

		// With nothing stored (read as -1) the mode becomes 2. A stored 3 is used as is.
		play_state = PreferencesUtils.getInt(this, TAG_NAME) == -1 ? 2 : PreferencesUtils.getInt(this, TAG_NAME);
		MyApplication.getInstance().getPlayerControl().setPlay_state(play_state);

		// The old layout shows the mode on switchModeBtn and the popup icons, the new layout on
		// switchPlayMode. The new-layout call passes false, so no toast appears on open.
		if (!SysConfig.bNewVersion) {
			checkModleState(rbArray, play_state);
		} else {
			checkModleStateForDingzhi(play_state, false);
		}

		// When syncing, updateData also refreshes the old-layout title through initMusicTime.
		// Otherwise the title is refreshed directly.
		if (isNeedUpdate) {
			updateData();
		} else {
			if (!SysConfig.bNewVersion) {
				changeTitle();
			}
		}
	}

	private void initData() {
		// Playback starts at the position passed by the caller (0 when none was passed).
		int playIndex = position;
		// Any intent not flagged 1000 starts a fresh track. getJSONObject throws JSONException for
		// an index outside the array (for example position 5 with 3 tracks); that exception is
		// caught below, so nothing plays. The load-fail time is 44 for the old layout and 50 for
		// the new one.
		if (1000 != intent.getFlags()) {
			try {
				JSONArray jsonarr = MyApplication.getInstance().getPlayerControl().getMusicList();
				if (jsonarr != null && jsonarr.length() != 0) {
					music = jsonarr.getJSONObject(playIndex);
					if (music != null) {
						resetUI();
						if (!SysConfig.bNewVersion) {
							MyApplication.getInstance().getPlayerControl().setLoadFailTime(44);
						} else {
							MyApplication.getInstance().getPlayerControl().setLoadFailTime(50);
						}
						MyApplication.getInstance().getPlayerControl().setLoadSlowTime(6);
						MyApplication.getInstance().getPlayerControl().play(music, playIndex);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			// Reopened with flags 1000, the fee dialog is shown again only when the list is
			// non-empty, a current track exists, isReShowFee was set by event 6013, and the player
			// reports the pause came from a fee check.
			if ((MyApplication.getInstance().getPlayerControl().getMusicList() != null && MyApplication.getInstance().getPlayerControl().getMusicList().length() > 0) && null != MyApplication.getInstance().getPlayerControl().getCurMusic() && MyApplication.getInstance().getSysCfg().isReShowFee) {
				BaseInfo info = new BaseInfo();
				info.setInfoMap(JSONUtils.getInstance().parseKeyAndValueToMap(MyApplication.getInstance().getPlayerControl().getCurMusic()));
				if (MyApplication.getInstance().getPlayerControl().isPauseByFee()) {
					MyApplication.getInstance().getFeeManager().reShowFee(info, MyApplication.getInstance().getPlayerControl().getCurPosition());
				}
			}

		}
	}

	/**
	 * Mirrors the player state onto the controls, testing in order: paused, playing and not
	 * loading, preparing while the transceiver is not playing, loading, and otherwise a cleared
	 * bar. isShowSecondProgress is set first so later buffer events are drawn. The paused branch
	 * leaves the play button background unchanged.
	 */
	public void updateData() {
		isShowSecondProgress = true;
		if (MyApplication.getInstance().getPlayerControl().isPause()) {
			initMusicTime();
			mSeekBar.setEnabled(true);
		} else if (MyApplication.getInstance().getPlayerControl().isPlaying() && !MyApplication.getInstance().getPlayerControl().isLoading) {
			if (SysConfig.bNewVersion) {
				playbtn.setBackgroundResource(R.drawable.pause_button_dingzhi);
			} else {
				playbtn.setBackgroundResource(R.drawable.pause_button);
			}
			initMusicTime();
			mSeekBar.setEnabled(true);
		} else if (MyApplication.getInstance().getPlayerControl().isPrepareing() && !MyApplication.getInstance().getTransceiverControl().isPlaying()) {
			playbtn.setBackgroundResource(R.drawable.pause_button_dingzhi);
			showLoadingAnim();
			initMusicTime();
		} else if (MyApplication.getInstance().getPlayerControl().isLoading) {
			if (SysConfig.bNewVersion) {
				playbtn.setBackgroundResource(R.drawable.pause_button_dingzhi);
			} else {
				playbtn.setBackgroundResource(R.drawable.pause_button);
			}
			mSeekBar.setEnabled(true);
			showLoadingAnim();
			initMusicTime();
		} else {
			recoverMusicState();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i(LOGTAG, "onNewIntent");
		MyApplication.getInstance().getSysCfg().isInPlayActivity = true;
		MyApplication.getInstance().getFeeManager().setShowDialog(true);

		if (intent != null) {
			isNeedUpdate = checkNeedUpdate(intent);
			this.intent = intent;
			position = intent.getIntExtra("position", 0);
			if (isNeedUpdate) {
				updateData();
			} else {
				initData();
				if (!SysConfig.bNewVersion) {
					changeTitle();
				}
			}
		}
	}

	/**
	 * Both conditions must hold. For example, flags 1000 with a stopped player gives false, so
	 * initData takes its flag-1000 branch, which can only re-show the fee dialog.
	 */
	private boolean checkNeedUpdate(Intent intent) {
		boolean flag = false;
		if (null != intent && 1000 == intent.getFlags() && (MyApplication.getInstance().getPlayerControl().isPause() || MyApplication.getInstance().getPlayerControl().isPlaying() || MyApplication.getInstance().getPlayerControl().isPrepareing())) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Each page is the decor view of a child activity started through the LocalActivityManager
	 * under a fixed id. The lyrics page also gets control_menu's height.
	 */
	private void initViewPagerView() {
		mViews = new ArrayList<View>();

		Intent intent = new Intent(this, PlayerListActivity.class);
		View view01 = getLocalActivityManager().startActivity("PlayListActivity", intent).getDecorView();

		Intent intent2 = new Intent(this, LRCActivity.class);
		intent2.putExtra("isNeedUpdate", isNeedUpdate);
		intent2.putExtra("controlMenuHeight", ViewUtils.getHeightOfView(control_menu));
		View view02 = getLocalActivityManager().startActivity("LrcActivity", intent2).getDecorView();

		// lyrics page first, play list second
		mViews.add(view02);
		mViews.add(view01);
		mViewPager.setAdapter(new MyPagerAdapter());
		mViewPager.setCurrentItem(0);

	}

	/**
	 * The two page views are created once and reused. destroyItem detaches a view and
	 * instantiateItem re-adds the same instance and returns it, which is why isViewFromObject can
	 * compare by identity.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View v, int position, Object obj) {
			((ViewPager) v).removeView(mViews.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {

			return mViews.size();
		}

		@Override
		public Object instantiateItem(View v, int position) {
			((ViewPager) v).addView(mViews.get(position));
			return mViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			return arg0 == arg1;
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

	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Keeps the two radio buttons in step with the visible page. Page 0 is the lyrics page.
		 */
		@Override
		public void onPageSelected(int position) {
			if (position == 0) {
				mViewPager.setCurrentItem(0);
				rb1.setChecked(true);
			} else {
				mViewPager.setCurrentItem(1);
				rb2.setChecked(true);
			}

		}
	}

	private void iniListener() {
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
		mSeekBar.setOnSeekBarChangeListener(this);

	}

	protected void playerLastOneByUser() {
		MyApplication.getInstance().getPlayerControl().playLastOneByUser();
	}

	protected void playerNextOneByUser() {
		MyApplication.getInstance().getPlayerControl().playNextOneByUser();
	}

	/**
	 * Id of the view whose repeat clicks are currently ignored, or -1 when none is.
	 */
	private int isLimitOperating = -1;
	/**
	 * State of the last popup shown, -1 before any. showPopupWindow compares against it.
	 */
	int menu_state = -1;

	// ignores a repeated click on the same view within 500 ms
	private boolean limitOperating(int id) {
		// The stored id is cleared by a delayed runnable. For example, a playBtn tap at 0 ms is
		// accepted, one at 200 ms is ignored, and one at 600 ms is accepted. A click on another id
		// replaces the stored id and schedules its own reset, while the earlier reset still clears
		// the field when it fires.
		boolean isLimit = false;
		if (isLimitOperating != -1 && isLimitOperating == id) {
			isLimit = true;
		} else {
			isLimitOperating = id;
			HBaseApp.post2WorkDelayed(new Runnable() {

				@Override
				public void run() {
					isLimitOperating = -1;
				}
			}, 500);
		}

		return isLimit;
	}

	/**
	 * Every click passes the debounce above before any action runs.
	 */
	public void clickHandler(View v) {
		int id = v.getId();
		if (limitOperating(id)) {
			return;
		}

		switch (id) {

		case R.id.switch_play_mode:
			showPopupWindow(0);
			break;
		case R.id.music_more:
			showPopupWindow(1);
			break;

		case R.id.lastBtn:
			if (MyApplication.getInstance().getPlayerControl().getMusicList() == null || MyApplication.getInstance().getPlayerControl().getMusicList().length() <= 0) {
				ToastUtil.showMessage(getApplicationContext(), getString(R.string.playlist_no_data1));
			} else if (MyApplication.getInstance().getPlayerControl().getCurPosition() == 0 && MyApplication.getInstance().getPlayerControl().getPlay_state() == 0) {
				ToastUtil.showMessage(getApplicationContext(), getString(R.string.player_click_tip_isfirst));
			} else {
				// Progress is cleared and the animation parity reset before switching, so the old
				// track's time is not shown.
				resetUI();
				animRepeatcount = 0;
				playerLastOneByUser();
			}
			break;
		case R.id.playBtn:
			if (MyApplication.getInstance().getPlayerControl().getMusicList() == null || MyApplication.getInstance().getPlayerControl().getMusicList().length() <= 0) {
				ToastUtil.showMessage(getApplicationContext(), getString(R.string.playlist_no_data1));
			} else {
				playAndPause();
			}

			break;
		case R.id.nextBtn:
			if (MyApplication.getInstance().getPlayerControl().getMusicList() == null || MyApplication.getInstance().getPlayerControl().getMusicList().length() <= 0) {
				ToastUtil.showMessage(getApplicationContext(), getString(R.string.playlist_no_data1));
			} else if (MyApplication.getInstance().getPlayerControl().getNextMusic() == null) {
				ToastUtil.showMessage(getApplicationContext(), getString(R.string.player_click_tip_islast));
			} else {
				resetUI();
				animRepeatcount = 0;
				playerNextOneByUser();
			}
			break;
		case R.id.back:
			finish();
			break;
		
		case R.id.switch_play_mode_button:
			// The new-layout button cycles the mode 0, 1, 2, 3, 0 and persists it.
			// checkModleStateForDingzhi then shows the mode name and pushes it to the player.
			play_state++;
			if (play_state == 4) {
				play_state = 0;
			}
			PreferencesUtils.putInt(this, TAG_NAME, play_state);
			checkModleStateForDingzhi(play_state, true);
			break;

		// Popup choices map to modes: random 3, list 0, single 1, all 2. The choice is applied,
		// persisted, the popup closed and the icons updated.
		case R.id.rbt_modle_raidom:
		case R.id.rbt_modle_list:
		case R.id.rbt_modle_round_single:
		case R.id.rbt_modle_round_all:
			switch (v.getId()) {
			case R.id.rbt_modle_raidom:
				play_state = 3;
				break;
			case R.id.rbt_modle_list:
				play_state = 0;
				break;
			case R.id.rbt_modle_round_single:
				play_state = 1;
				break;
			case R.id.rbt_modle_round_all:
				play_state = 2;
				break;

			}
			MyApplication.getInstance().getPlayerControl().setPlay_state(play_state);
			PreferencesUtils.putInt(this, TAG_NAME, play_state);
			dismissPoPupWindow();
			checkModleState(rbArray, play_state);
			break;
		}
	}

	private void resetUI() {
		// The reset is posted as a runnable, so callers need not be on the UI thread. Buffer
		// drawing stays off until the next duration event.
		HBaseApp.post2UIRunnable(new Runnable() {
			@Override
			public void run() {
				Log.i(LOGTAG, "resetUI");
				mSeekBar.setEnabled(false);
				animRepeatcount = 0;
				mSeekBar.setProgress(0);
				mSeekBar.setSecondaryProgress(0);
				currentTimeTextView.setText("00:00");
				durationTextView.setText("00:00");
				isShowSecondProgress = false;
			}
		});
	}

	/**
	 * Holds the last button event code, 6016 or 6017, set by setBtnStatus and by several event
	 * cases. playAndPause pauses only while it is 6017.
	 */
	private int play_btn_state = 6017;

	/**
	 * When the player is playing or preparing but play_btn_state is 6016, and it is not also
	 * paused, neither of the first two branches matches and the current track is started again
	 * with play().
	 */
	private void playAndPause() {
		PlayerControl playctrl = MyApplication.getInstance().getPlayerControl();
		if ((playctrl.isPlaying() || playctrl.isPrepareing()) && play_btn_state == 6017) {
			playctrl.pause();
		} else if (playctrl.isPause()) {
			playctrl.resume(true);
		} else {
			if (playctrl.getCurMusic() != null) {
				playctrl.play(playctrl.getCurMusic(), playctrl.getCurPosition());
			}

		}

	}

	protected void showPopupWindow(int state) {

		boolean stateChange = true;
		if (menu_state == state) {
			stateChange = false;
		}

		menu_state = state;
		LinearLayout textEntryView = null;
		// textEntryView is always null at this point, so new content is inflated on every call. An
		// already showing popup is dismissed before its content is swapped.
		if (null == textEntryView || stateChange) {
			LayoutInflater factory = LayoutInflater.from(this);

			if (state == MENU_STATE_MODLE) {
				textEntryView = (LinearLayout) factory.inflate(R.layout.popupwindow_player_menu_modle, null, false);

				ImageView rb1 = (ImageView) textEntryView.findViewById(R.id.rbt_modle_raidom);
				ImageView rb2 = (ImageView) textEntryView.findViewById(R.id.rbt_modle_list);
				ImageView rb3 = (ImageView) textEntryView.findViewById(R.id.rbt_modle_round_single);
				ImageView rb4 = (ImageView) textEntryView.findViewById(R.id.rbt_modle_round_all);

				rbArray = new ImageView[] { rb1, rb2, rb3, rb4 };

				checkModleState(rbArray, MyApplication.getInstance().getPlayerControl().getPlay_state());
			} else {
				JSONObject curMusic = MyApplication.getInstance().getPlayerControl().getCurMusic();
				// Without a current track the info panel is not built and no popup appears.
				if (curMusic == null) {
					return;
				}

				textEntryView = (LinearLayout) factory.inflate(R.layout.popu_menu_player_more, null, false);

				TextView tv1 = (TextView) textEntryView.findViewById(R.id.textView1);
				TextView tv2 = (TextView) textEntryView.findViewById(R.id.textView2);
				TextView tv3 = (TextView) textEntryView.findViewById(R.id.textView3);

				tv1.setText(JSONUtils.getInstance().getString(curMusic, "singer", ""));
				tv2.setText(JSONUtils.getInstance().getString(curMusic, "albumname", ""));
				tv3.setText(JSONUtils.getInstance().getString(curMusic, "cp", ""));

			}
			if (null != menu_PopupWindow && menu_PopupWindow.isShowing()) {
				menu_PopupWindow.dismiss();
			}

		}

		// One PopupWindow is kept and reused, with its content replaced on later calls.
		if (null == menu_PopupWindow) {
			menu_PopupWindow = new PopupWindow(textEntryView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		} else {
			menu_PopupWindow.setContentView(textEntryView);
		}

		menu_PopupWindow.setFocusable(true);
		// A background drawable set together with outside-touchable lets a touch outside the popup
		// close it.
		menu_PopupWindow.setBackgroundDrawable(new BitmapDrawable());
		menu_PopupWindow.setOutsideTouchable(true);
		menu_PopupWindow.update();
		// UNSPECIFIED specs measure the content's natural height before it is shown. That height
		// places the popup above the button: a button at y 1100 with content 300 high gives y 810.
		int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		textEntryView.measure(w, h);
		int height = textEntryView.getMeasuredHeight();
		int[] i = new int[2];
		musicMoreBtn.getLocationOnScreen(i);
		LogUtil.e(LOGTAG, "i[1]:" + i[1] + "  height:" + height);
		if (state == MENU_STATE_MODLE) {
			menu_PopupWindow.showAtLocation(musicMoreBtn, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, i[1] - height + 10);
		} else {
			menu_PopupWindow.showAtLocation(switchModeBtn, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, i[1] - height + 10);
		}

	}

	private void dismissPoPupWindow() {
		if (null != menu_PopupWindow) {
			menu_PopupWindow.dismiss();
		}

	}

	public void showPlayer() {
		mViewPager.setCurrentItem(0);
	}

	/**
	 * The current-time label is not set here. setProgress fires onProgressChanged, which writes
	 * it. The buffer bar is filled only for network playback and zeroed otherwise.
	 */
	private void initMusicTime() {
		if (MyApplication.getInstance().getPlayerControl() != null) {
			if (!SysConfig.bNewVersion) {
				changeTitle();
			}
			int max = MyApplication.getInstance().getPlayerControl().getDuration();
			int curTime = MyApplication.getInstance().getPlayerControl().getmCurProgress();
			int bufferPosition = MyApplication.getInstance().getPlayerControl().getmCurBuffer();
			mSeekBar.setMax(max);
			if(MyApplication.getInstance().getPlayerControl().isNet){
			    mSeekBar.setSecondaryProgress(bufferPosition);
			}else{
			    mSeekBar.setSecondaryProgress(0);
			}
			
			mSeekBar.setProgress(curTime);
			durationTextView.setText(CommFunc.toTime(max));
		}
	}

	/**
	 * Clears the bar and duration label. The current-time label and buffer bar keep their values.
	 */
	private void recoverMusicState() {
		HBaseApp.post2UIRunnable(new Runnable() {

			@Override
			public void run() {
				mSeekBar.setEnabled(false);
				mSeekBar.setProgress(0);
				durationTextView.setText("00:00");
			}
		});

	}

	/**
	 * Last duration received with event 6001. Event 6012 compares the buffer against it.
	 */
	private int duration;

	private void initDuration(int d) {
		mSeekBar.setClickable(true);
		mSeekBar.setFocusable(true);
		mSeekBar.setEnabled(true);
		mSeekBar.setMax(d);
		durationTextView.setText(CommFunc.toTime(d));
	}

	@Override
	public void update(Observable observable, final Object data) {
		HBaseApp.post2UIRunnable(new Runnable() {
			@Override
			public void run() {
				EvtInfo event = (EvtInfo) data;
				if (null == event) {
					return;
				}
				switch (event.mEvt) {
				// mArg is the duration. Seeking and buffer drawing are enabled from here on.
				case 6001:
					if (SysConfig.bNewVersion) {
						cancleLoadigAnim();
					}
					duration = event.mArg;
					initDuration(duration);
					isShowSecondProgress = true;
					break;
				case 6002:
					if (SysConfig.bNewVersion) {
						cancleLoadigAnim();
					}
					resetUI();
					isShowSecondProgress = false;
					break;
				case 6003:
					if (SysConfig.bNewVersion) {
						cancleLoadigAnim();
					}
					// mArg is the played position. setProgress triggers onProgressChanged, which
					// updates the label and applies the fee limit.
					mSeekBar.setProgress(event.mArg);
					mSeekBar.invalidate();

					break;
				case 6004:
					animRepeatcount = 0;
					if (SysConfig.bNewVersion) {
						cancleLoadigAnim();
					}
					resetUI();
					playbtn.setBackgroundResource(R.drawable.play_button_dingzhi);
					// Several stop-like events reset the bar and show the play icon, yet set
					// play_btn_state to 6017.
					play_btn_state = 6017;
					break;
				case 6005:
					// Buffer positions are dropped while isShowSecondProgress is false, for
					// example between resetUI and the next duration.
					if (isShowSecondProgress) {
						mSeekBar.setSecondaryProgress(event.mArg);
					}
					break;
				case 6008:
					animRepeatcount = 0;
					if (SysConfig.bNewVersion) {
						cancleLoadigAnim();
					}
					ToastUtil.showMessage(PlayerMainActivity.this, getString(R.string.loading_fail));
					resetUI();
					playbtn.setBackgroundResource(R.drawable.play_button_dingzhi);
					play_btn_state = 6017;
					break;
				case 6009:
					if (SysConfig.bNewVersion) {
						cancleLoadigAnim();
					}
				  ToastUtil.showMessage(PlayerMainActivity.this, getString(R.string.tip_net_err));
					playbtn.setBackgroundResource(R.drawable.play_button_dingzhi);
					play_btn_state = 6017;
					break;
				case 6011:
					if (SysConfig.bNewVersion) {
						cancleLoadigAnim();
					}
					if (event.mExtra != null && event.mExtra.equals("isNeedToChangedPlayBg")) {
						playbtn.setBackgroundResource(R.drawable.play_button_dingzhi);
					}
					resetUI();
					break;
				case 6012:
					if (SysConfig.bNewVersion) {
						// This parses as buffer below duration, or both zero. For example,
						// duration 0 and buffer 0 shows the animation, while a buffer of 200000
						// equal to a 200000 duration does not. showLoadingAnim applies its own
						// progress check too.
						if (mSeekBar.getSecondaryProgress() < duration || (mSeekBar.getSecondaryProgress() == 0) && (duration == 0)) {
							showLoadingAnim();
						}
					}
					break;
				case 6013:
					Log.i(LOGTAG, "EVT_MUSIC_CHANGED");
					// Setting isReShowFee lets a later reopening with flags 1000 re-show the fee
					// dialog in initData.
					MyApplication.getInstance().getSysCfg().isReShowFee = true;
					animRepeatcount = 0;
					music = MyApplication.getInstance().getPlayerControl().getCurMusic();
					if (!SysConfig.bNewVersion) {
						changeTitle();
					}
					break;
				case 6014:
					Log.i(LOGTAG, "EVT_CURMUSIC_CHANGED");
					resetUI();
					break;
				case 6015:
					Log.i(LOGTAG, "EVT_MUSICLIST_NULL");
					animRepeatcount = 0;
					ToastUtil.showMessage(getApplicationContext(), getString(R.string.playlist_no_data1));
					resetUI();
					playbtn.setBackgroundResource(R.drawable.play_button_dingzhi);
					play_btn_state = 6017;
					break;
				case 6016:
				case 6017:
					setBtnStatus(event.mEvt);
					break;

				case 6018:
					BaseInfo baseInfo = new BaseInfo();
					// Re-shows the fee dialog for the current track, here without a position
					// argument.
					baseInfo.setInfoMap(JSONUtils.getInstance().parseKeyAndValueToMap(MyApplication.getInstance().getPlayerControl().getCurMusic()));
					MyApplication.getInstance().getFeeManager().reShowFee(baseInfo);

					break;

				default:
					break;
				}
			}
		});

	}

	/**
	 * 6017 shows the pause icon and 6016 shows the play icon and stops the loading animation. The
	 * notification is then refreshed, marked as playing only for 6017.
	 */
	private void setBtnStatus(int status) {
		if (status == 6017) {
			if (SysConfig.bNewVersion) {
				playbtn.setBackgroundResource(R.drawable.pause_button_dingzhi);
			} else {
				playbtn.setBackgroundResource(R.drawable.pause_button);
			}
			play_btn_state = 6017;
		}
		if (status == 6016) {
			if (SysConfig.bNewVersion) {
				playbtn.setBackgroundResource(R.drawable.play_button_dingzhi);
				cancleLoadigAnim();
			} else {
				playbtn.setBackgroundResource(R.drawable.play_button);
			}
			play_btn_state = 6016;
		}

		BaseInfo baseinfo = new BaseInfo();
		baseinfo.setInfoMap(JSONUtils.getInstance().parseKeyAndValueToMap(MyApplication.getInstance().getPlayerControl().getCurMusic()));
		NotifyManager.getInstance(PlayerMainActivity.this).showMusicNotification(baseinfo, (status == 6017) ? true : false);
	}

	/**
	 * Maps a mode to an icon index in rbArray and to the old-layout button drawable: 3 to index 0,
	 * 0 to 1, 1 to 2, 2 to 3. Any other mode leaves index 0 selected and resId at -1.
	 */
	private void checkModleState(ImageView[] rb, int modle) {

		int checkedIndex = 0;

		int resId = -1;

		switch (modle) {
		case 3:
			checkedIndex = 0;
			resId = R.drawable.btn_modle_radom;
			break;
		case 0:
			checkedIndex = 1;
			resId = R.drawable.btn_modle_order;
			break;
		case 2:
			checkedIndex = 3;
			resId = R.drawable.btn_modle_all;
			break;
		case 1:
			checkedIndex = 2;
			resId = R.drawable.btn_modle_single;
			break;
		default:
			break;
		}
		if (rb != null) {
			for (int i = 0; i < rb.length; i++) {
				if (i == checkedIndex) {
					rb[i].setSelected(true);
				} else {
					rb[i].setSelected(false);
				}
			}
		}
		switchModeBtn.setBackgroundResource(resId);

	}

	/**
	 * Sets the new-layout mode icon, optionally shows the mode name as a toast, then pushes
	 * play_state to the player control.
	 */
	private void checkModleStateForDingzhi(int playMode, boolean isShowToast) {

		switch (playMode) {
		case 3:
			switchPlayMode.setBackgroundResource(R.drawable.musicplayer_list_modle_radom);
			break;
		case 0:
			switchPlayMode.setBackgroundResource(R.drawable.musicplayer_list_modle_order);
			break;
		case 2:
			switchPlayMode.setBackgroundResource(R.drawable.musicplayer_list_modle_all);
			break;
		case 1:
			switchPlayMode.setBackgroundResource(R.drawable.musicplayer_list_modle_single);
			break;
		default:
			break;
		}

		String playModeString = getPlayModeResource(playMode);
		if ((playModeString != null) && isShowToast) {
			ToastUtil.showMessage(this, playModeString);
		}
		MyApplication.getInstance().getPlayerControl().setPlay_state(play_state);
	}

	private String getPlayModeResource(int playMode) {
		// Returns null for an unknown mode, which suppresses the toast.
		String playModeString = null;
		switch (playMode) {
		case 3:
			playModeString = getString(R.string.play_mode_random);
			break;
		case 0:
			playModeString = getString(R.string.play_mode_order);
			break;
		case 2:
			playModeString = getString(R.string.play_mode_all);
			break;
		case 1:
			playModeString = getString(R.string.play_mode_single);
			break;
		default:
			break;
		}
		return playModeString;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// After a drag ends, the player seeks to the chosen point and resumes, even if it was
		// paused before the drag.
		MyApplication.getInstance().getPlayerControl().seekTo(seekBar.getProgress());
		MyApplication.getInstance().getPlayerControl().resume(true);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		BaseInfo baseInfo = ConstantTools.parseJsonToBaseInfo(MyApplication.getInstance().getPlayerControl().getCurMusic());
		int time = progress / 1000;
		LogUtil.e(LOGTAG, time + "   time");
		// unpaid tracks stop at 15 seconds and ask for payment or login
		if ((time > 15 && (MyApplication.getInstance().getPlayerControl().isPlaying() || MyApplication.getInstance().getPlayerControl().isPrepareing())) && (feeManager.checkFee(baseInfo, 7, "4") || feeManager.checkSongLimitFree(baseInfo))) {
			progress = 15 * 1000;
			mSeekBar.setProgress(progress);
			MyApplication.getInstance().getPlayerControl().seekTo(progress);
			MyApplication.getInstance().getPlayerControl().pause();
			feeManager.checkFeeAndLogin(baseInfo, 12, "4", position);
		}
		// The label shows the clamped value when the limit applied. A user drag then seeks to that
		// same position.
		currentTimeTextView.setText(CommFunc.toTime(progress));
		if (fromUser) {
			MyApplication.getInstance().getPlayerControl().seekTo(progress);
		}
	}

	/**
	 * Used only with the old layout, where title is bound. Mode 1 shows only the current name.
	 * Modes 0 and 3 add the next name when a next track exists. Mode 2 always appends a next part.
	 * Names fall back to the default title.
	 */
	private void changeTitle() {

		String defaultTitle = getString(R.string.title_player_normal);
		String playing = getString(R.string.player_isplaying);
		String next = getString(R.string.nexttip);
		if (MyApplication.getInstance().getPlayerControl().getCurMusic() == null) {
			title.setTitle(getString(R.string.title_player_normal));
		} else {
			switch (play_state) {
			case 0:
				if (MyApplication.getInstance().getPlayerControl().getNextMusic() != null) {
					title.setTitle(playing + JSONUtils.getInstance().getString(MyApplication.getInstance().getPlayerControl().getCurMusic(), "name", defaultTitle) + getString(R.string.space) + next + JSONUtils.getInstance().getString(MyApplication.getInstance().getPlayerControl().getNextMusic(), "name", defaultTitle));

				} else {
					title.setTitle(playing + JSONUtils.getInstance().getString(MyApplication.getInstance().getPlayerControl().getCurMusic(), "name", defaultTitle));
				}

				break;
			case 1:
				title.setTitle(playing + JSONUtils.getInstance().getString(MyApplication.getInstance().getPlayerControl().getCurMusic(), "name", defaultTitle));
				break;
			case 2:
				title.setTitle(playing + JSONUtils.getInstance().getString(MyApplication.getInstance().getPlayerControl().getCurMusic(), "name", defaultTitle) + getString(R.string.space) + next + JSONUtils.getInstance().getString(MyApplication.getInstance().getPlayerControl().getNextMusic(), "name", defaultTitle));
				break;
			case 3:

				if (MyApplication.getInstance().getPlayerControl().getNextMusic() != null) {
					title.setTitle(playing + JSONUtils.getInstance().getString(MyApplication.getInstance().getPlayerControl().getCurMusic(), "name", defaultTitle) + getString(R.string.space) + next + JSONUtils.getInstance().getString(MyApplication.getInstance().getPlayerControl().getNextMusic(), "name", defaultTitle));
				} else {
					title.setTitle(playing + JSONUtils.getInstance().getString(MyApplication.getInstance().getPlayerControl().getCurMusic(), "name", defaultTitle));
				}
				break;

			default:
				break;
			}
		}

	}

	@Override
	public void onClickLeftButton() {
		finish();

	}

	/**
	 * Opens the album detail screen with type "2" and the current track's album id, then closes
	 * the player.
	 */
	public void onclick_checkalbum(View v) {
		dismissPoPupWindow();
		BaseInfo baseInfo = ConstantTools.parseJsonToBaseInfo(MyApplication.getInstance().getPlayerControl().getCurMusic());
		if (baseInfo != null) {
			Intent i = new Intent(this, AlbumDetailAcitvity.class);
			BaseInfo info = new BaseInfo();
			info.saveInfo("type", "2");
			info.saveInfo("id", baseInfo.getInfo("albumid"));

			i.putExtra(getString(R.string.tag_key_obj), info);
			i.putExtra("isFromPlayer", true);
			startActivity(i);
			finish();
		}
	}

	public void onclick_checkShare(View v) {
		dismissPoPupWindow();
		BaseInfo info = ConstantTools.parseJsonToBaseInfo(MyApplication.getInstance().getPlayerControl().getCurMusic());
		DialogUtil.getInstance().showWeiXinShare(this, info);
	}

	public void onclick_download(View v) {
		dismissPoPupWindow();
		// Without a parsable current track no prompt appears.
		BaseInfo info = ConstantTools.parseJsonToBaseInfo(MyApplication.getInstance().getPlayerControl().getCurMusic());
		// The download prompt is shown only when the fee and login check passes, as on the lyrics page.
		if (info != null && feeManager.checkFeeAndLogin(info, 6, "4", 0)) {
			DialogUtil.getInstance().showDownloadTips(this, info, v);
		}
	}

	/**
	 * Hides the help overlay and persists false, so later visits skip it.
	 */
	public void onclick_BZCancel(View v) {
		rlyt_bangzhu.setVisibility(View.GONE);
		isFrist = false;
		PreferencesUtils.putBoolean(this, "player_is_first", isFrist);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyApplication.getInstance().getSysCfg().isInPlayActivity = false;
		BaseInfo baseInfo = ConstantTools.parseJsonToBaseInfo(MyApplication.getInstance().getPlayerControl().getCurMusic());
		if ((MyApplication.getInstance().getPlayerControl().isPlaying() || MyApplication.getInstance().getPlayerControl().isPrepareing()) && feeManager.checkFee(baseInfo, 7, "4")) {
			MyApplication.getInstance().getPlayerControl().pause();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.getInstance().getFeeManager().setContext(this);
		MyApplication.getInstance().getFeeManager().setShowDialog(true);
		Log.i(LOGTAG, "onResume");
		if(MyApplication.getInstance().getTransceiverControl().isPlaying()){
			cancleLoadigAnim();
			playbtn.setBackgroundResource(R.drawable.play_button_dingzhi);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		MyApplication.getInstance().getSysCfg().isInPlayActivity = false;
	}

	@Override
	protected void onDestroy() {
		// Unregisters from the player control and the fee manager.
		MyApplication.getInstance().getPlayerControl().deleteObserver(this);
		feeManager.deleteObserver(this);
		MyApplication.getInstance().getSysCfg().isInPlayActivity = false;
		LogUtil.print(5, LOGTAG, "onDestroy");
		super.onDestroy();
		// Listeners and the adapter are detached after super.onDestroy, so the pager, seek bar and
		// animation no longer point back at this activity.
		mViewPager.setOnPageChangeListener(null);
		mViewPager.setAdapter(null);
		if (anim != null) {
			anim.setAnimationListener(null);
			anim = null;
		}
		mSeekBar.setOnSeekBarChangeListener(null);

	}
}
