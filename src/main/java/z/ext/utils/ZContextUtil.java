/*
 * Turns an argument that is either text or a string resource id into a string, and fetches the
 * Application context kept in the global registry under "app".
 */
package z.ext.utils;

import android.content.Context;

import z.ext.base.ZGlobalMgr;

public class ZContextUtil {
	
	public static String getRealString(Context ctx, Object idOrStr) {
		if(idOrStr instanceof String) {
			return (String)idOrStr;
		} else if(idOrStr instanceof Integer) {
			return ctx.getString((Integer)idOrStr);
		} else {
			// Any other type, null included, gives null.
			return null;
		}
	}
	
	// Global Application object
	public static Context getApp() {
		return (Context)ZGlobalMgr.getGlobalObj("app");
	}
}
