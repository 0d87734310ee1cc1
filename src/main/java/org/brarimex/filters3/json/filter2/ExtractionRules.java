/*
 * Turns an Apache Commons Configuration into compiled regex lists, rule maps and flags that the
 * JSON filter reads back through getters. setConfiguration is the only method that fills this
 * state. Each call replaces every collection with a new, empty one before refilling it, so a
 * second call drops the rules from the first. A null configuration leaves everything untouched, so
 * on a fresh instance the collections stay null. setConfigurationWithDirectives runs
 * setConfiguration first and then may change extractAll alone. The getters return the live
 * collections, so every caller shares and can change the same rule state.
 */
package org.brarimex.filters3.json.filter2;

import com.org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;

public class ExtractionRules {
    /**
     * Stays true until setConfiguration reads the extraction mode; only the exact value "all"
     * keeps it true.
     */
    private boolean extractAll = true;
    /**
     * Pattern does not override equals or hashCode, so keys are compared by identity: two prefixes
     * with the same regex text give two entries, and a lookup with a newly compiled Pattern finds
     * nothing, so callers must iterate.
     */
    private Map<Pattern, Pattern> subRules;
    private List<Pattern> positiveContexts;
    private List<Pattern> negativeContexts;
    private List<Pattern> positiveValues;
    private List<Pattern> negativeValues;
    private List<CustomAttributeRule> customAttrContexts;
    /**
     * Keyed by a Pattern compiled separately from the one inside CustomAttributeRule, so the two
     * can only be matched by regex text or by iterating, not by key identity.
     */
    private Map<Pattern, RewriteRule> customAttrRewriteRules;
    private List<PopulateRule> populateRules;
    private List<String> populateParentChildrenKeys;
    private MaxlenRule maxlenRule;
    private Set<String> htmlTranslatableAttributes;
    private String htmlCustomInlineTags;
    private boolean populateSourceToTarget;
    /**
     * Kept with this spelling because the matching getter uses it.
     */
    private boolean populatParentKeyToChildren;
    private boolean populateSourceToTargetIfNull;
    private boolean parseHTML;
    private boolean extractBrAlways;
    private boolean breakOnNewline;
    private boolean encodeUnicode;
    private boolean decodeControlCharacter;
    private boolean normalizeContextPaths;
    private boolean icuPluralFormat;
    private boolean extractEscapedSolidusTags;
    private boolean escapeForwardSlash;
    private Pattern internalTagPattern = null;
    private Pattern externalTagPattern = null;
    /**
     * Read with a default of 0 when a configuration is applied.
     */
    private int customAttributeParentMaxLevel;
    private boolean strictValidation = false;
    /**
     * The field initializers matter only when no configuration is applied; setConfiguration sets
     * several of these flags with different defaults, for example extractFromExternalTags becomes
     * true when its key is absent.
     */
    private boolean contextIncludesPath = true;
    private boolean parseEmbeddedJson = true;
    private boolean extractFromExternalTags = false;
    private static final Logger LOGGER = Logger.getLogger(ExtractionRules.class.getName());
    /**
     * Set to "none" or "all" only when filters.json.extractAsJsonMode has one of those exact
     * values. Any other non-empty mode sets it to "". An absent mode keeps the previous value.
     */
    private String parseAllEmbeddedJsonMode = "";
    /**
     * Compiled only in "none" mode; otherwise it keeps its previous value, which is null on a
     * fresh instance.
     */
    private Pattern positiveEmbeddedJsonPaths;

    /**
     * Leaves every list, map and set null until setConfiguration runs with a non-null
     * configuration.
     */
    public ExtractionRules() {
    }

    public ExtractionRules(Configuration config) {
        setConfiguration(config);
    }

    public void setConfiguration(Configuration config) {
        if (config == null) {
            return;
        }

        // The comparison is case-sensitive, so "ALL" or "partial" both make extractAll false.
        String temp = config.getString("filters.json.extractionMode", "all");
        this.extractAll = "all".equals(temp);

        temp = config.getString("filters.json.maxlenPath", null);
        // A blank or missing path leaves maxlenRule as it was (null on a fresh instance) rather
        // than clearing it.
        if (StringUtils.isNotBlank(temp)) {
            this.maxlenRule = new MaxlenRule(temp);
        }

        this.parseHTML = config.getBoolean("filters.json.parseHTML", false);
        this.extractBrAlways = config.getBoolean("filters.json.extractBrAlways", false);
        this.breakOnNewline = config.getBoolean("filters.json.breakOnNewline", false);
        this.encodeUnicode = config.getBoolean("filters.json.encode.unicode", true);
        this.decodeControlCharacter = config.getBoolean("filters.json.decode.controlCharacter", true);
        this.normalizeContextPaths = config.getBoolean("filters.json.normalize.jsonpath", false);
        // May be overridden below when filters.json.extractAsJsonMode is "none" or "all".
        this.parseEmbeddedJson = config.getBoolean("filters.json.parseSimpleJSON", true);

        this.htmlCustomInlineTags = config.getString("filters.json.html.custom-inline-tags-regex", "");

        // Fresh collections on every call, so rules loaded earlier are discarded rather than
        // merged.
        this.positiveContexts = new ArrayList<Pattern>();
        this.negativeContexts = new ArrayList<Pattern>();
        this.positiveValues = new ArrayList<Pattern>();
        this.negativeValues = new ArrayList<Pattern>();
        this.customAttrContexts = new ArrayList<CustomAttributeRule>();
        this.customAttrRewriteRules = new HashMap<Pattern, RewriteRule>();
        this.populateRules = new ArrayList<PopulateRule>();
        this.populateParentChildrenKeys = new ArrayList<String>();
        this.htmlTranslatableAttributes = new LinkedHashSet<String>();
        this.subRules = new LinkedHashMap<Pattern, Pattern>();

        // Each value under this prefix becomes one Pattern, in the order the configuration returns
        // the keys. DOTALL lets "." match line breaks in multi-line values. An invalid regex
        // throws PatternSyntaxException out of this method, and the lists filled up to that point
        // stay in place.
        Iterator<String> keys = config.getKeys("filters.json.doExtractContext");

        while (keys.hasNext()) {
            String key = keys.next();
            String regexp = config.getString(key);

            positiveContexts.add(Pattern.compile(regexp, Pattern.DOTALL));

        }

        keys = config.getKeys("filters.json.dontExtractContext");

        while (keys.hasNext()) {
            String key = keys.next();
            String regexp = config.getString(key);

            negativeContexts.add(Pattern.compile(regexp, Pattern.DOTALL));

        }

        keys = config.getKeys("filters.json.doExtractValue");

        while (keys.hasNext()) {
            String key = keys.next();
            String regexp = config.getString(key);

            positiveValues.add(Pattern.compile(regexp, Pattern.DOTALL));

        }

        keys = config.getKeys("filters.json.dontExtractValue");

        while (keys.hasNext()) {
            String key = keys.next();
            String regexp = config.getString(key);

            negativeValues.add(Pattern.compile(regexp, Pattern.DOTALL));

        }

        // Both iterators advance in lockstep, so paths and names are paired by position. The loop
        // ends as soon as either runs out.
        Iterator<String> customAttrPathKeys = config.getKeys("filters.json.customAttrPath");
        Iterator<String> customAttrNameKeys = config.getKeys("filters.json.customAttrName");

        while (customAttrPathKeys.hasNext() && customAttrNameKeys.hasNext()) {
            String customAttrPathKey = customAttrPathKeys.next();
            String customAttrPathRegexp = config.getString(customAttrPathKey);
            String customAttrPathNum = getNumberExtension(customAttrPathKey, "filters.json.customAttrPath");

            String customAttrNameKey = customAttrNameKeys.next();
            String customAttrNameRegexp = config.getString(customAttrNameKey);
            String customAttrNameNum = getNumberExtension(customAttrNameKey, "filters.json.customAttrName");
            // A rule is added only when both keys carry the same suffix; if the two key orders
            // differ, that position's pair is skipped.
            if (StringUtils.equals(customAttrPathNum, customAttrNameNum)) {
                customAttrContexts.add(new CustomAttributeRule(customAttrNameRegexp, customAttrPathRegexp));
            }
            // This lookup uses the name key's suffix and runs whether or not the pair above
            // matched. A rewrite needs both its regex and its replacement keys to be present.
            String rewriteRegex = config.getString("filters.json.customAttrRewriteRegex" + customAttrNameNum);
            String rewriteReplacement = config
                    .getString("filters.json.customAttrRewriteReplacement" + customAttrNameNum);

            if (rewriteRegex != null && rewriteReplacement != null) {

                customAttrRewriteRules.put(Pattern.compile(customAttrPathRegexp, Pattern.DOTALL),
                        new RewriteRule(rewriteRegex, rewriteReplacement));

            }
        }

        String inlineTagRegexp = config.getString("filters.json.inline-tag-regex", null);

        String externalTagRegexp = config.getString("filters.json.external-tag-regex", null);

        // isNotEmpty leaves the tag patterns null for a missing or empty value, and a later call
        // with no value does not reset a pattern set earlier.
        if (StringUtils.isNotEmpty(inlineTagRegexp)) {
            this.internalTagPattern = Pattern.compile(inlineTagRegexp, Pattern.DOTALL);
        }

        if (StringUtils.isNotEmpty(externalTagRegexp)) {
            this.externalTagPattern = Pattern.compile(externalTagRegexp, Pattern.DOTALL);
        }

        // Scans every configuration key, because sub rules live at the top level ("subPrefix…")
        // rather than under filters.json. The text after "subPrefix" picks the partner key, so
        // "subPrefix3" pairs with "subSuffix3".
        keys = config.getKeys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.startsWith("subPrefix")) {
                String num = getNumberExtension(key, "subPrefix");
                String prefix = config.getString(key);
                String suffix = config.getString("subSuffix" + num);
                addSubPrefixSuffixRule(subRules, prefix, suffix);

            }
        }

        this.populateSourceToTarget = config.getBoolean("filters.json.populateSourceToTarget", false);

        // Source and target keys are read only when the feature flag is on, so populateRules stays
        // empty otherwise.
        if (populateSourceToTarget) {
            String sourceKey = config.getString("filters.json.populateSourceToTarget.sourceKey", "");
            Iterator<String> targetKeys = config.getKeys("filters.json.populateSourceToTarget.targetKey");

            // An empty source key means the loop never runs. Otherwise each non-empty target value
            // becomes its own PopulateRule sharing that one source key.
            while (StringUtils.isNotEmpty(sourceKey) && targetKeys.hasNext()) {
                String key = targetKeys.next();
                String targetKey = config.getString(key);
                if (StringUtils.isNotEmpty(targetKey)) {
                    populateRules.add(new PopulateRule(sourceKey, targetKey));
                }
            }
        }

        this.populateSourceToTargetIfNull = config.getBoolean("filters.json.populateSourceToTargetIfNull", true);

        this.populatParentKeyToChildren = config.getBoolean("filters.json.populateParentKeyToChildKeyValue", false);

        // Empty child key values are skipped; isPopulatParentKeyToChildren relies on this list
        // being non-empty.
        if (populatParentKeyToChildren) {

            Iterator<String> childrenKeys = config.getKeys("filters.json.populateParentKeyToChildKeyValue.childKey");
            while (childrenKeys.hasNext()) {
                String key = childrenKeys.next();
                String childrenKey = config.getString(key);
                if (StringUtils.isNotEmpty(childrenKey)) {
                    populateParentChildrenKeys.add(childrenKey);
                }
            }

        }

        // getStringArray gives every value of the key. The LinkedHashSet drops duplicates and
        // keeps first-seen order, so "alt, title, alt" is stored as alt and title.
        htmlTranslatableAttributes.addAll(Arrays.stream(config.getStringArray("filters.json.html.translatable.attributes"))
            .collect(Collectors.toList()));

        this.customAttributeParentMaxLevel = config.getInt("filters.json.customAttr.parent.max.level", 0);

        this.icuPluralFormat = config.getBoolean("filters.json.icu.plurals.format", false);

        this.extractEscapedSolidusTags = config.getBoolean("filters.json.extract.escapedForwardSlash", false);
        
        this.escapeForwardSlash = config.getBoolean("filters.json.target.escapeForwardSlash", false);
        
        this.strictValidation = config.getBoolean("filters.json.validate.strict", false);

        this.contextIncludesPath = config.getBoolean("filters.json.stringid.as.context.attribute.include.path", true);
        
        this.extractFromExternalTags = config.getBoolean("filters.json.extract.from.external.tags", true);

        // set configuration for extracting specified fields as JSON objects
        temp = config.getString("filters.json.extractAsJsonMode", "");
        // An empty mode leaves parseEmbeddedJson as read from filters.json.parseSimpleJSON. For
        // example, parseSimpleJSON=false with mode "all" ends with parseEmbeddedJson true. With an
        // unrecognised mode such as "some", it stays false and the mode field becomes "".
        if (!Objects.equals(temp, "")) // mode is configured
        {
            if (Objects.equals(temp, "none")) // convert nothing to JSON object
            {
                parseAllEmbeddedJsonMode = temp;
                parseEmbeddedJson = false;
            } else if (Objects.equals(temp, "all")) // convert every candidate value to a JSON object
            {
                parseAllEmbeddedJsonMode = "all";
                parseEmbeddedJson = true;
            } else // current mode is configured but in an unspecified manner
            {
                parseAllEmbeddedJsonMode = "";
            }
        }

        String positiveEmbeddedJsonRegexp = config.getString("filters.json.extractAsJsonRegex", "");
        // The path regex is compiled only when the mode above resolved to "none"; in any other
        // mode the regex key is ignored.
        if (Objects.equals(parseAllEmbeddedJsonMode, "none")) {
            this.positiveEmbeddedJsonPaths = Pattern.compile(positiveEmbeddedJsonRegexp, Pattern.DOTALL);
        }
    }

    /**
     * The order matters: setConfiguration must run first, because it would otherwise overwrite the
     * extractAll value derived from the content.
     */
    public void setConfigurationWithDirectives(Configuration configuration, JSONObject contentJson) {
        setConfiguration(configuration);
        if (DirectiveParserUtils.shouldParseDirectives(configuration)) {
        	// Only extractAll is replaced; all other settings keep their configured values.
        	this.extractAll = DirectiveParserUtils.shouldExtractAll(contentJson);

        }

    }

    /**
     * Writes into the map passed in, which need not be this object's subRules. The pair is skipped
     * with a warning when either regex is empty or null. If either fails to compile, nothing is
     * put, even when the prefix compiled fine.
     */
    public void addSubPrefixSuffixRule(Map<Pattern, Pattern> subRules, String prefix, String suffix) {
        if (!StringUtils.isEmpty(prefix) && !StringUtils.isEmpty(suffix)) {
            try {
                Pattern subPrefix = Pattern.compile(prefix, Pattern.DOTALL);
                Pattern subSuffix = Pattern.compile(suffix, Pattern.DOTALL);
                subRules.put(subPrefix, subSuffix);
            } catch (PatternSyntaxException ex) {
                LOGGER.warning("Invalid sub prefix/suffix regex: " + ex.getMessage());
            }
        } else {
            LOGGER.warning("Incomplete sub prefix/suffix pair. Ensure that each prefix has a matching suffix");
        }
    }

    public boolean isNormalizeContextPaths() {
        return this.normalizeContextPaths;
    }

    public MaxlenRule getMaxlenRule() {
        return this.maxlenRule;
    }

    public boolean isExtractAll() {
        return this.extractAll;
    }

    /**
     * The four pattern getters return the internal lists, not copies, so changes made by callers
     * are seen by every later reader.
     */
    public List<Pattern> getPositiveContexts() {
        return this.positiveContexts;
    }

    public List<Pattern> getNegativeContexts() {
        return this.negativeContexts;
    }

    public List<Pattern> getPositiveValues() {
        return this.positiveValues;
    }

    public List<Pattern> getNegativeValues() {
        return this.negativeValues;
    }

    public List<CustomAttributeRule> getCustomAttContext() {
        return this.customAttrContexts;
    }

    public Map<Pattern, RewriteRule> getCustomAttrRewriteRules() {
        return this.customAttrRewriteRules;
    }

    public boolean isParseHTML() {
        return this.parseHTML;
    }

    public boolean isBreakOnNewline() {
        return this.breakOnNewline;
    }

    public boolean isEncodeUnicode() {
        return this.encodeUnicode;
    }

    public Pattern getInternalTagPattern() {
        return this.internalTagPattern;
    }

    public Pattern getExternalTagPattern() {
        return this.externalTagPattern;
    }

    public Map<Pattern, Pattern> getSubRules() {
        return this.subRules;
    }

    public boolean isPopulateSourceToTarget() {
        return this.populateSourceToTarget;
    }

    public boolean isPopulateSourceToTargetIfNull() {
        return this.populateSourceToTargetIfNull;
    }

    public List<PopulateRule> getPopulateRules() {
        return this.populateRules;
    }

    /**
     * True only when the flag is on and at least one non-empty child key was read. A flag of true
     * with only blank childKey values gives false.
     */
    public boolean isPopulatParentKeyToChildren() {
        return this.populatParentKeyToChildren && !this.populateParentChildrenKeys.isEmpty();
    }

    public List<String> getPopulateParentChildrenKeys() {
        return this.populateParentChildrenKeys;
    }

    /**
     * Assumes key starts with prefix and returns the remainder, so ("subPrefix12", "subPrefix")
     * gives "12". A key shorter than the prefix throws StringIndexOutOfBoundsException.
     */
    private String getNumberExtension(String key, String prefix) {
        return key.substring(prefix.length());
    }

    public boolean isDecodedControlCharacter() {
        return decodeControlCharacter;
    }

    public void setDecodeControlCharacter(boolean decodeControlCharacter) {
        this.decodeControlCharacter = decodeControlCharacter;
    }

    public boolean isExtractBrAlways() {
        return extractBrAlways;
    }

    public Set<String> getHtmlTranslatableAttributes() {
        return htmlTranslatableAttributes;
    }

    /**
     * Exact, case-sensitive membership, so "Title" does not match a configured "title".
     */
    public boolean isTranslatableHtmlAttribute(String attrName) {
        return htmlTranslatableAttributes.contains(attrName);
    }

    public boolean definedHtmlTranslatableAttributes() {
        return !htmlTranslatableAttributes.isEmpty();
    }

    public int getCustomAttributeParentMaxLevel() {
        return customAttributeParentMaxLevel;
    }

    public boolean isIcuPluralFormat() {
        return icuPluralFormat;
    }

    public boolean isStrictValidation() {
        return strictValidation;
    }

    public boolean isContextIncludesPath() {
        return contextIncludesPath;
    }

    public boolean isParseEmbeddedJson() {
        return parseEmbeddedJson;
    }

    public boolean isExtractFromExternalTags() {
        return extractFromExternalTags;
    }

    /**
     * Null unless the "none" mode compiled it or the setter was called.
     */
    public Pattern getPositiveEmbeddedJsonPaths() {
        return positiveEmbeddedJsonPaths;
    }

    public void setPositiveEmbeddedJsonPaths(Pattern positiveEmbeddedJsonPaths) {
        this.positiveEmbeddedJsonPaths = positiveEmbeddedJsonPaths;
    }

    public String getParseAllEmbeddedJsonMode() {
        return parseAllEmbeddedJsonMode;
    }

    public void setParseAllEmbeddedJsonMode(String parseAllEmbeddedJsonMode) {
        this.parseAllEmbeddedJsonMode = parseAllEmbeddedJsonMode;
    }

    public String getHtmlCustomInlineTags() {
        return htmlCustomInlineTags;
    }

    public boolean isExtractEscapedSolidusTags() {
        return extractEscapedSolidusTags;
    }

    public void setExtractEscapedSolidusTags(boolean extractEscapedSolidusTags) {
        this.extractEscapedSolidusTags = extractEscapedSolidusTags;
    }

    public boolean isEscapeForwardSlash() {
        return escapeForwardSlash;
    }

    public void setEscapeForwardSlash(boolean escapeForwardSlash) {
        this.escapeForwardSlash = escapeForwardSlash;
    }

}
