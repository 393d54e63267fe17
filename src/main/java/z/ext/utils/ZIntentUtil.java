/*
 * Sends any object through an Intent by storing it in ZDataWrapper and putting only a serializable
 * ZData key holder in the extra. Fetching redeems the key and removes the stored entry, so a later
 * fetch of the same key gets null.
 */
package z.ext.utils;

import android.app.Activity;
import android.content.Intent;

import z.ext.wrapper.ZDataWrapper.ZData;

public class ZIntentUtil {
	
	public static Object fetchExtraObj(Activity act, String sKey) {
		return ((ZData)act.getIntent().getSerializableExtra(sKey)).fetchObject();
	}

	public static Object fetchExtraObj(Intent it, String sKey) {
		return ((ZData)it.getSerializableExtra(sKey)).fetchObject();
	}

	public static void setExtraObj(Intent it, String sKey, Object objAny) {
		it.putExtra(sKey, new ZData(objAny));
	}
}
