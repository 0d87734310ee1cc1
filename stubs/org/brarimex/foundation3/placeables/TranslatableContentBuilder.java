// Stand-in for the toolchain's content model: builds the content of one segment.
package org.brarimex.foundation3.placeables;

import java.util.List;

public interface TranslatableContentBuilder
{
    enum TranslatableContentType
    {
        SEGMENT
    }

    void addText(String text);

    void addPlaceable(TypedPlaceable placeable);

    List<TextHolder> getTranslatableContent();
}
