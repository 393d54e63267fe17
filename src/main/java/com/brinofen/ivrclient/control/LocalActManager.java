package com.brinofen.ivrclient.control;

import android.app.Activity;

/**
 * Registry of the open activities, so that exit can finish them all.
 */
public class LocalActManager extends MyActivitManager {

	/**
	 * Takes act out of the registry (the counterpart of addActivity).
	 */
	public void clearActivity(Activity act) {
		removeActivity(act);
	}

	/**
	 * Finishes every registered activity.
	 */
	public void finishActivity() {
		clearAll();
	}
}
