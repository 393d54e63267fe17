package com.zalravan.Recognizer;

import android.app.Activity;
import android.os.Handler;

import cn.zalravan.libtmfe.test.JNI;

/**
 * Stand-in for the recording thread of the speech-recognition SDK, which can't be had here. The
 * host has no microphone: the thread reports that recording has started, listens for a short
 * while (or until asked to finish), then adds the end-of-utterance block to
 * ZalraVanRecognizer.backDataList for PostThread to send. Nothing is captured, so the volume stays
 * 0 and no PCM file is written.
 */
public class RecordThread implements Runnable {

	/** How long one utterance is listened to. */
	private static final long LISTEN_MS = 300;
	private static final long STEP_MS = 20;

	/** Whether the voice-level ticks are sent while recording. */
	public static boolean bShowDlg = false;
	private static volatile boolean sRecState = false;

	/** Voice level of the last captured block. */
	public int mVolume = 0;

	private volatile boolean mRecording = false;
	private volatile boolean mRecordOver = false;

	public RecordThread(Activity activity, Handler handler, JNI engine, int codingMode) {
	}

	public static void SetRecState(boolean started) {
		sRecState = started;
	}

	public static boolean GetRecState() {
		return sRecState;
	}

	public void setRecording(boolean recording) {
		mRecording = recording;
	}

	public boolean isRecording() {
		return mRecording;
	}

	/** Asks the thread to end the utterance now. */
	public void setRecordOver(boolean over) {
		mRecordOver = over;
	}

	/** Path for a PCM copy of the recording; nothing is captured here, so none is written. */
	public void setFileName(String fileName) {
	}

	@Override
	public void run() {
		SetRecState(true);
		long waited = 0;
		while (mRecording && !mRecordOver && waited < LISTEN_MS) {
			try {
				Thread.sleep(STEP_MS);
			} catch (InterruptedException e) {
				break;
			}
			waited += STEP_MS;
		}
		// A session torn down while listening sends nothing.
		if (mRecording) {
			CallbackData end = new CallbackData();
			end.bEnd = true;
			synchronized (ZalraVanRecognizer.backDataList) {
				ZalraVanRecognizer.backDataList.add(end);
			}
		}
		mRecording = false;
	}
}
