/*
 * Hosts a controller inside an Activity. onCreate takes an IZWinCtrl from the intent extra
 * CTRL_OBJ, or finishes when there is none. After that, every lifecycle, result, back, key, touch
 * and click callback is forwarded to the controller. Lifecycle calls run super first. For results
 * and input, the controller's answer decides whether the Activity's own handling runs.
 */
package z.ext.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.Serializable;

// basic window
public class ZWin extends Activity
{
	/**
	 * The extra's value must be a Serializable that implements IZWinCtrl, or the window finishes
	 * at once.
	 */
	public final static String CTRL_OBJ = "ctrl_obj";
	
	private IZWinCtrl mCtrl = null;
	public final static boolean CALL_SUPER = false;
	/**
	 * Only 0 and 1 are tested, so RETURN_FALSE and any other value both become false without
	 * calling super.
	 */
	public final static int RETURN_SUPER = 0;
	public final static int RETURN_TRUE = 1;
	public final static int RETURN_FALSE = 2;
	
	public void _log(String txt){
		Log.e(getClass().getName(), txt);
	}
	private void _trace(String txt){
	}
	
	/**
	 * A controller from the intent replaces any controller set here before onCreate.
	 */
	public void setCtrl(IZWinCtrl idc){
		mCtrl = idc;
	}

	public static boolean isSuper(int ret){
		return ret == RETURN_SUPER;
	}
	
	public static boolean isTrue(int ret){
		return ret == RETURN_TRUE;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		_trace("onCreateB");
        super.onCreate(savedInstanceState);
		Serializable  si = getIntent().getSerializableExtra(CTRL_OBJ);
		// A missing extra, or one of the wrong type, finishes the window without calling any
		// controller.
		if(si!=null && si instanceof IZWinCtrl){
			mCtrl = (IZWinCtrl)si;
			// This runs after super.onCreate, so the controller can set the content view and find
			// views.
			mCtrl.onCreate(this, savedInstanceState);
			_trace("onCreateE");
		}
		else{
			finish();
		}
	}
	
	@Override
	protected void onDestroy(){
		_trace("onDestroyB");
		super.onDestroy();
		// no controller when onCreate finished early
		if(mCtrl!=null){
			mCtrl.onDestroy();
		}
		// The reference is dropped after onDestroy, so the controller no longer reaches this
		// window.
		mCtrl = null;
		_trace("onDestroyE");
    }
	
	@Override
    protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		mCtrl.onNewIntent(intent);
    }
	
	@Override 
	protected void onPause(){
		_trace("onPauseB");
		super.onPause();
		mCtrl.onPause();
		_trace("onPauseE");
	}
	
	@Override
	protected void onRestart () {
		_trace("onRestartB");
		super.onRestart();
		mCtrl.onRestart();
		_trace("onRestartE");
	}
	
	@Override
	protected void onResume(){
		_trace("onResumeB");
		super.onResume();
		mCtrl.onResume();
		_trace("onResumeE");
	}
	
	@Override
	protected void onStart(){
		_trace("onStartB");
		super.onStart();
		mCtrl.onStart();
		_trace("onStartE");
	}
	
	@Override
	protected void onStop(){
		_trace("onStopB");
		super.onStop();
		mCtrl.onStop();
		_trace("onStopE");
	}
	
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mCtrl.onPostCreate(savedInstanceState);
    }
	
	@Override
    protected void onPostResume() {
        super.onPostResume();
        mCtrl.onPostResume();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    // The result reaches the Activity only when the controller returns false.
	    if(!mCtrl.onActivityResult(requestCode, resultCode, data))
	    	super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed()
	{
		if(!mCtrl.onBackPressed())
			super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int ret = mCtrl.onKeyDown(keyCode, event);
		// Example: ret 0 returns super.onKeyDown's answer, ret 1 returns true, ret 2 returns
		// false.
		return isSuper(ret) ? super.onKeyDown(keyCode, event) : isTrue(ret);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		int ret = mCtrl.onKeyLongPress(keyCode, event);
		return isSuper(ret) ? super.onKeyLongPress(keyCode, event) : isTrue(ret);
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		int ret = mCtrl.onKeyMultiple(keyCode, repeatCount, event);
		return isSuper(ret) ? super.onKeyMultiple(keyCode, repeatCount, event) : isTrue(ret);
	}

	@Override
	public boolean onKeyShortcut(int keyCode, KeyEvent event) {
		int ret = mCtrl.onKeyShortcut(keyCode, event);
		return isSuper(ret) ? super.onKeyShortcut(keyCode, event) : isTrue(ret);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int ret = mCtrl.onKeyUp(keyCode, event);
		return isSuper(ret) ? super.onKeyUp(keyCode, event) : isTrue(ret);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int ret = mCtrl.onTouchEvent(event);
		// On RETURN_SUPER below API 11, with finish-on-outside turned off, an ACTION_DOWN outside
		// the window is consumed by returning true, so super never sees it. Otherwise super
		// decides.
		return isSuper(ret) ? ((Build.VERSION.SDK_INT<11 && !mbFinishOnTouchOutside && 
				event.getAction() == MotionEvent.ACTION_DOWN &&  isOutside(this, event))? true : super.onTouchEvent(event)) : isTrue(ret);
	}
	
	/**
	 * The coordinates are relative to the window. With slop 16 and a decor width of 480, x=500
	 * exceeds 496 and counts as outside, while x=490 does not.
	 */
	public static boolean isOutside(Activity context, MotionEvent event) {
        int x = (int)event.getX();
        int y = (int)event.getY();
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        View decorView = context.getWindow().getDecorView();
        return (x < -slop) || (y < -slop) ||
                (x > (decorView.getWidth()+slop)) || (y > (decorView.getHeight()+slop));
    }
	
	/**
	 * ZDlgCtrlTwoButtons uses this path to react to its buttons by tag.
	 */
	public void onUIClicked(View v){
		mCtrl.onUIClicked(v);
	}
	
	/**
	 * Read only below API 11; from API 11 on, setFinishOnTouchOutside passes the flag to the
	 * platform instead.
	 */
	protected boolean mbFinishOnTouchOutside = true;
    public void setFinishOnTouchOutside(boolean finish) {
        if(Build.VERSION.SDK_INT>=11){
        	super.setFinishOnTouchOutside(finish);
        }
        else{
        	mbFinishOnTouchOutside = finish;
        }
    }
}
