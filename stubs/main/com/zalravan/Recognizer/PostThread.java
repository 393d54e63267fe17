package com.zalravan.Recognizer;

import android.app.Activity;
import android.os.Handler;

import com.zalravan.InterfaceInside.EngineManager;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Stand-in for the thread of the speech-recognition SDK that sends the speech to the recognition
 * server and receives the result; neither can be had here. It starts itself, waits for the
 * end-of-utterance block in ZalraVanRecognizer.backDataList and then answers as the server would:
 * the recognised phrase is the one the host gives in the Java system property "ivr.asr.phrase";
 * with none given, nothing is recognised. The result goes to the handler as
 * EngineManager.MSG_RESULT with an ArrayList of phrases.
 */
public class PostThread {

	/** Java system property holding the phrase the "server" recognises. */
	public static final String PHRASE_PROPERTY = "ivr.asr.phrase";

	private static final long STEP_MS = 20;

	public volatile boolean isAlived = true;
	/** 1: waiting for / sending speech, 2: result received, 3: stopped while sending. */
	public int sendStatus = 1;

	private final Handler mHandler;
	private final Thread mThread;

	/** Declared by the SDK for the speech data file; this stand-in opens no file. */
	public PostThread(Handler handler, Activity activity, String datFile, String ip, String user,
			String recType) throws IOException {
		mHandler = handler;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				work();
			}
		}, "PostThread");
		mThread.setDaemon(true);
		mThread.start();
	}

	public void Stop() {
		isAlived = false;
		mThread.interrupt();
	}

	private void work() {
		while (isAlived) {
			if (hasEndBlock()) {
				ArrayList<String> phrases = new ArrayList<String>();
				String phrase = System.getProperty(PHRASE_PROPERTY);
				if (phrase != null && phrase.trim().length() > 0) {
					phrases.add(phrase.trim());
				}
				sendStatus = 2;
				isAlived = false;
				mHandler.sendMessage(mHandler.obtainMessage(EngineManager.MSG_RESULT, phrases));
				return;
			}
			try {
				Thread.sleep(STEP_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static boolean hasEndBlock() {
		synchronized (ZalraVanRecognizer.backDataList) {
			for (CallbackData d : ZalraVanRecognizer.backDataList) {
				if (d.bEnd) {
					return true;
				}
			}
		}
		return false;
	}
}
