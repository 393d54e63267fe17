package org.zalvilor.utils.thread;

/**
 * Base with no-op defaults; getState returns 0 and getName null, so such tasks are never cancelled
 * by name.
 */
public abstract class SimpleTask implements ITask {

	@Override
	public int getState() {
		return 0;
	}

	@Override
	public void cancel() {

	}
	
	@Override
	public void released() {
		
	}
	
	@Override
	public String getName() {
		return null;
	}
}
