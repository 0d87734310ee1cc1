package com.org.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

class JSONObjectTest {

	private static List<String> keys(JSONObject object) {
		List<String> keys = new ArrayList<>();
		for (Iterator<String> it = object.keys(); it.hasNext();) {
			keys.add(it.next());
		}
		return keys;
	}

	@Test
	void readsValuesOfEveryKindInDocumentOrder() {
		JSONObject o = JSONObject.makeJSONObject(
				"{\"z\": 1, \"y\": 3000000000, \"x\": 3.5, \"w\": true, \"v\": null, 'u': 'sq', \"t\": [\"a\", {\"b\": false}]}");
		assertEquals(List.of("z", "y", "x", "w", "v", "u", "t"), keys(o));
		assertEquals(1, o.get("z"));
		assertEquals(3000000000L, o.get("y"));
		assertEquals(3.5, o.get("x"));
		assertTrue(o.getBoolean("w"));
		assertEquals(JSONObject.NULL, o.get("v"));
		assertInstanceOf(JSONSQString.class, o.get("u"));
		assertEquals("sq", o.getString("u"));
		JSONArray t = o.getJSONArray("t");
		assertEquals(2, t.length());
		assertEquals("[\"a\",{\"b\":false}]", t.toString());
	}

	@Test
	void decodesEscapesButMarksSolidusAndUnicode() {
		JSONObject o = JSONObject.makeJSONObject("{\"a\": \"q\\\" b\\\\ n\\n t\\t \\/ \\u00e9\", \"k\\\"ey\": 1}");
		assertEquals("q\" b\\ n\n t\t \u0001/ \u0001u00e9", o.getString("a"));
		assertEquals(List.of("a", "k\\\"ey"), keys(o), "keys stay as written");
		assertEquals("a\u0001/b \u0001u0041 \\\\/", JSONObject.fakeEscape("a\\/b \\u0041 \\\\/"));
		assertEquals("{\"a\":\"q\\\" b\\\\ n\\n t\\t \\/ \\u00e9\",\"k\\\"ey\":1}", o.toString());
	}

	@Test
	void keepsDuplicateKeysAndCommentsBeforeKeys() {
		JSONObject o = JSONObject.makeJSONObject("{\n  // first\n  \"a\": 1,\n  \"a\": 2,\n  \"b\": {\n    /* in\n       b */\n    \"c\": 3\n  }\n}");
		assertEquals(List.of("a", "a\ufffa", "b"), keys(o));
		assertEquals(2, o.get("a\ufffa"));
		assertEquals("// first", o.getCommentKeyMap().get("a"));
		assertEquals("/* in\n       b */", o.getCommentKeyMap().get("c"));
	}

	@Test
	void readsTheStyleOfTheDocument() {
		JSONObject spaces = JSONObject.makeJSONObject("{\r\n  \"a\" : \"x\\/y\"\r\n}");
		assertEquals(2, spaces.getNumOfSpaces());
		assertEquals(0, spaces.getNumOfTabs());
		assertTrue(spaces.isNewlineFlag());
		assertTrue(spaces.isWindowsEOL());
		assertTrue(spaces.isEscapedSolidus());
		assertTrue(spaces.isSpaceBeforeColon());
		assertTrue(spaces.isSpaceAfterColon());

		JSONObject tabs = JSONObject.makeJSONObject("{\n\t\"a\":\"b: c\"\n}");
		assertEquals(0, tabs.getNumOfSpaces());
		assertEquals(1, tabs.getNumOfTabs());
		assertFalse(tabs.isWindowsEOL());
		assertFalse(tabs.isEscapedSolidus());
		assertFalse(tabs.isSpaceBeforeColon());
		assertFalse(tabs.isSpaceAfterColon());

		JSONObject embedded = JSONObject.makeJSONObject("{\"a\":1}", "[\n    \"{\\\"a\\\":1}\"\n]");
		assertEquals(4, embedded.getNumOfSpaces(), "the style comes from the original document");
	}

	@Test
	void errorsSayWhatWasExpectedAndWhere() {
		JSONException missingComma = assertThrows(JSONException.class,
				() -> JSONObject.makeJSONObject("{\n  \"a\": 1\n  \"b\": 2\n}"));
		assertEquals("Expected a ',' or '}' at 13 [character 3 line 3]", missingComma.getMessage());
		assertTrue(assertThrows(JSONException.class, () -> JSONArray.makeJSONArray("[1 2]")).getMessage()
				.startsWith("Expected a ',' or ']'"));
		assertTrue(assertThrows(JSONException.class, () -> JSONObject.makeJSONObject("{\"a\": \"open"))
				.getMessage().startsWith("Unterminated string"));
		assertTrue(assertThrows(JSONException.class, () -> JSONObject.makeJSONObject("{\"a\": hello}"))
				.getMessage().startsWith("Unexpected value 'hello'"));
		assertTrue(assertThrows(JSONException.class, () -> JSONObject.makeJSONObject("{\"a\": \"\\q\"}"))
				.getMessage().startsWith("Illegal escape"));
		assertThrows(JSONException.class, () -> new JSONObject(new JSONTokener("{} {}"), true));
		new JSONObject(new JSONTokener("{} // end"), true);
		JSONObject.makeJSONObject("{} {}");
	}

	@Test
	void gettersThrowForMissingKeysAndOtherTypes() {
		JSONObject o = JSONObject.makeJSONObject("{\"s\": \"x\", \"n\": 1, \"arr\": [1]}");
		assertThrows(JSONException.class, () -> o.get("missing"));
		assertThrows(JSONException.class, () -> o.getJSONObject("s"));
		assertThrows(JSONException.class, () -> o.getJSONArray("s"));
		assertThrows(JSONException.class, () -> o.getBoolean("s"));
		assertThrows(JSONException.class, () -> o.getString("n"));
		assertThrows(JSONException.class, () -> o.getJSONArray("arr").getJSONObject(0));
		assertThrows(JSONException.class, () -> o.getJSONArray("arr").get(1));
	}
}
