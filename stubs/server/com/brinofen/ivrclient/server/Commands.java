package com.brinofen.ivrclient.server;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;

/**
 * Part of the replacement content server (see ContentServer): the answer to each command, worked
 * out from the data file and the request, and the state the commands keep (codes, users,
 * collections, purchases marked by tests, behaviour and feedback).
 */
final class Commands {

	/** login: the code is not the one issued for the phone. */
	static final int ERR_WRONG_CODE = 1;
	/** an id (album, song, magazine, special, radio, cp, user) the data does not hold. */
	static final int ERR_UNKNOWN_ID = 2;
	/** a required request field is missing, empty or malformed. */
	static final int ERR_MISSING_FIELD = 3;
	/** cmd is not one the server answers. */
	static final int ERR_UNKNOWN_CMD = 4;
	/** register_code failure; the client shows the server's message. */
	static final int ERR_REGISTER = 200005;
	static final int ERR_BLACK_LIST = 800001;
	/** every command while the server is under maintenance. */
	static final int ERR_MAINTENANCE = 999;
	/** pay: the purchase was not paid (the stand-in's answer unless a test marked it). */
	static final int PAY_UNPAID = 800010;
	static final int PAY_PHONE = 800013;
	static final int PAY_EMPTY = 800014;
	static final int PAY_ENVELOPE = 800016;
	static final int PAY_UNKNOWN_ITEM = 800017;

	private static final int MONTHLY_DAYS = 30;
	private static final String[] COUNTERS = {"playNum", "downNum", "callNum", "testNum", "subjectplayNum", "play_num"};

	/** A refusal: answered as an envelope with this code and message. */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;

		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final Map<String, Object> data;
	private final String base;
	private final KeyPair keys;
	private final SecureRandom random = new SecureRandom();

	private final Map<String, Map<String, Object>> albums = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, Map<String, Object>> songs = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, String> songAlbum = new HashMap<String, String>();
	private final Map<String, Map<String, Object>> magazines = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, Map<String, Object>> specials = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, Map<String, Object>> radios = new LinkedHashMap<String, Map<String, Object>>();

	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, Map<String, Object>> users = new LinkedHashMap<String, Map<String, Object>>();
	private final Set<String> sessions = new HashSet<String>();
	private final Map<String, List<String>> collections = new HashMap<String, List<String>>();
	private final Map<String, Set<String>> purchases = new HashMap<String, Set<String>>();
	private final Map<String, LocalDate> monthlyUntil = new HashMap<String, LocalDate>();
	private final Map<String, String> lastListen = new HashMap<String, String>();
	private final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
	private final Map<String, Map<String, Integer>> counts = new HashMap<String, Map<String, Integer>>();
	private final List<Map<String, Object>> behaviours = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> feedbacks = new ArrayList<Map<String, Object>>();
	private String lastLoginPhone;
	private String releasedVersion;
	private boolean maintenance;
	private int nextUserId = 1;

	Commands(Map<String, Object> data, String base) {
		this.data = data;
		this.base = base;
		try {
			// JDK providers by name, so a provider the host puts first is not used
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
			gen.initialize(1024);
			keys = gen.generateKeyPair();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		for (Map<String, Object> album : objects(data.get("albums"))) {
			albums.put(s(album, "id"), album);
			for (Map<String, Object> song : objects(album.get("songs"))) {
				songs.put(s(song, "id"), song);
				songAlbum.put(s(song, "id"), s(album, "id"));
			}
		}
		for (Map<String, Object> m : objects(data.get("magazines"))) {
			magazines.put(s(m, "id"), m);
		}
		for (Map<String, Object> m : objects(data.get("specials"))) {
			specials.put(s(m, "id"), m);
		}
		for (Map<String, Object> m : objects(data.get("radios"))) {
			radios.put(s(m, "id"), m);
		}
		for (Map<String, Object> u : objects(data.get("users"))) {
			newUser(s(u, "phone")).putAll(scalars(u));
		}
	}

	// ---------------------------------------------------------------- state read and set by tests

	synchronized String smsCode(String phone) {
		return codes.get(phone);
	}

	synchronized void markPurchased(String phone, String id) {
		if (!songs.containsKey(id) && !albums.containsKey(id)) {
			throw new IllegalArgumentException("no song or album " + id);
		}
		owned(phone).add(id);
	}

	synchronized void markMonthlyPaid(String phone, boolean paid) {
		if (paid) {
			monthlyUntil.put(phone, LocalDate.now().plusDays(MONTHLY_DAYS));
		} else {
			monthlyUntil.remove(phone);
		}
	}

	synchronized List<Map<String, Object>> behaviours() {
		return new ArrayList<Map<String, Object>>(behaviours);
	}

	synchronized List<Map<String, Object>> feedbacks() {
		return new ArrayList<Map<String, Object>>(feedbacks);
	}

	synchronized byte[] avatar(String phone) {
		return avatars.get(phone);
	}

	synchronized List<String> collection(String phone) {
		return new ArrayList<String>(collected(phone));
	}

	synchronized void releaseVersion(String version) {
		releasedVersion = version;
	}

	synchronized void setMaintenance(boolean on) {
		maintenance = on;
	}

	// ---------------------------------------------------------------- lookups for the media

	synchronized Map<String, Object> song(String id) {
		return songs.get(id);
	}

	synchronized Map<String, Object> magazine(String id) {
		return magazines.get(id);
	}

	synchronized Map<String, Object> radio(String id) {
		return radios.get(id);
	}

	synchronized String appVersion() {
		return releasedVersion != null ? releasedVersion : s(map(data.get("app")), "version");
	}

	String page(String name) {
		return s(map(data.get("pages")), name);
	}

	// ---------------------------------------------------------------- the avatar upload

	/** Keeps the picture for the phone (or, when none is named, the last phone that logged in). */
	synchronized Map<String, Object> upload(String phone, byte[] picture) {
		Map<String, Object> out = envelope();
		try {
			if (phone == null || phone.isEmpty()) {
				phone = lastLoginPhone;
			}
			if (phone == null || !users.containsKey(phone)) {
				throw new Fail(ERR_UNKNOWN_ID, "用户未登录");
			}
			if (picture == null || picture.length == 0) {
				throw new Fail(ERR_MISSING_FIELD, "缺少图片");
			}
			avatars.put(phone, picture);
			String url = base + "/media/avatar/" + phone + ".jpg";
			users.get(phone).put("photo_url", url);
			out.put("url", url);
		} catch (Fail f) {
			out.put("errorcode", f.code);
			out.put("errormessage", f.getMessage());
		}
		return out;
	}

	// ---------------------------------------------------------------- commands

	/** The answer to one command; every answer carries errorcode, errormessage, monthly, monthlyprice. */
	synchronized Map<String, Object> answer(String cmd, Map<String, Object> req) {
		String[] phone = {req == null ? null : s(req, "user")};
		Map<String, Object> out = envelope();
		try {
			if (cmd == null || cmd.isEmpty()) {
				throw new Fail(ERR_UNKNOWN_CMD, "缺少命令");
			}
			if (req == null) {
				throw new Fail(ERR_MISSING_FIELD, "缺少requestParams");
			}
			if (maintenance) {
				throw new Fail(ERR_MAINTENANCE, "系统维护中");
			}
			run(cmd, req, out, phone);
		} catch (Fail f) {
			out = envelope();
			out.put("errorcode", f.code);
			out.put("errormessage", f.getMessage());
			if ("login".equals(cmd)) {
				out.put("resultlist", new LinkedHashMap<String, Object>());
			}
		}
		out.put("monthly", monthly(phone[0]) ? "1" : "0");
		out.put("monthlyprice", s(data, "monthlyprice"));
		return out;
	}

	private void run(String cmd, Map<String, Object> req, Map<String, Object> out, String[] phone) {
		String user = phone[0];
		switch (cmd) {
			case "appupdate": {
				String version = need(req, "version");
				String current = appVersion();
				Map<String, Object> app = map(data.get("app"));
				out.put("needupdate", compareVersions(version, current) < 0 ? "1" : "0");
				out.put("forceupdate", s(app, "forceupdate"));
				out.put("new_version", current);
				out.put("updateurl", base + "/media/app/ivrclient-" + current + ".apk");
				out.put("detail", Base64.getEncoder().encodeToString(s(app, "detail").getBytes(StandardCharsets.UTF_8)));
				break;
			}
			case "sp_info": {
				Map<String, Object> sp = map(data.get("sp"));
				out.put("splashicon", pic("s", "splash"));
				out.put("spicon", pic("b", "sp"));
				out.put("spdesc", s(sp, "spdesc"));
				out.put("spname", s(sp, "spname"));
				out.put("sptel", s(sp, "sptel"));
				break;
			}
			case "user_xieyi":
				out.put("feeurl", base + "/pages/fee.html");
				out.put("privacyurl", base + "/pages/privacy.html");
				break;
			case "authentication":
				if (strings(data.get("blacklist")).contains(need(req, "user"))) {
					throw new Fail(ERR_BLACK_LIST, "该号码不能使用此服务");
				}
				break;
			case "behaviour":
				behaviour(req);
				break;
			case "user_feedback":
				feedback(req);
				break;
			case "register_code": {
				String p = s(req, "phone");
				if (p == null || p.isEmpty()) {
					throw new Fail(ERR_REGISTER, "请输入手机号码");
				}
				String code = String.valueOf(1000 + random.nextInt(9000));
				codes.put(p, code);
				System.out.println("[content server] SMS code for " + p + ": " + code);
				break;
			}
			case "login":
				phone[0] = login(req, out);
				break;
			case "user_modify": {
				Map<String, Object> u = knownUser(need(req, "user"));
				u.put("username", decodeBase64(need(req, "username"), "username"));
				out.putAll(userOut(s(u, "phone")));
				break;
			}
			case "home_main":
				page(out, req, items(strings(data.get("home")), user));
				break;
			case "adlist":
			case "subject_adlist": {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> ad : objects(map(data.get("ads")).get("adlist".equals(cmd) ? "home" : "special"))) {
					list.add(adItem(ad, user));
				}
				out.put("total", String.valueOf(list.size()));
				out.put("resultlist", list);
				break;
			}
			case "subject": {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (String id : specials.keySet()) {
					list.add(specialItem(id, user));
				}
				page(out, req, list);
				break;
			}
			case "subject_detail": {
				String id = need(req, "id");
				if (!specials.containsKey(id)) {
					throw new Fail(ERR_UNKNOWN_ID, "专题不存在");
				}
				out.putAll(specialItem(id, user));
				page(out, req, items(strings(specials.get(id).get("items")), user));
				break;
			}
			case "magazine_list": {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (String id : magazines.keySet()) {
					list.add(magazineItem(id, user));
				}
				page(out, req, list);
				break;
			}
			case "magazine_detail": {
				String id = need(req, "id");
				if (!magazines.containsKey(id)) {
					throw new Fail(ERR_UNKNOWN_ID, "节目不存在");
				}
				out.putAll(magazineItem(id, user));
				out.put("recommendlist", items(strings(magazines.get(id).get("recommend")), user));
				break;
			}
			case "voicelist": {
				String id = need(req, "id");
				if (!albums.containsKey(id)) {
					throw new Fail(ERR_UNKNOWN_ID, "专辑不存在");
				}
				out.putAll(albumItem(id, user));
				page(out, req, items(songIds(id), user));
				break;
			}
			case "free_list": {
				String type = need(req, "type");
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				if (type.equals("1")) {
					for (String id : albums.keySet()) {
						if ("1".equals(s(albums.get(id), "albumflag"))) {
							list.add(albumItem(id, user));
						}
					}
				} else if (type.equals("2")) {
					for (String id : songs.keySet()) {
						if ("2".equals(s(songs.get(id), "flag"))) {
							list.add(songItem(id, user));
						}
					}
				} else {
					throw new Fail(ERR_UNKNOWN_ID, "专区不存在");
				}
				page(out, req, list);
				break;
			}
			case "radio": {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (String id : radios.keySet()) {
					list.add(radioItem(id));
				}
				page(out, req, list);
				break;
			}
			case "radio_detail": {
				String id = need(req, "id");
				String day = need(req, "type");
				if (!radios.containsKey(id)) {
					throw new Fail(ERR_UNKNOWN_ID, "电台不存在");
				}
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> entry : objects(map(radios.get(id).get("schedule")).get(day))) {
					Map<String, Object> row = scalars(entry);
					row.put("online", day.equals("1") && onAir(entry) ? "1" : "0");
					list.add(row);
				}
				out.put("total", String.valueOf(list.size()));
				out.put("resultlist", list);
				break;
			}
			case "search_list":
				page(out, req, search(decodeBase64(need(req, "keyword"), "keyword"), s(req, "type"), user));
				break;
			case "tags":
				out.put("tags", String.join(",", strings(data.get("hotwords"))));
				break;
			case "cp_magazine_list": {
				String cpid = need(req, "id");
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (String id : magazines.keySet()) {
					if (cpid.equals(s(magazines.get(id), "cpid"))) {
						list.add(magazineItem(id, user));
					}
				}
				for (String id : albums.keySet()) {
					if (cpid.equals(s(albums.get(id), "cpid"))) {
						list.add(albumItem(id, user));
					}
				}
				if (list.isEmpty()) {
					throw new Fail(ERR_UNKNOWN_ID, "内容提供商不存在");
				}
				page(out, req, list);
				break;
			}
			case "user_collection": {
				String type = need(req, "type");
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				if (user != null) {
					for (String id : collected(user)) {
						if (type.equals(kind(id))) {
							list.add(item(id, user));
						}
					}
				}
				page(out, req, list);
				break;
			}
			case "submit_collection": {
				String p = need(req, "user");
				String id = need(req, "id");
				String flag = need(req, "flag");
				need(req, "type");
				knownUser(p);
				if (kind(id) == null) {
					throw new Fail(ERR_UNKNOWN_ID, "内容不存在");
				}
				List<String> list = collected(p);
				list.remove(id);
				if (flag.equals("1")) {
					list.add(0, id);
				} else if (!flag.equals("2")) {
					throw new Fail(ERR_MISSING_FIELD, "flag错误");
				}
				break;
			}
			case "user_purchased": {
				String type = need(req, "type");
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				if (user != null) {
					for (String id : owned(user)) {
						if (type.equals("2") && albums.containsKey(id)) {
							list.add(albumItem(id, user));
						} else if (type.equals("4") && songs.containsKey(id)) {
							list.add(songItem(id, user));
						}
					}
				}
				page(out, req, list);
				out.put("monthlyday", String.valueOf(monthlyDays(user)));
				break;
			}
			case "num_update":
				numUpdate(req, out, user);
				break;
			case "ppk":
				out.put("pi_key", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
				break;
			case "pay":
			case "payFree":
				pay(req, out, phone);
				break;
			default:
				throw new Fail(ERR_UNKNOWN_CMD, "未知命令: " + cmd);
		}
	}

	private String login(Map<String, Object> req, Map<String, Object> out) {
		String p = need(req, "phone");
		String code = s(req, "code") == null ? "" : s(req, "code");
		String session = p + "|" + s(req, "imei");
		boolean ok = code.isEmpty() ? sessions.contains(session) : code.equals(codes.get(p));
		if (!ok) {
			throw new Fail(ERR_WRONG_CODE, "验证码错误");
		}
		boolean known = users.containsKey(p);
		if (!known) {
			newUser(p);
		}
		sessions.add(session);
		lastLoginPhone = p;
		out.put("type", known ? "2" : "1");
		Map<String, Object> u = userOut(p);
		String listen = lastListen.get(p);
		u.put("listenrecord", listen == null ? "" : item(listen, p));
		out.put("resultlist", u);
		return p;
	}

	private void numUpdate(Map<String, Object> req, Map<String, Object> out, String user) {
		String type = need(req, "type");
		String id = s(req, "id");
		if (type.equals("100") && (id == null || id.isEmpty())) {
			out.put("flag", monthly(user) ? "3" : "4");
			out.put("playfree", "1");
			out.put("type", type);
			return;
		}
		if (id == null || id.isEmpty()) {
			throw new Fail(ERR_MISSING_FIELD, "缺少id");
		}
		String kind = kind(id);
		if (kind == null || !(kind.equals(type) || type.equals("100") || type.equals("3") && kind.equals("1"))) {
			throw new Fail(ERR_UNKNOWN_ID, "内容不存在");
		}
		Map<String, Object> item = item(id, user);
		if (kind.equals("2")) {
			item.put("flag", s(item, "albumflag"));
			item.put("playfree", "1");
		} else if (!kind.equals("4")) {
			item.put("flag", "4");
			item.put("playfree", "1");
		}
		out.putAll(item);
		out.put("id", id);
		out.put("type", type);
	}

	/** Checks the envelope, then answers paid only for what a test marked; phone[0] becomes the payer. */
	private void pay(Map<String, Object> req, Map<String, Object> out, String[] phone) {
		String userkey = s(req, "queen_userkey");
		String queen = s(req, "queen");
		if (userkey == null || userkey.isEmpty() || queen == null || queen.isEmpty()) {
			throw new Fail(PAY_EMPTY, "支付信息为空");
		}
		String plain = decrypt(queen);
		String digest = decrypt(userkey);
		String[] f = plain == null ? new String[0] : plain.split(",", -1);
		if (digest == null || f.length != 9) {
			throw new Fail(PAY_ENVELOPE, "支付信息校验失败");
		}
		String key = "examplecorp;" + f[0] + ";" + f[1] + ";" + f[2] + ";" + f[4] + ";" + f[5] + ";" + f[6] + ";" + f[7] + ";" + f[8];
		if (!md5(key).equalsIgnoreCase(digest.trim())) {
			throw new Fail(PAY_ENVELOPE, "支付信息校验失败");
		}
		String p = f[2];
		String id = f[4];
		String type = f[5];
		if (!users.containsKey(p)) {
			throw new Fail(PAY_PHONE, "用户未登录");
		}
		phone[0] = p;
		boolean paid;
		if (type.equals("100")) {
			paid = monthly(p);
		} else if (type.equals("4") && songs.containsKey(id)) {
			paid = flag(id, p).equals("3");
		} else if (type.equals("2") && albums.containsKey(id)) {
			paid = albumflag(id, p).equals("3");
		} else {
			throw new Fail(PAY_UNKNOWN_ITEM, "购买的内容不存在");
		}
		if (!paid) {
			throw new Fail(PAY_UNPAID, "未支付，购买未完成");
		}
		out.put("errormessage", "购买成功");
	}

	private void behaviour(Map<String, Object> req) {
		Object list = req.get("behavlist");
		if (list instanceof String) {
			try {
				list = Json.parse((String) list);
			} catch (IllegalArgumentException e) {
				throw new Fail(ERR_MISSING_FIELD, "behavlist错误");
			}
		}
		if (!(list instanceof List)) {
			throw new Fail(ERR_MISSING_FIELD, "缺少behavlist");
		}
		for (Map<String, Object> event : objects(list)) {
			Map<String, Object> row = scalars(event);
			row.put("imei", s(req, "imei"));
			row.put("ver", s(req, "ver"));
			row.put("channelcode", s(req, "channelcode"));
			behaviours.add(row);
			String flag = s(event, "flag");
			String id = s(event, "id");
			String counter = counterOf(flag);
			if (id == null || kind(id) == null || counter == null) {
				continue;
			}
			count(id, counter);
			if (songAlbum.containsKey(id)) {
				count(songAlbum.get(id), counter);
			}
			String user = s(event, "user");
			if (user != null && users.containsKey(user) && (flag.equals("5") || flag.equals("9"))) {
				lastListen.put(user, id);
			}
		}
	}

	private void feedback(Map<String, Object> req) {
		Object list = req.get("feed_list");
		if (list instanceof String) {
			try {
				list = Json.parse((String) list);
			} catch (IllegalArgumentException e) {
				throw new Fail(ERR_MISSING_FIELD, "feed_list错误");
			}
		}
		if (!(list instanceof List) || ((List<?>) list).isEmpty()) {
			throw new Fail(ERR_MISSING_FIELD, "缺少feed_list");
		}
		for (Map<String, Object> entry : objects(list)) {
			Map<String, Object> row = scalars(entry);
			row.put("user", s(req, "user"));
			row.put("imei", s(req, "imei"));
			row.put("ver", s(req, "ver"));
			feedbacks.add(row);
		}
	}

	private List<Map<String, Object>> search(String keyword, String scope, String user) {
		String k = keyword.toLowerCase(Locale.ROOT);
		List<String> ids = new ArrayList<String>();
		boolean all = scope == null || !(scope.equals("1") || scope.equals("2"));
		if (all || scope.equals("1")) {
			ids.addAll(magazines.keySet());
		}
		if (all || scope.equals("2")) {
			ids.addAll(albums.keySet());
		}
		if (all) {
			ids.addAll(specials.keySet());
		}
		if (all || scope.equals("2")) {
			ids.addAll(songs.keySet());
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String id : ids) {
			String name = s(raw(id), "name");
			if (name != null && name.toLowerCase(Locale.ROOT).contains(k)) {
				list.add(item(id, user));
			}
		}
		return list;
	}

	// ---------------------------------------------------------------- items as the client reads them

	private Map<String, Object> item(String id, String user) {
		String kind = kind(id);
		if ("4".equals(kind)) {
			return songItem(id, user);
		} else if ("2".equals(kind)) {
			return albumItem(id, user);
		} else if ("6".equals(kind)) {
			return specialItem(id, user);
		} else if ("1".equals(kind)) {
			return magazineItem(id, user);
		}
		throw new Fail(ERR_UNKNOWN_ID, "内容不存在: " + id);
	}

	private List<Map<String, Object>> items(List<String> ids, String user) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String id : ids) {
			list.add(item(id, user));
		}
		return list;
	}

	private Map<String, Object> songItem(String id, String user) {
		Map<String, Object> song = songs.get(id);
		String albumId = songAlbum.get(id);
		Map<String, Object> album = albums.get(albumId);
		Map<String, Object> out = scalars(song);
		out.remove("seconds");
		out.put("type", "4");
		out.put("voiceurl", base + "/media/audio/" + id + ".wav");
		out.put("downfilesize", String.valueOf(Media.wavSize(seconds(song))));
		out.put("lyric", song.get("lyric") instanceof List ? base + "/media/lrc/" + id + ".lrc" : "");
		out.put("flag", flag(id, user));
		out.put("icon", pic("i", albumId));
		out.put("category", s(album, "category"));
		out.put("albumid", albumId);
		out.put("albumname", s(album, "name"));
		out.put("albumicon", pic("p", albumId));
		out.put("albumflag", albumflag(albumId, user));
		out.put("albumprice", s(album, "albumprice"));
		out.put("originalprice", s(album, "originalprice"));
		out.put("total", String.valueOf(songIds(albumId).size()));
		out.put("cp", s(album, "cp"));
		out.put("cpid", s(album, "cpid"));
		out.put("punishment", "");
		counters(out, id);
		out.put("iscollected", isCollected(user, id));
		return out;
	}

	private Map<String, Object> albumItem(String id, String user) {
		Map<String, Object> out = scalars(albums.get(id));
		out.put("type", "2");
		out.put("icon", pic("i", id));
		out.put("albumicon", pic("p", id));
		out.put("total", String.valueOf(songIds(id).size()));
		out.put("albumflag", albumflag(id, user));
		out.put("downfilesize", "0");
		counters(out, id);
		out.put("iscollected", isCollected(user, id));
		return out;
	}

	private Map<String, Object> magazineItem(String id, String user) {
		Map<String, Object> m = magazines.get(id);
		Map<String, Object> out = scalars(m);
		out.remove("seconds");
		if (!out.containsKey("type")) {
			out.put("type", "1");
		}
		out.put("icon", pic("i", id));
		out.put("free", base + "/media/audio/" + id + ".wav");
		out.put("downfilesize", "0");
		counters(out, id);
		out.put("iscollected", isCollected(user, id));
		return out;
	}

	private Map<String, Object> specialItem(String id, String user) {
		Map<String, Object> out = scalars(specials.get(id));
		out.put("type", "6");
		out.put("icon", pic("i", id));
		out.put("total", String.valueOf(strings(specials.get(id).get("items")).size()));
		out.put("downfilesize", "0");
		counters(out, id);
		out.put("iscollected", isCollected(user, id));
		return out;
	}

	private Map<String, Object> radioItem(String id) {
		Map<String, Object> r = radios.get(id);
		Map<String, Object> out = scalars(r);
		out.remove("segments");
		for (Map<String, Object> entry : objects(map(r.get("schedule")).get("1"))) {
			if (onAir(entry)) {
				out.put("content", s(entry, "content"));
			}
		}
		out.put("radio_url", base + "/media/radio/" + id + "/index.m3u8");
		out.put("radio_pic_path", pic("i", id));
		counters(out, id);
		return out;
	}

	private Map<String, Object> adItem(Map<String, Object> ad, String user) {
		String id = s(ad, "id");
		Map<String, Object> out = "5".equals(s(ad, "type")) ? new LinkedHashMap<String, Object>() : item(id, user);
		out.putAll(scalars(ad));
		Map<String, Object> pics = new LinkedHashMap<String, Object>();
		for (String bucket : new String[] {"1", "2", "3", "4"}) {
			pics.put(bucket, pic("a", s(ad, "ad_id")));
		}
		out.put("piclist", new ArrayList<Object>(Collections.singletonList(pics)));
		return out;
	}

	private Map<String, Object> userOut(String phone) {
		return new LinkedHashMap<String, Object>(users.get(phone));
	}

	// ---------------------------------------------------------------- fee state, counters, paging

	private boolean monthly(String phone) {
		LocalDate until = phone == null ? null : monthlyUntil.get(phone);
		return until != null && !until.isBefore(LocalDate.now());
	}

	private long monthlyDays(String phone) {
		return monthly(phone) ? ChronoUnit.DAYS.between(LocalDate.now(), monthlyUntil.get(phone)) : 0;
	}

	private boolean owns(String phone, String id) {
		return phone != null && purchases.containsKey(phone) && purchases.get(phone).contains(id);
	}

	private String albumflag(String albumId, String phone) {
		String flag = s(albums.get(albumId), "albumflag");
		return flag.equals("4") && (monthly(phone) || owns(phone, albumId)) ? "3" : flag;
	}

	private String flag(String songId, String phone) {
		String flag = s(songs.get(songId), "flag");
		boolean entitled = monthly(phone) || owns(phone, songId) || owns(phone, songAlbum.get(songId));
		return (flag.equals("4") || flag.equals("2")) && entitled ? "3" : flag;
	}

	private void counters(Map<String, Object> out, String id) {
		Map<String, Integer> delta = counts.get(id);
		for (String key : COUNTERS) {
			if (out.containsKey(key) || delta != null && delta.containsKey(key)) {
				out.put(key, String.valueOf(number(s(out, key)) + (delta != null && delta.containsKey(key) ? delta.get(key) : 0)));
			}
		}
		if (!radios.containsKey(id) && !songs.containsKey(id)) {
			int collecting = 0;
			for (List<String> list : collections.values()) {
				if (list.contains(id)) {
					collecting++;
				}
			}
			out.put("collectNum", String.valueOf(number(s(out, "collectNum")) + collecting));
		}
	}

	private static String counterOf(String flag) {
		if (flag == null) {
			return null;
		}
		switch (flag) {
			case "5":
			case "9":
				return "playNum";
			case "6":
			case "10":
				return "downNum";
			case "2":
			case "12":
				return "callNum";
			case "3":
				return "testNum";
			case "26":
				return "subjectplayNum";
			case "29":
				return "play_num";
			default:
				return null;
		}
	}

	private void count(String id, String counter) {
		Map<String, Integer> delta = counts.get(id);
		if (delta == null) {
			delta = new HashMap<String, Integer>();
			counts.put(id, delta);
		}
		delta.put(counter, delta.containsKey(counter) ? delta.get(counter) + 1 : 1);
	}

	/** Puts the requested page of the list and the true total: pageIndex below 1 is page 1, pageSize below 1 is 20. */
	private static void page(Map<String, Object> out, Map<String, Object> req, List<Map<String, Object>> list) {
		long index = Math.max(number(s(req, "pageIndex")), 1);
		long size = number(s(req, "pageSize"));
		if (size < 1) {
			size = 20;
		}
		long from = Math.min((index - 1) * size, list.size());
		long to = Math.min(from + size, list.size());
		out.put("total", String.valueOf(list.size()));
		out.put("resultlist", new ArrayList<Map<String, Object>>(list.subList((int) from, (int) to)));
	}

	// ---------------------------------------------------------------- helpers

	private Map<String, Object> envelope() {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("errorcode", 0);
		out.put("errormessage", "");
		return out;
	}

	private Map<String, Object> newUser(String phone) {
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		u.put("phone", phone);
		u.put("id", String.valueOf(nextUserId++));
		for (String key : new String[] {"username", "sex", "age", "photo_url", "adderss", "detail"}) {
			u.put(key, "");
		}
		u.put("money", "0");
		u.put("status", "1");
		users.put(phone, u);
		return u;
	}

	private Map<String, Object> knownUser(String phone) {
		if (!users.containsKey(phone)) {
			throw new Fail(ERR_UNKNOWN_ID, "用户不存在");
		}
		return users.get(phone);
	}

	private List<String> collected(String phone) {
		List<String> list = collections.get(phone);
		if (list == null) {
			list = new ArrayList<String>();
			collections.put(phone, list);
		}
		return list;
	}

	private Set<String> owned(String phone) {
		Set<String> set = purchases.get(phone);
		if (set == null) {
			set = new LinkedHashSet<String>();
			purchases.put(phone, set);
		}
		return set;
	}

	private String isCollected(String user, String id) {
		return user != null && collections.containsKey(user) && collections.get(user).contains(id) ? "1" : "0";
	}

	/** "4" song, "2" album, "1" magazine (types 1 and 3), "6" special, "8" radio, or null. */
	private String kind(String id) {
		if (songs.containsKey(id)) {
			return "4";
		} else if (albums.containsKey(id)) {
			return "2";
		} else if (magazines.containsKey(id)) {
			return "1";
		} else if (specials.containsKey(id)) {
			return "6";
		} else if (radios.containsKey(id)) {
			return "8";
		}
		return null;
	}

	private Map<String, Object> raw(String id) {
		for (Map<String, Map<String, Object>> index : Arrays.asList(songs, albums, magazines, specials, radios)) {
			if (index.containsKey(id)) {
				return index.get(id);
			}
		}
		return null;
	}

	private List<String> songIds(String albumId) {
		List<String> ids = new ArrayList<String>();
		for (Map<String, Object> song : objects(albums.get(albumId).get("songs"))) {
			ids.add(s(song, "id"));
		}
		return ids;
	}

	private String pic(String shape, String name) {
		return base + "/media/pic/" + shape + "-" + name + ".png";
	}

	private static boolean onAir(Map<String, Object> entry) {
		LocalTime now = LocalTime.now();
		String end = s(entry, "end");
		return !now.isBefore(LocalTime.parse(s(entry, "start")))
				&& (end.equals("24:00") || now.isBefore(LocalTime.parse(end)));
	}

	static int seconds(Map<String, Object> item) {
		String s = s(item, "seconds");
		return s == null ? 10 : Integer.parseInt(s);
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long u = i < x.length ? number(x[i]) : 0;
			long v = i < y.length ? number(y[i]) : 0;
			if (u != v) {
				return u < v ? -1 : 1;
			}
		}
		return 0;
	}

	private String decrypt(String base64) {
		byte[] sealed;
		try {
			sealed = Base64.getMimeDecoder().decode(base64);
		} catch (IllegalArgumentException e) {
			return null;
		}
		try {
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
			c.init(Cipher.DECRYPT_MODE, keys.getPrivate());
			return new String(c.doFinal(sealed), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// sealed without padding: the plain bytes follow leading zeros
		}
		try {
			Cipher c = Cipher.getInstance("RSA/ECB/NoPadding", "SunJCE");
			c.init(Cipher.DECRYPT_MODE, keys.getPrivate());
			byte[] b = c.doFinal(sealed);
			int i = 0;
			while (i < b.length && b[i] == 0) {
				i++;
			}
			return new String(b, i, b.length - i, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decodeBase64(String text, String field) {
		try {
			return new String(Base64.getMimeDecoder().decode(text.trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			throw new Fail(ERR_MISSING_FIELD, field + "不是Base64");
		}
	}

	private static String need(Map<String, Object> req, String key) {
		String v = s(req, key);
		if (v == null || v.isEmpty()) {
			throw new Fail(ERR_MISSING_FIELD, "缺少" + key);
		}
		return v;
	}

	private static long number(String s) {
		try {
			return s == null ? 0 : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String s(Map<String, Object> m, String key) {
		return m == null || m.get(key) instanceof Map || m.get(key) instanceof List ? null : Json.str(m.get(key));
	}

	/** The scalar fields of a data entry as strings; arrays and objects are left out. */
	private static Map<String, Object> scalars(Map<String, Object> m) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : m.entrySet()) {
			if (e.getValue() != null && !(e.getValue() instanceof Map) && !(e.getValue() instanceof List)) {
				out.put(e.getKey(), Json.str(e.getValue()));
			}
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> objects(Object o) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (o instanceof List) {
			for (Object e : (List<Object>) o) {
				if (e instanceof Map) {
					list.add((Map<String, Object>) e);
				}
			}
		}
		return list;
	}

	static List<String> strings(Object o) {
		List<String> list = new ArrayList<String>();
		if (o instanceof List) {
			for (Object e : (List<?>) o) {
				list.add(Json.str(e));
			}
		}
		return list;
	}
}
