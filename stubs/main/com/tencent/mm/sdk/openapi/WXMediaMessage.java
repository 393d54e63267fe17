package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the share payload of the old WeChat SDK (com.tencent.mm.sdk), which no registry
 * serves: a title, a description, a thumbnail and the shared object.
 */
public final class WXMediaMessage {

	/** The shared object (a piece of music, for this app). */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	/** Thumbnail picture, encoded (see platformtools.Util.bmpToByteArray). */
	public byte[] thumbData;
}
