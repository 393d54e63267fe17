package com.brinofen.ivrclient.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.brinofen.ivrclient.down.DownloadProgress;
import com.brinofen.xlzs03ivrclient.R;

/**
 * Round download indicator: a track circle with the progress drawn over it clockwise from the
 * top, as a ring or (attribute fill) as a filled sector, and in its middle the icon of the state:
 * paused, waiting or failed (DownloadProgress's bitmaps). A download in progress shows no icon.
 */
public class CircleProgress extends View {

	private static final int STATE_PAUSE = 3;
	private static final int STATE_WAIT = 4;
	private static final int STATE_ERROR = 5;

	private int mMaxProgress = 100;
	private int mMainProgress = 0;
	private int mStatus = STATE_WAIT;
	private boolean mFill = false;
	private int mPaintWidth;
	private int mPaintColor = 0xFF1E90FF;
	private int mInsideInterval = 0;

	private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final RectF mOval = new RectF();

	public CircleProgress(Context context) {
		super(context);
		mPaintWidth = (int) (3 * context.getResources().getDisplayMetrics().density);
		initPaints();
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaintWidth = (int) (3 * context.getResources().getDisplayMetrics().density);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
		mMaxProgress = a.getInteger(R.styleable.CircleProgressBar_max, mMaxProgress);
		mFill = a.getBoolean(R.styleable.CircleProgressBar_fill, mFill);
		mPaintWidth = (int) a.getDimension(R.styleable.CircleProgressBar_Paint_Width, mPaintWidth);
		mPaintColor = a.getColor(R.styleable.CircleProgressBar_Paint_Color, mPaintColor);
		mInsideInterval = (int) a.getDimension(R.styleable.CircleProgressBar_Inside_Interval, mInsideInterval);
		a.recycle();
		initPaints();
	}

	private void initPaints() {
		mTrackPaint.setStyle(Paint.Style.STROKE);
		mTrackPaint.setStrokeWidth(mPaintWidth);
		mTrackPaint.setColor(Color.LTGRAY);

		mProgressPaint.setStyle(mFill ? Paint.Style.FILL : Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(mPaintWidth);
		mProgressPaint.setColor(mPaintColor);
	}

	/**
	 * 2 downloading, 3 paused, 4 waiting, 5 failed.
	 */
	public void setStatus(int state) {
		if (mStatus != state) {
			mStatus = state;
			invalidate();
		}
	}

	/**
	 * Progress out of the maximum (100 unless the max attribute says otherwise); values outside
	 * 0..max are clamped.
	 */
	public void setMainProgress(int percent) {
		int progress = Math.max(0, Math.min(percent, mMaxProgress));
		if (mMainProgress != progress) {
			mMainProgress = progress;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int size = Math.min(width, height);
		if (size <= 0) {
			return;
		}
		float half = mPaintWidth / 2f;
		float left = getPaddingLeft() + (width - size) / 2f;
		float top = getPaddingTop() + (height - size) / 2f;
		mOval.set(left + half, top + half, left + size - half, top + size - half);
		canvas.drawArc(mOval, 0, 360, false, mTrackPaint);

		float sweep = mMaxProgress > 0 ? 360f * mMainProgress / mMaxProgress : 0;
		if (sweep > 0) {
			if (mFill) {
				// The filled sector sits inside the track, Inside_Interval away from it.
				float inset = mPaintWidth + mInsideInterval;
				RectF inner = new RectF(left + inset, top + inset, left + size - inset, top + size - inset);
				canvas.drawArc(inner, -90, sweep, true, mProgressPaint);
			} else {
				canvas.drawArc(mOval, -90, sweep, false, mProgressPaint);
			}
		}

		Bitmap icon = null;
		switch (mStatus) {
		case STATE_PAUSE:
			icon = DownloadProgress.getInstance().getPauseBitmap();
			break;
		case STATE_WAIT:
			icon = DownloadProgress.getInstance().getWaitBitmap();
			break;
		case STATE_ERROR:
			icon = DownloadProgress.getInstance().getErrorBitmap();
			break;
		default:
			break;
		}
		if (icon != null && !icon.isRecycled()) {
			float cx = left + size / 2f;
			float cy = top + size / 2f;
			// The icon is scaled down to fit inside the ring when it is larger.
			float room = size - 2 * mPaintWidth;
			float scale = Math.min(1f, room / Math.max(icon.getWidth(), icon.getHeight()));
			float iw = icon.getWidth() * scale;
			float ih = icon.getHeight() * scale;
			RectF dst = new RectF(cx - iw / 2, cy - ih / 2, cx + iw / 2, cy + ih / 2);
			canvas.drawBitmap(icon, null, dst, mBitmapPaint);
		}
	}
}
