// Stand-in for the eclipsesource minimal-json parser in the variant this filter was written against:
// it walks JSON text (strings in double or single quotes) and calls a JsonHandler in document order.
package com.eclipsesource.json;

/**
 * Reads JSON text and reports each part to its handler; a syntax error throws
 * IllegalArgumentException with the line and column.
 */
public class JsonParser {

    private final JsonHandler<Object, Object> handler;
    private String text;
    private int pos;

    @SuppressWarnings("unchecked")
    public JsonParser(JsonHandler<?, ?> handler) {
        this.handler = (JsonHandler<Object, Object>) handler;
    }

    public void parse(String string) {
        text = string;
        pos = 0;
        handler.startParsing();
        skipWhiteSpace();
        readValue();
        skipWhiteSpace();
        if (pos < text.length()) {
            throw error("Unexpected character");
        }
        handler.endParsing();
    }

    private void readValue() {
        char c = pos < text.length() ? text.charAt(pos) : 0;
        switch (c) {
            case 'n':
                handler.startNull();
                readWord("null");
                handler.endNull();
                break;
            case 't':
            case 'f':
                handler.startBoolean();
                readWord(c == 't' ? "true" : "false");
                handler.endBoolean(c == 't');
                break;
            case '"':
            case '\'':
                handler.startString(c);
                handler.endString(readString(), c);
                break;
            case '[':
                readArray();
                break;
            case '{':
                readObject();
                break;
            default:
                if (c == '-' || c >= '0' && c <= '9') {
                    handler.startNumber();
                    int start = pos;
                    while (pos < text.length() && "+-.eE0123456789".indexOf(text.charAt(pos)) >= 0) {
                        pos++;
                    }
                    String number = text.substring(start, pos);
                    if (!number.matches("-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?")) {
                        throw error("Invalid number");
                    }
                    handler.endNumber(number);
                } else {
                    throw error("Expected value");
                }
        }
    }

    private void readArray() {
        Object array = handler.startArray();
        readSkeleton('[');
        if (!readSkeleton(']')) {
            do {
                handler.startArrayValue(array);
                readValue();
                handler.endArrayValue(array);
            } while (readSkeleton(','));
            if (!readSkeleton(']')) {
                throw error("Expected ',' or ']'");
            }
        }
        handler.endArray(array);
    }

    private void readObject() {
        Object object = handler.startObject();
        readSkeleton('{');
        if (!readSkeleton('}')) {
            do {
                handler.startObjectName(object);
                char quote = pos < text.length() ? text.charAt(pos) : 0;
                if (quote != '"' && quote != '\'') {
                    throw error("Expected name");
                }
                String name = readString();
                handler.endObjectName(object, name);
                if (!readSkeleton(':')) {
                    throw error("Expected ':'");
                }
                handler.startObjectValue(object, name);
                readValue();
                handler.endObjectValue(object, name);
            } while (readSkeleton(','));
            if (!readSkeleton('}')) {
                throw error("Expected ',' or '}'");
            }
        }
        handler.endObject(object);
    }

    /**
     * Takes ch, with the white space after it, when it is the next character.
     */
    private boolean readSkeleton(char ch) {
        if (pos >= text.length() || text.charAt(pos) != ch) {
            return false;
        }
        pos++;
        handler.handleSkeleton(String.valueOf(ch));
        skipWhiteSpace();
        return true;
    }

    private void skipWhiteSpace() {
        int start = pos;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (c == '/' && text.startsWith("//", pos)) {
                int end = text.indexOf('\n', pos);
                pos = end < 0 ? text.length() : end;
            } else if (c == '/' && text.startsWith("/*", pos)) {
                int end = text.indexOf("*/", pos + 2);
                if (end < 0) {
                    throw error("Unclosed comment");
                }
                pos = end + 2;
            } else if (c == ' ' || c == '\t' || c == '\n' || c == '\r') {
                pos++;
            } else {
                break;
            }
        }
        if (pos > start) {
            handler.handleSkeleton(text.substring(start, pos));
        }
    }

    private void readWord(String word) {
        if (!text.startsWith(word, pos)) {
            throw error("Expected '" + word + "'");
        }
        pos += word.length();
    }

    private String readString() {
        char quote = text.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        for (;;) {
            if (pos >= text.length()) {
                throw error("Unterminated string");
            }
            char c = text.charAt(pos++);
            if (c == quote) {
                return sb.toString();
            }
            if (c < ' ') {
                throw error("Control character in string");
            }
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            c = pos < text.length() ? text.charAt(pos++) : 0;
            int escape = "\"'\\/bfnrt".indexOf(c);
            if (c == 'u' && pos + 4 <= text.length() && text.substring(pos, pos + 4).matches("[0-9a-fA-F]{4}")) {
                sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                pos += 4;
            } else if (escape >= 0) {
                sb.append("\"'\\/\b\f\n\r\t".charAt(escape));
            } else {
                throw error("Invalid escape");
            }
        }
    }

    private IllegalArgumentException error(String message) {
        int line = 1;
        int column = 1;
        for (int i = 0; i < Math.min(pos, text.length()); i++) {
            column = text.charAt(i) == '\n' ? 1 : column + 1;
            line += text.charAt(i) == '\n' ? 1 : 0;
        }
        return new IllegalArgumentException(message + " at " + line + ":" + column);
    }
}
