/*
 * Keeps the ZWin given in onCreate until onDestroy. It offers typed view lookups and a finish
 * method that is safe to call once the window is gone.
 */
package z.ext.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class ZWinCtrlSimple extends ZWinCtrlNull 
{
	public ZWin mUI = null;

	public void _log(String txt){
		Log.e(getClass().getSimpleName(), txt);
	}
	
	@Override
	public void onCreate(ZWin ui, Bundle savedInstanceState) {
		mUI = ui;
	}

	@Override
	public void onDestroy() {
		mUI = null;
	}
	
	@SuppressWarnings("unchecked")
	public <T> T findViewById(int nID){
		// The cast is unchecked, so a wrong T fails only at the caller's assignment; mUI must
		// already be set by onCreate.
		return (T)mUI.findViewById(nID);
	}
	
	@SuppressWarnings("unchecked")
	public <T> T findViewByTag(Object tag){
		// Searches the whole decor view for a view whose tag equals the given tag; the result is
		// null when no view matches.
		View v = mUI.getWindow().getDecorView();
		return (T)v.findViewWithTag(tag);
	}
	
	public void finish(){
		// Does nothing after onDestroy has cleared mUI.
		if(mUI!=null){
			mUI.finish();
		}
	}
}
