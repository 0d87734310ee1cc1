// Stand-in for the toolchain's content model: builds the content of one inline tag.
package org.brarimex.foundation3.placeables;

import java.util.ArrayList;
import java.util.List;

public interface PlaceableContentBuilder
{
    /**
     * The content of a tag: text and subs in order.
     */
    class PlaceableContent
    {
        private final List<TextHolder> holders = new ArrayList<>();

        public List<TextHolder> getTextHolders()
        {
            return holders;
        }
    }

    void addText(String text);

    /**
     * Adds a sub that refers to the paragraph holding the tag's translatable part.
     */
    void addSubElement(String paragraphId, String datatype, String type);

    PlaceableContent getPlaceableContent();
}
