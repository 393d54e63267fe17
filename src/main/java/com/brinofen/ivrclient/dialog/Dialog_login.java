/*
 * Shows a bottom-anchored prompt asking the user to log in before an action, worded according to
 * the type code. The constructor inflates pop_login and tags the login button with the item and
 * type for the caller's shared popClickListener. It fills the prompt by replacing placeholder
 * words in a template string. isSameDialog compares item id and type so a caller can avoid opening
 * a duplicate, and dismiss releases the view tree in a posted task.
 */
package com.brinofen.ivrclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.xlzs03ivrclient.R;

public class Dialog_login extends Dialog {
    /**
     * Placeholder words in the pop_login_text template. String.replace swaps every occurrence, so
     * for type 6 "album" becomes the pop_song text and "type" the download text.
     */
    private final String FLAG_ALBUM = "album";
    private final String FLAG_TYPE = "type";
    private BaseInfo info;
    private int type;
    private ViewGroup viewGroup;
    private TextView loginText;

    public Dialog_login(Context context, int theme, BaseInfo info, int type, View.OnClickListener popClickListener) {
        super(context, theme);

        this.info = info;
        this.type = type;
        LayoutInflater inflater = LayoutInflater.from(context);
        viewGroup = (ViewGroup) inflater.inflate(R.layout.pop_login, null);
        this.setContentView(viewGroup,
                new ViewGroup.LayoutParams(MyApplication.getInstance().getScreenUtil().getWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT));

        Button btn_login = (Button) viewGroup.findViewById(R.id.pop_login_submit);
        RelativeLayout btn_cancel = (RelativeLayout) viewGroup.findViewById(R.id.pop_login_cancel);

        loginText = (TextView) viewGroup.findViewById(R.id.pop_login_text);

        // Unlike the fee dialog, info is tagged here even when it is null.
        btn_login.setTag(R.string.tag_key_obj, info);
        btn_login.setTag(R.string.tag_key_int, type);
        btn_login.setOnClickListener(popClickListener);
        btn_cancel.setOnClickListener(popClickListener);

        String loginStr = context.getString(R.string.pop_login_text);
        // 7 and 12 mean listen to a song, 4/5/8 buy an album, 6 download a song; other types keep
        // the text unchanged.
        switch (type) {
            case 7:
            case 12:
                loginStr = loginStr.replace(FLAG_ALBUM, MyApplication.getInstance().getString(R.string.pop_song)).replace(FLAG_TYPE, MyApplication.getInstance().getString(R.string.pop_listen));
                break;
            case 4:
            case 5:
            case 8:
                loginStr = loginStr.replace(FLAG_ALBUM, MyApplication.getInstance().getString(R.string.pop_album)).replace(FLAG_TYPE, MyApplication.getInstance().getString(R.string.pop_fee_buy));
                break;
            case 6:
                loginStr = loginStr.replace(FLAG_ALBUM, MyApplication.getInstance().getString(R.string.pop_song)).replace(FLAG_TYPE, MyApplication.getInstance().getString(R.string.download));
                break;

            // Type 9 uses a separate limit-expired message. For a logged-in user, the register
            // title text is cut from it and the button reads buy_now instead.
            case 9:
                loginStr = context.getString(R.string.pop_fee_limit_expired);
                if(MyApplication.getInstance().getSysCfg().isLoginSuccess){
                    loginStr = loginStr.replace(context.getString(R.string.title_register), "");
                    btn_login.setText(R.string.buy_now);
                }

                break;
        }
        loginText.setText(loginStr);
        Window window = getWindow();

        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.popup_animation);
    }

    /**
     * True only when both infos have equal non-null "id" strings and the type codes match.
     */
    public boolean isSameDialog(BaseInfo info, int type) {
        if (info != null && this.info != null && info.getInfo("id") != null && this.info.getInfo("id") != null) {
            if (type == this.type) {
                return ((String) info.getInfo("id")).equals((String) this.info.getInfo("id"));
            }
        }

        return false;
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // The outer check skips posting once the tree is gone. The inner one is needed because a
        // task posted by an earlier dismiss may clear the tree before this one runs.
        if (viewGroup != null) {
            HBaseApp.post2UIRunnable(new Runnable() {
                @Override
                public void run() {
                    if (viewGroup != null) {
                        viewGroup.removeAllViews();
                        viewGroup = null;
                    }
                }
            });

        }
    }
}
