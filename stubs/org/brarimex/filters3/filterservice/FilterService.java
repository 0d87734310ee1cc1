// Stand-in for the filter framework's service: a filter that converts files to XLIFF and merges
// translated XLIFF back.
package org.brarimex.filters3.filterservice;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.notification.XliffNotificationException;
import org.brarimex.foundation3.xliff.notification.XliffNotificationListener;

public interface FilterService extends ContentDetector<FilterService>
{
    void align(File sourceFile, XliffDocument xliffFile, File targetFile, Configuration filterConfiguration,
            XliffNotificationListener notificationListener) throws XliffNotificationException, FilterServiceException;

    XliffDocument createXliffDocument(File inputFile, File xliffFile, Locale srcLocale, Locale tgtLocale,
            Configuration filterConfiguration, Integer pseudoConfiguration,
            XliffNotificationListener notificationListener) throws XliffNotificationException, FilterServiceException;

    String getDatatype();

    Map<String, ConfigurationValueHolder> getPossibleConfigurations();

    Map<String, ConfigurationValueHolder> getPossibleSystemConfigurations();

    List<String> getPrettyNames();

    List<String> getSupportedExtensions();

    Map<String, String> getPrettyNameExtensionPairs();

    XliffDocument getXliffDocument();

    boolean hasDefaultConfiguration();

    boolean isClonable();
}
