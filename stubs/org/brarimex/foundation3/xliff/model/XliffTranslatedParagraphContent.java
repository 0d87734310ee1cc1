// Stand-in for the toolchain's XLIFF model: what a paragraph says in the target language, its
// target where it has one, else its source.
package org.brarimex.foundation3.xliff.model;

import java.util.List;

import org.brarimex.foundation3.placeables.TextHolder;

public class XliffTranslatedParagraphContent
{
    private final List<TextHolder> content;

    public XliffTranslatedParagraphContent(List<TextHolder> content)
    {
        this.content = content;
    }

    public List<TextHolder> getTextHolders()
    {
        return content;
    }
}
