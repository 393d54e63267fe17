/*
 * Callback through which code reports whether an asynchronous measurement is currently running.
 */
package org.zalvilor.view;

public interface InMeasureListener {
	/**更新此时正在异步计算中*/
	public void setInMeasure(boolean inMeasure);
}
