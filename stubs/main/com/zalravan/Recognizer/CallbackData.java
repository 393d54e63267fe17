package com.zalravan.Recognizer;

/**
 * Stand-in for a block of speech data of the speech-recognition SDK, which can't be had here.
 * RecordThread adds blocks to ZalraVanRecognizer.backDataList and PostThread reads them. The host
 * has no microphone, so the only block is the one that ends the utterance.
 */
public class CallbackData {

	/** True on the block that ends the utterance. */
	public boolean bEnd;
}
