/*
 * Property keys and fixed values for the JSON filter's extraction settings. Most constants are
 * keys under the filters.json prefix that each name one setting, such as extraction mode, include
 * and exclude patterns for context paths and values, HTML parsing, custom attributes, copying
 * source to target and embedded JSON handling. A few hold literal values instead: the extraction
 * mode words, the subPrefix and subSuffix names, and regex source text for ICU select and
 * placeholder syntax.
 */
package org.brarimex.filters3.json.constants;

public class ExtractionRulesConstants {
    /**
     * Key under which the extraction mode is set, distinct from the CONFIG_VALUE_EXTRACTION_MODE_
     * literals further down that hold mode words.
     */
    public static final String CONFIG_EXTRACTION_MODE = "filters.json.extractionMode";

    public static final String CONFIG_POSITIVE_CONTEXT_PATTERN = "filters.json.doExtractContext";

    public static final String CONFIG_NEGATIVE_CONTEXT_PATTERN = "filters.json.dontExtractContext";

    public static final String CONFIG_POSITIVE_VALUE_PATTERN = "filters.json.doExtractValue";

    public static final String CONFIG_NEGATIVE_VALUE_PATTERN = "filters.json.dontExtractValue";

    public static final String CONFIG_MAXLEN_PATTERN = "filters.json.maxlenPath";

    public static final String CONFIG_CUSTOM_ATTR_PATH_PATTERN = "filters.json.customAttrPath";

    public static final String CONFIG_CUSTOM_ATTR_NAME_PATTERN = "filters.json.customAttrName";

    public static final String CONFIG_CUSTOM_ATTR_REWRITE_REGEX = "filters.json.customAttrRewriteRegex";

    public static final String CONFIG_CUSTOM_ATTR_REWRITE_REPLACEMENT = "filters.json.customAttrRewriteReplacement";

    public static final String CONFIG_CUSTOM_ATTR_PARENT_MAX_LEVEL = "filters.json.customAttr.parent.max.level";

    public static final String CONFIG_PARSE_HTML = "filters.json.parseHTML";

    public static final String CONFIG_HTML_TRANSLATBLE_ATTRIBUTES = "filters.json.html.translatable.attributes";

    public static final String CONFIG_HTML_CUSTOM_INLINE_TAGS = "filters.json.html.custom-inline-tags-regex";

    public static final String CONFIG_EXTRACT_BR_ALWAYS = "filters.json.extractBrAlways";

    public static final String CONFIG_BREAK_ON_NEWLINE = "filters.json.breakOnNewline";

    public static final String CONFIG_INLINE_TAG_REGEX = "filters.json.inline-tag-regex";

    public static final String CONFIG_EXTERNAL_TAG_REGEX = "filters.json.external-tag-regex";

    public static final String CONFIG_ENCODE_UNICODE = "filters.json.encode.unicode";

    public static final String CONFIG_POPULATE_SOURCE_TO_TARGET = "filters.json.populateSourceToTarget";

    public static final String CONFIG_POPULATE_SOURCE_KEY = "filters.json.populateSourceToTarget.sourceKey";

    public static final String CONFIG_POPULATE_TARGET_KEY = "filters.json.populateSourceToTarget.targetKey";

    public static final String CONFIG_POPULATE_SOURCE_TO_NULL_TARGET = "filters.json.populateSourceToTargetIfNull";

    public static final String CONFIG_POPULATE_PARENT_TO_CHILDREN = "filters.json.populateParentKeyToChildKeyValue";

    public static final String CONFIG_POPULATE_PARENT_TO_CHILDREN_KEY = "filters.json.populateParentKeyToChildKeyValue.childKey";

    public static final String CONFIG_DECODE_CONTROL_CHARACTER = "filters.json.decode.controlCharacter";

    public static final String CONFIG_ICU_PLURAL_FORMAT = "filters.json.icu.plurals.format";

    public static final String EXTRACT_ESCAPED_SOLIDUS_TAGS = "filters.json.extract.escapedForwardSlash";

    public static final String ESCAPE_FORWARD_SLASH = "filters.json.target.escapeForwardSlash";

    public static final String CONFIG_NORMALIZE_CONTEXT_PATH = "filters.json.normalize.jsonpath";

    /**
     * Literal values, not property keys like the constants above.
     */
    public static final String CONFIG_VALUE_EXTRACTION_MODE_ALL = "all";

    public static final String CONFIG_VALUE_EXTRACTION_MODE_NONE = "none";

    public static final String CONFIG_VALUE_EXTRACTION_MODE_DIRECTIVES = "directives";

    public static final String CONFIG_VALUE_STRICT_VALIDATION = "filters.json.validate.strict";

    /**
     * Regex source with three alternatives, tried left to right. The first matches a select form:
     * group 2 takes the opening brace through "select," and its trailing spaces, and group 3 takes
     * the rest up to the last closing brace, since .* is greedy, so "{g, select, a{x}}" gives
     * group 3 "a{x}". The second matches a brace nested once, so "{n{x}y}" gives groups 5, 6 and 7
     * as "n", "x" and "y". The third matches a flat "{name}" as group 8.
     */
    public static final String ICU_PLURAL_FORMAT_PATTER_TEXT = "((\\{[^,]+,[\\s]*select,[\\s]*)(.*)})|" + "(\\{([^\\{}]+)\\{([^\\{}]+)}([^\\{}]+)})|" + "(\\{[^\\{}]+})";

    public static final String CONFIG_CONTEXT_ATTRIBUTE = "filters.json.stringid.as.context.attribute";

    public static final String CONFIG_EXTRACT_FROM_EXTERNAL_TAGS = "filters.json.extract.from.external.tags";

    public static final String CONFIG_CONTEXT_ATTRIBUTE_INCLUDE_PATH = "filters.json.stringid.as.context.attribute.include.path";

    /**
     * Plain names, not filters.json keys like most constants in this class.
     */
    public static final String SUB_PREFIX = "subPrefix";

    public static final String SUB_SUFFIX = "subSuffix";

    public static final String CONFIG_PARSE_EMBEDDED_JSON = "filters.json.parseSimpleJSON";

    public static final String CONFIG_EMBEDDED_JSON_MODE = "filters.json.extractAsJsonMode";

    public static final String CONFIG_EMBEDDED_JSON_PATHS = "filters.json.extractAsJsonRegex";

    public static final String CONFIG_VALUE_EXTRACTION_MODE_EMPTY = "";

    public static final String ICU_PLURAL_FORMAT_PATTERN_TEXT = "((\\{[^,]+,[\\s]*select,[\\s]*)(.*)})|";
}
