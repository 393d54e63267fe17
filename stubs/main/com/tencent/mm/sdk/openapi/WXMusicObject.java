package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the music share object of the old WeChat SDK (com.tencent.mm.sdk), which no
 * registry serves: the music's web page and its stream address.
 */
public class WXMusicObject implements WXMediaMessage.IMediaObject {

	/** Web page of the music. */
	public String musicUrl;
	/** Address of the audio stream. */
	public String musicDataUrl;
}
