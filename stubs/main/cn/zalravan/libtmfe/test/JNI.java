package cn.zalravan.libtmfe.test;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the binding of the speech front-end engine (a native library shipped as an asset),
 * which can't be had here: plain Java, no native code. It keeps the parameters it is given and
 * answers 0 (success) to every call; the recording and posting threads of the stand-in SDK do the
 * rest.
 */
public class JNI {

	private final Map<Integer, Integer> mParams = new HashMap<Integer, Integer>();

	public synchronized int mfeSetParam(int key, int value) {
		mParams.put(key, value);
		return 0;
	}

	/** The value last set for the key, 0 when none was set. */
	public synchronized int mfeGetParam(int key) {
		Integer v = mParams.get(key);
		return v == null ? 0 : v;
	}

	public synchronized int mfeSetCallbackDatLen(int len) {
		return 0;
	}

	public synchronized int mfeInit(int sampleRate, int codingMode) {
		return 0;
	}

	public synchronized int mfeOpen() {
		return 0;
	}

	public synchronized int mfeStop() {
		return 0;
	}

	public synchronized int mfeClose() {
		return 0;
	}

	public synchronized int mfeExit() {
		return 0;
	}
}
