package com.zalravan.InterfaceInside;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the owner of the recogniser in the speech-recognition SDK, which can't be had here.
 * ZalraVanRecognizer forwards the engine's messages to mHandler, which runs on the main thread and
 * passes them to the callback given by the SDK view (MVCView).
 */
public class EngineManager {

	/** Voice level tick; obj is the level 0..6. */
	public static final int MSG_VOLUME = 4;
	/** Recognition finished; obj is the ArrayList of recognised phrases (empty when none). */
	public static final int MSG_RESULT = 5;
	/** Recording has started and the speaker may begin. */
	public static final int MSG_SPEECH_BEGIN = 111;

	public Handler mHandler;

	public EngineManager(Handler.Callback callback) {
		mHandler = new Handler(Looper.getMainLooper(), callback);
	}
}
