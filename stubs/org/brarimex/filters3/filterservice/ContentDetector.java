// Stand-in for the filter framework's detector, asked which files it can take.
package org.brarimex.filters3.filterservice;

import java.io.File;
import java.util.List;

public interface ContentDetector<T>
{
    /**
     * What the detector says of the file, or null when it does not take it.
     */
    ContentDetectorInfo<T> supports(File inputFile, List<File> binaryRules);

    ContentDetector<T> getNewInstance();
}
