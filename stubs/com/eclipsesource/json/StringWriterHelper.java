// Stand-in for the string writer of the eclipsesource minimal-json variant this filter was written
// against: it writes text as the body of a JSON string.
package com.eclipsesource.json;

/**
 * Writes JSON string bodies. writeString(String) and dontEncodeJSONString are two steps for text
 * whose backslashes are already doubled: the first escapes the control characters, the second the
 * quote character.
 */
public class StringWriterHelper {

    private StringWriterHelper() {
    }

    /**
     * Escapes the control characters, except the '\u0001' marker that the filter turns back into
     * a backslash itself.
     */
    public static String writeString(String string) {
        StringBuilder sb = new StringBuilder();
        for (char c : string.toCharArray()) {
            if (c != '\u0001') {
                appendControl(sb, c);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Writes the whole body of a string quoted with quote: backslashes, the quote character and the
     * control characters are escaped.
     */
    public static String writeString(String string, char quote) {
        StringBuilder sb = new StringBuilder();
        for (char c : string.toCharArray()) {
            if (c == '\\' || c == quote) {
                sb.append('\\').append(c);
            } else {
                appendControl(sb, c);
            }
        }
        return sb.toString();
    }

    /**
     * Escapes the quote character alone and leaves the rest of the text as it is.
     */
    public static String dontEncodeJSONString(String string, char quote) {
        StringBuilder sb = new StringBuilder();
        for (char c : string.toCharArray()) {
            if (c == quote) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private static void appendControl(StringBuilder sb, char c) {
        int escape = "\b\f\n\r\t".indexOf(c);
        if (escape >= 0) {
            sb.append('\\').append("bfnrt".charAt(escape));
        } else if (c < ' ') {
            sb.append(String.format("\\u%04x", (int) c));
        } else {
            sb.append(c);
        }
    }
}
