package org.brarimex.filters3.json.filter2;

import com.eclipsesource.json.StringWriterHelper;
import com.org.json.JSONArray;
import com.org.json.JSONException;
import com.org.json.JSONNode;
import com.org.json.JSONObject;
import com.org.json.JSONSQString;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.mutable.MutableInt;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brarimex.filters3.extraction.ExtractionSupport;
import org.brarimex.filters3.extraction.ExtractionSupportFactory;
import org.brarimex.filters3.json.Messages;
import org.brarimex.filters3.json.ValidateJSON;
import org.brarimex.filters3.json.constants.JSONFilterConstants;
import org.brarimex.filters3.json.constants.JSONFilterRegexConstants;
import org.brarimex.filters3.json.filter2.plural.PluralContentHandler;
import org.brarimex.filters3.json.filter2.plural.SelectOption;
import org.brarimex.filters3.json.filter2.plural.SelectStatement;
import org.brarimex.filters3.json.filter2.plural.Text;
import org.brarimex.filters3.json.filter2.plural.Variable;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.placeables.DefaultPlaceableTypes;
import org.brarimex.foundation3.placeables.PlaceableClosingType;
import org.brarimex.foundation3.placeables.PlaceableContentBuilder;
import org.brarimex.foundation3.placeables.PlaceableTagName;
import org.brarimex.foundation3.placeables.PlaceableTypeHolder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.DefaultXliffBuilder;
import org.brarimex.foundation3.xliff.XliffBuilder;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.notification.XliffNotificationListener;
import org.brarimex.foundation3.xliff.placeables.XliffPlaceableContentBuilder;
import org.brarimex.foundation3.xliff.placeables.XliffTranslatableContentBuilder;
import org.brarimex.foundation3.xml.XmlUtils;

/**
 * @description This class is used to parse the JSON file and turn it into XLIFF
 *              file. The main functionality is to extract the data based on the
 *              extraction rules and put it into the builder (DefaultXliffBuilder) and
 *              the target contents (the skeleton).
 */
public class JSONFilter {

    private static final Log LOGGER = LogFactory.getLog(JSONFilter.class);

    private String jsonContext = "json-context";

    private static class Skeleton {
        public Skeleton(String s) {
            this.s = s;
        }

        public String s;

        public String toString() {
            return s;
        }
    }

    private static class Chunk {
        public boolean isSubParagraph;

        public Chunk(String s) {
            this.s = s;
        }

        public String s;

        public String toString() {
            return s;
        }

        public boolean isSubParagraph() {
            return isSubParagraph;
        }
    }

    private static class ChunkList extends ArrayList<Object> {
        private static final long serialVersionUID = 1L;

        public ChunkList() {
            super();
        }

        public ChunkList(String s) {
            this.add(new Chunk(s));
        }

        public ChunkList(String s, String datatype, String extype, String type,
                         int maxlen, Map<String, String> customParaAttrs) {
            this.add(new Chunk(s));
            this.datatype = datatype;
            this.extype = extype;
            this.type = type;
            this.maxlen = maxlen;
            this.customParaAttrs = customParaAttrs;
        }

        public int maxlen;
        public PlaceableClosingType placeableType = PlaceableClosingType.STANDALONE;
        public PlaceableTagName tagName = PlaceableTagName.PH;
        public String type = "x-unknown";
        public String datatype;
        public String extype;
        public Map<String, String> customParaAttrs;
        public String equivText;
        public String displayText;
        public boolean isSubParagraph;
    }

    private boolean debug = false;

    private XliffNotificationListener listener;

    private Configuration config;

    private Locale sourceLocale, targetLocale;
    private int paragraphsPerPage;
    private String sourceEncoding, targetEncoding;
    private String originalSource;

    // the skeleton is used to preserve all data that are not related to the
    // translatable content (such as \", EOL, key, :, comma, # of space, etc)
    // Only assembles original JSON files. The skeleton is directly assembled in
    // method convertContent function.
    private StringBuffer skeleton = new StringBuffer();
	// stores the JSON nodes by their context path, e.g. key = "parent2/parent1/target"
    private Map<String, JSONNode> contextMap = new LinkedHashMap<>();
    private Stack<List<JSONNode>> contextListStack = new Stack<>();
    
    private Stack<List<JSONNode>> tempListStack = new Stack<>();
    
    private Map<String, String> contextAttributeMap = new LinkedHashMap<>();
    // Patterns built from the custom attribute rules with xpath contexts;
    // nodes whose context matches one of them are treated as context attributes.
    private Set<Pattern> contextSet = new LinkedHashSet<>();

    private MutableInt level = new MutableInt(0);

    // these member variables are only for restoring the same style as the
    // original JSON file
    private int numOfSpaces = -1, numOfTabs = -1;
    private boolean hasNewline, escapedSolidus, spaceBeforeColon, spaceAfterColon, firstScan;

    private String EOL;

    private Map<String, String> commentKeyMap;

    private JSONNode root; // the root node of the JSON tree.

    private DefaultXliffBuilder builder;
    private ExtractionSupport extractionSupport;

    public ExtractionRules extractionRules;
    private PluralContentHandler pluralHandler;
    
    private static int bomLength;

    public static final String getJsonDatatype() {
        return "json";
    }

    {
        EOL = "\n";
        firstScan = true;
    }

    public JSONFilter() {
        extractionRules = new ExtractionRules();
        pluralHandler = new PluralContentHandler();
    }

    public void setConfiguration(Configuration config) {
        this.config = config;

        extractionRules.setConfiguration(config);
        extractionSupport = (new ExtractionSupportFactory()).getExtractionSupport(sourceLocale, null, config);

        if (debug) {
            LOGGER.debug("Extraction rules read");
        }

        if (config == null)
            return;

        String temp = config.getString("filters.json.sourceencoding", "");
        sourceEncoding = (temp.isBlank()) ? null : temp;

        temp = config.getString("filters.json.targetencoding", null);
        targetEncoding = (temp == null || temp.isBlank()) ? StandardCharsets.UTF_8.name() : temp;

        jsonContext = config.getString("filters.json.stringid.as.context.attribute", "json-context");
    }

    public void convert(String filename) {
        File targetFile = new File(filename + ".txlf");
        convertDocument(filename, targetFile);
    }

    public void convertDocument(String fileName, File targetFile) {
        builder = new DefaultXliffBuilder(sourceLocale, fileName, "json");
        builder.setParagraphsPerPage(paragraphsPerPage);
        builder.setCanAddFormatting(false);
        builder.addFiltersVersion(JSONFilterConstants.FILTERS_VERSION);
        if (extractionRules.isDecodedControlCharacter()) {
            builder.addUserAttribute("decoded-control-characters", String.valueOf(true));
        }
        if (extractionRules.isEscapeForwardSlash()) {
            builder.addUserAttribute("escapeForwardSlash", String.valueOf(true));
        }

        if (targetLocale != null) {
            builder.setTargetLocale(targetLocale);
        }
        try {
            String detectedEncoding = getJSONEncoding(fileName);
            if (sourceEncoding == null) {
                sourceEncoding = detectedEncoding;
            }
            extractionSupport = (new ExtractionSupportFactory()).getExtractionSupport(sourceLocale, null, config);
            pluralHandler.setExtractionSupport(extractionSupport);
            if (targetEncoding == null) {
                targetEncoding = sourceEncoding;
            }
            builder.setTargetEncoding(targetEncoding);
            String content = readFile(fileName);
            if (content.isBlank()) {
                throw new IOException(new File(fileName).getName() + " is empty.");
            }
            if (extractionRules.isStrictValidation()) {
                ValidateJSON validateJSON = new ValidateJSON();
                String error = validateJSON.strictValidateJson(content);
                if (error != null) {
                    throw new JSONException(error);
                }
            }
            convertContent(content);
        } catch (Throwable ex) {
            throw new RuntimeException(ex);
        }
        builder.save(targetFile);
    }

    private String readFile(String fileName) throws IOException {
        Charset encoding = Charset.forName(sourceEncoding);

        StringBuilder sb = new StringBuilder();
        try (FileReader reader = new FileReader(fileName, encoding); BufferedReader buffer = new BufferedReader(reader)) {
            String line;
            line = buffer.readLine();

            sb.append(line.substring(bomLength));

            while((line = buffer.readLine()) != null) {
                sb.append('\n').append(line);
            }
        }

        return sb.toString();
    }

    /*
        Need to verify if the JSON file start with "{", "[" or BOM
        For UTF-16BE: FEFF
        ofr UTF-16LE: FFFE
        for UTF-8: efbbbf
        original file doesn't have the BOM header either for "{" or "["
     */
    public static String getJSONEncoding(String fileName) throws IOException {
        byte[] array = new byte[3];
        try (FileInputStream inputStream = new FileInputStream(fileName)) {
            if (inputStream.read(array) == -1)
                throw new IOException(new File(fileName).getName() + " is empty.");
        }

        byte[] brace = "{".getBytes();
        byte[] bracket = "[".getBytes();

        byte[] fffe = new byte[] {(byte) 0xFF, (byte) 0xFE};
        byte[] feff = new byte[] {(byte) 0xFE, (byte) 0xFF};
        byte[] efbbbf = new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};

        if (array[0] == brace[0] || array[0] == bracket[0]) {
            bomLength = 0;
            return StandardCharsets.UTF_8.name();
        } else if (array[0] == feff[0] && array[1] == feff[1]) {
            bomLength = 1;
            return StandardCharsets.UTF_16BE.name();
        } else if (array[0] == fffe[0] && array[1] == fffe[1]) {
            bomLength = 1;
            return StandardCharsets.UTF_16LE.name();
        } else if (array[0] == efbbbf[0] && array[1] == efbbbf[1] && array[2] == efbbbf[2]) {
            bomLength = 1;
            return StandardCharsets.UTF_8.name();
        } else {
            bomLength = 0;
            return StandardCharsets.UTF_8.name();
        }
    }

    public void convertContent(String content) {
        if (StringUtils.isBlank(content)) {
            return;
        }
        if (content.charAt(0) == '\ufeff') {
            content = content.substring(1);
        }
        try {
            content = content.trim();
            root = new JSONNode();
            // nothing of an earlier conversion with this filter is kept
            skeleton.setLength(0);
            contextMap.clear();
            contextSet.clear();
            commentKeyMap = null;
            numOfSpaces = numOfTabs = -1;
            EOL = "\n";
            escapedSolidus = false;
            convertContent(content, root);
            firstScan = false;
            convertContent(content, root);

            removeCommaFromSkeleton(false); // always false for content

            builder.addSkeleton(skeleton.toString());

            if (escapedSolidus) {
                builder.addUserAttribute("escaped-solidus", "true");
            }
            if (extractionRules.isEncodeUnicode()) {
                builder.addUserAttribute("encoded-unicode", "true");
            }
        } catch (JSONException ex) {
            String message = String.format(Messages.getString("JSONFilter.5"), ex.getMessage());
            LOGGER.error(message, ex);
            throw new RuntimeException(message);
        } finally {
            firstScan = true;
        }
    }

    public void convertContent(String content, JSONNode node) throws JSONException {
        if (debug) {
            LOGGER.debug("Content: \n" + content);
        }
        originalSource = content;
        if (StringUtils.startsWith(content, "{")) {
            JSONObject contentJSON = JSONObject.makeJSONObject(content);
            handleDirectives(contentJSON);
            commentKeyMap = contentJSON.getCommentKeyMap();
            handleJSONObject(contentJSON, node);
        } else if (StringUtils.startsWith(content, "[")) {
            JSONArray contentJSONArray = JSONArray.makeJSONArray(content);
            handleJSONArrays(contentJSONArray, node);
        } else {
            throw new JSONException(Messages.getString("JSONFilter.1"));
        }
    }

    public XliffBuilder convertContentWithNewBuilder(String content) {
        initializeBuilder();

        try {
            setupEncodings();

            extractionSupport = (new ExtractionSupportFactory()).getExtractionSupport(sourceLocale, null, config);
            pluralHandler.setExtractionSupport(extractionSupport);

            if (content == null || content.isBlank()) {
                throw new IOException("Content is empty.");
            }

            convertContent(content);
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred during content conversion", e);
        } catch (Exception e) {
            throw new RuntimeException("Unexpected exception occurred during content conversion", e);
        }
        return builder;
    }

    private void initializeBuilder() {
        builder = new DefaultXliffBuilder(sourceLocale, "temp", "json");
        builder.setParagraphsPerPage(paragraphsPerPage);
        builder.setCanAddFormatting(false);
        builder.addFiltersVersion(JSONFilterConstants.FILTERS_VERSION);
        if (targetLocale != null) {
            builder.setTargetLocale(targetLocale);
        }
    }

    private void setupEncodings() {
        if (sourceEncoding == null) {
            sourceEncoding = JSONFilterConstants.DEFAULT_ENCODING;
        }
        if (targetEncoding == null) {
            targetEncoding = sourceEncoding;
        }
        builder.setTargetEncoding(targetEncoding);
    }

    private void handleDirectives(JSONObject contentJSON) throws JSONException {
        if (firstScan) {
            DirectiveParserUtils.parseDirectives(config, contentJSON);
            extractionRules.setConfigurationWithDirectives(config, contentJSON);
        }
    }

    private void handleJSONObject(JSONObject contentJSON, JSONNode node) throws JSONException {
        if (!firstScan && !node.isEmbeddedJSONInString()) {
            addTrailingSpacesToSubOpenBracketOrBrace("{");
        }
        boolean isEmbeddedJSON = node.isEmbeddedJSONInString();
        setJSONObjectStyle(contentJSON, isEmbeddedJSON);

        List<JSONNode> jsonNodeList = new ArrayList<>();

        Iterator<String> keys = contentJSON.keys();
        Object source = null;
        while (keys.hasNext()) {
            level.increment();

            String key = keys.next(); // key = "target"
            String xpathContext = constructJSONObjectXpathContext(node, key);// xpathContext = "/is/@name"
            if (firstScan) {
                calculateCustomAttributeNodeContext(xpathContext);
            }

            Object value = contentJSON.get(key); // value = "msg"
            if (firstScan && extractionRules.isPopulateSourceToTarget()) {
                List<PopulateRule> populateRules = extractionRules.getPopulateRules();
                if (!value.equals(JSONObject.NULL) || extractionRules.isPopulateSourceToTargetIfNull()) {
                    if (populateRules.isEmpty()) { //populate source to target with default source key: source & target: target
                        if (StringUtils.equalsIgnoreCase("source", key)) {
                            source = value;
                        } else if (StringUtils.equalsIgnoreCase("target", key) && source != null) {
                            value = source;
                        }
                    } else {
                        for (PopulateRule populateRule : populateRules) {
                            String sourceKey = populateRule.getSourceKey();
                            String targetKey = populateRule.getTargetKey();
                            if (StringUtils.equalsIgnoreCase(key, sourceKey)) {
                                source = value;
                            } else if (StringUtils.equalsIgnoreCase(key, targetKey) && source != null) {
                                value = source;
                            }
                        }
                    }
                }
            }

            if (firstScan && extractionRules.isPopulatParentKeyToChildren()) {
                List<String> childrenKeys = extractionRules.getPopulateParentChildrenKeys();
                for (String childrenKey : childrenKeys) {
                    if (StringUtils.equalsIgnoreCase(key, childrenKey)) {
                        value = node.getKey();
                        if (value instanceof String) {
                            value = removeEscapedChar((String) value, node.getQuoteType());
                        }
                        break;
                    }
                }
            }

            if (Objects.equals(value, JSONObject.NULL)) {
                String jsonObjectContext = constructJSONObjectContext(node, key);
                // a null value takes over the stored non-null value for the same context, if any
                if (contextMap.get(jsonObjectContext) != null && contextMap.get(jsonObjectContext).getValue() != JSONObject.NULL) {
                    handleString(key, contextMap.get(jsonObjectContext).getValue(), node, jsonNodeList);
                } else {
                    handleOtherTypes(key, value, node, jsonNodeList);
                }
            } else if (value instanceof JSONObject) {
                handleJSONObject(key, value, node, jsonNodeList, isEmbeddedJSON);
            } else if (value instanceof JSONArray) { // value = [3.7, 0E10, "abc"...]
                handleJSONArray(key, value, node, jsonNodeList, isEmbeddedJSON);
            } else if (value instanceof String || value instanceof JSONSQString) { // value = "msg"
                handleString(key, value, node, jsonNodeList);
            } else if (isValidJSONOtherTypes(value)) {
                handleOtherTypes(key, value, node, jsonNodeList);
            } else {
                LOGGER.error(String.format(Messages.getString("JSONFilter.2"), value, key));
                handleOtherTypes(key, value, node, jsonNodeList);
            }

            level.decrement();
        }
        // firstScan collects the nodes and links the sibling nodes,
        // the second scan assembles the skeleton.
        if (firstScan) {
            contextListStack.push(jsonNodeList); // stack[0] = [{ "target": "开始", "source": "begin", ...}, {"target": "联系方式", "source": "contact",...}]
            for (JSONNode subNode : jsonNodeList) {
                 subNode.setSiblingNodes(jsonNodeList);
            }
        //  skeleton
        } else { // remove the 'comma' sign in the skeleton
            removeCommaFromSkeleton(isEmbeddedJSON);
            if (!isEmbeddedJSON) {
                addTabSpacesToSkeleton();
            }
            handleSkeletonAtEndOfJSONObject(isEmbeddedJSON);
        }
    }

    private void handleSkeletonAtEndOfJSONObject(boolean isEmbeddedJSON) {
        if (isEmbeddedJSON) {
            handleSkeleton("}");
        } else {
            handleSkeleton("},");
            addNewLineToSkeleton();
        }
    }

    private void addTrailingSpacesToSubOpenBracketOrBrace(String BracketOrBrace) {
        int skeletonLength = skeleton.length();
        if (skeletonLength >= 2 && skeleton.charAt(skeletonLength - 2) != ':') {
            addTabSpacesToSkeleton();
        }

        handleSkeleton(BracketOrBrace);
        if (StringUtils.equals("{", BracketOrBrace)) {
            addNewLineToSkeleton();
        }
    }

    private void setJSONObjectStyle(JSONObject content, boolean isEmbeddedJSON) {
        if (firstScan && numOfSpaces == -1 && numOfTabs == -1) {
            if (numOfSpaces == -1) {
                numOfSpaces = content.getNumOfSpaces();
            }
            if (numOfTabs == -1) {
                numOfTabs = content.getNumOfTabs();
            }
            hasNewline = content.isNewlineFlag();
            if (content.isWindowsEOL()) {
                EOL = "\r\n";
            }
            if (content.isEscapedSolidus()) {
                escapedSolidus = true;
            }
            spaceBeforeColon = content.isSpaceBeforeColon() && !isEmbeddedJSON;
            spaceAfterColon = content.isSpaceAfterColon() && !isEmbeddedJSON;
            if (hasNewline && numOfSpaces == 0 && numOfTabs == 0) {
                numOfSpaces = JSONFilterConstants.DEFAULT_SPACES;
            }
        } else {
            if (firstScan && content.isEscapedSolidus()) {
                escapedSolidus = true;
            }
        }
    }

    private void handleJSONObject(String key, Object value, JSONNode node, List<JSONNode> jsonNodeList, boolean isEmbeddedJSONInString) throws JSONException {
        JSONObject content = (JSONObject) value; // value = {"target": "开始", "subject": "开始目标", "targetLang": "zh"}

        String context = constructJSONObjectContext(node, key);
        String xpathContext = constructJSONObjectXpathContext(node, key);

        JSONNode subNode;
        // Save the related info to the JSONNode subNode to be handled later.
        if (firstScan) {
            subNode = new JSONNode(key, xpathContext, content, context);
            subNode.setEmbeddedJSONInString(isEmbeddedJSONInString);
            subNode.setParentNode(node);
            jsonNodeList.add(subNode);
            contextMap.put(context, subNode);
            tempListStack.push(jsonNodeList);
        } else {
            subNode = contextMap.get(context);
            boolean isEmbeddedJSON = subNode.isEmbeddedJSONInString(); // false

            if (!isEmbeddedJSON) {
                addTabSpacesToSkeleton();
            }
            key = removeTrailingPound(key);
            key = revertFakeEscapeOnEscapedText(key);
            addKeyToSkeleton(key, isEmbeddedJSON);

            if (isEmbeddedJSON) {
                handleSkeleton("{");
            }
        }

        handleJSONObject(content, subNode);
        if (firstScan && !tempListStack.empty()) {
            tempListStack.pop();
        }
    }

    private void handleJSONArray(String key, Object value, JSONNode node, List<JSONNode> jsonNodeList, boolean isEmbeddedJSONInString) throws JSONException {
        JSONArray array = (JSONArray) value;
        int max = array.length(); // max = 3

        String context = constructJSONObjectContext(node, key);
        String xpathContext = constructJSONObjectXpathContext(node, key);

        JSONNode subNode;
        if (firstScan) {
            subNode = new JSONNode(key, xpathContext, value, context);
            subNode.setEmbeddedJSONInString(isEmbeddedJSONInString);
            subNode.setParentNode(node);
            jsonNodeList.add(subNode);
            contextMap.put(context, subNode);
            tempListStack.push(jsonNodeList);
        } else {
            subNode = contextMap.get(context);
            boolean isEmbeddedJSON = subNode.isEmbeddedJSONInString();

            if (!isEmbeddedJSON) {
                addTabSpacesToSkeleton();
            }
            key = removeTrailingPound(key);
            key = revertFakeEscapeOnEscapedText(key);
            addKeyToSkeleton(key, isEmbeddedJSON);
            handleSkeleton("[");
        }

        JSONNode preNode = subNode.clone();
        for (int i = 0; i < max; i++) {
            level.increment();

            Object subObject = array.get(i); // subObject = {"value": "开始"}, "name": "开始目标2"
            JSONNode childNode = preNode.clone();
            childNode.setParentNode(subNode);
            boolean isEmbeddedJSON = childNode.isEmbeddedJSONInString(); // false
            setContextToJSONNode(childNode, i);
            if (!firstScan && !isEmbeddedJSON) {
                addNewLineToSkeleton();
                addTabSpacesToSkeleton();
            }
            if (subObject instanceof JSONObject) {
                handleEmbeddedJSONObjectSkeletonPrefix(i, isEmbeddedJSON);
                handleJSONObject((JSONObject) subObject, childNode);
            } else if (subObject instanceof JSONArray) {
                handleEmbeddedJSONArraySkeletonPrefix(i, isEmbeddedJSON);
                handleJSONArray(subObject, childNode);
            } else if (subObject instanceof String || subObject instanceof JSONSQString) {
                handleString(subObject, childNode, jsonNodeList);
                handleEmbeddedJSONArraySkeletonSuffix(i, isEmbeddedJSON);
            } else if (isValidJSONOtherTypes(subObject)) {
                handleOtherJSONTypes(subObject, childNode);
            } else {
                LOGGER.error(String.format(Messages.getString("JSONFilter.6"), value, key));
                handleOtherJSONTypes(subObject, childNode);
            }
            level.decrement();
        }

        if (!firstScan) {
            boolean isEmbeddedJSON = node.isEmbeddedJSONInString();
            removeCommaFromSkeleton(isEmbeddedJSON);
            if (max > 0 && !isEmbeddedJSON) {
                addNewLineToSkeleton();
                addTabSpacesToSkeleton();
            }
            handleSkeleton("],");
            if (!isEmbeddedJSON) {
                addNewLineToSkeleton();
            }
        }
    }

    // value = "开始", a string value of a JSON object key; may also hold embedded JSON.
    private void handleString(String key, Object value, JSONNode node, List<JSONNode> jsonNodeList) throws JSONException {
        String text = value.toString();

        String context = constructJSONObjectContext(node, key);
        String xpathContext = constructJSONObjectXpathContext(node, key);
        boolean embeddedJSONInString = node.isEmbeddedJSONInString();

        if (firstScan) {
            Object nestedObj = null;
            if (Objects.equals(extractionRules.getParseAllEmbeddedJsonMode(), "all") ||
                    Objects.equals(extractionRules.getParseAllEmbeddedJsonMode(), "none") && isEmbeddedJSONPath(key) ||
                    Objects.equals(extractionRules.getParseAllEmbeddedJsonMode(),"") && extractionRules.isParseEmbeddedJson()) {
                nestedObj = checkPossibleJSONObjectOrJSONArray(text);
            }
            if (nestedObj == null) { // handle regular string
                JSONNode subNode = new JSONNode(key, xpathContext, text, context);
                subNode.setEmbeddedJSONInString(embeddedJSONInString);
                subNode.setParentNode(node);
                handleCDataContext(text, subNode);
                if (value instanceof JSONSQString) {
                    subNode.setSingleQuote(true);
                }
                contextMap.put(context, subNode);
                jsonNodeList.add(subNode);
            } else if (nestedObj instanceof JSONObject || nestedObj instanceof JSONArray){
                embeddedJSONInString = true;
                if (nestedObj instanceof JSONObject){
                    handleJSONObject(key, nestedObj, node, jsonNodeList, embeddedJSONInString);
                } else {
                    handleJSONArray(key, nestedObj, node, jsonNodeList, embeddedJSONInString);
                }
            }
        } else {
            boolean isEmbeddedJSONInString = node.isEmbeddedJSONInString();
            if (!isEmbeddedJSONInString) {
                addTabSpacesToSkeleton();
            } else {
                if (skeletonEndsWithChar('}')) {
                    handleSkeleton(",");
                }
            }
            key = removeTrailingPound(key);
            key = revertFakeEscapeOnEscapedText(key);
            if (commentKeyMap != null && commentKeyMap.containsKey(key)) {
                addCommentsToSkeleton(commentKeyMap.get(key));
            }
            addKeyToSkeleton(key, isEmbeddedJSONInString);

            // Retrieve the JSONNode subNode from the stored contextMap which has value "target", "source", etc
            JSONNode subNode = contextMap.get(context);
            Object subValue = subNode.getValue();
            if (subValue instanceof JSONObject || subValue instanceof JSONArray) {
                if (subValue instanceof JSONObject) {
                    JSONObject jsonObj = (JSONObject) subValue;

                    handleSkeleton("\"");
                    handleSkeleton("{");
                    handleJSONObject(jsonObj, subNode);

                } else if (subValue instanceof JSONArray) {
                    JSONArray jsonArr = (JSONArray) subValue;

                    handleSkeleton("\"");
                    handleSkeleton("[");
                    handleUnquotedJsonArrayObject(text, subValue, subNode);
                    handleJSONArray(jsonArr, subNode);
                }
                handleSkeleton("\"");
                if (!isEmbeddedJSONInString && subNode.isEmbeddedJSONInString()) {
                    handleSkeleton(",");
                }

                addNewLineToSkeleton();
            } else if (subValue instanceof String || subValue instanceof JSONSQString) {
                char quote = subNode.getQuoteType();

                // Write the value to the skeleton or extract it as a paragraph
                convertSegment(subNode, quote);
                if (!isEmbeddedJSONInString && !skeletonEndsWithNewline()) {
                    addNewLineToSkeleton();
                }
            }
        }
    }

    private boolean isEmbeddedJSONPath(String key) {
        return extractionRules.getPositiveEmbeddedJsonPaths().matcher(key).matches();
    }

    public void handleUnquotedJsonArrayObject(String originalArrayObjectText, Object nestedObject, JSONNode subNode) {
        String nestedObjectText = nestedObject.toString();
        String updatedText = originalArrayObjectText;

        if (!isQuotedObject(originalArrayObjectText, nestedObjectText)) {
            updatedText = removeQuotesFromBraces(nestedObjectText);
        }

        subNode.setValue(updatedText);
    }

    public boolean checkIfUnquotedJsonArrayObject(JSONNode node, Object subObject) {
        if (subObject instanceof JSONSQString){
            return false;
        }

        String text = node.getValueString();
        return node.isValueString() && text.startsWith("[") && !text.contains("[\"");
    }

    private boolean isQuotedObject(String originalText, String nestedText) {
        return originalText.startsWith("[\"") || !nestedText.startsWith("[\"") || !nestedText.endsWith("\"]") || originalText.startsWith("['");
    }

    private String removeQuotesFromBraces(String text) {
        return text.replace("[\"", "[").replace("\"]", "]");
    }

    //This function determines if the provided text contains a JSON object or JSON array.
    //If it does, and it's not an object/array within HTML curly/square brackets, it converts the text to a JSON object/array for further processing
    public Object checkPossibleJSONObjectOrJSONArray(String text) {
        Matcher jsonObjectMatcher = JSONFilterRegexConstants.JSONOBJECT_PATTERN.matcher(text);
        Matcher jsonArrayMatcher = JSONFilterRegexConstants.JSONARRAY_PATTERN.matcher(text);
        Matcher htmlCurlyBracketMatcher = JSONFilterRegexConstants.HTML_CURLY_BRACKET_PATTERN.matcher(text);
        Matcher htmlSquareBracketMatcher = JSONFilterRegexConstants.HTML_SQUARE_BRACKET_PATTERN.matcher(text);

        boolean isRawJSONObject = jsonObjectMatcher.matches() && !htmlCurlyBracketMatcher.find();
        boolean isRawJSONArray = jsonArrayMatcher.matches() && !htmlSquareBracketMatcher.find();
        if (!isRawJSONObject && !isRawJSONArray) {
            return null;
        }

        try {
            String escapedText = escapedQuoteInHTMLTag(text);

            if (isRawJSONObject) {
                return JSONObject.makeJSONObject(escapedText, originalSource);
            } else if (isRawJSONArray && isValidArray(escapedText)) {
                return JSONArray.makeJSONArray(escapedText, originalSource);
            }
        } catch (JSONException e) {
            return null;
        }

        return null;
    }

    // It checks to ensure each opening bracket has a corresponding closing bracket,
    // and that the brackets pair correctly within the nested structure
    private boolean isValidArray(String escapedText) {
        char[] charArray = escapedText.toCharArray();
        int openArrayCount = 0;
        boolean isString = false;
        boolean isEscaping = false;
        char quote = ' ';
        int i;
        for (i = 0; i < charArray.length - 1; i++) {
            char c = charArray[i];
            switch (c) {
                case '\"':
                case '\'':
                    if (!isString) {
                        quote = c;
                    }
                    if (isEscaping) {
                        isEscaping = false;
                    } else {
                        if (quote == c) {
                            isString = !isString;
                        }
                    }
                    break;
                case '[':
                    if (!isString) {
                        openArrayCount++;
                    }
                    break;
                case ']':
                    if (!isString) {
                        openArrayCount--;
                        if (openArrayCount == 0) {
                            return openArrayCount == 1 && i >= charArray.length - 2;
                        }
                    }
                    break;
                case '\\':
                    if (charArray[i + 1] == '\\') {
                        isEscaping = false;
                        i++;
                    } else {
                        isEscaping = true;
                    }
                    break;
            }
        }
        return openArrayCount == 1 && i >= charArray.length - 2;
    }

    /*
      It modifies the string by adding an extra escape character "\" to all double quotes within HTML tags
      This is particularly done before treating it as a JSON object or JSON array to handle/escape the double quotes properly.
    */
    private String escapedQuoteInHTMLTag(String text) {
        StringBuffer sb = new StringBuffer();
        int pos = 0;
        Matcher matcher = JSONFilterRegexConstants.HTML_PATTERN.matcher(text);
        while (matcher.find(pos)) {
            // If there are characters between the start of the current match and the end of the last match
            if (matcher.start() > pos) {
                // Extract the substring from the text that lies between these two points and append it to the StringBuffer
                sb.append(text, pos, matcher.start());
            }

            String groupText = matcher.group();
            String escapedText = escapedQuote(groupText);
            sb.append(escapedText);

            pos = matcher.end();
        }

        if (pos < text.length()) {
            sb.append(text.substring(pos));
        }

        return sb.toString();
    }

    /* It searches the provided text for quotes (") that are not already escaped
       (i.e., not preceded by another backslash) adds an escape character (\) before them.
     */
    private String escapedQuote(String text) {
        StringBuffer sb = new StringBuffer();
        int max = text.length();
        for (int i = 0; i < max; i++) {
            char ch = text.charAt(i);
            if (ch == '"') {
                if (i > 0 && text.charAt(i-1) == '\\') {
                    sb.append("\\\\");
                    sb.append(ch);
                } else {
                    sb.append("\\");
                    sb.append(ch);
                }
            } else {
                sb.append(ch);
            }
        }

        return sb.toString();
    }

    private void handleOtherTypes(String key, Object value, JSONNode node, List<JSONNode> jsonNodeList) {
        String context = constructJSONObjectContext(node, key);
        String xpathContext = constructJSONObjectXpathContext(node, key);

        if (firstScan) {
            JSONNode subNode = new JSONNode(key, xpathContext, value, context);
            subNode.setEmbeddedJSONInString(node.isEmbeddedJSONInString());
            subNode.setParentNode(node);
            contextMap.put(context, subNode);
            jsonNodeList.add(subNode);
        } else {
            JSONNode subNode = contextMap.get(context);
            boolean isEmbeddedJSON = subNode.isEmbeddedJSONInString();
            if (!isEmbeddedJSON) {
                addTabSpacesToSkeleton();
            }
            key = removeTrailingPound(key);
            key = revertFakeEscapeOnEscapedText(key);
            addKeyToSkeleton(key, isEmbeddedJSON);
            if (subNode.getValue().equals(JSONObject.NULL)) {
                handleSkeleton("null,");
            } else {
                handleSkeleton(subNode.getValueString() + ",");
            }
            if (!isEmbeddedJSON) {
                addNewLineToSkeleton();
            }
        }
    }

    // contentJSONArray = [{"value": "开始"},{"value": "开始目标"},{"value": "cd"}]
    private void handleJSONArrays(JSONArray contentJSONArray, JSONNode node) throws JSONException {
        int max = contentJSONArray.length(); // max = 3

        boolean isEmbeddedJSON = node.isEmbeddedJSONInString();
        if (!firstScan) {
            addTrailingSpacesToSubOpenBracketOrBrace("[");
            if (max > 0 && !isEmbeddedJSON) {
                addNewLineToSkeleton();
            }
        }

        JSONNode preNode = node.clone();
        for (int i = 0; i < max; ++i) {
            level.increment();

            Object subObject = contentJSONArray.get(i);// subObject = {"value": "开始"},{"value": "开始目标"}
            node = preNode.clone();
            setContextToJSONNode(node, i);

            if (subObject instanceof JSONObject) { // okay for "{"
                handleEmbeddedJSONObjectSkeletonPrefix(i, isEmbeddedJSON);
                handleJSONObject((JSONObject) subObject, node);
            } else if (subObject instanceof JSONArray) {
                handleEmbeddedJSONArraySkeletonPrefix(i, isEmbeddedJSON);
                handleJSONArray(subObject, node);
            } else if (subObject instanceof String || subObject instanceof JSONSQString) {
                handleString(subObject, node, null);
                handleEmbeddedJSONArraySkeletonSuffix(i, isEmbeddedJSON);
            } else if (isValidJSONOtherTypes(subObject)) {
                handleOtherJSONTypes(subObject, node);
            } else {
                LOGGER.error(String.format(Messages.getString("JSONFilter.7"), subObject));
                handleOtherJSONTypes(subObject, node);
            }

            level.decrement();
        }

        if (!firstScan) {
            removeCommaFromSkeleton(node.isEmbeddedJSONInString());
            if (max > 0) {
                addTabSpacesToSkeleton();
            }
            handleSkeleton("],"); // skeleton: ["],
            addNewLineToSkeleton();
        }
    }

    private void handleJSONArray(Object subObject, JSONNode node) throws JSONException {
        JSONArray array = (JSONArray) subObject; // subObject = {"value": "开始"},{"value": "开始目标"}
        boolean isEmbeddedJSON = node.isEmbeddedJSONInString(); // isEmbeddedJSON = false
        int max = array.length(); // max = 2

        if (!firstScan && !isEmbeddedJSON) {
            addTabSpacesToSkeleton();
            addTrailingSpacesToSubOpenBracketOrBrace("[");
        }

        // clone the JSONNode instance
        JSONNode preNode = node.clone();

        for (int i = 0; i < max; ++i) {
            level.increment();

            subObject = array.get(i);// [{"value": "开始"}]
            // Each index edits the childNode.
            node = preNode.clone();
            setContextToJSONNode(node, i);

            if (!firstScan && !isEmbeddedJSON) {
                addNewLineToSkeleton();
                addTabSpacesToSkeleton();
            }
            // can handle JSONNode "{", "["
            if (subObject instanceof JSONObject) {
                handleEmbeddedJSONObjectSkeletonPrefix(i, isEmbeddedJSON);
                handleJSONObject((JSONObject) subObject, node);
            } else if (subObject instanceof JSONArray) {
                handleEmbeddedJSONArraySkeletonPrefix(i, isEmbeddedJSON);
                handleJSONArray(subObject, node);
            } else if (subObject instanceof String || subObject instanceof JSONSQString) {
                handleString(subObject, node, null);
            } else if (isValidJSONOtherTypes(subObject)) {
                handleOtherJSONTypes(subObject, node);
            } else {
                LOGGER.error(String.format(Messages.getString("JSONFilter.7"), subObject));
                handleOtherJSONTypes(subObject, node);
            }

            level.decrement();
        }

        if (!firstScan) {
            removeCommaFromSkeleton(isEmbeddedJSON);
            if (max > 0 && !isEmbeddedJSON) {
                addNewLineToSkeleton();
                addTabSpacesToSkeleton();
            }
            if (isEmbeddedJSON) {
                handleSkeleton("]");
            } else {
                // Add "],\n" to the skeleton
                handleSkeleton("],");
                addNewLineToSkeleton();
            }
        }
    }

    private void handleString(Object subObject, JSONNode node, List<JSONNode> jsonNodeList) {
        String text = subObject.toString();
        if (firstScan) {
            JSONNode subNode = new JSONNode(node.getKey(), node.getXpathContext(),
                    text, node.getContext());
            subNode.setEmbeddedJSONInString(node.isEmbeddedJSONInString());

            if (subObject instanceof JSONSQString) {
                subNode.setSingleQuote(true);
            }
            if (jsonNodeList != null) {
                jsonNodeList.add(subNode);
            }
            contextMap.put(node.getContext(), subNode);
            calculateCustomAttributeNodeContext(node.getXpathContext());
        } else {
            JSONNode subNode = contextMap.get(node.getContext());
            boolean embeddedJSONInString = subNode.isEmbeddedJSONInString();

            if (!embeddedJSONInString) {
                addTabSpacesToSkeleton();
            }
            subNode.setValue(text);

            char quote = subNode.getQuoteType();
            if(checkIfUnquotedJsonArrayObject(node, subObject)) {
                quote = JSONFilterConstants.SINGLE_SPACE;
            }
            convertSegment(subNode, quote);
        }
    }

    private void handleOtherJSONTypes(Object subObject, JSONNode node) {
        if (firstScan) {
            JSONNode subNode = new JSONNode(node.getKey(), node.getXpathContext(),
                    subObject, node.getContext());
            contextMap.put(node.getContext(), subNode);
            calculateCustomAttributeNodeContext(node.getXpathContext());
        } else {
            addTabSpacesToSkeleton();
            JSONNode subNode = contextMap.get(node.getContext());
            subNode.setValue(subObject);
            handleSkeleton(subNode.getValueString() + ",");
            addNewLineToSkeleton();
        }
    }

    private void setContextToJSONNode(JSONNode node, int index) {
        int xpathIndex = index + 1;
        String xpathContext = constructJSONArrayXpathContext(node, xpathIndex); // xpathContext: "/doc/child1[1]"
        node.setXpathContext(xpathContext);

        String context = constructJSONArrayContext(node, index); // context: "doc/child1/[0]"
        node.setContext(context);
    }

    private String constructJSONObjectContext(JSONNode node, String key) {
        StringBuilder sb = new StringBuilder();
        sb.append(node.getContext()).append("/").append(key);
        return sb.toString();
    }

    private String constructJSONObjectXpathContext(JSONNode node, String key) {
        // key: "target"
        // xpathContext: "/doc/child1/target"
        StringBuilder sb = new StringBuilder(); // sb: "/doc/child1"+ "/" + "target"
        sb.append(node.getXpathContext()).append("/").append(key);
        return sb.toString();
    }

    private String constructJSONArrayXpathContext(JSONNode node, int index) {
        StringBuilder sb = new StringBuilder(); // "/doc/child1[1]"
        sb.append(node.getXpathContext()).append("[");
        sb.append(index).append("]");
        return sb.toString();
    }

    private String constructJSONArrayContext(JSONNode node, int index) {
        StringBuilder sb = new StringBuilder();
        sb.append(node.getContext()).append("/").append("[");
        sb.append(index).append("]");
        return sb.toString();
    }

    private boolean isValidJSONOtherTypes(Object value) {
        return value instanceof Integer || value instanceof Double || value instanceof Float || value instanceof Long
                || value instanceof Short || value instanceof Boolean || JSONObject.NULL.equals(value);
    }

    private void handleCDataContext(String text, JSONNode subNode) {
        Matcher matcher = JSONFilterRegexConstants.CDATA_TAG_PATTERN.matcher(text);

        if (!matcher.matches()) {
            return;
        }
        subNode.setCdataContent(true);
        // CDATA tag content structure, 1: <![CDATA[, 2: Content, 3: ]]>
        String prefix = matcher.group(1);
        String suffix = matcher.group(3);
        subNode.setcDataPrefix(prefix);
        subNode.setcDataSuffix(suffix);

        String newText = matcher.group(2);
        subNode.setValue(newText);
    }

    private void addNewLineToSkeleton() {
        if (hasNewline && !skeletonEndsWithNewline()) {
            handleSkeleton(EOL);
        }
    }

    private static final Integer finalSubstringChunkLength = 8;

    private void removeCommaFromSkeleton(boolean isEmbeddedJSONInString) {

        int skeletonLength = skeleton.length();

        if(skeletonLength == 0) {
            return;
        }

        // Determine the length of the final substring chunk and the appropriate pattern based on JSON type
        int finalSubstringLength;
        Pattern finalCommaPattern;
        if (isEmbeddedJSONInString) {
            finalSubstringLength = finalSubstringChunkLength * 2; // Pattern: finalCommaInEmbeddedJSONPattern
            finalCommaPattern = JSONFilterRegexConstants.finalCommaInEmbeddedJSONPattern;
        } else {
            finalSubstringLength = finalSubstringChunkLength; // Pattern: finalCommaInOrdinaryJSONPattern
            finalCommaPattern = JSONFilterRegexConstants.finalCommaInOrdinaryJSONPattern;
        }

        int startFinalSubstring = Math.max(0, skeletonLength - finalSubstringLength);

        // Extract the final substring from the skeleton
        String finalSubstring = skeleton.substring(startFinalSubstring, skeletonLength);

        // Create a matcher for the final commas in the final substring
        Matcher finalCommaMatcher = finalCommaPattern.matcher(finalSubstring);

        if(!finalCommaMatcher.find()) {
            return;
        }

        // Remove the last comma in the final substring
        int finalCommaIndexInSubstring = finalCommaMatcher.start();
        int finalCommaIndexInSkeleton = startFinalSubstring + finalCommaIndexInSubstring;
        skeleton.deleteCharAt(finalCommaIndexInSkeleton);
    }

    private void addKeyToSkeleton(String key, boolean isEmbeddedJSONInString) {
        StringBuilder sb = new StringBuilder();
        if (isEmbeddedJSONInString) {
            sb.append("\\");
        }
        sb.append('"').append(key);
        if (isEmbeddedJSONInString) {
            sb.append("\\");
        }
        sb.append("\"");
        if (spaceBeforeColon) {
            sb.append(" ");
        }
        sb.append(":");
        if (spaceAfterColon) {
            sb.append(" ");
        }
        handleSkeleton(sb.toString());
    }

    private void addEmptyKeyToSkeleton() {
        StringBuilder sb = new StringBuilder();
        sb.append('"');
        if (spaceAfterColon) {
            sb.append("\"").append(":").append(" ");
        } else {
            sb.append("\"").append(":");
        }
        handleSkeleton(sb.toString());
    }

    private void addEmptyKeyAndValueToSkeleton(char quote, boolean isEmbeddedJSON) {
        if (!isEmbeddedJSON) {
            handleSkeleton(quote + ":" + quote);
            handleSkeleton(quote + ",");
            addNewLineToSkeleton();
        } else {
            handleSkeleton("\\" + quote + ":\\" + quote);
            handleSkeleton("\\" + quote + ",");
        }
    }

    private void addTabSpacesToSkeleton() {
        // the style counts stay -1 when no JSON object was scanned (e.g. an array of strings)
        String spaces = " ".repeat(Math.max(numOfSpaces, 0)).repeat(level.intValue())
                + "\t".repeat(Math.max(numOfTabs, 0)).repeat(level.intValue());
        if (!skeletonEndsWithLine(spaces)) {
            handleSkeleton(spaces);
        }
    }

    private boolean skeletonEndsWithLine(String target) {
        String text = skeleton.toString();
        return text.endsWith(target);
    }

    private void convertSegment(JSONNode node, char quote) {
        boolean isEmbeddedJSON = node.isEmbeddedJSONInString();
        if (quote != JSONFilterConstants.SINGLE_SPACE) {
            if (isEmbeddedJSON && quote != '\'') {
                handleSkeleton("\\");
            }
            handleSkeleton(String.valueOf(quote));
        }

        // If quote is SINGLE_SPACE, nothing is needed to be added to the skeleton

        String context = node.getContext();
        String text = (String) node.getValue();

        if ((extractionRules.isExtractAll() && (!canExtractContext(context)
                || !canExtractValue(text))) ||
                (!extractionRules.isExtractAll() && !canExtractContext(context)
                        && !canExtractValue(text))
                || isContextAttribute(node)
                || isMaxlenAttribute(node)
                || node.getKey().isEmpty()) {

            text = applyRewriteReplacementForSkeleton(context, text, quote);
            handleSkeleton(text);

            if (isEmbeddedJSON && quote != '\'') {
                handleSkeleton("\\");
            }

            handleSkeleton(quote + ",");
            if (!isEmbeddedJSON) {
                addNewLineToSkeleton();
            }
            return;
        }

        if (StringUtils.isEmpty(node.getKey()) && StringUtils.isEmpty(text)) {
            addEmptyKeyAndValueToSkeleton(quote, isEmbeddedJSON);
            return;
        }

        boolean isCDataContent = node.isCDataContent();

        if (isCDataContent) {
            handleSkeleton(node.getcDataPrefix());
        }

        if (!extractionRules.isDecodedControlCharacter()) {
            text = escapedCharacter(text);
        }

        ChunkList list = new ChunkList();
        text = revertCustomEscapedUnicode(text);
        text = unEscapeUnicode(text);
        list.add(new Chunk(text));

        // Extract from first level custom attribute contexts
        list.maxlen = extractMaxlen(node);
        if (!extractionRules.getCustomAttContext().isEmpty()) {
            getContextAttributes(node);
        }
        if (extractionRules.isBreakOnNewline()) {
            breakOnNewline(list);
        }
        if (debug)
            LOGGER.debug("After newlines: " + list);

        extractEscapedForwardSlash(list);

        if (extractionRules.isParseHTML()) {
            breakOnExternalHTMLTags(list);
            parseInternalHTMLTags(list);
        }

        if (extractionRules.isIcuPluralFormat()) {
            parsePluralContent(list);
        }

        breakOnExternalTags(list);
        parseInternalTags(list);

        // Remove invalid characters such as <U+0002>
        removeIllegalCharacters(list);

        removeEmptyChunks(list);

        if (!extractionRules.isContextIncludesPath()) {
            context = node.getKey();
        }
        outputParagraphs(list, context, quote);
        if (isCDataContent) {
            handleSkeleton(node.getcDataSuffix());
        }
        if (quote != JSONFilterConstants.SINGLE_SPACE) {
            if (isEmbeddedJSON && quote != '\'') {
                handleSkeleton("\\");
            }
            handleSkeleton(quote + ",");
        } else {
            handleSkeleton(",");
        }

        contextAttributeMap.clear();
    }

    private void extractEscapedForwardSlash(ChunkList chunkList) {
        if (!extractionRules.isExtractEscapedSolidusTags()) {
            return;
        }

        for (int i = 0; i < chunkList.size(); i++) {
            if (chunkList.get(i) instanceof Chunk currentChunk) {
                String text = currentChunk.toString();
                int solidusIndex = text.indexOf("\u0001/"); // Find the index of the escaped forward slash

                if (solidusIndex != -1) {
                    // Split the text into two parts: before and after the escaped forward slash
                    currentChunk.s = text.substring(0, solidusIndex);

                    ChunkList solidusTag = getSolidusTag();
                    chunkList.add(++i, solidusTag);

                    // Add the remaining part of the text if it's not empty
                    String remainingText = text.substring(solidusIndex + 2);
                    if (!remainingText.isEmpty()) {
                        chunkList.add(i + 1, new Chunk(remainingText));
                    }
                }
            }
        }
    }

    private static ChunkList getSolidusTag() {
        ChunkList solidusTag = new ChunkList("\u0001/");
        solidusTag.equivText = "\\/";
        solidusTag.displayText = "\\/";
        return solidusTag;
    }

    private String revertCustomEscapedUnicode(String text) {
        return text.replace("\u0001u", "\\u");
    }

    // get maxlen rule to extract the maxlen value from the sibling node of the current node by matching with the configured contexts and xpath contexts
    private int extractMaxlen(JSONNode node) {
        MaxlenRule rule = extractionRules.getMaxlenRule();
        if (rule == null) {
            return 0;
        }
        Pattern maxlenPattern = rule.getContext();

        String currentNodeContext = node.getContext();

        List<JSONNode> siblingNodes = node.getSiblingNodes();
        for (JSONNode subNode : siblingNodes) {
            String subNodeContext = subNode.getContext();
            // skip compare with current node
            if (StringUtils.equals(currentNodeContext, subNodeContext)) {
                continue;
            }
            if (maxlenPattern.matcher(subNodeContext).matches()) {
                try {
                    return Integer.parseInt(subNode.getValueString());
                } catch (NumberFormatException ex) {
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * The method is used to implement the First Level CustomAttributeRules with parent node/sibling node context paths
     * The onetime filL CustomAttributeRule can be a mix of CustomAttributeRule context paths, either regex or xpath
     * @param node the current node
     */
    private void getContextAttributes(JSONNode node) {
        List<CustomAttributeRule> customAttributeRules = extractionRules.getCustomAttContext();
        if (customAttributeRules.isEmpty()) {
            return;
        }

        String currentNodeContext = node.getContext();

        // collect the sibling nodes of the parent nodes up to the configured level,
        // then the node's own siblings.
        List<JSONNode> siblingNodes = new ArrayList<>();
        JSONNode curr = node;
        for (int level = 0; curr.getParentNode() != null && level < extractionRules.getCustomAttributeParentMaxLevel(); ++level) {
            curr = curr.getParentNode();
            siblingNodes.addAll(curr.getSiblingNodes());
        }

        if ((node.getParentNode() != null && !node.getParentNode().getKey().equals("root")) || siblingNodes.isEmpty()) {
            siblingNodes.addAll(node.getSiblingNodes());
        }

        for (CustomAttributeRule customAttributeRule : customAttributeRules) {
            String customAttributeName = customAttributeRule.getName();
            Pattern customAttributePattern = customAttributeRule.getContext();
            if (!customAttributeRule.isXpathContext()) {
                for (JSONNode subNode : siblingNodes) {
                    String subNodeValue = subNode.getValueString();

                    String subNodeContext = subNode.getContext();
                    // skip compare with current node
                    if (StringUtils.equals(currentNodeContext, subNodeContext)) {
                        continue;
                    }
                    // match the sibling node context with custom attribute context
                    if (customAttributePattern.matcher(subNodeContext).matches()) {
                        subNodeValue = revertFakeEscapeOnUnescapedText(subNodeValue);
                        updateContextAttributeMap(customAttributeName, subNodeValue);
                    }
                }
            }
        }
    }

    private void updateContextAttributeMap(String customAttributeName, String nodeValue) {
        if (!contextAttributeMap.containsKey(customAttributeName)) {
            contextAttributeMap.put(customAttributeName, nodeValue);
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append(contextAttributeMap.get(customAttributeName));
            sb.append("; ");
            sb.append(nodeValue);
            contextAttributeMap.put(customAttributeName, sb.toString());
        }
    }

    private void breakOnNewline(ChunkList list) {
        Object obj = list.get(0);
        if (obj instanceof Chunk textChunk) {
            String text = textChunk.toString();
            int pos = 0;
            Matcher matcher = JSONFilterRegexConstants.EOL_PATTERN.matcher(text);
            if (matcher.find(pos)) {
                textChunk.s = text.substring(0, matcher.start());
                list.add(new Skeleton(matcher.group()));

                pos = matcher.end();
                while (matcher.find(pos)) {
                    list.add(new Chunk(text.substring(pos, matcher.start())));
                    list.add(new Skeleton(matcher.group()));

                    pos = matcher.end();
                }
                if (pos < text.length()) {
                    list.add(new Chunk(text.substring(pos)));
                }
            }
        }
    }

    private void breakOnExternalTags(ChunkList list) {
        if (extractionRules.getExternalTagPattern() == null)
            return;
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            if (obj instanceof Chunk textChunk) {
                String text = textChunk.toString();
                if (extractionRules.isDecodedControlCharacter()) {
                    text = handleControlCharactersEscapingKeepBackslashes(text);
                } else {
                    text = handleControlCharactersEscaping(text);
                    text = text.replace("\\\\", "\\");
                }

                int pos = 0;
                Matcher matcher = extractionRules.getExternalTagPattern().matcher(text);
                if (matcher.find(pos)) {
                    textChunk.s = restoreSolidus(text.substring(0, matcher.start()));
                    i++;
                    list.add(i, new Skeleton(matcher.group()));

                    pos = matcher.end();
                    while (matcher.find(pos)) {
                        i++;
                        list.add(i, new Chunk(restoreSolidus(text.substring(pos, matcher.start()))));
                        i++;
                        list.add(i, new Skeleton(matcher.group()));

                        pos = matcher.end();
                    }
                    if (pos < text.length()) {
                        i++;
                        list.add(i, new Chunk(restoreSolidus(text.substring(pos))));
                    }
                }
            }
        }
    }

    private static String restoreSolidus(String text) {
        return removeSolidusEscaping(JSONObject.fakeEscape(text).replace("\\\\", "\\"));
    }

    private static String handleControlCharactersEscaping(String text) {
        return fakeEscapeControlCharacters(text)
                .replace("\\", "\\\\")
                .replace("\u0001/", "\\/")
                .replace("\u0001r", "\\r")
                .replace("\u0001t", "\\t")
                .replace("\u0001n", "\\n");
    }

    private static String handleControlCharactersEscapingKeepBackslashes(String text) {
        return fakeEscapeControlCharacters(text)
                .replace("\u0001/", "\\/")
                .replace("\u0001r", "\\r")
                .replace("\u0001t", "\\t")
                .replace("\u0001n", "\\n");
    }

    private void breakOnExternalHTMLTags(ChunkList list) {
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            if (obj instanceof Chunk textChunk) {
                String text = textChunk.toString();

                int pos = 0;
                Matcher matcher = getHtmlExternalRegexMatcher(text);
                if (matcher.find(pos)) {
                    textChunk.s = text.substring(0, matcher.start());
                    i++;
                    list.add(i, new Skeleton(matcher.group()));

                    pos = matcher.end();
                    while (matcher.find(pos)) {
                        String subText = text.substring(pos, matcher.start());
                        i++;
                        list.add(i, new Chunk(subText));
                        i++;
                        list.add(i, new Skeleton(matcher.group()));

                        pos = matcher.end();
                    }
                    if (pos < text.length()) {
                        i++;
                        list.add(i, new Chunk(text.substring(pos)));
                    }
                }
            }
        }
    }

    private Matcher getHtmlExternalRegexMatcher(String text) {
        Matcher matcher;

        if (!extractionRules.isIcuPluralFormat()) {
            if (extractionRules.isExtractBrAlways()) {
                matcher = JSONFilterRegexConstants.HTML_EXTERNAL_PATTERN_WITH_BR_CSS.matcher(text);
            } else {
                matcher = JSONFilterRegexConstants.HTML_EXTERNAL_PATTERN_WITH_CSS.matcher(text);
            }
        } else {
            if (extractionRules.isExtractBrAlways()) {
                matcher = JSONFilterRegexConstants.HTML_EXTERNAL_PATTERN_WITH_BR.matcher(text);
            } else {
                matcher = JSONFilterRegexConstants.HTML_EXTERNAL_PATTERN.matcher(text);
            }
        }
        return matcher;
    }

    private Matcher createMatcher(String text) {
        String pattern = extractionRules.isExtractFromExternalTags() ?
                "<(\\u0001/|\\\\/|/)?(a|abbr|acronym|area|b|base|basefont|bdo|blink|br|button|caption|cite|code|del|dfn|em|font|i|img|input|ins|kbd|label|legend|link|map|nobr|param|q|s|samp|small|span|strike|strong|sub|sup|textarea|tt|u|var|bdi|canvas|data|embed|keygen|mark|output|rp|rt|svg|time|wbr" +
                        "|address|blockquote|body|col|colgroup|dd|div|dl|dt|fieldset|form" +
                        "|frame|frameset|h[1-6]|head|hr|html|iframe|li|menu|meta|noframes|noscript|object|ol|optgroup|option|p|pre|script|select|style|table|tbody|td|tfoot|th|thead|title|tr|ul|article|aside|audio|datalist|details|dialog|figcaption|figure|" +
                        "footer|header|hgroup|main|menuitem|meter|nav|picture|progress|ruby|section|source|summary|template|track|video" + getCustomHTMLPairedInlineTags() + ")" +
                        "(?![a-z])[^>]*?>" :
                JSONFilterRegexConstants.HTML_INTERNAL_PATTERN.pattern();
        return Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(text);
    }

    private String getCustomHTMLPairedInlineTags() {
        String customPairedHTMLInlineTags = extractionRules.getHtmlCustomInlineTags();
        if (customPairedHTMLInlineTags.isBlank()) {
            return "";
        }
        return "|" + customPairedHTMLInlineTags;
    }

    private void parseInternalHTMLTags(ChunkList list) {
        ChunkList newList = new ChunkList();

        for (Object obj : list) {
            if (obj instanceof Chunk textChunk) {
                String text = textChunk.toString();

                int pos = 0;
                Matcher matcher = createMatcher(text);

                while (matcher.find(pos)) {
                    String tagContent = matcher.group();
                    String tagName = matcher.group(2);
                    Map<String, String> attrMap = parseAllHtmlAttributes(tagContent);

                    // Add the text before the current tag to the new list
                    if (pos < matcher.start()) {
                        String subText = text.substring(pos, matcher.start());
                        newList.add(new Chunk(subText));
                    }

                    if (extractionRules.definedHtmlTranslatableAttributes() && containsTranslatableAttribute(attrMap)) {
                        parseHtmlTranslatableAttribute(obj, tagContent, tagName, newList);
                    } else {
                        ChunkList tag = new ChunkList(tagContent);
                        tag.displayText = null;
                        tag.equivText = null;
                        guessHTMLTagProperties(tag, tagName);
                        getTagCloseableType(tagContent, tagName, tag);
                        newList.add(tag);
                    }

                    pos = matcher.end();
                    textChunk.s = text.substring(0, matcher.start());
                }

                // Add the remaining text after the last tag to the new list
                if (pos < text.length() || text.isEmpty()) {
                    newList.add(new Chunk(text.substring(pos)));
                }
            } else {
                if (extractionRules.isExtractFromExternalTags() && obj instanceof Skeleton skeletonPart) {
                    String text = skeletonPart.toString();
                    int pos = 0;
                    Matcher matcher = createMatcher(text);

                    if (matcher.find(pos)) {
                        while (matcher.find(pos)) {
                            String tagContent = matcher.group();
                            String tagName = matcher.group(2);
                            Map<String, String> attrMap = parseAllHtmlAttributes(tagContent);

                            // Add the text before the current tag to the new list
                            if (pos < matcher.start()) {
                                String subText = text.substring(pos, matcher.start());
                                newList.add(new Chunk(subText));
                            }

                            if (extractionRules.definedHtmlTranslatableAttributes() && containsTranslatableAttribute(attrMap)) {
                                parseHtmlTranslatableAttributeForSkeleton(obj, tagContent, tagName, newList);
                            } else {
                                Skeleton tag = new Skeleton(tagContent);
                                newList.add(tag);
                            }

                            pos = matcher.end();
                            skeletonPart.s = text.substring(0, matcher.start());
                        }
                        // Add the remaining text after the last tag to the new list
                        if (pos < text.length() || text.isEmpty()) {
                            newList.add(new ChunkList(text.substring(pos)));
                        }
                    } else {
                        Skeleton tag = new Skeleton(text);
                        newList.add(tag);
                    }
                } else {
                    newList.add(obj);
                }
            }
        }

        // Replace the original list with the new list containing tags and text
        list.clear();
        list.addAll(newList);
    }

    private void getTagCloseableType(String tagContent, String tagName, ChunkList tag) {
        if(isStandaloneHtmlTag(tagName)) {
            return;
        }

        String unescapedTag = tagContent.replace("\u0001/", "/");
        tag.placeableType = determineTagType(unescapedTag);
    }

    private Boolean isStandaloneHtmlTag(String tagName) {
        Matcher standaloneTagNameMatcher = JSONFilterRegexConstants.HTML_STANDALONE_TAGS.matcher(tagName);
        return standaloneTagNameMatcher.find();
    }

    private PlaceableClosingType determineTagType(String unescapedTag) {
        if (JSONFilterRegexConstants.OPEN_TAG_PATTERN.matcher(unescapedTag).find()) {
            return PlaceableClosingType.OPEN;
        } else if (JSONFilterRegexConstants.CLOSE_TAG_PATTERN.matcher(unescapedTag).find()) {
            return PlaceableClosingType.CLOSE;
        } else {
            return PlaceableClosingType.STANDALONE;
        }
    }

    private Map<String, String> parseAllHtmlAttributes(String openTagContent) {
        Map<String, String> attrMap = new LinkedHashMap<>();
        Matcher matcher = JSONFilterRegexConstants.HTML_ATTR_PATTERN.matcher(openTagContent);
        int pos = 0;

        while (matcher.find(pos)) {
            String attrName = matcher.group(2).toLowerCase();
            String attrVal = (matcher.group(5) != null) ? matcher.group(5) : matcher.group(7);

            attrMap.put(attrName, attrVal);
            pos = matcher.end();
        }

        return attrMap;
    }

    private void parseHtmlTranslatableAttribute(Object obj, String openTagContent, String tagName, ChunkList list) {
        int pos = 0;
        Matcher matcher = JSONFilterRegexConstants.HTML_ATTR_PATTERN.matcher(openTagContent);
        StringBuilder sb = new StringBuilder();

        if (matcher.find(pos)) {
            while (matcher.find(pos)) {
                if (matcher.start() > pos) {
                    String subText = openTagContent.substring(pos, matcher.start());
                    sb.append(subText);
                }

                String attrName = matcher.group(2).toLowerCase();
                boolean isDoubleQuoted = matcher.group(5) != null;
                String attrVal = (isDoubleQuoted) ? matcher.group(5) : matcher.group(7);
                String quote = (isDoubleQuoted) ? "\"" : "\'";

                sb.append(" ").append(attrName).append("=").append(quote);
                if (!extractionRules.isTranslatableHtmlAttribute(attrName)) {
                    sb.append(attrVal);
                } else {
                    ChunkList tag = new ChunkList(sb.toString());
                    guessHTMLTagProperties(tag, tagName);
                    tag.isSubParagraph = true;
                    tag.placeableType = PlaceableClosingType.OPEN;
                    tag.placeableType = (Boolean.TRUE.equals(isStandaloneHtmlTag(tagName)))
                            ? PlaceableClosingType.STANDALONE
                            : PlaceableClosingType.OPEN;
                    guessHTMLTagProperties(tag, tagName);
                    list.add(tag);

                    Chunk chunk = new Chunk(attrVal);
                    chunk.isSubParagraph = true;
                    list.add(chunk);

                    sb.setLength(0);
                }
                sb.append(quote);

                pos = matcher.end();
            }
            if (pos < openTagContent.length()) {
                String subText = openTagContent.substring(pos);
                sb.append(subText);
                ChunkList tag = new ChunkList(sb.toString());

                list.add(tag);
            }
        } else {
            list.add(obj);
        }
    }


    /*
        Some HTML tag attributes do not need to parse the contents between
        the double quotation, such as <img src="id-logo.gif" alt="IBM logo">,
        "id-logo.gif" is just an src image, it does not need to be extracted.
     */
    private void parseHtmlTranslatableAttributeForSkeleton(Object obj, String openTagContent, String tagName, ChunkList list) {
        int pos = 0;
        Matcher matcher = JSONFilterRegexConstants.HTML_ATTR_PATTERN.matcher(openTagContent);
        StringBuilder sb = new StringBuilder();

        if (matcher.find(pos)) {
            while (matcher.find(pos)) {
                if (matcher.start() > pos) {
                    String subText = openTagContent.substring(pos, matcher.start());
                    sb.append(subText);
                }

                String attrName = matcher.group(2).toLowerCase();
                boolean isDoubleQuoted = matcher.group(5) != null;
                String attrVal = (isDoubleQuoted) ? matcher.group(5) : matcher.group(7);
                String quote = (isDoubleQuoted) ? "\"" : "\'";

                sb.append(" ").append(attrName).append("=").append(quote);
                if (!extractionRules.isTranslatableHtmlAttribute(attrName)) {
                    sb.append(attrVal);
                } else {
                    ChunkList tag = new ChunkList(sb.toString());
                    tag.type = tagName;
                    tag.isSubParagraph = true;
                    tag.placeableType = PlaceableClosingType.OPEN;
                    tag.placeableType = (Boolean.TRUE.equals(isStandaloneHtmlTag(tagName)))
                            ? PlaceableClosingType.STANDALONE
                            : PlaceableClosingType.OPEN;
                    getTagCloseableType(sb.toString(), tagName, tag);
                    guessHTMLTagProperties(tag, tagName);
                    list.add(tag);

                    Chunk chunk = new Chunk(attrVal);
                    chunk.isSubParagraph = true;
                    list.add(chunk);

                    sb.setLength(0);
                }
                sb.append(quote);

                pos = matcher.end();
            }
            if (pos < openTagContent.length()) {
                String subText = openTagContent.substring(pos);
                sb.append(subText);
                ChunkList tag = new ChunkList(sb.toString());

                list.add(tag);
            }
        } else {
            list.add(obj);
        }
    }

    private boolean containsTranslatableAttribute(Map<String, String> attrMap) {
        for (String attr : extractionRules.getHtmlTranslatableAttributes()) {
            if (attrMap.containsKey(attr.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    private void parsePluralContent(ChunkList list) {
        ChunkList newList = new ChunkList();
        for (int i = 0, n = list.size(); i < n; i++) {
            Object obj = list.get(i);

            if (obj instanceof Chunk textChunk) {
                String text = textChunk.toString();

                List<Object> contentList = pluralHandler.parsePluralText(text);
                convertPluralObjectToChunkList(contentList, newList);
            } else {
                newList.add(obj);
            }
        }
        list.clear();
        list.addAll(newList);
    }

    public static String fakeEscapeControlCharacters(String source) {
        final String replacementString = "\u0001";
        return JSONFilterRegexConstants.ESCAPED_CONTROL_CHARACTER.matcher(source).replaceAll(match -> {
            String controlChar = match.group(2);
            return replacementString + controlChar;
        });
    }

    // check internal tags per chunk basis
    private void parseInternalTags(ChunkList list) {
        if(extractionRules.getInternalTagPattern() == null) {
            return;
        }
        ChunkList newList = new ChunkList();
        for (int i = 0, n = list.size(); i < n; i++) {
            Object obj = list.get(i);
            if(obj instanceof Chunk textChunk) {
                String text = textChunk.toString();
                if(extractionRules.isDecodedControlCharacter()) {
                    text = handleControlCharactersEscaping(text);
                }

                int pos = 0;
                Matcher matcher = extractionRules.getInternalTagPattern().matcher(text);
                if(matcher.find(pos)) {
                    ChunkList tag = new ChunkList(matcher.group());
                    tag.displayText = null;
                    tag.equivText = null;
                    tag.isSubParagraph = textChunk.isSubParagraph();
                    tag.type = "x-internal";
                    guessTagProperties(tag, matcher.group());

                    textChunk.s = restoreSolidus(text.substring(0, matcher.start()));
                    newList.add(textChunk);
                    newList.add(tag);

                    runSubRegexp(tag, newList);

                    pos = matcher.end();
                    while(matcher.find(pos)) {
                        tag = new ChunkList(matcher.group());
                        tag.displayText = null;
                        tag.equivText = null;
                        tag.isSubParagraph = textChunk.isSubParagraph();
                        tag.type = "x-internal";
                        guessTagProperties(tag, matcher.group());

                        newList.add(new Chunk(restoreSolidus(text.substring(pos, matcher.start()))));
                        newList.add(tag);

                        runSubRegexp(tag, newList);

                        pos = matcher.end();
                    }
                    if (pos < text.length()) {
                        newList.add(new Chunk(restoreSolidus(text.substring(pos))));
                    }
                } else {
                    newList.add(obj);
                }
            } else {
                newList.add(obj);
            }
        }
        list.clear();
        list.addAll(newList);
    }

    private void runSubRegexp(ChunkList tag, ChunkList newList) { // either starting with openning tag or closing tag.
        Map<Pattern, Pattern> subRules = extractionRules.getSubRules();
        StringBuilder tagText = new StringBuilder();
        String text = tag.toString();
        if (!extractionRules.isDecodedControlCharacter()) {
            text = handleDecodedControlCharacterUnescaping(text);
        }
        int pos = 0;
        boolean matchFound = false;
        text = text.substring(1, text.length()-1);
        newList.remove(tag);
        for (Map.Entry<Pattern, Pattern> sub : subRules.entrySet()) {
            Pattern prefix = sub.getKey();
            Pattern suffix = sub.getValue();
            Matcher prefixMatcher = prefix.matcher(text);
            Matcher suffixMatcher = suffix.matcher(text);
            while (prefixMatcher.find(pos) && suffixMatcher.find(prefixMatcher.end())) {
                matchFound = true;
                tagText.append(text, pos, prefixMatcher.start()).append(prefixMatcher.group());
                ChunkList subTag = new ChunkList(tagText.toString());
                subTag.displayText = null;
                subTag.equivText = null;
                subTag.isSubParagraph = true;
                subTag.type = "x-unknown";
                guessTagProperties(subTag, tagText.toString());
                newList.add(subTag);

                String extractedSubText = text.substring(prefixMatcher.end(), suffixMatcher.start());
                Chunk chunk = new Chunk(extractedSubText);
                chunk.isSubParagraph = true;
                newList.add(chunk);

                pos = suffixMatcher.end();
                tagText.setLength(0);
                tagText.append(suffixMatcher.group());
            }
        }
        if (pos < text.length() && matchFound) {
            tagText.append(text.substring(pos));
            ChunkList endTag = new ChunkList(tagText.toString());
            newList.add(endTag);
        }

        if(!matchFound) {
            newList.add(tag);
        }
    }

    private void removeIllegalCharacters(ChunkList list) {
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            if (obj instanceof Chunk textChunk) {
                String text = textChunk.toString();
                text = unEscapeUnicode(text);

                int pos = 0;
                Matcher matcher = JSONFilterRegexConstants.ILLEGAL_CHARS_PATTERN.matcher(text);
                if (matcher.find(pos)) {
                    ChunkList tag = new ChunkList(escapeInvalidChars(matcher.group()));
                    tag.type = "control";
                    tag.displayText = "CONTROL CHARACTER";
                    tag.equivText = " ";
                    String tagText = revertFakeEscapeOnUnescapedText(text.substring(0, matcher.start()));
                    textChunk.s = unEscapeUnicode(tagText);

                    handleEscapingInTagElements(tag);
                    list.add(++i, tag);
                    pos = matcher.end();
                    while (matcher.find(pos)) {
                        tag = new ChunkList(escapeInvalidChars(matcher.group()));
                        tag.type = "control";
                        tag.displayText = "CONTROL CHARACTER";
                        tag.equivText = " ";

                        list.add(++i, new Chunk(text.substring(pos, matcher.start())));
                        handleEscapingInTagElements(tag);
                        list.add(++i, tag);

                        pos = matcher.end();
                    }
                    if (pos < text.length()) {
                        list.add(++i, new Chunk(text.substring(pos)));
                    }
                }
            }
        }
    }

    private void removeEmptyChunks(ChunkList list) {
        for (int i = list.size() -1; i >= 0; i--) {
            Object obj = list.get(i);
            if (obj instanceof Skeleton skel) {
                if (StringUtils.isEmpty(skel.toString())) {
                    list.remove(obj);
                }
            } else if (obj instanceof Chunk chunk) {
                if (StringUtils.isEmpty(chunk.toString())) {
                    list.remove(obj);
                }
            }
        }
    }

    public String applyRewriteReplacement(String context, String text) {
        RewriteRule rewriteRule = getRewriteRule(context);
        if (rewriteRule == null) {
            return text;
        }
        return text.replaceAll(rewriteRule.rewriteRegex(), rewriteRule.rewriteReplacement());
    }

    public String applyRewriteReplacementForSkeleton(String context, String text, Character quote) {
        RewriteRule rewriteRule = getRewriteRule(context);
        text = prepareSkeleton(text, quote);
        if (rewriteRule == null) {
            return text;
        }
        return text.replaceAll(rewriteRule.rewriteRegex(), rewriteRule.rewriteReplacement());
    }

    private void outputParagraphs(ChunkList list, String context, char quote) {
        if(debug) {
            LOGGER.debug("\nOutputting " + list);
        }

        ChunkList skelBefore = new ChunkList();
        ChunkList skelAfter = new ChunkList();
        list = extractSurroundingSkeleton(list, skelBefore, skelAfter);
        if(debug) {
            LOGGER.debug("skelBefore="+skelBefore);
            LOGGER.debug(" skelAfter="+skelAfter);
            LOGGER.debug("  list new="+list);
        }

        for(Object obj : skelBefore) {
            if(obj instanceof Skeleton) {
                String text = handleDecodedControlCharacterUnescaping(obj.toString());
                addSkeleton(text, quote);
            } else if(obj instanceof ChunkList) {
                LOGGER.error("Subtext in skeletal tag not handled.");
            }
        }

        boolean inPara = false, extract = false;
        ChunkList temp = new ChunkList();
        temp.maxlen = list.maxlen;

        for (int i = 0, max = list.size(); i < max; ++i) {
            Object obj = list.get(i);
            if (obj instanceof Skeleton) {
                flushTranslatable(temp, context, quote);
                String skeletonString = handleDecodedControlCharacterUnescaping(obj.toString());
                skeletonString = applyRewriteReplacementForSkeleton(context, skeletonString, quote);
                handleSkeleton(skeletonString);
                inPara = false;
                extract = false;
            } else if (obj instanceof Chunk) {
                if (!inPara) {
                    String paraText = getParagraphText(list, i);
                    paraText = handleDecodedControlCharacterUnescaping(paraText);
                    paraText = revertFakeEscapeOnUnescapedText(paraText);
                    paraText = unEscapeUnicode(paraText);
                    paraText = applyRewriteReplacement(context, paraText);
                    extract = extractionSupport.isExtractable(paraText);
                    inPara = true;
                }

                if (!extract) {
                    flushTranslatable(temp, context, quote);
                    String skeletonString = handleDecodedControlCharacterUnescaping(obj.toString());
                    skeletonString = applyRewriteReplacementForSkeleton(context, skeletonString, quote);
                    handleSkeleton(skeletonString);
                } else {
                    String chunkString = obj.toString();
                    if(extractionRules.isDecodedControlCharacter()) {
                        chunkString = chunkString.replace("\\", "\\\\");
                    }
                    chunkString = removeSolidusEscaping(chunkString);
                    chunkString = revertFakeEscapeOnUnescapedText(chunkString);
                    chunkString = unEscapeUnicode(chunkString);
                    chunkString = applyRewriteReplacement(context, chunkString);
                    temp.add(new Chunk(chunkString));
                }
            } else if (obj instanceof ChunkList tag) {
                if (!inPara) {
                    String paraText = getParagraphText(list, i);
                    paraText = handleDecodedControlCharacterUnescaping(paraText);
                    paraText = applyRewriteReplacement(context, paraText);
                    extract = extractionSupport.isExtractable(paraText);
                    inPara = true;
                }

                if (!extract) {
                    flushTranslatable(temp, context, quote);
                    for (int j = 0, maxj = tag.size(); j < maxj; ++j) {
                        Object tagObj = tag.get(j);
                        if (tagObj instanceof Chunk) {
                            String tagText = tagObj.toString();
                            if (!extractionRules.isDecodedControlCharacter()) {
                                tagText = handleDecodedControlCharacterUnescaping(tagText);
                            }
                            tagText = revertFakeEscapeOnUnescapedText(tagText);
                            tagText = unEscapeUnicode(tagText);
                            tagText = applyRewriteReplacement(context, tagText);
                            addSkeleton(tagText, quote);
                        } else if (tagObj instanceof ChunkList) {
                            LOGGER.error("Subtext in skeletal tag not handled.");
                        }
                    }
                } else {
                    handleEscapingInTagElements(tag);
                    temp.add(tag);
                }
            } else {
                throw new RuntimeException("Unexpected object in list: " + obj);
            }
        }
        flushTranslatable(temp, context, quote);

        for(Object obj : skelAfter) {
            if(obj instanceof Skeleton) {
                String skeletonString = handleDecodedControlCharacterUnescaping(obj.toString());
                addSkeleton(skeletonString, quote);
            } else if(obj instanceof ChunkList) {
                LOGGER.error("Subtext in skeletal tag not handled.");
            }
        }
    }

    private RewriteRule getRewriteRule(String context) {
        Map<Pattern, RewriteRule> rewriteRules = extractionRules.getCustomAttrRewriteRules();
        if (rewriteRules == null || rewriteRules.isEmpty()) {
            return null;
        }
        for (Map.Entry<Pattern, RewriteRule> entry : rewriteRules.entrySet()) {
            Pattern pattern = entry.getKey();
            Matcher matcher = pattern.matcher(context);
            if (matcher.matches()) {
                return entry.getValue();
            }
        }
        return null;
    }

    private String handleDecodedControlCharacterUnescaping(String text) {
        if(!extractionRules.isDecodedControlCharacter()) {
            return text.replace("\\r", "\r")
                    .replace("\\t", "\t")
                    .replace("\\n", "\n")
                    .replace("\\\\", "\\");
        } else {
            return text;
        }
    }

    private static String removeSolidusEscaping(String text) {
        return text.replace("\u0001/", "/");
    }

    private void handleTagElementEscaping(Object element) {
        if (element instanceof Chunk || element instanceof Skeleton) {
            String escapedText = processTextElement(element.toString());
            if (element instanceof Chunk) {
                ((Chunk) element).s = escapedText;
            } else {
                ((Skeleton) element).s = escapedText;
            }
        } else if (element instanceof ChunkList) {
            handleEscapingInTagElements((ChunkList) element);
        }
    }

    private String processTextElement(String text) {
        text = revertFakeEscapeOnUnescapedText(text);
        text = unEscapeUnicode(text);
        return escapeInvalidChars(text);
    }

    private void handleEscapingInTagElements(ChunkList tag) {
        for(int i = 0; i < tag.size(); i++) {
            Object tagElement = tag.get(i);
            handleTagElementEscaping(tagElement);
            tag.set(i, tagElement);
        }
    }

    private ChunkList extractSurroundingSkeleton(ChunkList list, ChunkList skelBefore, ChunkList skelAfter) {
        if(list.isEmpty()) {
            return list;
        }

        int start = 0;
        int end = list.size() - 1;

        Object obj = list.get(start);
        while(obj instanceof Skeleton && start < end) {
            skelBefore.add(obj);
            obj = list.get(++start);
        }

        obj = list.get(end);
        Stack<Object> stack = new Stack<Object>();
        while(obj instanceof Skeleton && end > start) {
            stack.push(obj);
            obj = list.get(--end);
        }

        while(!stack.isEmpty()) {
            skelAfter.add(stack.pop());
        }

        list.subList(end+1, list.size()).clear();
        list.subList(0, start).clear();

        return list;
    }

    private String getParagraphText(ChunkList list, int i) {
        StringBuffer paraText = new StringBuffer();

        while (i < list.size()) {
            Object obj = list.get(i++);
            if (obj instanceof Chunk) {
                paraText.append(obj.toString());
            } else if (obj instanceof ChunkList) {
                continue; // sub-placeables have no influence on translatability
            } else if (obj instanceof Skeleton) {
                break;
            }
        }
        return paraText.toString();
    }

    private void guessTagProperties(ChunkList tag, String text) {
        if (JSONFilterRegexConstants.INLINE_BREAK_PATTERN.matcher(text).matches()) {
            tag.equivText = " ";
            if (extractionRules.isDecodedControlCharacter()) {
                tag.type = "lb";
            } else if (!tag.type.equals("x-internal")) {
                tag.type = "x-unknown";
            }
            tag.displayText = "\\n";
        }
    }

    private void guessHTMLTagProperties(ChunkList tag, String tagName) {
        if ("a".equalsIgnoreCase(tagName)) {
            tag.type = "link";
        } else if ("b".equalsIgnoreCase(tagName) || "strong".equalsIgnoreCase(tagName)) {
            tag.type = "bold";
        } else if ("i".equalsIgnoreCase(tagName) || "em".equalsIgnoreCase(tagName)) {
            tag.type = "italic";
        } else if ("u".equalsIgnoreCase(tagName)) {
            tag.type = "underlined";
        } else if ("br".equalsIgnoreCase(tagName)) {
            tag.type = "lb";
        }
    }

    private void flushTranslatable(ChunkList content, String context, char quote) {
        if (content.isEmpty()) {
            return; // don't output empty paragraphs
        }

        List<Integer> unmatchedIndexes = getUnpairedTagsIndexes(content);
        MutableInt refId = new MutableInt(0);
        MutableInt tagIndex = new MutableInt(0);
        Deque<AbstractMap.SimpleImmutableEntry<String, Integer>> pairedTagDeque = new ArrayDeque<>();
        XliffTranslatableContentBuilder segBuilder = new XliffTranslatableContentBuilder(
                TranslatableContentBuilder.TranslatableContentType.SEGMENT);
        for (int i = 0, max = content.size(); i < max; i++) {
            Object obj = content.get(i);
            if (obj instanceof Chunk chunk) {
                String text = chunk.toString();
                text = text.replace("\\\\", "\\");
                segBuilder.addText(text);
            } else if (obj instanceof ChunkList tag) {
                if (tag.isSubParagraph) {
                    int initialIndex = i;
                    TranslatableContentBuilder segmentBuilder = new XliffTranslatableContentBuilder(
                            TranslatableContentBuilder.TranslatableContentType.SEGMENT);
                    while (++i < max) {
                        obj = content.get(i);
                        if (obj instanceof Chunk chunk) {
                            segmentBuilder.addText(chunk.toString());
                        } else if (obj instanceof ChunkList subTagChunkList) {
                            if (!subTagChunkList.isSubParagraph) {
                                i--;
                                break;
                            }
                            String tagContent = subTagChunkList.get(0).toString();
                            String tagName = "";
                            TypedPlaceable subTag = new TypedPlaceable(PlaceableClosingType.STANDALONE, tagContent,
                                    mapHtmlTagType(PlaceableTagName.PH, tagName), String.valueOf(tagIndex));
                            subTag.setEquivText(subTagChunkList.equivText);
                            subTag.setDisplayText(tagContent);
                            segmentBuilder.addPlaceable(subTag);
                            tagIndex.increment();
                        }
                    }

                    XliffParagraph subParagraph = builder.addParagraph(segmentBuilder.getTranslatableContent());
                    String subParagraphId = subParagraph.getId();

                    // add the tag as a container placeable
                    PlaceableContentBuilder placeableContentBuilder = new XliffPlaceableContentBuilder();
                    placeableContentBuilder.addText(tag.get(0).toString()); // <span>
                    String datatype = "json";
                    String type = "html";
                    placeableContentBuilder.addSubElement(subParagraphId, datatype, type);

                    // handle the </span> as a part of the container placeable
                    i++;
                    ChunkList subTag = (ChunkList) content.get(i);
                    String tagText = subTag.get(0).toString();
                    if (!extractionRules.isDecodedControlCharacter()) {
                        tagText = escapedCharacter(tagText);
                    }
                    placeableContentBuilder.addText(tagText);

                    addPlaceableToBuilder(tag, segBuilder, placeableContentBuilder.getPlaceableContent(), tagIndex, refId,
                            pairedTagDeque, unmatchedIndexes, initialIndex);
                } else {
                    XliffPlaceableContentBuilder tagBuilder = new XliffPlaceableContentBuilder();
                    String text = tag.get(0).toString();
                    text = revertFakeEscapeOnEscapedText(text);
                    tagBuilder.addText(text);
                    addPlaceableToBuilder(tag, segBuilder, tagBuilder.getPlaceableContent(), tagIndex, refId,
                            pairedTagDeque, unmatchedIndexes, i);
                }
            } else {
                throw new RuntimeException("Unexpected object in para list.");
            }
        }

        Map<String, String> attributes = new LinkedHashMap<>();
        context = removeTrailingPound(context);
        if (extractionRules.isNormalizeContextPaths()) {
            context = removeArrayIndex(context);
        }
        attributes.put(jsonContext, context);
        if (!contextAttributeMap.isEmpty()) {
            for (String key : contextAttributeMap.keySet()) {
                String value = contextAttributeMap.get(key);
                attributes.put(key, value);
            }
        }

        XliffParagraph para = builder.addParagraph(segBuilder.getTranslatableContent());
        para.addUserAttributes(attributes);
        if (content.maxlen > 0) {
            para.setMaxlen(content.maxlen);
        }
        if (quote == '\'') {
            para.setExtype("SQ");
        }
        skeleton.append('\ufffc').append('{').append(para.getId()).append('}').append('\ufffc');
        content.clear();
    }

    private static List<Integer> getUnpairedTagsIndexes(ChunkList content) {
        Stack<Map.Entry<Integer, String>> openTagIndexes = new Stack<>();
        List<Integer> unmatchedIndexes = new ArrayList<>();
        for (int i = 0; i < content.size(); i++) {
            Object element = content.get(i);
            if (!(element instanceof ChunkList tag) || tag.placeableType == PlaceableClosingType.STANDALONE) {
                continue;
            }

            // tag is <a>..</a>
            if (tag.placeableType == PlaceableClosingType.OPEN) {
                openTagIndexes.push(new AbstractMap.SimpleEntry<>(i, extractTagName(tag)));
            } else if (tag.placeableType == PlaceableClosingType.CLOSE) {
                if (!openTagIndexes.isEmpty() && openTagIndexes.peek().getValue().equals(extractTagName(tag))) {
                    openTagIndexes.pop();
                } else {
                    unmatchedIndexes.add(i);
                }
            }
        }
        while (!openTagIndexes.isEmpty()) {
            unmatchedIndexes.add(openTagIndexes.pop().getKey());
        }
        return unmatchedIndexes;
    }

    private static String extractTagName(ChunkList tag) {
        String content = tag.get(0).toString();
        Pattern pattern = Pattern.compile("</?([a-zA-Z][a-zA-Z0-9]*)");
        Matcher matcher = pattern.matcher(content);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return tag.type;
    }

    private String escapeInvalidChars(String str) {
        StringBuffer result = new StringBuffer();
        for (int i = 0, max = str.length(); i < max; i++) {
            char ch = str.charAt(i);
            switch (ch) {
                case '\0':
                    result.append("\\u0000");
                    break;
                case '\b':
                    result.append("\\b");
                    break;
                case '\f':
                    result.append("\\f");
                    break;
                case '\u0002':
                    result.append("\\u0002");
                    break;
                case '\u0003':
                    result.append("\\u0003");
                    break;
                case '\u0004':
                    result.append("\\u0004");
                    break;
                case '\u0005':
                    result.append("\\u0005");
                    break;
                case '\u0006':
                    result.append("\\u0006");
                    break;
                case '\u0007':
                    result.append("\\u0007");
                    break;
                case '\u000b':
                    result.append("\\u000b");
                    break;
                case '\u000e':
                    result.append("\\u000e");
                    break;
                case '\u000f':
                    result.append("\\u000f");
                    break;
                case '\u0010':
                    result.append("\\u0010");
                    break;
                case '\u0011':
                    result.append("\\u0011");
                    break;
                case '\u0012':
                    result.append("\\u0012");
                    break;
                case '\u0013':
                    result.append("\\u0013");
                    break;
                case '\u0014':
                    result.append("\\u0014");
                    break;
                case '\u0015':
                    result.append("\\u0015");
                    break;
                case '\u0016':
                    result.append("\\u0016");
                    break;
                case '\u0017':
                    result.append("\\u0017");
                    break;
                case '\u0018':
                    result.append("\\u0018");
                    break;
                case '\u0019':
                    result.append("\\u0019");
                    break;
                case '\u001a':
                    result.append("\\u001a");
                    break;
                case '\u001b':
                    result.append("\\u001b");
                    break;
                case '\u001c':
                    result.append("\\u001c");
                    break;
                case '\u001d':
                    result.append("\\u001d");
                    break;
                case '\u001e':
                    result.append("\\u001e");
                    break;
                case '\u001f':
                    result.append("\\u001f");
                    break;
                default:
                    result.append(ch);
                    break;
            }
        }
        return result.toString();
    }

    public static String escapeInvalidCharsForKey(String str) {
        if(str == null || str.isEmpty()) {
            return str;
        }
        StringBuilder result = new StringBuilder(str.length());
        for (int i = 0, max = str.length(); i < max; i++) {
            char ch = str.charAt(i);
            if (ch <= '\u001F') {
                String escapedChar = String.format("\\u%04x", (int) ch);
                result.append(escapedChar);
            } else {
                result.append(ch);
            }
        }
        return result.toString();
    }

    // Decodes "\\uXXXX" sequences, except "\\u0001" which is kept as it is.
    private String unEscapeUnicode(String input) {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        while (i < input.length()) {
            char currentChar = input.charAt(i);
            if (currentChar == '\\' && i + 1 < input.length() && input.charAt(i + 1) == 'u') {
                if (i + 5 < input.length()) {
                    String unicodeStr = input.substring(i + 2, i + 6);
                    if (!unicodeStr.equals("0001")) {
                        try {
                            int unicodeValue = Integer.parseInt(unicodeStr, 16);
                            builder.append((char) unicodeValue);
                            i += 6; // skip "\\uXXXX"
                            continue;
                        } catch (NumberFormatException e) {
                            if (debug) {
                                LOGGER.debug(Messages.getString("JacksonParser.1"));
                            }
                            builder.append("\\u");
                            i += 2; // skip "\\u"
                            continue;
                        }
                    } else {
                        builder.append("\\u0001");
                        i += 6;
                        continue;
                    }
                } else {
                    builder.append("\\u");
                    i += 2;
                    continue;
                }
            }
            builder.append(currentChar);
            i++;
        }
        return builder.toString();
    }

    public static String revertFakeEscapeOnEscapedText(String text) {
        return text.replace("\\u0001", "\\");
    }

    public static String revertFakeEscapeOnUnescapedText(String text) {
        return text.replace('\u0001', '\\');
    }

    private static final PlaceableTypeHolder mapXliffTagType(PlaceableTagName tagName, String type) {
        type = XmlUtils.encodeXmlEntities(type);
        return PlaceableTypeHolder.createInstance(DefaultPlaceableTypes.normalizeTypeForTagType(tagName, type));
    }

    private PlaceableTypeHolder mapHtmlTagType(PlaceableTagName tagName, String type) {
        if(StringUtils.isEmpty(type)) {
            type = "unknown";
        }
        type = StringUtils.lowerCase(type, java.util.Locale.ROOT);

        switch (type) {
            case "a":
                type = "link";
                break;
            case "b":
                type = "bold";
                break;
            case "i":
            case "em":
                type = "italic";
                break;
            case "u":
                type = "underlined";
                break;
            case "sub":
                type = "x-sub";
                break;
            case "sup":
                type = "x-sup";
                break;
            case "br":
                type = "lb";
                break;
            case "strong":
                type = "bold";
                break;
            case "strike":
                type = "x-strike-through";
                break;
            default:
                type = DefaultPlaceableTypes.normalizeType(type);
                break;
        }
        return PlaceableTypeHolder.createInstance(DefaultPlaceableTypes.normalizeTypeForTagType(tagName, type));
    }

    private void addPlaceableToBuilder(ChunkList tag, TranslatableContentBuilder segBuilder,
                                       PlaceableContentBuilder.PlaceableContent tagContent, MutableInt tagIndex, MutableInt refId,
                                       Deque<AbstractMap.SimpleImmutableEntry<String, Integer>> pairedTagDeque, List<Integer> unmatchedTags, int contentIndex) {
        TypedPlaceable placeable;
        if ((tag.placeableType == PlaceableClosingType.CLOSE || tag.placeableType == PlaceableClosingType.OPEN) && unmatchedTags.contains(contentIndex)) {
            placeable = new TypedPlaceable(PlaceableClosingType.STANDALONE, tagContent,
                    mapHtmlTagType(tag.tagName, tag.type), String.valueOf(tagIndex));
        } else {
            placeable = new TypedPlaceable(tag.placeableType, tagContent,
                    mapHtmlTagType(tag.tagName, tag.type), String.valueOf(tagIndex));
            addPlaceableRefID(tag, placeable, refId, pairedTagDeque);
        }

        placeable.setEquivText(tag.equivText);
        placeable.setDisplayText(StringUtils.defaultIfEmpty(tag.displayText, null));
        segBuilder.addPlaceable(placeable);
        tagIndex.increment();
    }

    private void addPlaceableRefID(ChunkList tag, TypedPlaceable placeable, MutableInt refId,
                                   Deque<AbstractMap.SimpleImmutableEntry<String, Integer>> pairedTagDeque) {
        String tagType = tag.type;

        switch (tag.placeableType) {
            case OPEN:
                handleOpenTag(placeable, refId, pairedTagDeque, tagType);
                break;
            case CLOSE:
                handleCloseTag(placeable, pairedTagDeque, tagType);
                break;
            default:
                break;
        }
    }

    private void handleOpenTag(TypedPlaceable placeable, MutableInt refId,
                               Deque<AbstractMap.SimpleImmutableEntry<String, Integer>> pairedTagDeque, String tagType) {
        refId.increment();
        placeable.setReferenceId(String.valueOf(refId));
        pairedTagDeque.addFirst(new AbstractMap.SimpleImmutableEntry<>(tagType, refId.intValue()));
    }

    private void handleCloseTag(TypedPlaceable placeable,
                                Deque<AbstractMap.SimpleImmutableEntry<String, Integer>> pairedTagDeque, String tagType) {
        for (AbstractMap.SimpleImmutableEntry<String, Integer> openPairedTag : pairedTagDeque) {
            // Since we already filtered out the unpaired tags, we know that the matched tag will always be found in the deque.
            if (openPairedTag.getKey().equals(tagType)) {
                placeable.setReferenceId(String.valueOf(openPairedTag.getValue()));
                pairedTagDeque.remove(openPairedTag);
                break;
            }
        }
    }

    private void addSkeleton(String text, char quote) {
        text = prepareSkeleton(text, quote);

        handleSkeleton(text);
    }

    private String prepareSkeleton(String text, char quote) {
        text = StringWriterHelper.writeString(text.replace("\\", "\\\\"));
        text = revertFakeEscapeOnUnescapedText(text);
        text = StringWriterHelper.dontEncodeJSONString(text, quote);
        return text;
    }

    private void addSkeletonWithoutHandling(String text, char quote) {
        text = StringWriterHelper.writeString(text);
        if (escapedSolidus) {
            text = removeAdditionalSolidus(text);
        }
        text = StringWriterHelper.dontEncodeJSONString(text, quote);
        skeleton.append(text);
    }

    private boolean canExtractContext(String context) {
        if (extractionRules.isExtractAll()) {
            List<Pattern> negativeContexts = extractionRules.getNegativeContexts();

            if (CollectionUtils.isNotEmpty(negativeContexts)) {
                for (int i = 0, max = negativeContexts.size(); i < max; i++) {
                    Pattern contextPattern = negativeContexts.get(i);
                    if (contextPattern.matcher(context).matches()) {
                        return false;
                    }
                }
            }
            return true;
        } else {
            if (DirectiveParserUtils.shouldParseDirectives(config)
                    && DirectiveParserUtils.isDirectivePath(context)) {
                return false;
            }
            List<Pattern> positiveContexts = extractionRules.getPositiveContexts();

            if (CollectionUtils.isNotEmpty(positiveContexts)) {
                for (int i = 0, max = positiveContexts.size(); i < max; i++) {
                    Pattern contextPattern = positiveContexts.get(i);
                    if (contextPattern.matcher(context).matches()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean canExtractValue(String value) {
        if (extractionRules.isExtractAll()) {
            List<Pattern> negativeValues = extractionRules.getNegativeValues();

            if (CollectionUtils.isNotEmpty(negativeValues)) {
                for (int i = 0, max = negativeValues.size(); i < max; i++) {
                    Pattern valuePattern = negativeValues.get(i);
                    if (valuePattern.matcher(value).matches()) {
                        return false;
                    }
                }
            }
            return true;
        } else {
            List<Pattern> positiveValues = extractionRules.getPositiveValues();

            if (CollectionUtils.isNotEmpty(positiveValues)) {
                for (int i = 0, max = positiveValues.size(); i < max; i++) {
                    Pattern valuePattern = positiveValues.get(i);
                    if (valuePattern.matcher(value).matches()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void calculateCustomAttributeNodeContext(String xpathContext) {
        List<CustomAttributeRule> customAttributeRules = extractionRules.getCustomAttContext();
        for (CustomAttributeRule customAttributeRule : customAttributeRules) {
            // Use CustomAttributeRule with xpath context to assemble the second level of nodes.
            if (customAttributeRule.isXpathContext()) {
                String customAttributeContext = customAttributeRule.getContextAsString(); // this point to "./@attr部分"
                xpathContext = xpathContext.replaceAll("\\[[0-9]+\\]", "");
                // get back upLevel
                int upLevel = 0;
                boolean selectAll = false;

                for (int i = 0, max = customAttributeContext.length(); i < max; ++i) {
                    if (i == max - 1) {
                        break;
                    }
                    char ch = customAttributeContext.charAt(i);
                    if (ch == '.') {
                        if (i < max) {
                            char nextChar = customAttributeContext.charAt(i + 1);
                            if (nextChar == '.') {
                                ++upLevel;
                                ++i;
                            }
                        }
                    } else if (ch == '/') {
                        if (i < max) {
                            char nextChar = customAttributeContext.charAt(i + 1);
                            if (nextChar == '/') {
                                selectAll = true;
                                break;
                            }
                        }
                    }
                }

                // get node key of xpath context node
                StringBuilder nodeKey = new StringBuilder();
                for (int i = customAttributeContext.length() - 1; i >= 0; --i) {
                    char ch = customAttributeContext.charAt(i);
                    if (ch == '/') {
                        break;
                    } else {
                        nodeKey.insert(0, ch);
                    }
                }

                StringBuilder sb = new StringBuilder();
                String[] subXpathContext = xpathContext.split("/");
                if (upLevel < subXpathContext.length - 2) { // index 0 is empty string
                    for (int i = 0, max = subXpathContext.length - upLevel; i < max; ++i) {
                        sb.append(subXpathContext[i]);
                        sb.append("/");
                    }
                    if (selectAll) {
                        sb.append(".").append("*");
                    }
                    sb.append(nodeKey.toString());
                    String newContext = sb.substring(1);
                    Pattern pattern = Pattern.compile(newContext, Pattern.DOTALL);
                    if (!contextSet.contains(pattern)) {
                        contextSet.add(pattern);
                    }
                }
            }
        }
    }

    private boolean isMaxlenAttribute(JSONNode node) {
        MaxlenRule rule = extractionRules.getMaxlenRule();
        if (rule == null) {
            return false;
        }
        String nodeContext = node.getContext();
        Pattern pattern = rule.getContext();
        if (pattern.matcher(nodeContext).matches()) {
            return true;
        }
        return false;
    }

    private boolean isContextAttribute(JSONNode node) {
        List<CustomAttributeRule> customAttributeRules = extractionRules.getCustomAttContext();
        String nodeContext = node.getContext();

        // Use regex context to calculate the context attribute directly.
        for (CustomAttributeRule customAttributeRule : customAttributeRules) {
            if (customAttributeRule.isXpathContext()) {
                continue;
            }
            Pattern customAttributePattern  = customAttributeRule.getContext();
            if (customAttributePattern.matcher(nodeContext).matches()) {
                return true;
            }
        }

        // Use the patterns restored from the xpath contexts of the rules.
        for (Pattern pattern : contextSet) {
            for (CustomAttributeRule customAttributeRule : customAttributeRules) {
                if (customAttributeRule.isXpathContext()) {
                    if (pattern.matcher(nodeContext).matches()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void handleEmbeddedJSONObjectSkeletonPrefix(int i, boolean isEmbeddedJSON) {
        if (firstScan || !isEmbeddedJSON) {
            return;
        }
        if (i == 0) {
            handleSkeleton("{");
        } else {
            handleSkeleton(",");
            handleSkeleton("{");
        }
    }

    private void handleEmbeddedJSONArraySkeletonPrefix(int i, boolean isEmbeddedJSON) {
        if (firstScan || !isEmbeddedJSON) {
            return;
        }
        if (i == 0) {
            handleSkeleton("[");
        } else {
            handleSkeleton(",");
            handleSkeleton("[");
        }
    }

    private void handleEmbeddedJSONArraySkeletonSuffix(int i, boolean isEmbeddedJSON) {
        if (firstScan || isEmbeddedJSON) {
            return;
        }
        addNewLineToSkeleton();
    }

    private String removeTrailingPound(String s) {
        return s.replaceAll("\ufffa", "");
    }

    private String removeArrayIndex(String context) {
        if (context == null) {
            return "";
        }
        return context.replaceAll("\\[\\d+\\]", "[]");
    }

    private String removeAdditionalSolidus(String s) {
        if (s == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0, max = s.length(); i < max; ++i) {
            char ch = s.charAt(i);
            if (ch == '\\' && i + 1 < max) {
                if (s.charAt(i + 1) == '\\') {
                    sb.append(ch);
                    ++i;
                } else {
                    sb.append(ch);
                }
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    private String removeEscapedChar(String s, char quote) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0, max = s.length(); i < max; ++i) {
            char ch = s.charAt(i);
            if (s.charAt(i) == quote) {
                if (i > 0 && s.charAt(i - 1) == '\\') {
                    sb.setLength(sb.length() - 1);
                }
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    private String escapedCharacter(String value) {
        StringBuffer sb = new StringBuffer();
        for (char c : value.toCharArray()) {
            if (c == '\r') {
                sb.append("\\r");
            } else if (c == '\t') {
                sb.append("\\t");
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\\') {
                sb.append("\\\\");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private boolean skeletonEndsWithNewline() {
        if(EOL.length() == 2) {
            return skeletonEndsWithCRLF();
        }
        return skeletonEndsWithChar('\n');
    }

    private boolean skeletonEndsWithCRLF() {
        int n = skeleton.length();
        return n > 2 && skeleton.charAt(n-2) == '\r' && skeleton.charAt(n-1) == '\n';
    }

    private boolean skeletonEndsWithChar(char ch) {
        return skeleton.length() > 1 && skeleton.charAt(skeleton.length()-1) == ch;
    }

    private void addCommentsToSkeleton(String text) {
        String[] comments = text.split(EOL);
        for (int i = 0, max = comments.length; i < max; i++) {
            String comment = comments[i];
            if (i > 0) {
                addTabSpacesToSkeleton();
            }
            handleSkeleton(comment.trim() + EOL);
        }
        addTabSpacesToSkeleton();
    }

    private void convertPluralObjectToChunkList(List<Object> contentList, ChunkList newList) {
        for (Object obj : contentList) {
            if (obj instanceof SelectStatement stmt) {
                String tagContent = stmt.getStatement();
                ChunkList chunkList = new ChunkList(tagContent);
                chunkList.type = DefaultPlaceableTypes.normalizeType("plural");
                newList.add(chunkList);
            } else if (obj instanceof Variable variable) {
                String tagContent = variable.getText();
                ChunkList chunkList = new ChunkList(tagContent);
                chunkList.type = DefaultPlaceableTypes.normalizeType("plural");
                newList.add(chunkList);
            } else if (obj instanceof Text text) {
                newList.add(new Chunk(text.getText()));
            } else if (obj instanceof SelectOption selectOption) {
                String content = selectOption.getContent();
                newList.add(new Chunk(content));
            }
        }
    }

    // **********
    // skeleton-related functions
    // **********

    public void handleSkeleton(String text) {
        skeleton.append(text);
    }

    // **********
    // setters/getters
    // **********

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setListener(XliffNotificationListener listener) {
        this.listener = listener;
    }

    public void setSourceLocale(Locale locale) {
        this.sourceLocale = locale;
    }

    public void setTargetLocale(Locale locale) {
        this.targetLocale = locale;
    }

    public void setParagraphsPerPage(int paraPerPage) {
        this.paragraphsPerPage = paraPerPage;
    }

    /**
     * @return Skeletal data of file
     */
    public String getSkeleton() {
        return skeleton.toString();
    }
}
