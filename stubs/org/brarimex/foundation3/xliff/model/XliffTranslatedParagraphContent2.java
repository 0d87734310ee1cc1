// Stand-in for the toolchain's XLIFF model: the translated content of a paragraph whose tags keep
// their subs, the references to the paragraphs that hold the tags' translatable parts.
package org.brarimex.foundation3.xliff.model;

import java.util.List;

import org.brarimex.foundation3.placeables.TextHolder;

public class XliffTranslatedParagraphContent2 extends XliffTranslatedParagraphContent
{
    public XliffTranslatedParagraphContent2(List<TextHolder> content)
    {
        super(content);
    }

    public Iterable<TextHolder> getTextHolderIterator()
    {
        return getTextHolders();
    }
}
