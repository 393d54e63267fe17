package org.zalvilor.utils.thread;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.zalvilor.utils.LogUtil;

/**
 * If a newly arrived task can not execute immediately, the thread pool uses a
 * message queue to store these pending tasks.
 * This works like a buffer that more tasks can be submitted than there are threads to execute them.
 */
public class ThreadPoolManager {
	private String LOGTAG = "ThreadPoolManager";
	// Singleton instance.
	private static ThreadPoolManager instance = null;
	// Number of core threads.
	private final static int corePoolSize = 8;
	// Maximum threads.
	private final static int maximumPoolSize = 32;
	// Seconds an idle thread above corePoolSize is kept alive.
	private final static int keepAliveTime = 10;
	// Thread pools in the task queue.
	private BlockingQueue<Runnable> workQueue;
	// Thread pool.
	private ThreadPoolExecutor executor;
	// Tasks added to the pool and not yet completed or cancelled.
	private final Set<ITask> runningSet;

	public static ThreadPoolManager getInstance() {
		if(instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	private ThreadPoolManager() {
		// 100 queued tasks at most; new threads up to 32 are created only after the queue is full.
		workQueue = new ArrayBlockingQueue<Runnable>(100);
		runningSet = Collections.synchronizedSet(new HashSet<ITask>());
		executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
				TimeUnit.SECONDS, workQueue, new ThreadPoolExecutor.DiscardPolicy());
	}

	/**
	 * Add your own task to the thread pool.
	 */
	public void addTask(ITask task) {
		// Task is tracked before it runs; executed even when untracked.
		if(!isNoPutTask(task)) {
			runningSet.add(task);
		}

		// A discarded task stays in runningSet until complete or cancel removes it.
		executor.execute(task);
	}

	private boolean isNoPutTask(ITask task) {
		if(task != null && task.getName() != null
				&& task.getName().startsWith("@Service")) {
			LogUtil.w(LOGTAG, "[ThreadPoolManager] put into pool is not keeping pointer: "+
					task.getName());
			return true;
		}
		return false;
	}

	/**
	 * Returns the live set, not a copy.
	 */
	public Set<ITask> getRunningTask() {
		return runningSet;
	}

	/**
	 * Release threads.
	 */
	public void complete(ITask task) {
		// Runs before the null check; removing null from a HashSet is allowed.
		runningSet.remove(task);
		if(task != null) {
			task.cancel();
			// Release points to the real thread object variable.
			task.released();
			LogUtil.v(LOGTAG, "[ThreadPoolManager] task name is: ["+task.getName()+
					"] had completed.");
		}
	}

	/**
	 * Cancel task running, {@link #complete(ITask)}
	 */
	private synchronized void cancelTask(ITask task) {
		// cancel runs before removal so the task is stopped while still tracked.
		if(task != null) { // Mind the order.
			LogUtil.v(LOGTAG, "[ThreadPoolManager] task name is: ["+task.getName()+
					"] had cancelled.");
			task.cancel();
			runningSet.remove(task);
		}
	}

	/**
	 * Cancel task running by name.
	 */
	public void cancelTask(String taskName) {
		synchronized (runningSet) {
			Iterator<ITask> iter = runningSet.iterator();
			while (iter.hasNext()) {
				ITask task = iter.next();
				// Only RUNNING tasks match; a null name throws here.
				if (task.getState() == ITask.RUNNING
						&& task.getName().equals(taskName)) {
					LogUtil.v(LOGTAG, "[ThreadPoolManager] Found task [" + taskName
							+ "] from Set.");
					cancelTask(task);
					// Stops after the first match, so only one task with that name is cancelled.
					break;
				}
			}
		}
	}

	public long getTaskCount() {
		return executor.getTaskCount();
	}

	public int getPoolSize() {
		return executor.getPoolSize();
	}

	/**
	 * Close thread pool.
	 */
	public void close() {
		executor.shutdown();
	}

	public boolean taskIsRunning(String taskName) {
		synchronized (runningSet) {
			Iterator<ITask> itera=runningSet.iterator();
			while(itera.hasNext()){
				ITask iTask=itera.next();
				// Logs every tracked task name on each check.
				LogUtil.e(LOGTAG,"task name:"+iTask.getName());
				// Matches by name only, whatever the task's state.
				if(taskName.equals(iTask.getName()))
					return true;
			}
		}
		return false;
	}
}
