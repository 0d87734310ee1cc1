// Stand-in for the filter framework's aligner: it gets the skeleton and a queue of translated
// paragraphs, ending in null, and writes the target document.
package org.brarimex.foundation3.xliff.filters;

import java.io.File;

import org.brarimex.foundation3.core.utils.NotificationBlockingQueue;
import org.brarimex.foundation3.xliff.model.XliffParagraph;

public interface XliffAligner
{
    void initializeAligner(XliffAlignerInitializeInfo initializeInfo, NotificationBlockingQueue<XliffParagraph> paragraphsQueue);

    boolean initializeWithSkeleton();

    void align() throws Exception;

    void writeAlignedDocument(File out);
}
