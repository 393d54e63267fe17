package com.brinofen.ivrclient;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.Closeable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.brinofen.ivrclient.host.HostRunner;

import android.os.Looper;

/**
 * The global object store and the work thread, as the app uses them. One test a class: each class
 * runs in its own process (JVM), as the app's singletons expect.
 */
@RunWith(HostRunner.class)
public class HBaseAppTest {

	@Test
	public void globalObjectsAreKeptAndClosedAndWorkRunsOnItsLooper() throws InterruptedException {
		final boolean[] closed = { false };
		Closeable first = () -> closed[0] = true;
		assertNull(HBaseApp.setGlobalObjs("key", first));
		assertSame(first, HBaseApp.getGlobalObjs("key"));
		assertSame(first, HBaseApp.setGlobalObjs("key", first));
		HBaseApp.unsetGlobalObjs("key");
		assertTrue(closed[0]);
		assertNull(HBaseApp.getGlobalObjs("key"));

		AtomicReference<Looper> ran = new AtomicReference<Looper>();
		CountDownLatch done = new CountDownLatch(1);
		assertTrue(HBaseApp.post2WorkRunnable(() -> {
			ran.set(Looper.myLooper());
			done.countDown();
		}));
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertTrue(ran.get() != null && ran.get() != Looper.getMainLooper());
	}
}
