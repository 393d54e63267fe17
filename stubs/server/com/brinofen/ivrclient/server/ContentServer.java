package com.brinofen.ivrclient.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement for the app's content server, which can't be had: a small HTTP server (JDK
 * com.sun.net.httpserver) that speaks the client's protocol. It answers every command the client
 * sends (POST .../index.php?cmd=<cmd>, form field requestParams holding JSON) from the data file
 * /ivr-data.json on the classpath and the request, and serves the media the answers point at
 * (audio with Range, lyrics, pictures, radio playlists, the update package, the agreement pages)
 * and the avatar upload, all under its own address. Billing is a stand-in that answers unpaid
 * unless a test marks a purchase or the monthly plan paid.
 *
 * The app is pointed at it with the system property ivr.server=host:port.
 * By hand: java -cp <classes>:<dir holding ivr-data.json> com.brinofen.ivrclient.server.ContentServer [port] [host]
 */
public final class ContentServer {

	private final HttpServer http;
	private final ExecutorService pool;
	private final Commands commands;
	private final String address;
	private final Map<String, byte[]> cache = new ConcurrentHashMap<String, byte[]>();

	private ContentServer(String host, int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(host, port), 0);
		address = host + ":" + http.getAddress().getPort();
		commands = new Commands(Commands.map(Json.parse(readData())), "http://" + address);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "content-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server on a free loopback port (127.0.0.1); address() gives its host:port. */
	public static ContentServer start() {
		return start("127.0.0.1", 0);
	}

	public static ContentServer start(String host, int port) {
		try {
			return new ContentServer(host, port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** host:port, the value for the ivr.server property. */
	public String address() {
		return address;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The login code last issued by register_code for the phone (it would go out by SMS), or null. */
	public String smsCode(String phone) {
		return commands.smsCode(phone);
	}

	/** Marks a song or album (by id) as paid for the phone: it is then bought ("3") and pay for it succeeds. */
	public void markPurchased(String phone, String id) {
		commands.markPurchased(phone, id);
	}

	/** Marks the monthly plan paid (for 30 days from today) or unpaid for the phone. */
	public void markMonthlyPaid(String phone, boolean paid) {
		commands.markMonthlyPaid(phone, paid);
	}

	/** The behaviour events received, one map per event (its fields plus imei, ver, channelcode). */
	public List<Map<String, Object>> behaviours() {
		return commands.behaviours();
	}

	/** The feedback entries received (content, contact, user, imei, ver). */
	public List<Map<String, Object>> feedbacks() {
		return commands.feedbacks();
	}

	/** The avatar picture uploaded for the phone, or null. */
	public byte[] avatar(String phone) {
		return commands.avatar(phone);
	}

	/** The ids in the phone's collection, newest first. */
	public List<String> collection(String phone) {
		return commands.collection(phone);
	}

	/** Releases a new app version: appupdate answers it as the current one, and its package is served. */
	public void releaseVersion(String version) {
		commands.releaseVersion(version);
	}

	/** Puts the server under maintenance (every command answers errorcode 999) or back in service. */
	public void setMaintenance(boolean on) {
		commands.setMaintenance(on);
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String host = args.length > 1 ? args[1] : "127.0.0.1";
		ContentServer server = start(host, port);
		System.out.println("[content server] listening on http://" + server.address()
				+ " - start the app with -Divr.server=" + server.address());
	}

	private static String readData() throws IOException {
		try (InputStream in = ContentServer.class.getResourceAsStream("/ivr-data.json")) {
			if (in == null) {
				throw new IOException("/ivr-data.json is not on the classpath");
			}
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	// ---------------------------------------------------------------- routing

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			type = type == null ? "" : type.toLowerCase();
			if (ex.getRequestMethod().equals("POST") && (type.startsWith("multipart/form-data") || type.startsWith("image/"))) {
				upload(ex, type);
			} else if (path.startsWith("/media/")) {
				media(ex, path.substring("/media/".length()));
			} else if (path.startsWith("/pages/") && path.endsWith(".html")
					&& commands.page(path.substring(7, path.length() - 5)) != null) {
				send(ex, 200, "text/html; charset=utf-8", commands.page(path.substring(7, path.length() - 5)).getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith("/index.php")) {
				command(ex);
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void command(HttpExchange ex) throws IOException {
		Map<String, String> form = form(ex.getRequestURI().getRawQuery());
		form.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		Map<String, Object> req = null;
		if (form.get("requestParams") != null) {
			try {
				Object parsed = Json.parse(form.get("requestParams"));
				req = parsed instanceof Map ? Commands.map(parsed) : null;
			} catch (IllegalArgumentException e) {
				req = null;
			}
		}
		Map<String, Object> out = commands.answer(form.get("cmd"), req);
		send(ex, 200, "application/json; charset=utf-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
	}

	/** The avatar: a multipart body (the file part, user or phone from a field or the query) or a bare image body. */
	private void upload(HttpExchange ex, String type) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		Map<String, String> query = form(ex.getRequestURI().getRawQuery());
		String phone = query.containsKey("user") ? query.get("user") : query.get("phone");
		byte[] picture = body;
		if (type.startsWith("multipart/form-data")) {
			picture = null;
			Map<String, String> fields = new LinkedHashMap<String, String>();
			for (byte[][] part : Multipart.parts(body, ex.getRequestHeaders().getFirst("Content-Type"))) {
				String head = new String(part[0], StandardCharsets.UTF_8);
				String name = Multipart.attribute(head, "name");
				if (Multipart.attribute(head, "filename") != null || picture == null && head.toLowerCase().contains("content-type: image/")) {
					picture = part[1];
				} else if (name != null) {
					fields.put(name, new String(part[1], StandardCharsets.UTF_8));
				}
			}
			if (phone == null) {
				phone = fields.containsKey("user") ? fields.get("user") : fields.get("phone");
			}
			if (phone == null && fields.containsKey("requestParams")) {
				try {
					phone = Commands.s(Commands.map(Json.parse(fields.get("requestParams"))), "user");
				} catch (IllegalArgumentException e) {
					phone = null;
				}
			}
		}
		Map<String, Object> out = commands.upload(phone, picture);
		send(ex, 200, "application/json; charset=utf-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
	}

	private void media(HttpExchange ex, String path) throws IOException {
		String[] p = path.split("/");
		byte[] bytes = null;
		String type = "application/octet-stream";
		if (p.length == 2 && p[0].equals("audio") && p[1].endsWith(".wav")) {
			String id = p[1].substring(0, p[1].length() - 4);
			Map<String, Object> item = commands.song(id) != null ? commands.song(id) : commands.magazine(id);
			if (item != null) {
				bytes = cache.computeIfAbsent(path, k -> Media.wav(Commands.seconds(item), 220 + Math.floorMod(id.hashCode(), 500)));
				type = "audio/wav";
			}
		} else if (p.length == 2 && p[0].equals("lrc") && p[1].endsWith(".lrc")) {
			Map<String, Object> song = commands.song(p[1].substring(0, p[1].length() - 4));
			if (song != null && song.get("lyric") instanceof List) {
				bytes = String.join("\n", Commands.strings(song.get("lyric"))).getBytes(StandardCharsets.UTF_8);
				type = "text/plain; charset=utf-8";
			}
		} else if (p.length == 2 && p[0].equals("pic") && p[1].endsWith(".png") && p[1].length() > 6) {
			bytes = cache.computeIfAbsent(path, k -> picture(p[1].substring(0, 1), p[1]));
			type = "image/png";
		} else if (p.length == 2 && p[0].equals("avatar") && p[1].endsWith(".jpg")) {
			bytes = commands.avatar(p[1].substring(0, p[1].length() - 4));
			type = "image/jpeg";
		} else if (p.length == 3 && p[0].equals("radio") && commands.radio(p[1]) != null) {
			Map<String, Object> radio = commands.radio(p[1]);
			int segments = radio.get("segments") == null ? 3 : Integer.parseInt(Commands.s(radio, "segments"));
			if (p[2].equals("index.m3u8")) {
				StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n");
				for (int i = 0; i < segments; i++) {
					sb.append("#EXTINF:10.0,\n").append(i).append(".mp3\n");
				}
				sb.append("#EXT-X-ENDLIST\n");
				bytes = sb.toString().getBytes(StandardCharsets.UTF_8);
				type = "application/vnd.apple.mpegurl";
			} else if (p[2].matches("\\d+\\.mp3") && Integer.parseInt(p[2].substring(0, p[2].length() - 4)) < segments) {
				bytes = cache.computeIfAbsent("radio-segment", k -> Media.mp3Silence(10));
				type = "audio/mpeg";
			}
		} else if (p.length == 2 && p[0].equals("app") && p[1].endsWith(".apk")) {
			String version = commands.appVersion();
			bytes = cache.computeIfAbsent("app-" + version, k -> Media.updatePackage(version));
			type = "application/vnd.android.package-archive";
		}
		if (bytes == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			sendRange(ex, type, bytes);
		}
	}

	/** Solid PNG; the first letter of the name gives the shape: i icon, p poster, a ad, s splash, b banner. */
	private static byte[] picture(String shape, String name) {
		int rgb = 0x404040 | (name.hashCode() & 0xBFBFBF);
		switch (shape) {
			case "p":
				return Media.png(480, 270, rgb);
			case "a":
				return Media.png(480, 200, rgb);
			case "s":
				return Media.png(480, 800, rgb);
			case "b":
				return Media.png(480, 120, rgb);
			default:
				return Media.png(120, 120, rgb);
		}
	}

	// ---------------------------------------------------------------- HTTP helpers

	/** Whole file (200), or the first range of a Range header (206; an end past the file is clamped). */
	private static void sendRange(HttpExchange ex, String type, byte[] bytes) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		Headers h = ex.getResponseHeaders();
		h.set("Accept-Ranges", "bytes");
		if (range == null || !range.trim().startsWith("bytes=")) {
			send(ex, 200, type, bytes);
			return;
		}
		String spec = range.trim().substring(6).split(",")[0].trim();
		int dash = spec.indexOf('-');
		long from;
		long to;
		try {
			if (dash == 0) {
				from = Math.max(0, bytes.length - Long.parseLong(spec.substring(1)));
				to = bytes.length - 1;
			} else {
				from = Long.parseLong(spec.substring(0, dash));
				to = dash == spec.length() - 1 ? bytes.length - 1 : Math.min(Long.parseLong(spec.substring(dash + 1)), bytes.length - 1);
			}
		} catch (NumberFormatException | StringIndexOutOfBoundsException e) {
			send(ex, 200, type, bytes);
			return;
		}
		if (from >= bytes.length || from > to) {
			h.set("Content-Range", "bytes */" + bytes.length);
			send(ex, 416, "text/plain", new byte[0]);
			return;
		}
		byte[] part = new byte[(int) (to - from + 1)];
		System.arraycopy(bytes, (int) from, part, 0, part.length);
		h.set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
		send(ex, 206, type, part);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		if (head) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
		}
		ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	/** Decodes application/x-www-form-urlencoded text (UTF-8). */
	private static Map<String, String> form(String text) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (text == null || text.isEmpty()) {
			return map;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (IllegalArgumentException | UnsupportedEncodingException e) {
				map.put(key, value);
			}
		}
		return map;
	}

	/** Splits a multipart/form-data body into [headers, content] pairs. */
	static final class Multipart {

		private Multipart() {
		}

		static List<byte[][]> parts(byte[] body, String contentType) {
			List<byte[][]> parts = new ArrayList<byte[][]>();
			int b = contentType.toLowerCase().indexOf("boundary=");
			if (b < 0) {
				return parts;
			}
			String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
			byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delimiter, 0);
			while (pos >= 0) {
				int start = pos + delimiter.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
					break;
				}
				start = skipLineEnd(body, start);
				int next = indexOf(body, delimiter, start);
				if (next < 0) {
					break;
				}
				int end = next;
				if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
					end -= 2;
				} else if (end >= 1 && body[end - 1] == '\n') {
					end -= 1;
				}
				byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
				int split = indexOf(body, crlf2, start);
				int skip = 4;
				if (split < 0 || split > end) {
					split = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
					skip = 2;
				}
				if (split >= 0 && split <= end) {
					byte[] head = Arrays.copyOfRange(body, start, split);
					byte[] content = Arrays.copyOfRange(body, Math.min(split + skip, end), end);
					parts.add(new byte[][] {head, content});
				}
				pos = next;
			}
			return parts;
		}

		/** The value of name="..." in a part's headers, or null. */
		static String attribute(String head, String name) {
			Matcher m = Pattern.compile("(?i)[; ]" + name + "=\"([^\"]*)\"").matcher(head);
			return m.find() ? m.group(1) : null;
		}

		private static int skipLineEnd(byte[] b, int i) {
			if (i < b.length && b[i] == '\r') {
				i++;
			}
			if (i < b.length && b[i] == '\n') {
				i++;
			}
			return i;
		}

		private static int indexOf(byte[] data, byte[] pattern, int from) {
			outer:
			for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
				for (int j = 0; j < pattern.length; j++) {
					if (data[i + j] != pattern[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}
	}
}
