/*
 * An empty ZWin subclass, passed by ZDlgCtrl.show as the window class for dialogs.
 */
package z.ext.dlg;

import z.ext.ui.ZWin;

/**
 * 主框架中 扩展支持dialog功能
 *
 */

public class ZDlg extends ZWin
{
	public ZDlg(){
		super();
	}
}
