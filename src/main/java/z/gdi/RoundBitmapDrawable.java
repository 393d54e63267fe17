/*
 * A bitmap drawable that clips its drawing to rounded corners from an optional Rounds, using the
 * 10-radius default when none is set, and that can recycle its bitmap.
 */
package z.gdi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

public class RoundBitmapDrawable extends BitmapDrawable {
	
	private DrawUtil.Rounds rds = null;
	
	public RoundBitmapDrawable(Bitmap bm) {
		super(bm);
	}
	
	public RoundBitmapDrawable setRounds(DrawUtil.Rounds rounds) {
		rds = rounds;
		return this;
	}
	
    @Override
    public void draw(Canvas canvas) {
    	Bitmap bm = getBitmap();
        // Drawing a recycled bitmap makes Canvas throw, so a missing or recycled bitmap draws
        // nothing.
        if(bm != null && !bm.isRecycled()) {
        	int nState = DrawUtil.Rounds.open(canvas, getBounds(), rds);
        	super.draw(canvas);
        	DrawUtil.Rounds.close(canvas, nState);
        }
    }
    
    public void recycle(){
    	Bitmap bm = getBitmap();
    	if(bm != null && !bm.isRecycled()){
            bm.recycle();
    	}
    }
}
