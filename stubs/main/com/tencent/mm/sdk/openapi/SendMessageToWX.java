package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the share request of the old WeChat SDK (com.tencent.mm.sdk), which no registry
 * serves.
 */
public final class SendMessageToWX {

	private SendMessageToWX() {
	}

	public static class Req {
		/** Share to a chat with a friend. */
		public static final int WXSceneSession = 0;
		/** Share to the friends' timeline. */
		public static final int WXSceneTimeline = 1;

		/** Caller's id of this request. */
		public String transaction;
		public WXMediaMessage message;
		/** WXSceneSession or WXSceneTimeline. */
		public int scene;
	}
}
