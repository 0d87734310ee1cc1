package com.org.json;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object read by JSONTokener. Keys come back in document order and as written, escapes
 * included; a key repeated in one object is kept with a trailing '\ufffa' for each earlier
 * occurrence. Values are JSONObject, JSONArray, String, JSONSQString, Integer, Long, Double,
 * Boolean or NULL.
 */
public class JSONObject {

	private static final class Null {
		@Override
		public boolean equals(Object object) {
			return object == null || object == this;
		}

		@Override
		public int hashCode() {
			return 0;
		}

		@Override
		public String toString() {
			return "null";
		}
	}

	public static final Object NULL = new Null();

	private final Map<String, Object> map = new LinkedHashMap<>();
	private final JSONTokener tokener;

	/**
	 * Reads an object; with validate, nothing but white space and comments may follow it.
	 */
	public JSONObject(JSONTokener x, boolean validate) {
		this.tokener = x;
		if (x.nextClean() != '{') {
			throw x.syntaxError("A JSONObject text must begin with '{'");
		}
		for (;;) {
			char c = x.nextClean();
			if (c == '}') {
				break;
			}
			if (c != '"' && c != '\'') {
				throw x.syntaxError(c == 0 ? "A JSONObject text must end with '}'" : "Expected a key");
			}
			String key = x.nextKey(c);
			x.keyRead(key);
			if (x.nextClean() != ':') {
				throw x.syntaxError("Expected a ':' after a key");
			}
			Object value = x.nextValue();
			while (map.containsKey(key)) {
				key += '\ufffa';
			}
			map.put(key, value);
			c = x.nextClean();
			if (c == '}') {
				break;
			}
			if (c != ',') {
				throw x.syntaxError("Expected a ',' or '}'");
			}
		}
		if (validate) {
			x.end();
		}
	}

	public static JSONObject makeJSONObject(String text) {
		return new JSONObject(new JSONTokener(text), false);
	}

	/**
	 * Reads JSON text found inside a string value of the document originalSource.
	 */
	public static JSONObject makeJSONObject(String text, String originalSource) {
		return new JSONObject(new JSONTokener(text, originalSource), false);
	}

	public Iterator<String> keys() {
		return map.keySet().iterator();
	}

	public Object get(String key) {
		Object value = map.get(key);
		if (value == null) {
			throw new JSONException("JSONObject[\"" + key + "\"] not found.");
		}
		return value;
	}

	public JSONObject getJSONObject(String key) {
		Object value = get(key);
		if (value instanceof JSONObject object) {
			return object;
		}
		throw new JSONException("JSONObject[\"" + key + "\"] is not a JSONObject.");
	}

	public JSONArray getJSONArray(String key) {
		Object value = get(key);
		if (value instanceof JSONArray array) {
			return array;
		}
		throw new JSONException("JSONObject[\"" + key + "\"] is not a JSONArray.");
	}

	public boolean getBoolean(String key) {
		Object value = get(key);
		if (value instanceof Boolean bool) {
			return bool;
		}
		throw new JSONException("JSONObject[\"" + key + "\"] is not a Boolean.");
	}

	public String getString(String key) {
		Object value = get(key);
		if (value instanceof String || value instanceof JSONSQString) {
			return value.toString();
		}
		throw new JSONException("JSONObject[\"" + key + "\"] is not a string.");
	}

	public Map<String, String> getCommentKeyMap() {
		return tokener.commentKeyMap;
	}

	public int getNumOfSpaces() {
		tokener.readStyle();
		return tokener.numOfSpaces;
	}

	public int getNumOfTabs() {
		tokener.readStyle();
		return tokener.numOfTabs;
	}

	public boolean isNewlineFlag() {
		tokener.readStyle();
		return tokener.newlineFlag;
	}

	public boolean isWindowsEOL() {
		tokener.readStyle();
		return tokener.windowsEOL;
	}

	public boolean isEscapedSolidus() {
		tokener.readStyle();
		return tokener.escapedSolidus;
	}

	public boolean isSpaceBeforeColon() {
		tokener.readStyle();
		return tokener.spaceBeforeColon;
	}

	public boolean isSpaceAfterColon() {
		tokener.readStyle();
		return tokener.spaceAfterColon;
	}

	/**
	 * Marks the escapes of raw JSON text as the reader does: "\/" becomes "\u0001/" and "\\uXXXX"
	 * becomes "\u0001uXXXX"; an escaped backslash is left as it is.
	 */
	public static String fakeEscape(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0, max = text.length(); i < max; i++) {
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < max) {
				char next = text.charAt(i + 1);
				sb.append(next == '/' || next == 'u' ? '\u0001' : c).append(next);
				i++;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			if (sb.length() > 1) {
				sb.append(',');
			}
			sb.append('"').append(entry.getKey().replace("\ufffa", "")).append("\":");
			sb.append(valueToString(entry.getValue()));
		}
		return sb.append('}').toString();
	}

	/**
	 * A value as JSON text; the "\u0001" markers of string values become their escapes again.
	 */
	static String valueToString(Object value) {
		if (!(value instanceof String) && !(value instanceof JSONSQString)) {
			return String.valueOf(value);
		}
		char quote = value instanceof JSONSQString ? '\'' : '"';
		StringBuilder sb = new StringBuilder().append(quote);
		for (char c : value.toString().toCharArray()) {
			if (c == quote || c == '\\') {
				sb.append('\\').append(c);
			} else if (c == '\u0001') {
				sb.append('\\');
			} else if (c == '\n') {
				sb.append("\\n");
			} else if (c == '\r') {
				sb.append("\\r");
			} else if (c == '\t') {
				sb.append("\\t");
			} else if (c == '\b') {
				sb.append("\\b");
			} else if (c == '\f') {
				sb.append("\\f");
			} else if (c < ' ') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append(quote).toString();
	}
}
