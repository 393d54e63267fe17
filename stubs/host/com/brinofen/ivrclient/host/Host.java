package com.brinofen.ivrclient.host;

import com.brinofen.ivrclient.server.ContentServer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host part of the start (Robolectric): the replacement content server that the app reaches
 * through the system property ivr.server, the media that a device's player finds in a data source,
 * a mounted SD card, and what the system does with the activities the app starts.
 */
public final class Host {

	private static ContentServer server;

	/**
	 * Starts the content server once, on the address ivr.server names (or a free loopback port,
	 * which ivr.server is then set to), and lets MediaPlayer read its media.
	 */
	public static synchronized ContentServer server() {
		if (server == null) {
			String address = System.getProperty("ivr.server");
			if (address == null) {
				server = ContentServer.start();
				System.setProperty("ivr.server", server.address());
			} else {
				int colon = address.lastIndexOf(':');
				server = ContentServer.start(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
			}
		}
		ShadowMediaPlayer.setMediaInfoProvider(Host::mediaInfo);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return server;
	}

	/** The duration a player reads from the WAV header of the source; an unreadable source fails at once. */
	public static MediaInfo mediaInfo(DataSource dataSource) {
		String source = ReflectionHelpers.getField(dataSource, "dataSource");
		try (InputStream in = source.startsWith("http") ? new URL(source).openStream()
				: new FileInputStream(new File(source.startsWith("file://") ? source.substring(7) : source))) {
			byte[] header = new byte[44];
			new DataInputStream(in).readFully(header);
			long byteRate = littleEndian(header, 28);
			long dataSize = littleEndian(header, 40);
			return new MediaInfo((int) (dataSize * 1000 / byteRate), 0);
		} catch (Exception e) {
			MediaInfo info = new MediaInfo(0, 0);
			info.scheduleErrorAtOffset(0, 1, 0);
			return info;
		}
	}

	private static long littleEndian(byte[] b, int at) {
		return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (long) (b[at + 3] & 0xff) << 24;
	}
	/**
	 * Child activities of an ActivityGroup know their group, as on a device: the host's shadow of
	 * Activity answers getParent() from its own field, which LocalActivityManager doesn't set.
	 */
	public static void hostActivityGroups() {
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityPreCreated(Activity activity, Bundle state) {
				Activity group = ReflectionHelpers.getField(activity, "mParent");
				if (group != null) {
					shadowOf(activity).setParent(group);
				}
			}
			public void onActivityCreated(Activity activity, Bundle state) {}
			public void onActivityStarted(Activity activity) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
			public void onActivityDestroyed(Activity activity) {}
		});
	}

	/** What the system does with an activity intent the app started: create, start and resume it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper (and the app's own threads, in real time) until the app starts an activity. */
	public static Intent waitForStart(long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null
				&& System.currentTimeMillis() < end) {
			idle(50);
		}
		return next;
	}

	/** A finger's tap on the view: down and up at its centre, and the app's answer to it. */
	public static void tap(View view) throws InterruptedException {
		long now = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(300);
	}

	/** Runs the main looper in real time until the condition holds, 20 s at most. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			idle(100);
		}
	}

	/**
	 * Lets the time pass on the app's clock, with the main looper running, and at least as long in
	 * real time, so the app's own threads and the server can answer.
	 */
	public static void idle(long millis) throws InterruptedException {
		long end = SystemClock.uptimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		} while (SystemClock.uptimeMillis() < end);
	}
}
