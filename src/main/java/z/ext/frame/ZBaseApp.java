/*
 * On create, this Application builds the global registry, stores itself under ZKeys.kAppContext
 * and publishes the registry as ZGlobalMgr's shared instance. On terminate it removes itself from
 * the registry, closes the registry and drops it.
 */
package z.ext.frame;

import android.app.Application;
import android.util.Log;

import z.ext.base.ZGlobalMgr;

public class ZBaseApp extends Application
{
	private ZGlobalMgr mGlobals = null;

	private static void _log(String txt){
		Log.e("ZBaseApp", txt);
	}

	public void onCreate(){
		_log("onCreate,init GlobalMgr");
		super.onCreate();
		mGlobals = new ZGlobalMgr();
		mGlobals.addObj(ZKeys.kAppContext, this);
		ZGlobalMgr.setInstance(mGlobals);
	}

	public void onLowMemory(){
		_log("onLowMemory");
		super.onLowMemory();
	}

	public void onTerminate(){
		_log("onTerminate");
		if(mGlobals!=null){
			// Removing the entry first keeps the close loop in ZGlobalMgr from reaching the
			// Application.
			mGlobals.removeObj(ZKeys.kAppContext);
			mGlobals.close();
			mGlobals = null;
		}
		super.onTerminate();
	}

	public void onTrimMemory(int level){
		_log("onTrimMemory,level="+level);
		super.onTrimMemory(level);
	}
}
