/*
 * A dialog controller whose setters return this for chaining. They must run before show, because
 * onCreate reads mLayout. show hands the controller and ZDlg.class to ZWinCtrlWrapper.
 */
package z.ext.dlg;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import z.ext.ui.ZWin;
import z.ext.ui.ZWinCtrlSimple;
import z.ext.utils.ZContextUtil;
import z.ext.wrapper.ZWinCtrlWrapper;

public class ZDlgCtrl extends ZWinCtrlSimple
{
	protected int mLayout = 0;
	protected boolean mbAutoDismiss = false;

	@Override
	public void onCreate(ZWin ui, Bundle savedInstanceState) {
		// Dialogs are kept open when the user touches outside them; ZWin handles older API levels
		// itself.
		ui.setFinishOnTouchOutside(false);
		super.onCreate(ui, savedInstanceState);
		// Zero means no layout was set, and then no content view is applied here.
		if(mLayout!=0){
			mUI.setContentView(mLayout);
		}
	}

	public String getRealString(Object idOrStr){
		return ZContextUtil.getRealString(mUI, idOrStr);
	}

	public ZDlgCtrl setLayout(int nId){
		mLayout = nId;
		return this;
	}

	public ZDlgCtrl setAutoDismiss(boolean bDismiss){
		mbAutoDismiss = bDismiss;
		return this;
	}

	public ZDlgCtrl show(Context ctx){
		ZWinCtrlWrapper.showWin(ctx, this, ZDlg.class);
		return this;
	}

	@Override
	public void onUIClicked(View v) {
	}

	/**
	 * Does nothing once the window is destroyed, because finish checks mUI.
	 */
	public void dismiss(){
		finish();
	}
}
