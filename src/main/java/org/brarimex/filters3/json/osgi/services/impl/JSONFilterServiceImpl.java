/*
 * Serves JSON files to the filter framework by advertising the json extension and its options, and
 * by delegating conversion. JSONFilter turns a JSON file into XLIFF, and JSONMerger writes a
 * translated XLIFF back out as JSON. Both entry points check their file arguments, then do the
 * work between start and end notifications sent through a XliffNotificationSupport made for that
 * call. On any Throwable they delete the output file and wrap the cause in FilterServiceException.
 * Content detection looks only at the file extension.
 */
package org.brarimex.filters3.json.osgi.services.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.brarimex.filters3.filterservice.AbstractFilterService;
import org.brarimex.filters3.filterservice.ConfigurationTypesEnum;
import org.brarimex.filters3.filterservice.ConfigurationValueHolder;
import org.brarimex.filters3.filterservice.ContentDetector;
import org.brarimex.filters3.filterservice.ContentDetectorInfo;
import org.brarimex.filters3.filterservice.FilterService;
import org.brarimex.filters3.filterservice.FilterServiceException;
import org.brarimex.filters3.json.Messages;
import org.brarimex.filters3.json.filter2.JSONFilter;
import org.brarimex.filters3.json.merge.JSONMerger;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.XliffDatatypeEnum;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.notification.XliffNotificationException;
import org.brarimex.foundation3.xliff.notification.XliffNotificationListener;
import org.brarimex.foundation3.xliff.notification.XliffNotificationSupport;
import org.brarimex.foundation3.xliff.notification.XliffNotificationUtils;

public class JSONFilterServiceImpl extends AbstractFilterService {
    public static final String EXTENSION_JSON = "json";
    /**
     * Holds the single display-name-to-extension pair, filled once by the static block below.
     */
    private static final Map<String, String> PRETTY_NAME_EXTENSION_PAIRS = new HashMap<>();

    public static final String PRETTY_NAME_JSON = "JSON files (*.json)";

    static {
        PRETTY_NAME_EXTENSION_PAIRS.put(PRETTY_NAME_JSON, EXTENSION_JSON);
    }

    /**
     * Empty and unmodifiable, so this service declares no system-level options.
     */
    private Map<String, ConfigurationValueHolder> _systemConfiguration = Collections.unmodifiableMap(new LinkedHashMap<String, ConfigurationValueHolder>());

    public JSONFilterServiceImpl() {
        // The base class gets a writer and aligner, while align below does its merging through
        // JSONMerger.
        super(new JSONDocumentWriter(), new JSONDocumentAligner());
    }

    @Override
    public void align(File sourceFile, XliffDocument xliffFile, File targetFile, Configuration filterConfiguration, XliffNotificationListener notificationListener) throws XliffNotificationException, FilterServiceException {
        XliffNotificationSupport xliffNotificationSupport = new XliffNotificationSupport();
        xliffNotificationSupport.registerListener(notificationListener);
        // The start notification goes out before any argument check, but the end notification and
        // unregistering sit in the finally block of the merge, so they run only when a merge is
        // attempted.
        XliffNotificationUtils.notifyStartSave(xliffNotificationSupport);
        if (null != xliffFile) {
            if (null != targetFile) {
                // Only documents using hidden segments can be merged; any other is rejected with a
                // localized message.
                if (xliffFile.useHiddenSegments()) {
                    try {
                        JSONMerger merger = new JSONMerger();
                        merger.setConfiguration(filterConfiguration);
                        merger.setListener(notificationListener);
                        merger.align(xliffFile, targetFile);
                    } catch (Throwable t) {

                        // Removes the partly written target, and deleteQuietly tolerates a missing
                        // file, before the cause is wrapped.
                        FileUtils.deleteQuietly(targetFile);
                        throw new FilterServiceException(t);
                    } finally {
                        XliffNotificationUtils.notifyEndSave(xliffNotificationSupport);
                        xliffNotificationSupport.unregisterListener(notificationListener);
                    }
                } else {
                    throw new FilterServiceException(Messages.getString("JSONAligner.1"));
                }
            } else {
                throw new FilterServiceException("null target file");
            }
        } else {
            throw new FilterServiceException("null xliff file");
        }
    }

    @Override
    public XliffDocument createXliffDocument(File inputFile, File xliffFile, Locale srcLocale, Locale tgtLocale, Configuration filterConfiguration, Integer pseudoConfiguration, XliffNotificationListener notificationListener) throws XliffNotificationException, FilterServiceException {
        XliffNotificationSupport xliffNotificationSupport = new XliffNotificationSupport();
        xliffNotificationSupport.registerListener(notificationListener);

        XliffNotificationUtils.notifyStart(xliffNotificationSupport);
        // Reports 1 of 1 at once; no finer progress is sent from here.
        XliffNotificationUtils.notifyPercentage(xliffNotificationSupport, 1, 1);

        if (null != inputFile) {
            if (null != xliffFile) {
                if (null != srcLocale) {
                    JSONFilter filter = new JSONFilter();
                    filter.setConfiguration(filterConfiguration);
                    filter.setSourceLocale(srcLocale);
                    filter.setTargetLocale(tgtLocale);
                    // The page-size value is forwarded unchanged, even when null.
                    filter.setParagraphsPerPage(pseudoConfiguration);
                    filter.setListener(notificationListener);
                    try {
                        filter.convertDocument(inputFile.getAbsolutePath(),
                                xliffFile);
                        // The result is a fresh XliffDocument read from the file the filter just
                        // wrote.
                        return new XliffDocument(xliffFile);
                    } catch (Throwable t) {

                        // Throwable is caught, so errors as well as exceptions remove the partial
                        // XLIFF output.
                        FileUtils.deleteQuietly(xliffFile);
                        throw new FilterServiceException(t);
                    } finally {
                        XliffNotificationUtils.notifyEnd(xliffNotificationSupport);
                        xliffNotificationSupport.unregisterListener(notificationListener);
                    }
                } else {
                    throw new FilterServiceException("null source locale");
                }
            } else {
                throw new FilterServiceException("null output file");
            }
        } else {
            throw new FilterServiceException("null source file");
        }
    }

    @Override
    public String getDatatype() {
        // Reports the filter's JSON datatype after normalization, so it matches the standard XLIFF
        // datatype names.
        return XliffDatatypeEnum.normalizeDatatype(JSONFilter.getJsonDatatype());
    }

    @Override
    public Map<String, ConfigurationValueHolder> getPossibleConfigurations() {
        // insertion order is kept
        Map<String, ConfigurationValueHolder> result = new LinkedHashMap<String, ConfigurationValueHolder>();

        // Each holder gets a type, a label, the allowed values, and a value of that type, which is
        // false for the boolean options except encodeUnicode.
        ConfigurationValueHolder parseHTML = new ConfigurationValueHolder(
                ConfigurationTypesEnum.BOOLEAN, "Lock html tags and entities",
                Arrays.asList(true, false), false, false, false);
        result.put("filters.json.parseHTML", parseHTML);

        ConfigurationValueHolder breakOnNewline = new ConfigurationValueHolder(
                ConfigurationTypesEnum.BOOLEAN,
                "Break sentences at newlines",
                Arrays.asList(true, false), false, false, false);
        result.put("filters.json.breakOnNewline", breakOnNewline);

        // Null allowed values and an empty string make the two regex options free text, so any
        // pattern may be entered.
        ConfigurationValueHolder inlineTagRegex = new ConfigurationValueHolder(
                ConfigurationTypesEnum.STRING,
                "Regex capturing content as inline tags", null, "", false,
                true);
        result.put("filters.json.inline-tag-regex", inlineTagRegex);
        ConfigurationValueHolder externalTagRegex = new ConfigurationValueHolder(
                ConfigurationTypesEnum.STRING,
                "Regex capturing content as external tags", null, "", false,
                true);
        result.put("filters.json.external-tag-regex", externalTagRegex);

        // The target encoding is limited to five charsets, with UTF-8 given as its value.
        ConfigurationValueHolder targetEncoding = new ConfigurationValueHolder(
                ConfigurationTypesEnum.STRING, "Target Encoding",
                Arrays.asList("US-ASCII", "ISO-8859-1", "UTF-8", "UTF-16BE",
                        "UTF-16LE"),
                "UTF-8", false, true);
        result.put("filters.json.targetencoding", targetEncoding);

        ConfigurationValueHolder populateSourceToTarget = new ConfigurationValueHolder(
                ConfigurationTypesEnum.BOOLEAN,
                "Populate source content into target node",
                Arrays.asList(true, false), false, false, false);
        result.put("filters.json.populateSourceToTarget",
                populateSourceToTarget);

        // The only boolean option given true instead of false.
        ConfigurationValueHolder encodeUnicode = new ConfigurationValueHolder(
                ConfigurationTypesEnum.BOOLEAN,
                "Encode character to 4 character unicode",
                Arrays.asList(true, false), true, false, false);
        result.put("filters.json.encode.unicode", encodeUnicode);

        return result;
    }

    @Override
    public Map<String, ConfigurationValueHolder> getPossibleSystemConfigurations() {
        // Returns the same empty, unmodifiable map on every call.
        return this._systemConfiguration;
    }

    @Override
    public List<String> getPrettyNames() {
        // A new list is built on each call, so a caller's changes never reach other callers.
        List<String> result = new ArrayList<String>();
        result.add(PRETTY_NAME_JSON);
        return result;
    }

    @Override
    public List<String> getSupportedExtensions() {
        List<String> result = new ArrayList<String>();
        result.add(EXTENSION_JSON);
        return result;
    }

    @Override
    public Map<String, String> getPrettyNameExtensionPairs() {
        return PRETTY_NAME_EXTENSION_PAIRS;
    }

    @Override
    public XliffDocument getXliffDocument() {
        // No document is held by this service, so null is always returned.
        return null;
    }

    @Override
    public boolean hasDefaultConfiguration() {
        return false;
    }

    @Override
    public boolean isClonable() {
        return false;
    }

    public ContentDetectorInfo<FilterService> supports(File inputFile, List<File> binaryRules) {
        ContentDetectorInfo<FilterService> result = null;
        // Only the extension is tested, ignoring case and file content, and binaryRules goes
        // unused: data.JSON matches, while a name with no extension yields "" and so null.
        if (FilenameUtils.getExtension(inputFile.getName()).equalsIgnoreCase(EXTENSION_JSON)) {
            // Integer.MAX_VALUE is passed as the first argument, together with this service as the
            // handler.
            result = new ContentDetectorInfo<FilterService>(Integer.MAX_VALUE, null, this);
            result.setPrettyName(PRETTY_NAME_JSON);
            result.setExtension(EXTENSION_JSON);
        }
        return result;
    }

    @Override
    public ContentDetector<FilterService> getNewInstance() {
        // A separate instance is made on each call; isClonable reports false.
        return new JSONFilterServiceImpl();
    }
}
