/*
 * Clips a canvas to a rounded rectangle around drawing code, and builds a grayscale color filter.
 * Rounds holds eight corner radii for Path.addRoundRect, as x and y pairs for left-top, right-top,
 * right-bottom and left-bottom. When none are set it falls back to a shared default of 10 for
 * every radius. Callers open the clip, draw, then close it with the save count that open returned.
 */
package z.gdi;

import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public class DrawUtil {
	
	public static class Rounds {
		
		public static int open(Canvas canvas, Rect rt, Rounds rds) {
			return DrawUtil.openRounds(canvas, rt, (rds == null? Rounds.rds_default : rds.getRounds()));
		}
		
		public static void close(Canvas canvas, int nState) {
			DrawUtil.closeRounds(canvas, nState);
		}

		/**
		 * getRounds returns this array itself, so writing into it changes the default for every
		 * drawing that relies on it.
		 */
		public final static float[] rds_default = new float[] { 10, 10, 10, 10, 10, 10, 10, 10 };
		
		public float[] rounds = null;
		
		public Rounds() {
		}
		
		public Rounds set(float x, float y) {
			if(rounds == null) {
				rounds = new float[8];
			}
			rounds[0] = rounds[2] = rounds[4] = rounds[6] = x;
			rounds[1] = rounds[3] = rounds[5] = rounds[7] = y;
			return this;
		}
		
		public Rounds set(	float xLeftTop, float yLeftTop,
							float xRightTop, float yRightTop,
							float xRightBottom, float yRightBottom,
							float xLeftBottom, float yLeftBottom) {
			if(rounds == null) {
				rounds = new float[8];
			}
			rounds[0] = xLeftTop; rounds[1] = yLeftTop;
			rounds[2] = xRightTop; rounds[3] = yRightTop;
			rounds[4] = xRightBottom; rounds[5] = yRightBottom;
			rounds[6] = xLeftBottom; rounds[7] = yLeftBottom;
			return this;
		}
		
		public float[] getRounds() {
			return (rounds != null? rounds : Rounds.rds_default);
		}
	}
	
	public static class Grays {
		
		public final static float[] getFullGrayMatrix() {
			// Each color row weights red, green and blue by .213, .715 and .072, which sum to 1.0,
			// so all three channels get the same brightness; the last row keeps alpha unchanged.
			return new float[] {
					.213F, .715F, .072F, 0, 0,
					.213F, .715F, .072F, 0, 0,
					.213F, .715F, .072F, 0, 0,
					0, 0, 0, 1.0F, 0
				};
		}
		
		public final static ColorMatrix getGrayColorMatrix() {
			return new android.graphics.ColorMatrix( getFullGrayMatrix() );
		}
		
		public final static ColorMatrixColorFilter getGrayColorFilter() {
			return new ColorMatrixColorFilter( getFullGrayMatrix() );
		}
	}
	
	public static int openRounds(Canvas canvas, Rect rt, float[] rounds) {
		final Path round = new Path();  
		final RectF rtf = new RectF();
		rtf.set(rt);
		round.addRoundRect(rtf, rounds, Path.Direction.CW);
		// This save count must reach closeRounds, where restoreToCount drops the clip and any save
		// made after it.
		int nSave = canvas.save(Canvas.CLIP_SAVE_FLAG);
		canvas.clipPath(round);
		return nSave;
	}
	
	public static void closeRounds(Canvas canvas, int nState) {
		canvas.restoreToCount(nState);
	}
}
