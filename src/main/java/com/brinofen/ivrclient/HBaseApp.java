/*
 * Makes the running application reachable through a static field while it lives and hands out
 * static shortcuts. These shortcuts forward to the UI-thread and work-thread posting wrappers and
 * to a global object store addressed by string keys. Subclasses reach shared services through
 * these helpers instead of holding the wrappers themselves.
 */
package com.brinofen.ivrclient;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import z.ext.base.ZGlobalMgr;
import z.ext.frame.ZBaseApp;
import z.ext.wrapper.ZUIThread;
import z.ext.wrapper.ZWorkThread;

public class HBaseApp extends ZBaseApp
{
	final static String tag = "HBaseApp";

	protected static HBaseApp s_instance = null;

	Handler mUiHandler = null;

	Handler mWorkHandler = null;

	HandlerThread mWorkThread = null;

	@Override
	public void onCreate()
	{
		Log.e(tag, "onCreate,get instance object now!");
		// Assigned before super.onCreate(), so s_instance is already set while the base class runs
		// its own creation.
		s_instance = this;
		super.onCreate();
	}

	@Override
	public void onLowMemory()
	{
		Log.e(tag, "onLowMemory,some object or class would be recycled!");
		super.onLowMemory();
	}

	@Override
	public void onTerminate()
	{
		Log.e(tag, "onTerminate,app exit,release instance object!");
		// Cleared before super.onTerminate(), so nothing reached through s_instance during the
		// base teardown sees this object.
		s_instance = null;
		super.onTerminate();
	}

	public static boolean post2UIRunnable(Runnable r)
	{
		return ZUIThread.postRunnable(r);
	}

	/**
	 * By its parameter name this takes an absolute uptime timestamp, unlike post2UIDelayed, which
	 * takes a relative delay.
	 */
	public static boolean post2UIAtTime(Runnable r, long uptimeMillis)
	{
		return ZUIThread.postAtTime(r, uptimeMillis);
	}

	public static boolean post2UIDelayed(Runnable r, long delayMillis)
	{
		return ZUIThread.postDelayed(r, delayMillis);
	}

	public static void removeUIRunnable(Runnable r)
	{
		ZUIThread.removeRunnable(r);
	}

	public static boolean post2WorkRunnable(Runnable r)
	{
		return ZWorkThread.postRunnable(r);
	}

	public static boolean post2WorkAtTime(Runnable r, long uptimeMillis)
	{
		return ZWorkThread.postAtTime(r, uptimeMillis);
	}

	public static boolean post2WorkDelayed(Runnable r, long delayMillis)
	{
		return ZWorkThread.postDelayed(r, delayMillis);
	}

	public static void removeWorkRunnable(Runnable r)
	{
		ZWorkThread.removeRunnable(r);
	}

	public static <T> T setGlobalObjs(String sKey, T newObj)
	{
		return ZGlobalMgr.setGlobalObj(sKey, newObj);
	}

	/**
	 * The generic result type is inferred at the call site, so a caller that assumes the wrong
	 * type for a key fails only where it uses the value.
	 */
	public static <T> T getGlobalObjs(String sKey)
	{
		return ZGlobalMgr.getGlobalObj(sKey);
	}

	public static void unsetGlobalObjs(String sKey)
	{
		ZGlobalMgr.deleteGlobalObj(sKey);
	}
}
