package org.zalvilor.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Observable;

import org.zalvilor.bean.EvtInfo;

/**
 * Player over android.media.MediaPlayer that reports to its observers with EvtInfo events, always
 * delivered on the main thread:
 * <ul>
 * <li>101 prepared and started, mArg = duration in ms;</li>
 * <li>102 playback completed;</li>
 * <li>103 progress, mArg = position in ms (every second while playing, and once after a
 * seek);</li>
 * <li>104 error, mArg = MediaPlayer error code;</li>
 * <li>105 buffering, mArg = percent buffered;</li>
 * <li>106 loading after a seek or a buffering stall of a network source, mArg = whole seconds
 * spent loading so far (0, 1, 2, ... every second until it ends).</li>
 * </ul>
 * mExtra of every event is the extra given to the play call that started the track.
 */
public class MediaPlayerEx extends Observable {
	private static final String TAG = "MediaPlayerEx";

	private static final int EVT_PREPARED = 101;
	private static final int EVT_COMPLETED = 102;
	private static final int EVT_PROGRESS = 103;
	private static final int EVT_ERROR = 104;
	private static final int EVT_BUFFERING = 105;
	private static final int EVT_LOADING = 106;

	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PLAYING = 2;
	private static final int STATE_PAUSED = 3;
	private static final int STATE_STOPPED = 4;

	private static final long TICK_MS = 1000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaPlayer mPlayer;
	private int mState = STATE_IDLE;
	/** The data source is prepared (start, pause, seek and position are valid). */
	private boolean mPrepared = false;
	private boolean mIsNet = false;
	private String mExtra = null;
	/** A seek or a buffering stall is in progress. */
	private boolean mLoading = false;
	private long mLoadingSince = 0;
	private boolean mSeeking = false;

	private final Runnable mProgressTick = new Runnable() {
		@Override
		public void run() {
			int position;
			synchronized (MediaPlayerEx.this) {
				if (mState != STATE_PLAYING || mLoading) {
					return;
				}
				position = currentPosition();
				mHandler.postDelayed(this, TICK_MS);
			}
			dispatch(EVT_PROGRESS, position);
		}
	};

	private final Runnable mLoadingTick = new Runnable() {
		@Override
		public void run() {
			int seconds;
			synchronized (MediaPlayerEx.this) {
				if (!mLoading) {
					return;
				}
				seconds = (int) ((SystemClock.uptimeMillis() - mLoadingSince) / 1000);
				mHandler.postDelayed(this, TICK_MS);
			}
			dispatch(EVT_LOADING, seconds);
		}
	};

	public MediaPlayerEx(Context context) {
		ensurePlayer();
	}

	/**
	 * Plays path (a file path or a URL) from the start; isNet marks a network source. Events of
	 * this track carry extra as mExtra.
	 */
	public synchronized void play(String path, String extra, boolean isNet) {
		stopTicks();
		mExtra = extra;
		mIsNet = isNet;
		mPrepared = false;
		try {
			ensurePlayer();
			mPlayer.reset();
			mPlayer.setDataSource(path);
			mState = STATE_PREPARING;
			mPlayer.prepareAsync();
		} catch (Exception e) {
			LogUtil.e(TAG, "play failed: " + path + " " + e);
			mState = STATE_STOPPED;
			post(EVT_ERROR, 0);
		}
	}

	public synchronized void pause() {
		if (mState == STATE_PLAYING) {
			try {
				mPlayer.pause();
			} catch (IllegalStateException e) {
				LogUtil.e(e);
			}
			mState = STATE_PAUSED;
			stopTicks();
		} else if (mState == STATE_PREPARING) {
			// Stays unstarted when preparation ends; resume starts it.
			mState = STATE_PAUSED;
		}
	}

	public synchronized void resume() {
		if (mState != STATE_PAUSED) {
			return;
		}
		if (!mPrepared) {
			mState = STATE_PREPARING;
			return;
		}
		try {
			mPlayer.start();
			mState = STATE_PLAYING;
			startProgress();
		} catch (IllegalStateException e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Seeks to msec; ignored until the track is prepared.
	 */
	public synchronized void seek(int msec) {
		if (!mPrepared || mPlayer == null) {
			return;
		}
		try {
			mPlayer.seekTo(msec);
			mSeeking = true;
			startLoading();
		} catch (IllegalStateException e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Stops playback; play must be called to start again.
	 */
	public synchronized void stop() {
		stopTicks();
		if (mPlayer != null && mState != STATE_IDLE && mState != STATE_STOPPED) {
			try {
				if (mPrepared) {
					mPlayer.stop();
				} else {
					mPlayer.reset();
				}
			} catch (IllegalStateException e) {
				LogUtil.e(e);
				mPlayer.reset();
			}
		}
		mPrepared = false;
		if (mState != STATE_IDLE) {
			mState = STATE_STOPPED;
		}
	}

	public synchronized void reset() {
		stopTicks();
		if (mPlayer != null) {
			mPlayer.reset();
		}
		mPrepared = false;
		mState = STATE_IDLE;
	}

	/**
	 * Releases the MediaPlayer and drops events not yet delivered; a later play makes a new one.
	 */
	public synchronized void destroy() {
		stopTicks();
		mHandler.removeCallbacksAndMessages(null);
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPrepared = false;
		mState = STATE_IDLE;
	}

	public synchronized boolean isPlaying() {
		return mState == STATE_PLAYING;
	}

	public synchronized boolean isPause() {
		return mState == STATE_PAUSED;
	}

	public synchronized boolean isPrepareing() {
		return mState == STATE_PREPARING;
	}

	/**
	 * Duration in ms; 0 while not prepared.
	 */
	public synchronized int getDuration() {
		if (!mPrepared || mPlayer == null) {
			return 0;
		}
		try {
			return Math.max(mPlayer.getDuration(), 0);
		} catch (IllegalStateException e) {
			return 0;
		}
	}

	/**
	 * Position in ms; 0 while not prepared.
	 */
	public synchronized int getCurrentPosition() {
		return currentPosition();
	}

	private int currentPosition() {
		if (!mPrepared || mPlayer == null) {
			return 0;
		}
		try {
			return mPlayer.getCurrentPosition();
		} catch (IllegalStateException e) {
			return 0;
		}
	}

	private void ensurePlayer() {
		if (mPlayer != null) {
			return;
		}
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				synchronized (MediaPlayerEx.this) {
					if (mp != mPlayer) {
						return;
					}
					mPrepared = true;
					boolean start = mState == STATE_PREPARING;
					if (start) {
						mp.start();
						mState = STATE_PLAYING;
					}
					// 101 goes out before the first progress tick.
					post(EVT_PREPARED, getDuration());
					if (start) {
						startProgress();
					}
				}
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				synchronized (MediaPlayerEx.this) {
					if (mp != mPlayer || !mPrepared) {
						return;
					}
					stopTicks();
					mState = STATE_STOPPED;
				}
				post(EVT_COMPLETED, 0);
			}
		});
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				synchronized (MediaPlayerEx.this) {
					if (mp != mPlayer) {
						return true;
					}
					LogUtil.e(TAG, "error what=" + what + " extra=" + extra);
					stopTicks();
					mPrepared = false;
					mState = STATE_STOPPED;
					mp.reset();
				}
				post(EVT_ERROR, what);
				return true;
			}
		});
		mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (mp == mPlayer) {
					post(EVT_BUFFERING, percent);
				}
			}
		});
		mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				synchronized (MediaPlayerEx.this) {
					if (mp != mPlayer) {
						return false;
					}
					if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
						startLoading();
					} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && !mSeeking) {
						endLoading();
					}
				}
				return false;
			}
		});
		mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				synchronized (MediaPlayerEx.this) {
					if (mp != mPlayer || !mSeeking) {
						return;
					}
					mSeeking = false;
					if (mState != STATE_PLAYING) {
						// No ticks while not playing: report the new position once.
						post(EVT_PROGRESS, currentPosition());
					}
					// While playing, the restarted ticks report it.
					endLoading();
				}
			}
		});
	}

	/** Starts the loading report of a network source; progress ticks wait until it ends. */
	private void startLoading() {
		if (mLoading) {
			return;
		}
		mLoading = true;
		mLoadingSince = SystemClock.uptimeMillis();
		mHandler.removeCallbacks(mProgressTick);
		if (mIsNet) {
			mHandler.removeCallbacks(mLoadingTick);
			mHandler.post(mLoadingTick);
		}
	}

	private void endLoading() {
		if (!mLoading) {
			return;
		}
		mLoading = false;
		mHandler.removeCallbacks(mLoadingTick);
		if (mState == STATE_PLAYING) {
			startProgress();
		}
	}

	private void startProgress() {
		mHandler.removeCallbacks(mProgressTick);
		mHandler.post(mProgressTick);
	}

	private void stopTicks() {
		mLoading = false;
		mSeeking = false;
		mHandler.removeCallbacks(mProgressTick);
		mHandler.removeCallbacks(mLoadingTick);
	}

	/** Sends an event to the observers on the main thread, after what is already queued. */
	private void post(final int evt, final int arg) {
		final EvtInfo info = new EvtInfo();
		info.mEvt = evt;
		info.mArg = arg;
		synchronized (this) {
			info.mExtra = mExtra;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				notifyEvent(info);
			}
		});
	}

	/** Sends an event to the observers now (the caller is on the main thread). */
	private void dispatch(int evt, int arg) {
		EvtInfo info = new EvtInfo();
		info.mEvt = evt;
		info.mArg = arg;
		synchronized (this) {
			info.mExtra = mExtra;
		}
		notifyEvent(info);
	}

	private void notifyEvent(EvtInfo info) {
		setChanged();
		notifyObservers(info);
	}
}
