// Stand-in for the toolchain's XLIFF model: the source of a segment.
package org.brarimex.foundation3.xliff.model;

import java.util.Iterator;
import java.util.List;

import org.brarimex.foundation3.placeables.TextHolder;

public class XliffSource
{
    private final List<TextHolder> content;

    public XliffSource(List<TextHolder> content)
    {
        this.content = content;
    }

    public Iterator<TextHolder> getTextHolderIterator()
    {
        return content.iterator();
    }

    List<TextHolder> getTextHolders()
    {
        return content;
    }
}
