/*
 * A controller that does nothing. Void callbacks are empty, boolean ones return false and int ones
 * return 0, which is ZWin.RETURN_SUPER. Under this controller ZWin always falls back to the
 * Activity's default behaviour. Subclasses override only the callbacks they need.
 */
package z.ext.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class ZWinCtrlNull implements IZWinCtrl
{
	@Override
	public void onCreate(ZWin ui, Bundle savedInstanceState) {

	}

	@Override
	public void onDestroy() {
	}

	@Override
    public void onNewIntent(Intent intent){
    }

	@Override 
	public void onPause(){
	}
	
	@Override
	public void onRestart () {
	}

	@Override
	public void onResume(){
	}

	@Override
	public void onStart(){
	}

	@Override
	public void onStop(){
	}

	@Override
    public void onPostCreate(Bundle savedInstanceState) {
    }
	
	@Override
    public void onPostResume() {
    }

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// false makes ZWin pass the result on to super.onActivityResult.
		return false;
	}

	@Override
	public boolean onBackPressed()
	{
		// false lets the Activity run its normal back handling.
		return false;
	}

	@Override
	public int onKeyDown(int keyCode, KeyEvent event) {
		// 0 equals ZWin.RETURN_SUPER, so ZWin returns super.onKeyDown's answer.
		return 0;
	}

	@Override
	public int onKeyLongPress(int keyCode, KeyEvent event) {
		return 0;
	}

	@Override
	public int onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return 0;
	}

	@Override
	public int onKeyShortcut(int keyCode, KeyEvent event) {
		return 0;
	}

	@Override
	public int onKeyUp(int keyCode, KeyEvent event) {
		return 0;
	}

	@Override
	public int onTouchEvent(MotionEvent event) {
		// 0 lets ZWin apply its own outside-touch rule and then super.onTouchEvent.
		return 0;
	}

	@Override
	public void onUIClicked(View v) {
	}
}
