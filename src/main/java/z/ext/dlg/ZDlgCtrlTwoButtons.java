/*
 * A two-button dialog controller. Texts and actions are stored before show, and onCreate copies
 * the texts into views that it finds by tag. A click is routed by the clicked view's tag to the
 * left or right listener. When auto dismiss is on, the dialog is closed after the listener has
 * run.
 */
package z.ext.dlg;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import z.ext.ui.ZWin;

/**
 * 带有 2个按钮的dialog 控制器
 *
 */
public class ZDlgCtrlTwoButtons extends ZDlgCtrl
{
	/**
	 * The layout must tag its buttons and its message view with exactly these strings, or the
	 * lookups in onCreate and onUIClicked will not match.
	 */
	public final static String Tag_Left = "l";
	public final static String Tag_Right = "r";
	public final static String Tag_Tips = "tip";

	/**
	 * Each text may be a string or a resource id, resolved by getRealString; null leaves the
	 * layout's own text in place.
	 */
	private Object mTxtLeft = null;
	private Object mTxtRight = null;
	private Object mTxtTips = null;

	private View.OnClickListener  mActLeft = null;
	private View.OnClickListener  mActRight = null;

	@Override
	public void onCreate(ZWin ui, Bundle savedInstanceState) {
		super.onCreate(ui, savedInstanceState);
		if(mTxtLeft!=null){
			// Setting a text requires a Button tagged "l" in the layout, because the found view is
			// used as a Button without a check.
			Button btn = findViewByTag(Tag_Left);
			btn.setText(getRealString(mTxtLeft));
		}
		if(mTxtRight!=null){
			Button btn = findViewByTag(Tag_Right);
			btn.setText(getRealString(mTxtRight));
		}
		if(mTxtTips!=null){
			// The view tagged "tip" only needs to be a TextView.
			TextView tv_message = findViewByTag(Tag_Tips);
			tv_message.setText(getRealString(mTxtTips));
		}
	}

	public ZDlgCtrlTwoButtons setLTxt(Object txtOrId){
		mTxtLeft = txtOrId;
		return this;
	}

	public ZDlgCtrlTwoButtons setRTxt(Object txtOrId){
		mTxtRight = txtOrId;
		return this;
	}

	public ZDlgCtrlTwoButtons setTips(Object txtOrId){
		mTxtTips = txtOrId;
		return this;
	}

	public ZDlgCtrlTwoButtons setLAct(View.OnClickListener r){
		mActLeft = r;
		return this;
	}

	public ZDlgCtrlTwoButtons setRAct(View.OnClickListener r){
		mActRight = r;
		return this;
	}
	
	/**
	 * Overridden only to narrow the return type, so chains started here keep ZDlgCtrlTwoButtons.
	 */
	@Override
	public ZDlgCtrlTwoButtons setAutoDismiss(boolean bDismiss){
		mbAutoDismiss = bDismiss;
		return this;
	}

	public static ZDlgCtrlTwoButtons showDialogAutoDismiss(Context ctx, int nLayout, Object tipsOrID, Object lTxtOrId, View.OnClickListener leftAct, Object rTxtOrId, View.OnClickListener rightAct){
		// The cast is needed because setLayout and show return ZDlgCtrl. It holds because show
		// returns this.
		return (ZDlgCtrlTwoButtons)new ZDlgCtrlTwoButtons().setTips(tipsOrID)
		.setLTxt(lTxtOrId).setRTxt(rTxtOrId).setLAct(leftAct).setRAct(rightAct).setLayout(nLayout).setAutoDismiss(true).show(ctx);
	}
	
	/**
	 * Works like the static variant, but reuses this controller and keeps its current layout.
	 */
	public ZDlgCtrlTwoButtons showAutoDismiss(Context ctx, Object tipsOrID, Object lTxtOrId, View.OnClickListener leftAct, Object rTxtOrId, View.OnClickListener rightAct){
		return (ZDlgCtrlTwoButtons)setTips(tipsOrID)
		.setLTxt(lTxtOrId).setRTxt(rTxtOrId).setLAct(leftAct).setRAct(rightAct).setAutoDismiss(true).show(ctx);
	}

	@Override
	public void onUIClicked(View v) {
		Object o = v.getTag();
		// Views whose tag is missing, is not a String, or is neither "l" nor "r" are ignored.
		if(o instanceof String){
			String tag = ((String) o);
			if(tag.equals(Tag_Left)){
				// The listener runs before finish, so it still sees a live window.
				if(mActLeft!=null){
					mActLeft.onClick(v);
				}
				// With auto dismiss off, the dialog stays open until the listener or the caller
				// dismisses it.
				if(mbAutoDismiss){
					mUI.finish();
				}
			}
			else if(tag.equals(Tag_Right)){
				if(mActRight!=null){
					mActRight.onClick(v);
				}
				if(mbAutoDismiss){
					mUI.finish();
				}
			}
		}
	}
}
