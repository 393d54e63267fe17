/*
 * Holds a single object and can close it when it is Closeable. It also builds keys from the
 * holder's own hashCode, not the held object's.
 */
package z.ext.base;

import java.io.Closeable;
import java.io.IOException;

/**
 * 管理实现了 Closeable 接口的对象
 *
 */
public class ZKeyCnt implements Closeable
{
	public Object mObj = null;

	public ZKeyCnt(){}

	public ZKeyCnt(Object obj){
		mObj = obj;
	}

	public Object setObj(Object obj){
		Object old = mObj;
		mObj = obj;
		return old;
	}

	public void clear(){
		mObj = null;
	}

	public Object getObj(){
		return mObj;
	}

	/**
	 * The field is cleared before c.close(), so even a throwing close leaves the holder empty and
	 * a repeat call closes nothing twice.
	 */
	@Override
	public void close() throws IOException {
		if(mObj!=null){
			if (!(mObj instanceof Closeable)) {
				mObj = null;
			}
			else{
				Closeable c = (Closeable)mObj;
				mObj = null;
				c.close();
			}
		}
	}

	public String makeStringKey(){
		// For example, a held String gives "java.lang.String@" followed by this holder's hash.
		return mObj!=null ? new StringBuilder(mObj.getClass().getName()).append('@').append(hashCode()).toString() : "null@null";
	}

	public int makeIntKey(){
		return hashCode();
	}

	@Override
	protected void finalize() throws Throwable {
		clear();
		super.finalize();
	}
}
