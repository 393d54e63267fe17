package z.ext.wrapper;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts runnables to the main (UI) thread.
 */
public final class ZUIThread
{
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private static Handler handler(){
		return sHandler;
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
