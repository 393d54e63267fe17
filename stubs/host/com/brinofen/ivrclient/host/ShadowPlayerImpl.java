package com.brinofen.ivrclient.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import jni.media.m3u8.PlayerImpl;

/**
 * Stand-in for the native m3u8 radio player library ("m3u8-jni-player"), which can't be had on
 * this host: a Robolectric shadow supplying PlayerImpl's native methods. Play fetches the m3u8
 * playlist over HTTP on a background thread and reports through PlayerImpl.onEvent what the
 * player reports: Start, Connecting, then Playing (code = playlist length in bytes), or
 * Err_OpenUrl (code = HTTP status, -1 when there was no answer) when the fetch fails and
 * Err_ParseStream when the answer is not an m3u8 playlist. Stop reports Stop for a running
 * session. No audio is decoded or played.
 */
@Implements(PlayerImpl.class)
public class ShadowPlayerImpl {

	private static final int TIMEOUT_MS = 15000;
	private static final AtomicInteger sNextHandle = new AtomicInteger(1);

	@RealObject
	private PlayerImpl realPlayer;

	/** The running play session, null when idle. */
	private Session mSession;

	@Implementation
	protected int Init() {
		return sNextHandle.getAndIncrement();
	}

	@Implementation
	protected void Play(int jniobj, String m3u8url) {
		Session session;
		synchronized (this) {
			// A new play replaces the running one without a Stop event.
			if (mSession != null) {
				mSession.cancelled = true;
			}
			session = new Session(m3u8url);
			mSession = session;
		}
		Thread t = new Thread(session, "m3u8-player");
		t.setDaemon(true);
		t.start();
	}

	@Implementation
	protected void Stop(int jniobj) {
		Session session;
		synchronized (this) {
			session = mSession;
			mSession = null;
		}
		if (session != null) {
			session.cancelled = true;
			event(PlayerImpl.Evt_Stop, 0, null);
		}
	}

	@Implementation
	protected void Release(int jniobj) {
		synchronized (this) {
			if (mSession != null) {
				mSession.cancelled = true;
				mSession = null;
			}
		}
	}

	private void event(int evt, int code, String desp) {
		ReflectionHelpers.callInstanceMethod(realPlayer, "onEvent",
				ClassParameter.from(int.class, evt),
				ClassParameter.from(int.class, code),
				ClassParameter.from(String.class, desp));
	}

	private class Session implements Runnable {
		final String url;
		volatile boolean cancelled;

		Session(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			event(PlayerImpl.Evt_Start, 0, url);
			if (cancelled) {
				return;
			}
			event(PlayerImpl.Evt_Connecting, 0, url);
			int status = -1;
			byte[] body = null;
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(TIMEOUT_MS);
				conn.setReadTimeout(TIMEOUT_MS);
				status = conn.getResponseCode();
				if (status == HttpURLConnection.HTTP_OK) {
					body = readAll(conn.getInputStream());
				}
			} catch (IOException e) {
				body = null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			if (cancelled) {
				return;
			}
			if (body == null) {
				event(PlayerImpl.Err_OpenUrl, status, url);
				return;
			}
			String text = new String(body, java.nio.charset.StandardCharsets.UTF_8);
			if (text.startsWith("\uFEFF")) {
				text = text.substring(1);
			}
			if (!text.trim().startsWith("#EXTM3U")) {
				event(PlayerImpl.Err_ParseStream, 0, url);
				return;
			}
			event(PlayerImpl.Evt_Playing, body.length, url);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
