package z.ext.wrapper;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Posts runnables to one background thread with its own Looper, started on first use.
 */
public final class ZWorkThread
{
	private static HandlerThread s_thread = null;

	private static Handler s_handler = null;

	private static synchronized Handler handler(){
		if(s_handler==null){
			s_thread = new HandlerThread("ZWorkThread");
			s_thread.start();
			s_handler = new Handler(s_thread.getLooper());
		}
		return s_handler;
	}

	public static boolean postRunnable(Runnable r){
		return handler().post(r);
	}

	public static boolean postAtTime(Runnable r, long uptimeMillis){
		return handler().postAtTime(r, uptimeMillis);
	}

	public static boolean postDelayed(Runnable r, long delayMillis){
		return handler().postDelayed(r, delayMillis);
	}

	public static void removeRunnable(Runnable r){
		handler().removeCallbacks(r);
	}
}
