/*
 * Wraps another drawable and draws it clipped to rounded corners laid over the inner drawable's
 * bounds. Each overridden Drawable method forwards to the inner drawable. Bounds, state, alpha,
 * filters and scheduling therefore live on the inner drawable, and this wrapper adds only its
 * Rounds.
 */
package z.gdi;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

public final class RoundDrawable extends Drawable {
	
	private DrawUtil.Rounds rds = null;
	
	private Drawable inner = null;
	
	public RoundDrawable(Drawable drawable) {
		super();
		inner = drawable;
	}
	
	public RoundDrawable setRounds(DrawUtil.Rounds rounds) {
		rds = rounds;
		return this;
	}
	
	@Override
	public void draw(Canvas canvas) {
		// The bounds are taken from inner because setBounds is forwarded and never sets this
		// wrapper's own bounds. A null Rounds means the default radii.
		int nState = DrawUtil.Rounds.open(canvas, inner.getBounds(), rds);
		inner.draw(canvas);
		DrawUtil.Rounds.close(canvas, nState);
	}

	@Override
	public int getChangingConfigurations() {
		return inner.getChangingConfigurations();
	}

	@Override
	public int getIntrinsicHeight() {
		return inner.getIntrinsicHeight();
	}

	@Override
	public int getIntrinsicWidth() {
		return inner.getIntrinsicWidth();
	}

	@Override
	public int getOpacity() {
		return inner.getOpacity();
	}

	@Override
	public Drawable mutate() {
		// Returns the inner drawable's mutate result, not this wrapper, so a caller that keeps
		// that result draws without the rounding.
		return inner.mutate();
	}

	@Override
	public void setAlpha(int alpha) {
		inner.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		inner.setColorFilter(cf);
	}
	
	@Override
	public void setDither(boolean dither) {
		inner.setDither(dither);
	}

	@Override
	public void setFilterBitmap(boolean filter) {
		inner.setFilterBitmap(filter);
	}

	@Override
	public void clearColorFilter() {
		inner.clearColorFilter();
	}

	@Override
	public Callback getCallback() {
		// setCallback is not overridden, so a callback set on this wrapper is stored apart from
		// the inner one that this getter, invalidateSelf and scheduleSelf use.
		return inner.getCallback();
	}

	@Override
	public Drawable getCurrent() {
		return inner.getCurrent();
	}

	@Override
	public int getMinimumHeight() {
		return inner.getMinimumHeight();
	}

	@Override
	public int getMinimumWidth() {
		return inner.getMinimumWidth();
	}

	@Override
	public boolean getPadding(Rect padding) {
		return inner.getPadding(padding);
	}

	@Override
	public int[] getState() {
		return inner.getState();
	}

	@Override
	public Region getTransparentRegion() {
		return inner.getTransparentRegion();
	}


	@Override
	public void invalidateSelf() {
		inner.invalidateSelf();
	}

	@Override
	public boolean isStateful() {
		return inner.isStateful();
	}

	@Override
	public void jumpToCurrentState() {
		inner.jumpToCurrentState();
	}

	@Override
	public void scheduleSelf(Runnable what, long when) {
		inner.scheduleSelf(what, when);
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		// Forwarding keeps inner sized to this wrapper's slot, and draw uses those bounds for the
		// clip rectangle.
		inner.setBounds(left, top, right, bottom);
	}

	@Override
	public void setBounds(Rect bounds) {
		inner.setBounds(bounds);
	}

	@Override
	public void setChangingConfigurations(int configs) {
		inner.setChangingConfigurations(configs);
	}

	@Override
	public void setColorFilter(int color, PorterDuff.Mode mode) {
		inner.setColorFilter(color, mode);
	}

	@Override
	public boolean setState(int[] stateSet) {
		// Returns inner's answer, which tells the caller whether inner's look changed and so needs
		// redrawing.
		return inner.setState(stateSet);
	}

	@Override
	public boolean setVisible(boolean visible, boolean restart) {
		return inner.setVisible(visible, restart);
	}

	@Override
	public void unscheduleSelf(Runnable what) {
		inner.unscheduleSelf(what);
	}
}
