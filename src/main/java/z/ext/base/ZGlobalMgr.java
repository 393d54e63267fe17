/*
 * Keeps one shared registry of objects stored under string keys, reached through static helpers
 * that return null and store nothing while no instance is set. Deleting a key also closes its
 * value when that value is Closeable. Closing the registry closes every Closeable value and then
 * drops the whole map.
 */
package z.ext.base;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;

public class ZGlobalMgr extends ZCnt implements Closeable{
	/**
	 * Stays null until setInstance runs, and every static helper below checks it first.
	 */
	private static ZGlobalMgr s_instance = null;

	public static ZGlobalMgr instance() {
		return s_instance;
	}

	/**
	 * Returns the instance it replaces, so the caller can still close the old registry.
	 */
	public static ZGlobalMgr setInstance(ZGlobalMgr obj) {
		ZGlobalMgr tmp = s_instance;
		s_instance = obj;
		return tmp;
	}

	public static <T> T setGlobalObj(String sKey, T newObj){
		return s_instance!=null? (T)s_instance.addObj(sKey, newObj) : null;
	}

	public static <T> T getGlobalObj(String sKey){
		return s_instance!=null? (T)s_instance.findObj(sKey) : null;
	}

	public static <T> T unsetGlobalObj(String sKey){
		return s_instance!=null? (T)s_instance.removeObj(sKey) : null;
	}

	public static void deleteGlobalObj(String sKey){
		Object obj = unsetGlobalObj(sKey);
		// An IOException from close is printed rather than thrown, so deleting a key never fails.
		if(obj!=null && obj instanceof Closeable){
			Closeable c = (Closeable)obj;
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void close() {
		// The map is set to null after clearing, so a second close does nothing; a failing close
		// is printed and the loop moves on to the next value.
		if(mObjs!=null){
			for(Map.Entry<String, Object> i : mObjs.entrySet()){
				if(i.getValue() instanceof Closeable){
					Closeable c = (Closeable)i.getValue();
					try {
						c.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			mObjs.clear();
			mObjs = null;
		}
	}
}
