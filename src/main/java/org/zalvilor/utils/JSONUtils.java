package org.zalvilor.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe org.json helpers (one shared instance).
 */
public class JSONUtils {
	private static JSONUtils instance;

	private JSONUtils() {
	}

	public static synchronized JSONUtils getInstance() {
		if (instance == null) {
			instance = new JSONUtils();
		}
		return instance;
	}

	/**
	 * The value under key as text; def when o is null or the key is absent or JSON null.
	 */
	public String getString(JSONObject o, String key, String def) {
		if (o == null || key == null || !o.has(key) || o.isNull(key)) {
			return def;
		}
		return o.optString(key, def);
	}

	/**
	 * The object at index; null when a is null, the index is out of range or the entry is not
	 * an object.
	 */
	public JSONObject getJSONObject(JSONArray a, int index) {
		if (a == null) {
			return null;
		}
		return a.optJSONObject(index);
	}

	/**
	 * The object's top-level entries as a key to text map (JSON null becomes null); an empty map
	 * for a null object.
	 */
	public Map parseKeyAndValueToMap(JSONObject o) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (o == null) {
			return map;
		}
		Iterator<String> keys = o.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, o.isNull(key) ? null : o.optString(key));
		}
		return map;
	}

	/**
	 * The map as JSON text; "{}" for a null map.
	 */
	public String toJson(Map m) {
		return toJsonObj(m).toString();
	}

	/**
	 * The map as a JSONObject (entries with null values are left out).
	 */
	public JSONObject toJsonObj(Map m) {
		JSONObject o = new JSONObject();
		if (m == null) {
			return o;
		}
		for (Object entryObj : m.entrySet()) {
			Map.Entry entry = (Map.Entry) entryObj;
			if (entry.getKey() == null || entry.getValue() == null) {
				continue;
			}
			try {
				o.put(String.valueOf(entry.getKey()), entry.getValue());
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
		return o;
	}
}
