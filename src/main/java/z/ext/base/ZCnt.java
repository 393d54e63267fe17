package z.ext.base;

import java.util.HashMap;
import java.util.Map;

/**
 * 按键管理对象的容器
 *
 */
public class ZCnt
{
	protected Map<String, Object> mObjs = new HashMap<String, Object>();

	/**
	 * Returns the object the key held before, or null.
	 */
	public synchronized Object addObj(String sKey, Object obj){
		return mObjs!=null? mObjs.put(sKey, obj) : null;
	}

	public synchronized Object findObj(String sKey){
		return mObjs!=null? mObjs.get(sKey) : null;
	}

	/**
	 * Returns the removed object, or null.
	 */
	public synchronized Object removeObj(String sKey){
		return mObjs!=null? mObjs.remove(sKey) : null;
	}
}
