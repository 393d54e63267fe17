/*
 * Runs a 60-second resend countdown on a shared TextView and stores the start time in preferences,
 * so a later start or resume can continue a countdown already in progress. start begins or
 * continues the countdown, resume continues only one still running, and stop ends it. A background
 * task polls the clock and pushes each remaining-second value to the text view.
 */
package com.brinofen.ivrclient.control;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import org.zalvilor.utils.PreferencesUtils;
import org.zalvilor.utils.TimeUtils;

public class RegisterCoderTimer {

	private Context context;
	private final String KEYID = "getregistercoderstarttime";
	private static TextView  textView_get_code;
	private static RegisterCoderTimer timer;
	boolean isStart = false;
	boolean isTime = false;
	private RegisterCoderTimer(Context context){
		this.context = context;
	}
	/**
	 * Single shared instance: the first context is kept, while each call swaps in the text view
	 * that later ticks update.
	 */
	public static RegisterCoderTimer getInstance(TextView  text,Context context){
		if(timer == null){
			timer = new RegisterCoderTimer(context);
		}
		textView_get_code = text;
		return timer;
	}
	public void stop(){
		isTime = true;
		// -1 marks no countdown, so the next start stores a fresh time and resume does nothing.
		PreferencesUtils.putLong(context, KEYID, -1);
	}
	public void resume(){
		long curTime = TimeUtils.getCurrentTimeInLong();
		if (!isStart) {
			long time = PreferencesUtils.getLong(context, KEYID);
			// Continues only when the stored start lies within the last 60 seconds.
			if (time > curTime - 60*1000 && time < curTime) {
				isTime = false;
				new UPTimeShowTask(time).execute();
			}
		}
	}
	public void start(){
		long curTime = TimeUtils.getCurrentTimeInLong();
		if (!isStart) {
			long time = PreferencesUtils.getLong(context, KEYID);
			// A start older than 60 seconds is replaced by now; a more recent one is reused, so
			// pressing again mid-countdown does not reset it.
			if (time <= curTime - 60*1000) {
				time = curTime;
				PreferencesUtils.putLong(context, KEYID, time);
			}
			isTime = false;
			new UPTimeShowTask(time).execute();
		}
	}
	private class UPTimeShowTask extends AsyncTask<Void, Integer, Void> {

		private int time=60;
		private long startTime;
		UPTimeShowTask(long startTime){
			this.startTime = startTime;
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			isStart = true;
			while (!isTime) {
				long curTime = TimeUtils.getCurrentTimeInLong();
				// Remaining seconds come from elapsed wall time: a start 45.5 s ago gives 45 whole
				// seconds elapsed, so 15 is shown.
				int addTime =(int) ((curTime - startTime) / 1000);
				int curShow = time - addTime;
				if(curShow > 0){
					publishProgress(curShow);
				}else{
					isTime=true;
					break;
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Both loop exits reach this 0, which re-enables the text view and clears isStart on
			// the UI thread.
			publishProgress(0);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int curTime = values[0];
			if(curTime > 0){
				if(textView_get_code!=null){
					textView_get_code.setText(curTime+"");
					textView_get_code.setTextColor(0xffb2b2b2);
					textView_get_code.setEnabled(false);
				}
			}else{
				isStart = false;
				if(textView_get_code!=null){
					textView_get_code.setText("重发验证码");
					textView_get_code.setTextColor(0xff5c5c5c);
					textView_get_code.setEnabled(true);
				}
			}
		}
	}
}
