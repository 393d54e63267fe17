/*
 * Shows a dialog with a title, two text buttons and two image buttons (camera and local), and
 * passes each tap to one OnDialogClickListener. The constructor inflates dialog_avatar and sends
 * all four clicks to onClick, which picks the callback by view id. setMessageText fills in the
 * labels afterwards. setOnDialogClickListener has to be called before the dialog can be tapped,
 * since onClick calls the listener directly.
 */
package com.brinofen.ivrclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.xlzs03ivrclient.R;

public class Dialog_avatar extends Dialog implements View.OnClickListener {
    private View mView;
    private Button btn_left, btn_right;
    private ImageView img_camera,img_local;
    private TextView tv_title;
    private OnDialogClickListener listener;

    public Dialog_avatar(Context context, int theme) {
        super(context, theme);
        LayoutInflater inflater = LayoutInflater.from(context);
        mView = inflater.inflate(R.layout.dialog_avatar, null);
        tv_title = (TextView) mView.findViewById(R.id.tv_title);
        btn_right = (Button) mView.findViewById(R.id.btn_right);
        btn_left = (Button) mView.findViewById(R.id.btn_left);
        this.img_camera = (ImageView) mView.findViewById(R.id.img_camera);
        this.img_local = (ImageView) mView.findViewById(R.id.img_local);

        btn_right.setOnClickListener(this);
        btn_left.setOnClickListener(this);
        this.img_camera.setOnClickListener(this);
        this.img_local.setOnClickListener(this);

        this.setContentView(mView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * A null rightText hides the right button entirely, while a null leftText keeps the left
     * button's current label; titleText is set as given.
     */
    public void setMessageText(String leftText, String rightText, String titleText) {
        if (leftText != null)
            btn_left.setText(leftText);
        if (rightText != null)
            btn_right.setText(rightText);
        else
            btn_right.setVisibility(View.GONE);
        tv_title.setText(titleText);
    }

    /**
     * Resource-id variant. It always sets all three labels and never changes the right button's
     * visibility, so a button hidden by the String variant stays hidden.
     */
    public void setMessageText(int leftId, int rightId, int titelId) {
        btn_left.setText(leftId);
        btn_right.setText(rightId);
        tv_title.setText(titelId);
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
    }

    /**
     * One callback per clickable view; onClick chooses which one by the tapped view's id.
     */
    public interface OnDialogClickListener {
        public void onClickLeftButton();

        public void onClickRightButton();
        public void onClickCameraButton();
        public void onClickLocalButton();
    }

    @Override
    public void onClick(View v) {
        // Ids that match none of the four cases are ignored.
        switch (v.getId()) {
            case R.id.btn_right:
                listener.onClickRightButton();
                break;
            case R.id.btn_left:
                listener.onClickLeftButton();
                break;

            case R.id.img_camera:
                listener.onClickCameraButton();
                break;
            case R.id.img_local:
                listener.onClickLocalButton();
                break;
        }
    }
}
