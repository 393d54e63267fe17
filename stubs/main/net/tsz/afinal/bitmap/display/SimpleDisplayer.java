package net.tsz.afinal.bitmap.display;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * Stand-in for the default displayer of the afinal image loader (the app's own fork of it, which
 * no registry serves). FinalBitmap calls it on the main thread; screens subclass it and override
 * its callbacks.
 * <p>
 * Steps passed to displayImage: 0 = the picture has loaded, 1 = loading has started (bitmap is the
 * configured loading picture), 2 = loading failed (bitmap is the configured failure picture).
 */
public class SimpleDisplayer {

	public static final int STEP_SUCCESS = 0;
	public static final int STEP_LOADING = 1;
	public static final int STEP_FAIL = 2;

	/** Called by FinalBitmap when the picture has loaded. */
	public void showSuccess(View imageView, Bitmap bitmap, BitmapDisplayConfig config) {
		displayImage(imageView, STEP_SUCCESS, bitmap, config);
	}

	/** Shows the picture of a step; a step without a picture leaves the view as it is. */
	public void displayImage(View imageView, int step, Bitmap bitmap, BitmapDisplayConfig config) {
		if (bitmap == null) {
			return;
		}
		showImage(imageView, bitmap, config);
		if (step == STEP_SUCCESS && config != null) {
			Animation animation = config.getAnimation();
			if (animation != null) {
				imageView.startAnimation(animation);
			}
		}
	}

	/** Sets the bitmap on an ImageView, or as the background of any other view. */
	@SuppressWarnings("deprecation")
	public void showImage(View imageView, Bitmap bitmap, BitmapDisplayConfig config) {
		if (imageView instanceof ImageView) {
			((ImageView) imageView).setImageBitmap(bitmap);
		} else {
			imageView.setBackgroundDrawable(new BitmapDrawable(imageView.getResources(), bitmap));
		}
	}
}
