/*
 * Plays a trial clip for one item passed in the "mp3_url" extra. On a worker thread it pauses the
 * main player or stops the radio and records which one it interrupted. It also registers a
 * call-state listener that pauses the clip during calls, builds the stream URL from the item's
 * "free" field, and enables the call button only when "ivrcode" is present. MediaPlayerEx events
 * drive the screen: 101 reveals the seek bar and sets its length, 103 moves it, and 102 (end) or
 * 104 (error) closes the screen. onDestroy resumes whatever was interrupted and unregisters the
 * call listener. isPlayTry is true between onStart and onStop.
 */
package com.brinofen.ivrclient.activity.player;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.BaseActivity;
import com.brinofen.ivrclient.activity.detail.MagazineDetailActivity;
import com.brinofen.ivrclient.control.PlayerControl;
import com.brinofen.ivrclient.control.TransceiverControl;
import com.brinofen.ivrclient.data.ConstantTools;
import com.brinofen.ivrclient.data.HttpConstant;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.xlzs03ivrclient.R;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import org.zalvilor.bean.EvtInfo;
import org.zalvilor.utils.MediaPlayerEx;
import org.zalvilor.utils.StringUtils;
import org.zalvilor.utils.ToastUtil;

public class PlayerTestListenActivity extends BaseActivity implements OnClickListener,Observer {

	public static boolean isPlayTry = false;	//用来标记当前是否在试听的状态

	private Button btn_close;
	private Button btn_call;
	private TextView tv_loading;

	private boolean playStatus;
	private TextView currentTimeTextView;
	private TextView durationTextView;

	private MediaPlayerEx myPlayer = null;

	private SeekBar mSeekBar;
	private boolean isrun = false;
	/**
	 * While false, seek bar changes are treated as user seeks and sent to the player; it is set
	 * false when a drag starts or on pause, and true when a drag ends or playback starts.
	 */
	private boolean isauto = false;
	/**
	 * Gates event 103 updates: set by OnBtnStart, cleared on close, pause, back and teardown.
	 */
	private boolean isChangeProgress = false;

	/**
	 * Clip length from event 101; used as the seek bar maximum and as the upper bound for progress
	 * updates.
	 */
	private int count = 0;

	/**
	 * Marks a pause caused by a phone call, so that call end resumes only playback that the call
	 * interrupted.
	 */
	private boolean isPause = false;
	
	private BaseInfo info;
	
	String url;
	String filepath;

	/**
	 * These two flags make onDestroy resume exactly what initData interrupted, and nothing else.
	 */
	boolean isPauseMusic = false;	//是否停止播放音乐
	private boolean isPauseRadio = false;//是否停止广播

	private TransceiverControl mTransceiverControl;
	private PlayerControl mPlayerControl;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.media_player_testlisten);
		initView();
		initData();
		OnBtnStart();
	}
	
	private TelephonyManager mTelephonyManager;
	private PhoneStateListener mPhoneStateListener;
	private void initData() {
		// Runs on a worker thread; view work is posted back with post2UIDelayed.
		HBaseApp.post2WorkRunnable(new Runnable() {

			@Override
			public void run() {
				mPlayerControl = MyApplication.getInstance().getPlayerControl();
				mTransceiverControl = MyApplication.getInstance().getTransceiverControl();

				//关闭正在播放的正式 以及 电台
				if (mPlayerControl.isPlaying()) {
					isPauseMusic = true;
					mPlayerControl.pause();

					HBaseApp.post2UIDelayed(new Runnable() {
						public void run() {
							MagazineDetailActivity.getInstannce().updatePlayingRightBtn();
						}
					}, 200);
					
				}
				else if (mTransceiverControl.isPlaying()) {
					isPauseRadio = true;
					mTransceiverControl.stop();
				}

				mTelephonyManager = (TelephonyManager) PlayerTestListenActivity.this.getSystemService(Activity.TELEPHONY_SERVICE);// 获取系统的电话服务
				mPhoneStateListener = new PhoneStateListener() { // 来电状态监听
					@Override
					public void onCallStateChanged(int state, String incomingNumber) {
						// Idle resumes only a call-caused pause; ringing or off-hook pauses the
						// clip if it is playing or still preparing.
						switch (state) {
							case TelephonyManager.CALL_STATE_IDLE: // 通话结束，恢复试听
								if (isPause) {
									if (myPlayer != null) {
										myPlayer.resume();
									}
									isPause = false;
								}
								break;
							default:
								if (myPlayer != null) {
									if (myPlayer.isPlaying() || myPlayer.isPrepareing()) {
										myPlayer.pause();
										isPause = true;
									}
								}
								break;
						}
					}
				};
				mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
				
				info = (BaseInfo) getIntent().getSerializableExtra("mp3_url");
				// Without an item the screen closes, and the rest of the setup is skipped.
				if (info == null) {
					finish();
					return;
				}

				String freeUrl = (String) info.getInfo("free");
				final String ivrCode = (String) info.getInfo("ivrcode");
				// initCallButton touches views, so it is posted to the UI thread.
				HBaseApp.post2UIDelayed(new Runnable() {

					@Override
					public void run() {
						initCallButton(!StringUtils.isBlank(ivrCode));
					}
				}, 200);
				
				// With no trial URL the user is told and the screen closes; url then stays unset.
				if (freeUrl == null || freeUrl.equals("")) {
					ToastUtil.showMessage(PlayerTestListenActivity.this, getResources().getString(R.string.detail_no_testlisten));
					finish();
				}else {
					// url is assigned only here, and PlayMusic falls back to it when no local file
					// exists.
					url = HttpConstant.FILE_ROOT + freeUrl;
				}

			}
		});
	}

	private void initCallButton(boolean isLive) {
		if (btn_call != null) {
			if (isLive) {
				btn_call.setEnabled(true);
			}else {
				btn_call.setTextColor(getResources().getColor(R.color.player_unenable));
				btn_call.setEnabled(false);
			}
		}
	}
	
	public void initView() {
		mSeekBar = (SeekBar) this.findViewById(R.id.seekBar1);
		btn_close = (Button) this.findViewById(R.id.btn_close);
		currentTimeTextView = (TextView) this.findViewById(R.id.textView1);
		durationTextView = (TextView) this.findViewById(R.id.textView2);
		tv_loading = (TextView) this.findViewById(R.id.tv_loading);

		// The player exists before initData starts, so the call-state listener can see it.
		myPlayer = new MediaPlayerEx(this);
		myPlayer.addObserver(this);
		playStatus = true;

		btn_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isChangeProgress = false;
				StopMusic();
				finish();
			}
		});

		btn_call = (Button) findViewById(R.id.btn_call);
		btn_call.setOnClickListener(this);

		// Seek bar progress uses the same units as the event values, so a drag to 30000 calls
		// seek(30000).
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				isauto = true;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isauto = false;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				if (!isauto) {
					myPlayer.seek(progress);
				}
			}
		});
	}

	/**
	 * 停止歌曲
	 */
	public void StopMusic() {
		isrun = false;
		if (myPlayer != null) {
			myPlayer.stop();
		}
	}


	/**
	 * Prefers a local file when the path is non-empty and exists; otherwise it streams url.
	 */
	public void PlayMusic(final String path) {
		HBaseApp.post2WorkRunnable( new Runnable() {
			@Override
			public void run() {
				
				isauto = true;
				if (myPlayer != null) {
					MyApplication.getInstance().getSysCfg().isPlayTestPlaying = true;
					if (path != null && !path.equals("") && new File(path).exists()) {
						myPlayer.play(path, null, true);
					}
					else {
						myPlayer.play(url, null, true);
					}
				}
			}
		});
	}

	/**
	 * 播放
	 */
	public void OnBtnStart() {
			// Hides the time labels and locks the seek bar behind a loading label until event 101
			// unlocks them.
			isChangeProgress = true;
			tv_loading.setVisibility(View.VISIBLE);
			currentTimeTextView.setVisibility(View.GONE);
			durationTextView.setVisibility(View.GONE);
			mSeekBar.setClickable(false);
			mSeekBar.setFocusable(false);
			mSeekBar.setEnabled(false);
			PlayMusic(filepath);
	}

	/**
	 * 暂停
	 */
	public void OnBtnPause() {
		isrun = true;
		isauto = false;
		isChangeProgress = false;
		if (myPlayer != null) {
			myPlayer.pause();
		}
	}

	/**
	 * 停止
	 */
	public void OnBtnStop() {
		MyApplication.getInstance().getSysCfg().isPlayTestPlaying = false;
		StopMusic();
	}

	@Override
	protected void onDestroy() {
		// The observer is detached before destroy so no further events reach this activity's
		// views.
		if (myPlayer != null) {
			isChangeProgress = false;
			StopMusic();
			myPlayer.deleteObserver(this);
			myPlayer.destroy();
			myPlayer = null;
		}
		if (isPauseMusic) {
			mPlayerControl.resume(false);
			isPauseMusic = false;
		}
        if (isPauseRadio) {
        	mTransceiverControl.resume();
        	isPauseRadio = false;
        }
		if (mTelephonyManager != null && mPhoneStateListener != null) {
			mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
			mPhoneStateListener = null;
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Releases the player right away rather than waiting for onDestroy, which then finds
		// myPlayer null and skips its player block.
		super.finish();
		if (myPlayer != null) {
			isChangeProgress = false;
			StopMusic();
			MyApplication.getInstance().getSysCfg().isPlayTestPlaying = false;
			myPlayer.destroy();
			myPlayer = null;
		}
	}

	/**
	 * Converts milliseconds to H:MM:SS, with unpadded hours: 75000 gives 0:01:15 and 3725000 gives
	 * 1:02:05.
	 */
	private String formatTime(int time) {
		int hour = time / 3600000;
		int minute = (time % 3600000) / 60000;
		int second = (time % 60000) / 1000;
		String nowTimeString = "";
		if (hour > 0) {
			nowTimeString = hour + ":";
		} else {
			nowTimeString = "0:";
		}
		if (minute >= 10) {
			nowTimeString = nowTimeString + minute + ":";
		} else {
			nowTimeString = nowTimeString + 0 + minute + ":";
		}
		if (second >= 10) {
			nowTimeString = nowTimeString + second;
		} else {
			nowTimeString = nowTimeString + 0 + second;
		}
		return nowTimeString;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_call:
			// finish() stops and releases the clip before the call is placed.
			finish();
			ConstantTools.call(this, info);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stops playback, then lets the default back handling close the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isChangeProgress = false;
			MyApplication.getInstance().getSysCfg().isPlayTestPlaying = false;
			StopMusic();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	

	@Override
	protected void onStop() {
		super.onStop();
		isPlayTry = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		isPlayTry = true;
	}

	@Override
	public void update(Observable observable, Object data) {
		EvtInfo evt = (EvtInfo) data;
		if (evt != null) {
			switch (evt.mEvt) {
				case 101: // 开始播放
					MyApplication.getInstance().getSysCfg().isPlayTestPlaying = true;
					tv_loading.setVisibility(View.GONE);
					currentTimeTextView.setVisibility(View.VISIBLE);
					durationTextView.setVisibility(View.VISIBLE);
					mSeekBar.setClickable(true);
					mSeekBar.setFocusable(true);
					mSeekBar.setEnabled(true);
					// Once the player has been released, the event is dropped and super.update is
					// skipped.
					if (myPlayer != null) {
						count = evt.mArg;
						mSeekBar.setMax(count);
					} else {
						return;
					}
					break;
				case 102: // 播放结束
					StopMusic();
	                isauto = true;
	                mSeekBar.setProgress(0);
					playStatus = false;
					MyApplication.getInstance().getSysCfg().isPlayTestPlaying = false;
					finish();
					break;
				case 103: // 播放进度更新
					if (isChangeProgress) {
						int nowTime = evt.mArg;
						
						// Progress at or past the stored length is ignored, so the labels keep the
						// last value below it.
						if (nowTime < count) {
							currentTimeTextView.setText(formatTime(nowTime));
							durationTextView.setText(formatTime(count));
							
							mSeekBar.setProgress(nowTime);
							mSeekBar.invalidate();
						}
						
					}
					break;
				case 104: // 播放出错
					StopMusic();
					mSeekBar.setProgress(0);
					MyApplication.getInstance().getSysCfg().isPlayTestPlaying = false;
					ToastUtil.showMessage(this, getString(R.string.detail_no_testlisten));
					finish();
					break;
			}
		}
		// Every other path also hands the event to BaseActivity's update.
		super.update(observable, data);
	}
	
	
	
}
