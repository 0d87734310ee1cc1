/*
 * String constants for reading extraction directives: keyword names such as path, extract_all and
 * translate_paths, the HTML and ICU plural directive flags, custom attribute names, and the
 * separator, bracket and quote characters used to split and quote rule text.
 */
package org.brarimex.filters3.json.constants;

public class DirectiveParserUtilsConstants {

    /**
     * When passed to String.split or other regex APIs, this dot must be quoted, because a bare "."
     * matches any character.
     */
    public static final String EXTRACTION_RULE_SEPARATOR = ".";

    public static final String PATH = "path";

    public static final String PATH_SEPARATOR = "/";

    public static final String GLOBALLINK = "globallink";

    public static final String EXTRACT_ALL = "extract_all";

    public static final String TRANSLATE_PATHS = "translate_paths";

    public static final String DO_NOT_TRANSLATE_PATHS = "do_not_translate_paths";

    public static final String HTML_DIRECTIVE = "html_parsing";

    public static final String HTML_PARSE_DIRECTIVE = "parseHtml";

    public static final String CONFIG_PARSE_ICU_PLURALS = "parse_icu_plurals";

    public static final String EXTRACT_BR_ALWAYS_DIRECTIVE = "breakSegmentOnHtmlBrTag";

    public static final String HTML_TRANSLATABLE_ATTRIBUTES = "translateHtmlAttributes";

    public static final String OPEN_SQUARE_BRACKET = "[";

    public static final String CLOSE_SQUARE_BRACKET = "]";

    public static final String DOUBLE_QUOTE = "\"";

    /**
     * Same text as GLOBALLINK, while DIRECTIVES_IDENTIFIER below is a filters.json property key
     * rather than an identifier value.
     */
    public static final String DEFAULT_DIRECTIVES_IDENTIFIER = "globallink";

    public static final String DIRECTIVES_IDENTIFIER = "filters.json.extraction.directives.identifier";

    public static final String CUSTOM_ATTRIBUTES = "customAttributes";

    public static final String CUSTOM_ATTRIBUTES_PATH = "customAttrPath";

    public static final String CUSTOM_ATTRIBUTES_NAME = "customAttrName";

}
