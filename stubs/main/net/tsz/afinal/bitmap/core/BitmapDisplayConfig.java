package net.tsz.afinal.bitmap.core;

import android.graphics.Bitmap;
import android.view.animation.Animation;

import net.tsz.afinal.bitmap.display.SimpleDisplayer;

/**
 * Stand-in for the display options of the afinal image loader (the app's own fork of it, which
 * no registry serves): the decode size, the loading and failure pictures, an optional animation,
 * and the displayer that puts the picture on the view.
 */
public class BitmapDisplayConfig {

	/**
	 * Puts the loaded picture on the view. Each config starts with a plain SimpleDisplayer; a
	 * screen may replace it, and null means results for this config are no longer shown.
	 */
	public SimpleDisplayer displayer = new SimpleDisplayer();

	/**
	 * 0: the picture is only sampled down towards the configured size. 1: it is also scaled to
	 * the configured width (and to the configured height, or to the width's proportion when the
	 * height is not positive).
	 */
	public int dispMode = 0;

	/** Decode size; 0 or a negative value means "not limited". */
	private int bitmapWidth = 0;
	private int bitmapHeight = 0;
	private Animation animation;
	private int animationType;
	private Bitmap loadingBitmap;
	private Bitmap loadfailBitmap;

	public int getBitmapWidth() {
		return bitmapWidth;
	}

	public void setBitmapWidth(int bitmapWidth) {
		this.bitmapWidth = bitmapWidth;
	}

	public int getBitmapHeight() {
		return bitmapHeight;
	}

	public void setBitmapHeight(int bitmapHeight) {
		this.bitmapHeight = bitmapHeight;
	}

	public Animation getAnimation() {
		return animation;
	}

	public void setAnimation(Animation animation) {
		this.animation = animation;
	}

	public int getAnimationType() {
		return animationType;
	}

	public void setAnimationType(int animationType) {
		this.animationType = animationType;
	}

	public Bitmap getLoadingBitmap() {
		return loadingBitmap;
	}

	public void setLoadingBitmap(Bitmap loadingBitmap) {
		this.loadingBitmap = loadingBitmap;
	}

	public Bitmap getLoadfailBitmap() {
		return loadfailBitmap;
	}

	public void setLoadfailBitmap(Bitmap loadfailBitmap) {
		this.loadfailBitmap = loadfailBitmap;
	}
}
