/*
 * Sets a TextView's size in dip from custom resolution attributes. One of three sizes is chosen by
 * comparing the screen width or height, as the judge attribute says, with fixed thresholds. A size
 * that is not given falls back to 12 dip, and each choice is logged.
 */
package com.brinofen.ivrclient.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.xlzs03ivrclient.R;

import org.zalvilor.utils.LogUtil;

public class ResolutionTextView extends TextView {

	private static final String LOGTAG = "ResolutionTextView";

	private final int JUDGE_SIZE_WIDTH = 0;

	private final int JUDGE_SIZE_HEIGHT = 1;

	private final int WIDTH_320_480 = 320;

	private final int HEIGHT_320_480 = 480;

	private final int WIDTH_480_800 = 480;

	private final int HEIGHT_480_800 = 800;

	private final int WIDTH_720_1280 = 720;

	private final int HEIGHT_720_1280 = 1280;

	private final int UNIT = TypedValue.COMPLEX_UNIT_DIP;

	private final int DEFAULT_SIZE = 12;

	public ResolutionTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setResolutionSize(context, attrs);
	}

	/**
	 * Thresholds are upper bounds checked in order. By width, 320 or less takes index 0, up to 480
	 * takes index 1 and anything larger takes index 2; by height the bounds are 480 and 800.
	 * Example: a width of 400 fails 320 >= 400 but passes 480 >= 400, so index 1 is used.
	 */
	private void setResolutionSize(Context context, AttributeSet attrs) {

		TypedArray resolution = context.obtainStyledAttributes(attrs,
				R.styleable.resolution);

		// styleable indexes: 0 = 320_480, 1 = 480_800, 2 = 720_1280, 3 = judge
		int judge = resolution.getInt(3,
				JUDGE_SIZE_WIDTH);
		
		LogUtil.e(LOGTAG, "judge:" + judge);

		// Any judge value other than 1 uses width, including the default 0.
		if (judge == JUDGE_SIZE_HEIGHT) {
			
			LogUtil.e(LOGTAG, "以高为准");

			int screenHeight = ((MyApplication) MyApplication.getInstance()).getScreenUtil()
					.getHeight(context);

			if (HEIGHT_320_480 >= screenHeight) {

				setTextSize(UNIT, resolution.getInt(
						0,
						DEFAULT_SIZE));

				LogUtil.e(LOGTAG, "320*480字体大小："
						+ resolution.getInt(
								0,
								DEFAULT_SIZE));

			} else if (HEIGHT_480_800 >= screenHeight) {

				setTextSize(UNIT, resolution.getInt(
						1,
						DEFAULT_SIZE));

				LogUtil.e(LOGTAG, "480_800字体大小："
						+ resolution.getInt(
								1,
								DEFAULT_SIZE));

			} else {

				setTextSize(UNIT, resolution.getInt(
						2,
						DEFAULT_SIZE));

				LogUtil.e(LOGTAG, "720_1280字体大小："
						+ resolution
								.getInt(2,
										DEFAULT_SIZE));

			}
		} else {
			
			LogUtil.e(LOGTAG, "以宽为准");

			int screenWidth = ((MyApplication) MyApplication.getInstance()).getScreenUtil()
					.getWidth(context);

			if (WIDTH_320_480 >= screenWidth) {

				setTextSize(UNIT, resolution.getInt(
						0,
						DEFAULT_SIZE));

				LogUtil.e(LOGTAG, "320_480字体大小："
						+ resolution.getInt(
								0,
								DEFAULT_SIZE));

			} else if (WIDTH_480_800 >= screenWidth) {

				setTextSize(UNIT, resolution.getInt(
						1,
						DEFAULT_SIZE));

				LogUtil.e(LOGTAG, "480_800字体大小："
						+ resolution.getInt(
								1,
								DEFAULT_SIZE));

			} else {

				setTextSize(UNIT, resolution.getInt(
						2,
						DEFAULT_SIZE));

				LogUtil.e(LOGTAG, "720_1280字体大小："
						+ resolution
								.getInt(2,
										DEFAULT_SIZE));

			}
		}

		// The TypedArray is recycled only after its last read; every getInt, including those
		// inside the log lines, happens before this.
		resolution.recycle();
	}

}
