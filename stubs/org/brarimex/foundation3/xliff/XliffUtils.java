// Stand-in for the toolchain's XLIFF helpers.
package org.brarimex.foundation3.xliff;

import java.util.List;

import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffTranslatedParagraphContent;

public class XliffUtils
{
    public static String getSkeleton(XliffDocument document)
    {
        return document.getSkeleton();
    }

    public static List<TextHolder> getContentAsList(XliffTranslatedParagraphContent content)
    {
        return content.getTextHolders();
    }
}
