package com.zalravan.MVC;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zalravan.InterfaceInside.EngineManager;
import com.zalravan.Recognizer.ZalraVanRecognizer;

import java.util.ArrayList;

/**
 * Stand-in for the voice-search view of the speech-recognition SDK, which can't be had here. It
 * shows no window: MVCShowView starts one recognition session through ZalraVanRecognizer (with
 * the stand-in engine, recording and posting threads) and reports to its listener as the real
 * view does after listening: message 111 when recording starts, then a "RecognizeRslt" result
 * with the recognised phrases (the one given in the Java system property "ivr.asr.phrase", none
 * when it is not set), then message 6 (quit). Results arrive on the main thread.
 */
public class MVCView implements Handler.Callback {

	private static final int MSG_QUIT = 6;
	private static final String RESULT_RECOGNIZE = "RecognizeRslt";

	/** Kept for the SDK's contract; the stand-in posts each utterance once. */
	private static int sPostC = 1;

	private final EngineManager mEngine;
	private final ZalraVanRecognizer mRecognizer;
	private MVCViewListener mListener;

	/** context must be an Activity (the recogniser needs one). */
	public MVCView(Context context) {
		mEngine = new EngineManager(this);
		mRecognizer = new ZalraVanRecognizer(context, mEngine);
	}

	public static void setPostC(int n) {
		sPostC = n;
	}

	public void MVCSetListener(MVCViewListener listener) {
		mListener = listener;
	}

	/** Keys: Rec_Name, Rec_IP, Rec_Type (String), OpenExFunction (Boolean), as the recogniser takes them. */
	public void MVCSetParam(String key, Object value) {
		mRecognizer.ZalraVanRecognizer_SetParam(key, value);
	}

	/** Starts listening; returns once recording has started. */
	public void MVCShowView() {
		mRecognizer.ZalraVanRecognizer_Start();
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case EngineManager.MSG_SPEECH_BEGIN:
				if (mListener != null) {
					mListener.onMVCMessage(msg.what, msg.obj, null);
				}
				break;
			case EngineManager.MSG_RESULT:
				mRecognizer.ZalraVanRecognizer_Stop(true);
				MVCResult result = new MVCResult();
				result.rsltType = RESULT_RECOGNIZE;
				result.recRslt = new MVCResult.RecRslt();
				if (msg.obj instanceof ArrayList) {
					result.recRslt.textLst = (ArrayList<String>) msg.obj;
				}
				if (mListener != null) {
					mListener.onMVCResult(result);
					mListener.onMVCMessage(MSG_QUIT, null, null);
				}
				break;
			default:
				// Voice-level ticks and other engine messages only feed the real view's window.
				break;
		}
		return true;
	}
}
