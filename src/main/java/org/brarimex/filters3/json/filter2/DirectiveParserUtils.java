/*
 * Rewrites JSON filter configuration from a directives object embedded in the parsed content, but
 * only when filters.json.extractionMode is "directives". parseDirectives first sets the static
 * directivesIdentifier (default "globallink") and globallinkPath, which the other methods read. It
 * then fills extraction context rules, the ICU plurals flag, HTML parsing options and custom
 * attribute rules, in that order. Lists are written as indexed properties such as
 * filters.json.doExtractContext.0 and .1. A missing or invalid directive raises JSONException,
 * which is caught and becomes a default or no setting, with logging mostly gated by debug.
 */
package org.brarimex.filters3.json.filter2;

import com.org.json.JSONArray;
import com.org.json.JSONException;
import com.org.json.JSONObject;

import java.util.Iterator;
import java.util.stream.IntStream;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brarimex.filters3.json.Messages;

public class DirectiveParserUtils {
    private static final Log LOGGER = LogFactory.getLog(DirectiveParserUtils.class);
    /**
     * Gates most debug logging below; the per-entry custom attribute messages are logged
     * regardless of it.
     */
    private static boolean debug = false;
    /**
     * Regex for everything under the directives object, e.g. "/globallink/.*?" for the default
     * identifier; null until setupDirectiveIdentifier runs.
     */
    private static String globallinkPath;
    /**
     * Public and static, so it holds the identifier from the last parseDirectives call made in
     * directives mode, shared by all callers; null before that.
     */
    public static String directivesIdentifier;

    /**
     * Any mode other than exactly "directives", including the default "all" used when the key is
     * absent, returns false.
     */
    public static boolean shouldParseDirectives(Configuration configuration) {
        String configExtractionMode = configuration.getString("filters.json.extractionMode", "all");
        return "directives".equals(configExtractionMode);
    }

    /**
     * Does nothing outside directives mode, leaving the configuration untouched. The identifier
     * must be set first because each parser below looks up contentJSON by it.
     */
    public static void parseDirectives(Configuration configuration, JSONObject contentJSON) {
        if (shouldParseDirectives(configuration)) {
            setupDirectiveIdentifier(configuration);

            parseExtractionPaths(configuration, contentJSON);
            parseIcuPluralsFormat(configuration, contentJSON);
            parseHtmlDirective(configuration, contentJSON);
            // directive for other attributes (including custom)
            parseCustomAttributeDirective(configuration, contentJSON);
        }
    }

    private static void setupDirectiveIdentifier(Configuration configuration) {
        directivesIdentifier = configuration.getString("filters.json.extraction.directives.identifier", "globallink");
        globallinkPath = "/" + directivesIdentifier + "/.*?";
    }

    /**
     * Returns false when the directives object or its extract_all key is missing or invalid, so
     * the include list is used by default.
     */
    public static boolean shouldExtractAll(JSONObject contentJSON) {
        try {
            return contentJSON.getJSONObject(directivesIdentifier).getBoolean("extract_all");
        } catch (JSONException ignored) {
            if (debug) {
                LOGGER.debug(String.format(Messages.getString("JSONDirectives.1"),
                        directivesIdentifier + "/extract_all"));
            }
        }
        return false;
    }

    /**
     * Old include and exclude rules are removed before either list is filled, so rules from an
     * earlier file do not carry over; only one of the two lists is then written.
     */
    private static void parseExtractionPaths(Configuration configuration, JSONObject contentJSON) {
        final Iterator<String> positiveContextPatternKeys = configuration.getKeys("filters.json.doExtractContext");
        clearConfigurationKeys(configuration, positiveContextPatternKeys);

        final Iterator<String> negativeContextPatternKeys = configuration.getKeys("filters.json.dontExtractContext");
        clearConfigurationKeys(configuration, negativeContextPatternKeys);

        if (shouldExtractAll(contentJSON)) {
            parseExcludePaths(configuration, contentJSON);
        } else {
            parseIncludePaths(configuration, contentJSON);
        }
    }

    private static void parseIncludePaths(Configuration configuration, JSONObject contentJSON) {
        try {
            JSONArray translatePaths = contentJSON.getJSONObject(directivesIdentifier).getJSONArray("translate_paths");
            // Each entry is handled separately, so a bad entry leaves a gap at its own index while
            // later entries are still written under their own array positions.
            IntStream.range(0, translatePaths.length()).forEach(
                    pathIndex -> setPathInConfig(configuration, translatePaths, pathIndex, "filters.json.doExtractContext"));
        } catch (JSONException ignored) {
            if (debug) {
                LOGGER.debug(String.format(Messages.getString("JSONDirectives.1"),
                        directivesIdentifier + "/translate_paths"));
            }
        }
    }

    private static void parseExcludePaths(Configuration configuration, JSONObject contentJSON) {
        try {
            JSONArray doNotTranslatePaths = contentJSON.getJSONObject(directivesIdentifier)
                                                       .getJSONArray("do_not_translate_paths");
            IntStream.range(0, doNotTranslatePaths.length()).forEach(
                    pathIndex -> setPathInConfig(configuration, doNotTranslatePaths, pathIndex, "filters.json.dontExtractContext"));
            // The index equals the array length, the first free slot after the entries: two
            // entries fill .0 and .1, and globallinkPath goes to .2 so the directives object
            // itself is not extracted. This is skipped when do_not_translate_paths is missing,
            // since getJSONArray throws first.
            excludeDirectivePath(configuration, doNotTranslatePaths.length());
        } catch (JSONException ignored) {
            if (debug) {
                LOGGER.debug(String.format(Messages.getString("JSONDirectives.1"),
                        directivesIdentifier + "//do_not_translate_paths"));
            }
        }
    }

    private static void excludeDirectivePath(Configuration configuration, int index) {
        configuration.setProperty("filters.json.dontExtractContext." + index, globallinkPath);
    }

    /**
     * Expects each array entry to be an object with a string "path"; the value is stored as-is
     * under extractionRule plus the entry index.
     */
    private static void setPathInConfig(Configuration configuration, JSONArray translatePaths, int pathIndex,
                                        String extractionRule) {
        try {
            JSONObject pathObject = translatePaths.getJSONObject(pathIndex);
            String path = pathObject.getString("path");
            configuration.setProperty(extractionRule + "." + pathIndex, path);

        } catch (JSONException ignored) {
            if (debug) {
                LOGGER.debug(String.format(Messages.getString("JSONDirectives.1"),
                        directivesIdentifier + "/translate_paths"));
            }
        }
    }

    /**
     * Consumes the iterator; callers pass a fresh getKeys iterator for the prefix being reset.
     */
    private static void clearConfigurationKeys(Configuration configuration, Iterator<String> keys) {
        while (keys.hasNext()) {
            String key = keys.next();
            configuration.clearProperty(key);
        }
    }

    /**
     * Depends on directivesIdentifier from an earlier parseDirectives call; with the default
     * identifier it matches anything below the directives object, such as "/globallink/x", but not
     * "/globallink" itself.
     */
    public static boolean isDirectivePath(String context) {
        return context.startsWith("/" + directivesIdentifier + "/");
    }

    private static void parseIcuPluralsFormat(Configuration configuration, JSONObject contentJSON) {
        try {
            boolean shouldParseIcuPlurals = contentJSON.getJSONObject(directivesIdentifier)
                                                    .getBoolean("parse_icu_plurals");
            configuration.setProperty("filters.json.icu.plurals.format", shouldParseIcuPlurals);
        } catch (JSONException ignored) {
            // A missing or invalid parse_icu_plurals switches plural parsing off rather than
            // keeping an earlier value.
            configuration.setProperty("filters.json.icu.plurals.format", false);
            if (debug) {
                LOGGER.debug(String.format(Messages.getString("JSONDirectives.1"),
                        directivesIdentifier + "/parse_icu_plurals"));
            }
        }
    }

    /**
     * Sets filters.json.parseHTML from html_parsing.parseHtml. The attribute and line break
     * options are read only when it is true; when it is false, or on any lookup failure,
     * extractBrAlways is forced to false.
     */
    public static void parseHtmlDirective(Configuration configuration, JSONObject contentJSON) {
        try {
            boolean shouldParseHtml = contentJSON.getJSONObject(directivesIdentifier)
                                               .getJSONObject("html_parsing")
                                               .getBoolean("parseHtml");
            configuration.setProperty("filters.json.parseHTML", shouldParseHtml);
            if(shouldParseHtml) {
                parseTranslatableHtmlAttributes(configuration, contentJSON);
                parseBreakSegmentOnHtmlBrTag(configuration, contentJSON);
            } else {
                configuration.setProperty("filters.json.extractBrAlways", false);
            }
        } catch (JSONException ignored) {
            configuration.setProperty("filters.json.parseHTML", false);
            configuration.setProperty("filters.json.extractBrAlways", false);
            if (debug) {
                LOGGER.debug(String.format(Messages.getString("JSONDirectives.1"),
                        directivesIdentifier + "/parseHtml"));
            }
        }
    }

    private static void parseTranslatableHtmlAttributes(Configuration configuration, JSONObject contentJSON) {
        try {
            JSONArray translatableHtmlAttributesJsonArray = contentJSON.getJSONObject(directivesIdentifier)
                                                                       .getJSONObject("html_parsing")
                                                                       .getJSONArray("translateHtmlAttributes");
            // Flattens the array into a comma-separated list by stripping quotes and brackets,
            // e.g. ["alt","title"] becomes alt,title; quotes or brackets inside a value are
            // removed as well.
            String translateHtmlAttributes = translatableHtmlAttributesJsonArray.toString().replace("\"","").replace("[", "").replace("]", "");
            configuration.setProperty("filters.json.html.translatable.attributes", translateHtmlAttributes);
        } catch (JSONException jsonException) {
            if (debug) {
                LOGGER.debug(String.format(Messages.getString("JSONDirectives.1"),
                        directivesIdentifier + "/html_parsing/translateHtmlAttributes"));
            }
        }
    }

    private static void parseBreakSegmentOnHtmlBrTag(Configuration configuration, JSONObject contentJSON) {
        try {
            boolean breakSegmentOnHtmlBrTag = contentJSON.getJSONObject(directivesIdentifier)
                                                         .getJSONObject("html_parsing")
                                                         .getBoolean("breakSegmentOnHtmlBrTag");
            configuration.setProperty("filters.json.extractBrAlways", breakSegmentOnHtmlBrTag);
        } catch (JSONException jsonException) {
            // On a missing or invalid value extractBrAlways is reset, so an earlier value is not kept.
            configuration.setProperty("filters.json.extractBrAlways", false);
            if (debug) {
                LOGGER.debug(String.format(Messages.getString("JSONDirectives.1"),
                        directivesIdentifier + "/html_parsing/breakSegmentOnHtmlBrTag"));
            }
        }
    }

    // directive for other attributes (including custom)
    private static void parseCustomAttributeDirective(Configuration configuration, JSONObject contentJSON) {
        try {
            // Existing custom attribute keys are cleared before the directives are looked up, so
            // they are emptied even when customAttributes is absent.
            final Iterator<String> customAttributesNames = configuration.getKeys("filters.json.customAttrName");
            final Iterator<String> customAttributesPaths = configuration.getKeys("filters.json.customAttrPath");

            clearConfigurationKeys(configuration, customAttributesNames);
            clearConfigurationKeys(configuration, customAttributesPaths);

            JSONArray customAttributes = contentJSON.getJSONObject(directivesIdentifier)
                                                    .getJSONArray("customAttributes");

            setCustomAttributesConfig(configuration, customAttributes);

        } catch (JSONException ignored) {
            if (debug) {
                LOGGER.debug("Key directive " + directivesIdentifier +
                                     "/translate_paths does not exist or has invalid value");
            }
        }
    }

    /**
     * Name and path from the same entry share its index, e.g. entry 1 gives customAttrName.1 and
     * customAttrPath.1; a non-object entry is logged and skipped without stopping the loop.
     */
    private static void setCustomAttributesConfig(Configuration configuration, JSONArray customAttributes) {
        for (int pathIndex = 0; pathIndex < customAttributes.length(); pathIndex++) {
            try {
                JSONObject pathObject = customAttributes.getJSONObject(pathIndex);
                setCustomAttributeProperty(configuration, pathObject, pathIndex, "customAttrName",
                                           "filters.json.customAttrName");
                setCustomAttributeProperty(configuration, pathObject, pathIndex, "customAttrPath",
                                           "filters.json.customAttrPath");

            } catch (JSONException e) {
                LOGGER.debug("Key directive " + directivesIdentifier + "/customAttributes has invalid value");
            }
        }
    }

    /**
     * A missing or invalid field is logged and left unset, while the other field of the same entry
     * is still written.
     */
    private static void setCustomAttributeProperty(Configuration configuration, JSONObject jsonObject, int pathIndex,
                                                  String attributeName, String propertyPattern) {
        try {
            String attributeValue = jsonObject.getString(attributeName);
            configuration.setProperty(propertyPattern + "." + pathIndex, attributeValue);
        } catch (JSONException e) {
            LOGGER.debug("Key directive " + directivesIdentifier + "/" + attributeName +
                                 " does not exist or has an invalid value");
        }
    }

    /**
     * Static flag shared by every caller; it only controls whether the guarded debug messages are
     * logged.
     */
    public static void setDebug(boolean debug) {
        DirectiveParserUtils.debug = debug;
    }

    public static String getGloballinkPath() {
        return globallinkPath;
    }

}
