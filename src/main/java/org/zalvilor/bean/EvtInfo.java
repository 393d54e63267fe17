/*
 * Plain holder for one event: a code, an argument, optional text and an object, with -1 and null
 * as the unset values; toString prints every field but mObject.
 */
package org.zalvilor.bean;

public class EvtInfo {
	public int mEvt = -1;
	public int mArg = -1;
	public String mExtra = null;
	public Object mObject = null;
	
	public String toString(){
		return new StringBuilder(EvtInfo.class.getName()).append(":(")
			.append(mEvt).append(",").append(mArg)
			.append(",").append(mExtra).append(")")
			.toString();
	}
}
