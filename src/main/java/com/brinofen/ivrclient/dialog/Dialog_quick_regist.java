/*
 * Drives a quick-registration prompt that switches between a progress view and a two-button
 * message view. setDialog records a state and, for the three known states, toggles the content and
 * progress containers and fills titles and texts from string resources through setMessageText.
 * Button taps go to a caller-supplied listener, and getState reports the last state passed in.
 */
package com.brinofen.ivrclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.xlzs03ivrclient.R;

public class Dialog_quick_regist extends Dialog implements View.OnClickListener {
	private EditText tv_message;
	private EditText tv_message_1;
	private Button btn_right;
	private Button btn_left;
	private LinearLayout ll_content;
	private RelativeLayout rl_progress;
	private TextView tv_title;
	private OnDialogClickListener listener;
	/**
	 * Values understood by setDialog; the initial state 0 matches none of them.
	 */
	public static final int STATE_SEND = 1;
	public static final int STATE_FAILURE = 2;
	public static final int STATE_SUCCESS = 3;
	private int state = 0;
	/**
	 * Kept for the string lookups in setDialog.
	 */
	private Context context;
	private View inflateView;

	public Dialog_quick_regist(Context context, int theme) {
		super(context, theme);
		this.context = context;
		inflateView = LayoutInflater.from(context).inflate(
				R.layout.dialog_quick_regist, null);
		tv_message = (EditText) inflateView.findViewById(R.id.tv_message);
		tv_message_1 = (EditText) inflateView.findViewById(R.id.tv_message_s);
		tv_title = (TextView) inflateView.findViewById(R.id.tv_title);
		btn_right = (Button) inflateView.findViewById(R.id.btn_right);
		btn_left = (Button) inflateView.findViewById(R.id.btn_left);
		ll_content = (LinearLayout) inflateView.findViewById(R.id.ll_content);
		rl_progress = (RelativeLayout) inflateView
				.findViewById(R.id.rl_progress);
		btn_right.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		setContentView(inflateView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * message1 controls the second message line: non-null shows it with that text, null hides it.
	 * A null right label hides the right button, and nothing here restores it.
	 */
	public void setMessageText(String leftString, String rightString,
			String message, String title, String message1) {
		if (leftString != null) {
			btn_left.setText(leftString);
		}
		if (rightString != null) {
			btn_right.setText(rightString);
		} else {
			btn_right.setVisibility(View.GONE);
		}
		tv_message.setText(message);
		if (message1 != null) {
			tv_message_1.setText(message1);
			tv_message_1.setVisibility(View.VISIBLE);
		} else {
			tv_message_1.setVisibility(View.GONE);
		}

		tv_title.setText(title);
	}

	/**
	 * Resource-id variant: all four ids go straight to setText, and the second message line and
	 * button visibility are left untouched.
	 */
	public void setMessageText(int leftId, int rightId, int messageId,
			int titleId) {
		btn_left.setText(leftId);
		btn_right.setText(rightId);
		tv_message.setText(messageId);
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
	 * The listener is called without a null check, so it must be set before a button is tapped.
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

		default:
			break;
		}
	}

	/**
	 * Any value is stored, but only the three constants change the views; other values leave them
	 * as they were.
	 */
	public void setDialog(int state) {
		this.state = state;
		switch (this.state) {
		// Sending hides the messages and buttons behind the progress view and only changes the
		// title.
		case STATE_SEND: {
			ll_content.setVisibility(View.GONE);
			rl_progress.setVisibility(View.VISIBLE);
			tv_title.setText(context.getString(R.string.quick_regist_sending));
			setCancelable(true);
		}
			break;
		case STATE_FAILURE: {
			ll_content.setVisibility(View.VISIBLE);
			rl_progress.setVisibility(View.GONE);
			// Failure passes null as message1, so the second message line is hidden.
			setMessageText(context.getString(R.string.manual_regist),
					context.getString(R.string.quick_regist_send_fail_right),
					context.getString(R.string.quick_regist_send_fail),
					context.getString(R.string.dialog_exit_tip_title), null);
			setCancelable(true);
		}
			break;
		case STATE_SUCCESS: {
			ll_content.setVisibility(View.VISIBLE);
			rl_progress.setVisibility(View.GONE);
			// Success passes null as the right label, so only the left button remains, and it
			// fills and shows the second message line.
			setMessageText(context.getString(R.string.ok), null, context
					.getString(R.string.quick_regist_send_success), context
					.getString(R.string.dialog_exit_tip_title), context
					.getString(R.string.quick_regist_send_success_1));
			setCancelable(true);
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Returns whatever setDialog last stored, or 0 before any call.
	 */
	public int getState() {
		return state;
	}
}
