package com.org.json;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads JSON text for JSONObject and JSONArray: strings in double or single quotes, numbers,
 * true, false, null, and // and /* *&#47; comments. It also keeps what the filter needs to write
 * the document back in its own style: the comments before each key and the style figures.
 */
public class JSONTokener {

	private final String text;
	private final String styleSource;
	private final String commentEOL;
	private int pos;

	/**
	 * Comment lines written before a key, by key, for the whole document.
	 */
	final Map<String, String> commentKeyMap = new LinkedHashMap<>();
	private StringBuilder pendingComment;

	private boolean styleRead;
	int numOfSpaces;
	int numOfTabs;
	boolean newlineFlag;
	boolean windowsEOL;
	boolean escapedSolidus;
	boolean spaceBeforeColon;
	boolean spaceAfterColon;

	public JSONTokener(String text) {
		this(text, text);
	}

	/**
	 * Reads text, found inside a string value of the document styleSource, whose style it takes.
	 */
	JSONTokener(String text, String styleSource) {
		this.text = text;
		this.styleSource = styleSource == null ? text : styleSource;
		this.commentEOL = text.contains("\r\n") ? "\r\n" : "\n";
	}

	public JSONException syntaxError(String message) {
		int index = Math.max(0, Math.min(pos, text.length()) - 1);
		int line = 1;
		int lineStart = 0;
		for (int i = 0; i < index; i++) {
			if (text.charAt(i) == '\n') {
				line++;
				lineStart = i + 1;
			}
		}
		return new JSONException(message + " at " + index + " [character " + (index - lineStart + 1) + " line " + line + "]");
	}

	char next() {
		return pos < text.length() ? text.charAt(pos++) : 0;
	}

	void back() {
		if (pos > 0) {
			pos--;
		}
	}

	/**
	 * The next character that is neither white space nor part of a comment, or 0 at the end.
	 */
	char nextClean() {
		for (;;) {
			char c = next();
			if (c == '/' && pos < text.length() && (text.charAt(pos) == '/' || text.charAt(pos) == '*')) {
				int start = pos - 1;
				int end;
				if (text.charAt(pos) == '/') {
					end = text.indexOf('\n', pos);
					end = end < 0 ? text.length() : end;
					pos = end;
				} else {
					end = text.indexOf("*/", pos + 1);
					if (end < 0) {
						pos = text.length();
						throw syntaxError("Unclosed comment");
					}
					end += 2;
					pos = end;
				}
				addComment(text.substring(start, end).replace("\r", ""));
			} else if (c == 0 || c > ' ') {
				return c;
			}
		}
	}

	private void addComment(String comment) {
		if (pendingComment == null) {
			pendingComment = new StringBuilder();
		} else {
			pendingComment.append(commentEOL);
		}
		pendingComment.append(comment.replace("\n", commentEOL));
	}

	void keyRead(String key) {
		if (pendingComment != null) {
			commentKeyMap.put(key, pendingComment.toString());
			pendingComment = null;
		}
	}

	public Object nextValue() {
		char c = nextClean();
		switch (c) {
			case '"':
				return nextString(c);
			case '\'':
				return new JSONSQString(nextString(c));
			case '{':
				back();
				return new JSONObject(this, false);
			case '[':
				back();
				return new JSONArray(this, false);
			case 0:
			case ',':
			case ':':
			case ']':
			case '}':
				throw syntaxError("Missing value");
			default:
				int start = pos - 1;
				while (pos < text.length() && ",:]}/\"'[{".indexOf(text.charAt(pos)) < 0 && text.charAt(pos) > ' ') {
					pos++;
				}
				return literal(text.substring(start, pos));
		}
	}

	private Object literal(String s) {
		if ("true".equals(s)) {
			return Boolean.TRUE;
		}
		if ("false".equals(s)) {
			return Boolean.FALSE;
		}
		if ("null".equals(s)) {
			return JSONObject.NULL;
		}
		if (s.matches("-?(0|[1-9]\\d*)")) {
			try {
				long value = Long.parseLong(s);
				if (value == (int) value) {
					return (int) value;
				}
				return value;
			} catch (NumberFormatException ex) {
				return Double.valueOf(s);
			}
		}
		if (s.matches("-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?")) {
			return Double.valueOf(s);
		}
		throw syntaxError("Unexpected value '" + s + "'");
	}

	/**
	 * A string value after its opening quote: the escapes are decoded, except "\/" which is kept as
	 * "\u0001/" and "\\uXXXX" which is kept as "\u0001uXXXX".
	 */
	String nextString(char quote) {
		StringBuilder sb = new StringBuilder();
		for (;;) {
			char c = next();
			if (c == quote) {
				return sb.toString();
			}
			if (c == 0 && pos >= text.length() || c == '\n' || c == '\r') {
				throw syntaxError("Unterminated string");
			}
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			c = next();
			switch (c) {
				case 'b':
					sb.append('\b');
					break;
				case 't':
					sb.append('\t');
					break;
				case 'n':
					sb.append('\n');
					break;
				case 'f':
					sb.append('\f');
					break;
				case 'r':
					sb.append('\r');
					break;
				case '"':
				case '\'':
				case '\\':
					sb.append(c);
					break;
				case '/':
					sb.append("\u0001/");
					break;
				case 'u':
					String hex = pos + 4 <= text.length() ? text.substring(pos, pos + 4) : "";
					if (!hex.matches("[0-9a-fA-F]{4}")) {
						throw syntaxError("Illegal escape");
					}
					pos += 4;
					sb.append("\u0001u").append(hex);
					break;
				default:
					throw syntaxError("Illegal escape");
			}
		}
	}

	/**
	 * A key after its opening quote, kept as it is written, escapes included.
	 */
	String nextKey(char quote) {
		int start = pos;
		for (;;) {
			char c = next();
			if (c == 0 && pos >= text.length() || c == '\n' || c == '\r') {
				throw syntaxError("Unterminated string");
			}
			if (c == '\\') {
				next();
			} else if (c == quote) {
				return text.substring(start, pos - 1);
			}
		}
	}

	void end() {
		if (nextClean() != 0) {
			throw syntaxError("Unexpected text after the JSON value");
		}
	}

	/**
	 * Reads the style figures of the document once: the indentation unit (the first indented
	 * line), the line ends, "\/" escapes and the spaces around the first colon.
	 */
	void readStyle() {
		if (styleRead) {
			return;
		}
		styleRead = true;
		String s = styleSource;
		newlineFlag = s.indexOf('\n') >= 0;
		windowsEOL = s.contains("\r\n");
		boolean inString = false;
		boolean colonSeen = false;
		boolean indentSeen = false;
		char quote = 0;
		for (int i = 0, max = s.length(); i < max; i++) {
			char c = s.charAt(i);
			if (inString) {
				if (c == '\\' && i + 1 < max) {
					escapedSolidus |= s.charAt(++i) == '/';
				} else if (c == quote) {
					inString = false;
				}
			} else if (c == '"' || c == '\'') {
				inString = true;
				quote = c;
			} else if (c == ':' && !colonSeen) {
				colonSeen = true;
				spaceBeforeColon = i > 0 && Character.isWhitespace(s.charAt(i - 1));
				spaceAfterColon = i + 1 < max && Character.isWhitespace(s.charAt(i + 1));
			} else if (c == '\n' && !indentSeen) {
				int j = i + 1;
				while (j < max && (s.charAt(j) == ' ' || s.charAt(j) == '\t')) {
					if (s.charAt(j++) == ' ') {
						numOfSpaces++;
					} else {
						numOfTabs++;
					}
				}
				indentSeen = j > i + 1 && j < max && s.charAt(j) != '\n' && s.charAt(j) != '\r';
				if (!indentSeen) {
					numOfSpaces = 0;
					numOfTabs = 0;
				}
			}
		}
	}
}
