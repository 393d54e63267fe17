package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the share API handle of the old WeChat SDK (com.tencent.mm.sdk), which no registry
 * serves. WXAPIFactory makes the working object.
 */
public interface IWXAPI {

	/** Registers the app id with the share service. */
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	/** Hands a share request to the share service; true when it was accepted. */
	boolean sendReq(SendMessageToWX.Req req);
}
