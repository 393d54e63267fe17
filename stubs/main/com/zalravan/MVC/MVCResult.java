package com.zalravan.MVC;

import java.util.ArrayList;

/**
 * Stand-in for a result of the speech-recognition SDK, which can't be had here. A recognition
 * result has rsltType "RecognizeRslt" and the recognised phrases in recRslt.textLst.
 */
public class MVCResult {

	public static class RecRslt {
		public ArrayList<String> textLst = new ArrayList<String>();
	}

	public String rsltType;
	public RecRslt recRslt;
}
