package org.zalvilor.utils;

import android.content.Context;
import android.os.Build;

import com.brinofen.ivrclient.data.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Uncaught-exception handler: writes a crash report under Constant.PAHT_ROOT + "/crash", then
 * hands the exception on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public CrashHandler() {
	}

	/**
	 * Keeps the context and installs this handler as the default one.
	 */
	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			saveReport(thread, ex);
		} catch (Throwable t) {
			LogUtil.e(TAG, "crash report not written: " + t);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			ex.printStackTrace();
		}
	}

	private void saveReport(Thread thread, Throwable ex) throws Exception {
		Date now = new Date();
		StringBuilder sb = new StringBuilder();
		sb.append("time: ")
				.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now))
				.append('\n');
		if (mContext != null) {
			sb.append("version: ").append(DeviceUtil.getAppVersionName(mContext)).append('\n');
		}
		sb.append("device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
				.append('\n');
		sb.append("os: ").append(Build.VERSION.RELEASE).append(" (sdk ")
				.append(Build.VERSION.SDK_INT).append(")\n");
		sb.append("thread: ").append(thread == null ? "" : thread.getName()).append("\n\n");
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		pw.flush();
		sb.append(sw);

		File dir = new File(Constant.PAHT_ROOT + "/crash");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, "crash-"
				+ new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(now) + ".log");
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(sb.toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
		LogUtil.e(TAG, "crash report written to " + file.getPath());
	}
}
