/*
 * Builds a themed two-button prompt from one inflated layout and hands button taps to a
 * caller-supplied listener. Each constructor inflates the same layout, looks up the message, title
 * and button views, wires both buttons to this dialog's onClick and installs the root as content.
 * They differ only in which optional views they reveal or hide. Callers fill the texts through
 * setMessageText, and the close icon, where present, dismisses without going through the listener.
 */
package com.brinofen.ivrclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.xlzs03ivrclient.R;

public class Dialog_model extends Dialog implements View.OnClickListener {
	// 加入了主题，使用时无需再添加
	private static int theme = R.style.ModelDialog;
	private ViewGroup viewGroup;
	private EditText et_message;
	private Button btn_right;
	private Button btn_left;
	private TextView tv_title;
	private TextView tv_tip;
	private OnDialogClickListener listener;
	private ImageView btn_close;
	private EditText et_phone;

	/**
	 * Default variant: the title keeps the layout's setup and the tip text is forced visible.
	 */
	public Dialog_model(Context context) {
		super(context, theme);
		viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.dialog_model, null);
		et_message = (EditText) viewGroup.findViewById(R.id.et_message);
		tv_title = (TextView) viewGroup.findViewById(R.id.tv_title);
		btn_right = (Button) viewGroup.findViewById(R.id.btn_right);
		btn_left = (Button) viewGroup.findViewById(R.id.btn_left);
		tv_tip=(TextView)viewGroup.findViewById(R.id.tv_tip);
		tv_tip.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		setContentView(viewGroup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Variant without a title; only when isShowEditText is true is the phone field looked up and
	 * shown, otherwise et_phone stays null.
	 */
	public Dialog_model(Context context,boolean isShowEditText) {
		super(context, theme);
		viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.dialog_model, null);
		et_message = (EditText) viewGroup.findViewById(R.id.et_message);
		tv_title = (TextView) viewGroup.findViewById(R.id.tv_title);
		tv_title.setVisibility(View.GONE);
		btn_right = (Button) viewGroup.findViewById(R.id.btn_right);
		btn_left = (Button) viewGroup.findViewById(R.id.btn_left);
		
		if(isShowEditText){
			et_phone=(EditText)viewGroup.findViewById(R.id.et_phone);
			et_phone.setVisibility(View.VISIBLE);
		}
		
		btn_right.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		setContentView(viewGroup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	/**
	 * Only valid on a dialog built with isShowEditText true, since that is the only path that
	 * assigns et_phone.
	 */
	public String getPhoneNumber(){
		return et_phone.getText().toString();
	}

	/**
	 * Caller-chosen theme; unlike the default variant it leaves the tip view as the layout defines
	 * it.
	 */
	public Dialog_model(Context context, int theme) {
		super(context, theme);
		viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.dialog_model, null);
		et_message = (EditText) viewGroup.findViewById(R.id.et_message);
		tv_title = (TextView) viewGroup.findViewById(R.id.tv_title);
		btn_right = (Button) viewGroup.findViewById(R.id.btn_right);
		btn_left = (Button) viewGroup.findViewById(R.id.btn_left);

		btn_right.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		setContentView(viewGroup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	/**
	 * When isExit is true the close icon is shown and wired to onClick, whose close case then
	 * dismisses; otherwise btn_close is never assigned.
	 */
	public Dialog_model(Context context, int theme, boolean isExit) {
		super(context, theme);
		viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.dialog_model, null);
		et_message = (EditText) viewGroup.findViewById(R.id.et_message);
		tv_title = (TextView) viewGroup.findViewById(R.id.tv_title);
		btn_right = (Button) viewGroup.findViewById(R.id.btn_right);
		btn_left = (Button) viewGroup.findViewById(R.id.btn_left);
		if(isExit){
			btn_close=(ImageView)viewGroup.findViewById(R.id.btn_close);
			btn_close.setVisibility(View.VISIBLE);
			btn_close.setOnClickListener(this);
		}
		btn_right.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		setContentView(viewGroup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * A null left label keeps the layout's text, while a null right label hides the right button;
	 * nothing here makes it visible again, so a later call with text still leaves it hidden.
	 */
	public void setMessageText(String leftString, String rightString,
			String message, String title) {
		if (leftString != null) {
			btn_left.setText(leftString);
		}
		if (rightString != null) {
			btn_right.setText(rightString);
		} else {
			btn_right.setVisibility(View.GONE);
		}
		et_message.setText(message);
		tv_title.setText(title);
	}
	
	/**
	 * 设置按钮文字和message
	 */
	public void setMessageText(String leftString, String rightString,
			String message) {
		if (leftString != null) {
			btn_left.setText(leftString);
		}
		if (rightString != null) {
			btn_right.setText(rightString);
		} else {
			btn_right.setVisibility(View.GONE);
		}
		et_message.setText(message);
	}

	/**
	 * Resource-id variant: every argument goes straight to setText, so each must be a valid string
	 * id, and button visibility is left unchanged.
	 */
	public void setMessageText(int leftId, int rightId, int messageId,
			int titleId) {
		btn_left.setText(leftId);
		btn_right.setText(rightId);
		et_message.setText(messageId);
		tv_title.setText(titleId);
	}

	public void setOnDialogClickListener(OnDialogClickListener listener) {
		this.listener = listener;
	}

	public interface OnDialogClickListener {
		void onClickLeftButton();

		void onClickRightButton();
	}

	/**
	 * The listener is called without a null check, so setOnDialogClickListener must run before
	 * either button can be tapped.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			listener.onClickLeftButton();
			break;
		case R.id.btn_right:
			listener.onClickRightButton();
			break;
		case R.id.btn_close:
			dismiss();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Detaches the inflated children once the window has closed; the root reference itself is
	 * kept.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if(viewGroup!=null){
			viewGroup.removeAllViews();
		}
	}

}
