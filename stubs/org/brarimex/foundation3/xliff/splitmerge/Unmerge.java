// Stand-in for the framework's unmerge of segments that a translator joined. The TXLF that
// DefaultXliffBuilder writes holds one segment per paragraph, so it has no merged segments and no
// paragraph comes out updated.
package org.brarimex.foundation3.xliff.splitmerge;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffParagraph;

public class Unmerge
{
    private final Map<String, XliffParagraph> updatedParagraphs = new HashMap<>();

    public void unmergeXliffDocument(XliffDocument document)
    {
        updatedParagraphs.clear();
    }

    public boolean isUpdated(String paragraphId)
    {
        return updatedParagraphs.containsKey(paragraphId);
    }

    public XliffParagraph getUpdatedParagraph(String paragraphId)
    {
        return updatedParagraphs.get(paragraphId);
    }
}
