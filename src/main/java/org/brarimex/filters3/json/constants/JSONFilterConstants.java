/*
 * Shared literals for the JSON filter: datatype and context names, the source and target encoding
 * keys, marker names such as escaped-solidus and encoded-unicode, and short strings for JSON
 * punctuation, quotes, whitespace and line endings. DEFAULT_ENCODING is taken at class load from
 * the standard UTF-8 charset, so its value is "UTF-8".
 */
package org.brarimex.filters3.json.constants;

import java.nio.charset.StandardCharsets;

public class JSONFilterConstants {
    public static final int DEFAULT_SPACES = 4;

    public static final String JSON_DATATYPE = "json";

    public static final String HTML_DATATYPE = "html";

    public static final String JSON_CONTEXT = "json-context";

    public static final String CONFIG_SOURCE_ENCODING = "filters.json.sourceencoding";

    public static final String CONFIG_TARGET_ENCODING = "filters.json.targetencoding";

    public static final String SINGLEQUOTETYPE = "";

    public static final String SOURCE = "source";

    public static final String TARGET = "target";

    public static final String ESCAPED_SOLIDUS = "escaped-solidus";

    public static final String ENCODED_UNICODE = "encoded-unicode";

    public static final String SPACE = " ";

    public static final String CONTROL = "control";

    public static final String CONTROL_CHARACTER = "CONTROL CHARACTER";

    public static final String PLURAL = "plural";

    public static final String BOM = "";

    public static final String OPEN_BRACKET = "{";

    /**
     * OPEN_BRACE holds a square bracket and OPEN_BRACKET a curly brace, and CLOSE_BRACE and
     * CLOSE_BRACKET pair the same way, so choose these by value rather than by name.
     */
    public static final String OPEN_BRACE = "[";

    public static final String CLOSE_BRACKET = "}";

    public static final String CLOSE_BRACE = "]";

    public static final String COLON = ":";

    public static final String COMMA = ",";

    public static final String DOT = ".";

    public static final String STAR = "*";

    public static final String BACK_SLASH = "\\";

    public static final String FORWARD_SLASH = "/";

    public static final String DOUBLE_QUOTE = "\"";

    public static final String SINGLE_QUOTE = "'";

    /**
     * A boxed Character from code point 0x20, the ASCII space, unlike the String SPACE above;
     * compare it with equals or unbox it, since == on boxed values compares references.
     */
    public static final Character SINGLE_SPACE = 0x20;

    public static final String OPEN_BRACE_QUOTE = "[\"";

    public static final String CLOSE_BRACE_QUOTE = "\"]";

    public static final String OPEN_BRACE_SINGLE_QUOTE = "['";

    public static final String TAB = "\t";

    public static final String LF = "\n";

    public static final String CRLF = "\r\n";

    public static final String TEMP_DIRECTORY = "temp";

    public static final String FILTERS_VERSION = "1";

    public static final String DEFAULT_ENCODING = StandardCharsets.UTF_8.name();

    public static final String HTML_TAG_REGEX = "";

}
