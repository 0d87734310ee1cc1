package com.org.json;

import java.util.ArrayList;
import java.util.List;

/**
 * A JSON array read by JSONTokener; its values are of the kinds JSONObject holds.
 */
public class JSONArray {

	private final List<Object> list = new ArrayList<>();

	/**
	 * Reads an array; with validate, nothing but white space and comments may follow it.
	 */
	public JSONArray(JSONTokener x, boolean validate) {
		if (x.nextClean() != '[') {
			throw x.syntaxError("A JSONArray text must begin with '['");
		}
		char c = x.nextClean();
		if (c != ']') {
			// The character read to test for ']' starts the first value, so it is given back.
			x.back();
			for (;;) {
				list.add(x.nextValue());
				c = x.nextClean();
				if (c == ']') {
					break;
				}
				if (c != ',') {
					throw x.syntaxError("Expected a ',' or ']'");
				}
				// A comma just before ']' is accepted, so "[1,2,]" reads as two values.
				if (x.nextClean() == ']') {
					break;
				}
				x.back();
			}
		}
		// Without validate, text after the closing ']' is left unread.
		if (validate) {
			x.end();
		}
	}

	public static JSONArray makeJSONArray(String text) {
		return new JSONArray(new JSONTokener(text), false);
	}

	/**
	 * Reads JSON text found inside a string value of the document originalSource.
	 */
	public static JSONArray makeJSONArray(String text, String originalSource) {
		return new JSONArray(new JSONTokener(text, originalSource), false);
	}

	public int length() {
		return list.size();
	}

	public Object get(int index) {
		if (index < 0 || index >= list.size()) {
			throw new JSONException("JSONArray[" + index + "] not found.");
		}
		return list.get(index);
	}

	public JSONObject getJSONObject(int index) {
		Object value = get(index);
		if (value instanceof JSONObject object) {
			return object;
		}
		throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		for (Object value : list) {
			// Before the first value only "[" is in the builder, so commas fall between values.
			if (sb.length() > 1) {
				sb.append(',');
			}
			sb.append(JSONObject.valueToString(value));
		}
		return sb.append(']').toString();
	}
}
