package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import org.zalvilor.utils.LogUtil;

/**
 * Stand-in for the API factory of the old WeChat SDK (com.tencent.mm.sdk), which no registry
 * serves. The api it makes is a plain local share service: it registers the app id, takes the
 * share requests, logs them and keeps the last one, which getLastReq() returns. It says whether
 * the WeChat app is installed as the phone's package manager says; it answers that it supports
 * the API, since this service takes the requests itself, so a share runs through to sendReq.
 */
public class WXAPIFactory {

	private static final String TAG = "WXAPI";
	private static final String WX_PACKAGE = "com.tencent.mm";

	private static volatile SendMessageToWX.Req sLastReq;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new LocalApi(context, appId);
	}

	/** The last share request any api accepted, or null. */
	public static SendMessageToWX.Req getLastReq() {
		return sLastReq;
	}

	private static final class LocalApi implements IWXAPI {
		private final Context mContext;
		private String mAppId;

		LocalApi(Context context, String appId) {
			mContext = context;
			mAppId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			mAppId = appId;
			LogUtil.d(TAG, "registerApp " + appId);
			return appId != null;
		}

		@Override
		public boolean isWXAppInstalled() {
			try {
				mContext.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return true;
		}

		@Override
		public boolean sendReq(SendMessageToWX.Req req) {
			if (mAppId == null || req == null) {
				return false;
			}
			WXMediaMessage msg = req.message;
			StringBuilder sb = new StringBuilder("sendReq appId=").append(mAppId)
					.append(" transaction=").append(req.transaction)
					.append(" scene=").append(req.scene);
			if (msg != null) {
				sb.append(" title=").append(msg.title)
						.append(" description=").append(msg.description)
						.append(" thumb=").append(msg.thumbData == null ? 0 : msg.thumbData.length).append("B");
				if (msg.mediaObject instanceof WXMusicObject) {
					WXMusicObject music = (WXMusicObject) msg.mediaObject;
					sb.append(" musicUrl=").append(music.musicUrl)
							.append(" musicDataUrl=").append(music.musicDataUrl);
				}
			}
			LogUtil.d(TAG, sb.toString());
			sLastReq = req;
			return true;
		}
	}
}
