/*
 * Carries a window controller into a newly started activity. showWin stores the controller in
 * ZDataWrapper and puts only this key-holding wrapper in the Intent under "ctrl_obj". In onCreate
 * the wrapper redeems the key, installs the controller on the window and forwards onCreate to it.
 */
package z.ext.wrapper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

import z.ext.ui.IZWinCtrl;
import z.ext.ui.ZWin;
import z.ext.ui.ZWinCtrlNull;

public class ZWinCtrlWrapper extends ZWinCtrlNull implements Serializable {
	
	private static final long serialVersionUID = -8105494627404752092L;

	private String mObjID = null;
	
	public ZWinCtrlWrapper(IZWinCtrl idc) {
		mObjID = ZDataWrapper.setObjectAndFetchKey(idc);
	}

	public void onCreate(ZWin ui, Bundle savedInstanceState) {
		super.onCreate(ui, savedInstanceState);
		IZWinCtrl idc = (IZWinCtrl)ZDataWrapper.getObjectAndRemoveKey(mObjID);
		mObjID = null;
		// When the key was already redeemed or nothing is stored under it, there is no controller,
		// so the window closes itself.
		if(idc == null) {
			ui.finish();
		} else {
			ui.setCtrl(idc);
			idc.onCreate(ui, savedInstanceState);
		}
	}
	
	public static void showWin(Context ctx, IZWinCtrl ctrl, Class<?> uiCls) {
		Intent it = new Intent(ctx, uiCls);
		it.putExtra("ctrl_obj", new ZWinCtrlWrapper(ctrl));
		ctx.startActivity(it);
	}
}
