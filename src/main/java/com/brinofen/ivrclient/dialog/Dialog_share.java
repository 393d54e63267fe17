/*
 * Presents share targets for a stored item: one tap shares it to WeChat friends, another to the
 * friend circle, and a cancel button closes. setDate must supply the item first; without it the
 * share taps do nothing and the dialog stays open.
 */
package com.brinofen.ivrclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.util.WeiXinShareUtil;
import com.brinofen.xlzs03ivrclient.R;

/**
 * 分享dialog
 */
public class Dialog_share extends Dialog   implements
		View.OnClickListener  {
	
	private Context mContext;
	private ViewGroup mView;
	private RelativeLayout btn_friends_share;
	private RelativeLayout btn_friend_circle_share;
	private Button btn_cancel;
	private BaseInfo mInfo;
	
	public Dialog_share(Context context, int theme) {
		super(context, theme);
		mContext = context;
		initView();
	}

	private void initView() {

		//布局
		mView = (ViewGroup) LayoutInflater.from(mContext).inflate(
				R.layout.dialog_share, null);
		btn_friends_share = (RelativeLayout) mView.findViewById(R.id.rl_weixin_friends);
		btn_friend_circle_share = (RelativeLayout) mView.findViewById(R.id.rl_weixin_friend_circle);
		btn_cancel = (Button) mView.findViewById(R.id.btn_weixin_share_cancel);
		
		btn_friends_share.setOnClickListener(this);
		btn_friend_circle_share.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

		setContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

	}
	
	/**
	 * Null is ignored, so an item set earlier stays in place.
	 */
	public void setDate(BaseInfo info){
		if(info!=null){
			mInfo = info;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_weixin_friends:
			// 微信
			weixin_Share(true);
			break;
		case R.id.rl_weixin_friend_circle:
			//朋友圈
			weixin_Share(false);
			break;
		case R.id.btn_weixin_share_cancel:
			dismiss();
			break;
		}
	}
	/**
	 * isFriend is true for the friends target and false for the circle; the dialog closes only
	 * after the share was handed off.
	 */
	private void weixin_Share(boolean isFriend) {
		if(mInfo!=null){
			WeiXinShareUtil.getInstance(mContext).shareMusic(mInfo, isFriend);
			dismiss();
		}
	}
	
	/**
	 * The root is nulled after clearing, so repeated dismiss calls skip the cleanup.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if (mView != null) {
			mView.removeAllViews();
			mView = null;
		}
	}
}
