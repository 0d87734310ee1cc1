// Stand-in for the toolchain's XLIFF model: the target of a segment.
package org.brarimex.foundation3.xliff.model;

import java.util.List;

import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TypedPlaceable;

public class XliffTarget extends XliffSource
{
    public XliffTarget(List<TextHolder> content)
    {
        super(content);
    }

    /**
     * True when the target holds neither a tag nor any text.
     */
    public boolean isEmpty()
    {
        for (TextHolder holder : getTextHolders())
        {
            if (holder instanceof TypedPlaceable || !holder.getText().isEmpty())
            {
                return false;
            }
        }
        return true;
    }
}
