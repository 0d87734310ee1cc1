// Stand-in for the toolchain's factory of extraction rules by locale and configuration.
package org.brarimex.filters3.extraction;

import org.apache.commons.configuration.Configuration;
import org.brarimex.foundation.locale.Locale;

public class ExtractionSupportFactory
{
    /**
     * The rules are the same for every locale, segmentation rules file and configuration here.
     */
    public ExtractionSupport getExtractionSupport(Locale locale, String segmentationRules, Configuration configuration)
    {
        return new ExtractionSupport();
    }
}
