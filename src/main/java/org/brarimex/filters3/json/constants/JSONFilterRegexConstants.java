package org.brarimex.filters3.json.constants;

import java.util.regex.Pattern;

public class JSONFilterRegexConstants {
    public static final Pattern finalCommaInEmbeddedJSONPattern = Pattern
            .compile(",(?=\\s*$)", Pattern.DOTALL);

    public static final Pattern finalCommaInOrdinaryJSONPattern = Pattern
            .compile(",(?=\\s*$)", Pattern.DOTALL);

    public static Pattern EOL_PATTERN = Pattern.compile("\\\\r\\\\n|\\\\n|\\\\r|\\r\\n|\\n|\\r");

    public static Pattern ILLEGAL_CHARS_PATTERN = Pattern.compile("[\\u0000\\u0002-\\u0008\\u000B\\u000C\\u000E-\\u001F]");

    public static Pattern INLINE_BREAK_PATTERN = Pattern.compile("<br\\s*/?>|\\\\n|\\r?\\n", Pattern.CASE_INSENSITIVE);

    public static final String BR_TAG_PATTERN = "";

    public static final String HTML_4_EXTERNAL_TAGS_PATTERN = "address|blockquote|body|col|colgroup|dd|div|dl|dt|fieldset|form|frame|frameset|"
            + "h[1-6]|head|hr|html|iframe|li|menu|meta|noframes|noscript|object|ol|optgroup|"
            + "option|p|pre|script|select|style|table|tbody|td|tfoot|th|thead|title|tr|ul";

    public static final String HTML_5_EXTERNAL_TAGS_PATTERN = "article|aside|audio|datalist|details|dialog|figcaption|figure|"
            + "footer|header|hgroup|main|menuitem|meter|nav|picture|progress|ruby|section|source|"
            + "summary|template|track|video";

    public static final String HTML_TAG_OPENER = "";

    public static final Pattern HTML_EXTERNAL_PATTERN = Pattern.compile("<(\\u0001/|\\\\/|/)?"
            + "(" + HTML_4_EXTERNAL_TAGS_PATTERN + "|" + HTML_5_EXTERNAL_TAGS_PATTERN
            + ")" + "(?![a-z])[^>]*>|" + "<!DOCTYPE[^>]*>", Pattern.CASE_INSENSITIVE);

    public static final String CSS_PATTERN = "";

    public static final Pattern HTML_EXTERNAL_PATTERN_WITH_CSS = Pattern
            .compile("<(\\u0001/|\\\\/|/)?" + "("
                    + HTML_4_EXTERNAL_TAGS_PATTERN + "|" + HTML_5_EXTERNAL_TAGS_PATTERN + ")"
                    + "(?![a-z])[^>]*>|<!DOCTYPE[^>]*>|" + "\\.\\w* ?\\{((?:[^{};]+;\\s*)+)}", Pattern.CASE_INSENSITIVE);

    public static final Pattern HTML_EXTERNAL_PATTERN_WITH_BR = Pattern
            .compile("<(\\u0001/|\\\\/|/)?" + "("
                    + HTML_4_EXTERNAL_TAGS_PATTERN + "|" + HTML_5_EXTERNAL_TAGS_PATTERN + "|br)"
                    + "(?![a-z])[^>]*>|<!DOCTYPE[^>]*>", Pattern.CASE_INSENSITIVE);

    public static final Pattern HTML_EXTERNAL_PATTERN_WITH_BR_CSS = Pattern
            .compile("<(\\u0001/|\\\\/|/)?" + "("
                    + HTML_4_EXTERNAL_TAGS_PATTERN + "|" + HTML_5_EXTERNAL_TAGS_PATTERN + "|br)"
                    + "(?![a-z])[^>]*>|<!DOCTYPE[^>]*>|" + "\\.\\w* ?\\{((?:[^{};]+;\\s*)+)}", Pattern.CASE_INSENSITIVE);

    public static final String HTML_4_INTERNAL_TAGS_PATTERN = "a|abbr|acronym|area|b|base|basefont|bdo|blink|br|button|caption|cite|"
            + "code|del|dfn|em|font|i|img|input|ins|kbd|label|legend|link|map|nobr|param|q|s|"
            + "samp|small|span|strike|strong|sub|sup|textarea|tt|u|var";

    public static final String HTML_5_INTERNAL_TAGS_PATTERN = "bdi|canvas|data|embed|keygen|mark|output|rp|rt|svg|time|wbr";

    public static final Pattern HTML_STANDALONE_TAGS = Pattern
            .compile("(area|base|br|col|embed|hr|img|input|keygen|menuitem|"
                    + "meta|param|source|track|wbr)$", Pattern.CASE_INSENSITIVE);

    public static final Pattern HTML_INTERNAL_PATTERN = Pattern.compile(
            "<(\\u0001/|\\\\/|/)?" + "(" + HTML_4_INTERNAL_TAGS_PATTERN + "|"
                    + HTML_5_INTERNAL_TAGS_PATTERN + ")" + "(?![a-z])[^>]*?>",
            Pattern.CASE_INSENSITIVE);

    public static final Pattern HTML_PATTERN = Pattern.compile("</([^/>]+)>|<(?!\\!--)([^>]+)(?<!(/|--|=))>|<([^/>]+)/>",
            Pattern.CASE_INSENSITIVE);

    public static final Pattern HTML_ATTR_PATTERN = Pattern.compile("(\\s+)([\\w:.-]+)(\\s*=\\s*)(\"([^\"]*)\"|('([^']*)'))",
            Pattern.CASE_INSENSITIVE);

    public static final Pattern OPEN_TAG_PATTERN = Pattern.compile("^<(?![/!])[^>]*(?<!/)>$",
            Pattern.CASE_INSENSITIVE);

    public static final Pattern CLOSE_TAG_PATTERN = Pattern.compile("^</[^>]+>$", Pattern.CASE_INSENSITIVE);

    public static Pattern CDATA_TAG_PATTERN = Pattern.compile("^(<!\\[CDATA\\[)(.*)(]]>)$", Pattern.CASE_INSENSITIVE);

    public static Pattern JSONOBJECT_PATTERN = Pattern.compile("^\\{(?!\\{).*}$", Pattern.CASE_INSENSITIVE);

    public static Pattern JSONARRAY_PATTERN = Pattern.compile("^\\[(?!\\[).*]$", Pattern.CASE_INSENSITIVE);

    public static Pattern HTML_CURLY_BRACKET_PATTERN = Pattern
            .compile("\\{\\s*</?[a-z][^>]*>", Pattern.CASE_INSENSITIVE);

    public static Pattern HTML_SQUARE_BRACKET_PATTERN = Pattern
            .compile("\\[\\s*</?[a-z][^>]*>", Pattern.CASE_INSENSITIVE);

    public static Pattern ESCAPED_CONTROL_CHARACTER = Pattern
            .compile("(?<!\\\\)(\\\\)([rtn/])");

}
