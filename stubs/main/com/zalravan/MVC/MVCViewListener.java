package com.zalravan.MVC;

/**
 * Stand-in for the callbacks of the speech-recognition SDK's view, which can't be had here.
 * Messages: 111 = recording started, the user may speak; 6 = the view has quit.
 */
public interface MVCViewListener {

	void onMVCMessage(int id, Object obj, Object obje);

	void onMVCResult(MVCResult rslt);
}
