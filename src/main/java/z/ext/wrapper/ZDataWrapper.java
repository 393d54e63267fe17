/*
 * Keeps objects in one process-wide container so that only a short string key needs to pass
 * through serialization. The container is registered in the global registry under this class's
 * name and is created on the first store. Storing wraps the object in a ZItem and files it under
 * the key that the item makes. Redeeming removes the entry and hands back the object, so each key
 * works once. ZData is the serializable handle that carries that key.
 */
package z.ext.wrapper;

import java.io.Closeable;
import java.io.Serializable;

import z.ext.base.ZCnt;
import z.ext.base.ZGlobalMgr;
import z.ext.base.ZKeyCnt;

public final class ZDataWrapper extends ZCnt implements Closeable, Runnable {
	
	public static final class ZItem extends ZKeyCnt {
		
		public long mTime = System.currentTimeMillis();
		/**
		 * 1000 * 60 = 60000 milliseconds, one minute.
		 */
		public long mDur = 1000 * 60;
		
		public ZItem(Object objAny) {
			super(objAny);
		}
	}
	
	public static final class ZData implements Serializable {
		
		private static final long serialVersionUID = 739944919584502674L;
		
		private String mObjID = null;
		
		public ZData(Object obj) {
			mObjID = ZDataWrapper.setObjectAndFetchKey(obj);
		}
		
		public Object fetchObject() {
			Object obj = ZDataWrapper.getObjectAndRemoveKey(mObjID);
			// Clearing the key makes a second fetch on this handle return null.
			mObjID = null;
			return obj;
		}
	}
	
	private long mAccessTime = System.currentTimeMillis();
	
	// Get the global ZDataWrapper(maybe not exist)
	private static ZDataWrapper getCntEx() {
		return (ZDataWrapper)ZGlobalMgr.getGlobalObj(ZDataWrapper.class.getName());
	}
	
	// Get the global ZDataWrapper(maybe not exist and create one)
	private static ZDataWrapper getCnt() {
		ZDataWrapper zw = getCntEx();
		// Create a default ZDataWrapper
		if(zw == null) {
			zw = new ZDataWrapper();
			ZGlobalMgr.setGlobalObj(ZDataWrapper.class.getName(), zw );
		}
		return zw;
	}
	
	private void add(String sKey, ZItem zi) {
		addObj(sKey, zi);
		mAccessTime = System.currentTimeMillis();
	}
	
	private ZItem remove(String sKey) {
		mAccessTime = System.currentTimeMillis();
		return (ZItem)removeObj(sKey);
	}
	
	public static String setObjectAndFetchKey(Object objAny) {
		ZItem zi = new ZItem(objAny);
		String sKey = zi.makeStringKey();
		getCnt().add(sKey, zi);
		return sKey;
	}
	
	public static Object getObjectAndRemoveKey(String sKey) {
		Object o = null;
		// getCntEx is checked first so that redeeming a key never creates the container, and a
		// null or empty key returns null at once.
		if(sKey != null && sKey.length() >= 1 && getCntEx() != null) {
			ZItem zi = getCnt().remove(sKey);
			if(zi != null) {
				o = zi.setObj(null);
			}
		}
		return o;
	}
	
	public void run() {
	}
	
	public void close() {
	}
}
