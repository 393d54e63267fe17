/*
 * Defines the callbacks that ZWin forwards to its controller: lifecycle, activity results, back,
 * keys, touch and clicks. Boolean results mean "handled". Returning false lets ZWin call the
 * Activity's own method. Int results use ZWin.RETURN_SUPER, RETURN_TRUE or RETURN_FALSE.
 */
package z.ext.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public interface IZWinCtrl
{
	// i(nit)
	public void onCreate(ZWin ui, Bundle savedInstanceState);
	public void onPostCreate(Bundle savedInstanceState);
	// a(ctiving)
	public void onStart();
	public void onPostResume();
	public void onResume();
    public void onNewIntent(Intent intent);
	// i(nactive)
	public void onPause();
	public void onStop();
	// f(i)n(a)l
	public void onDestroy();
	public void onRestart();
	// back
	public boolean onActivityResult(int requestCode, int resultCode, Intent data);
	public boolean onBackPressed();
	// key
	public int onKeyDown(int keyCode, KeyEvent event);
	public int onKeyLongPress(int keyCode, KeyEvent event);
	public int onKeyMultiple(int keyCode, int repeatCount, KeyEvent event);
	public int onKeyShortcut(int keyCode, KeyEvent event);
	public int onKeyUp(int keyCode, KeyEvent event);
	// ui
	public void onUIClicked(View v);
	// other
	public int onTouchEvent(MotionEvent event);
}
