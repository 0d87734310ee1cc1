// Stand-in for the toolchain's builder of an XLIFF tag's content.
package org.brarimex.foundation3.xliff.placeables;

import org.brarimex.foundation3.placeables.PlaceableContentBuilder;
import org.brarimex.foundation3.placeables.TextHolder;

public class XliffPlaceableContentBuilder implements PlaceableContentBuilder
{
    private final PlaceableContent content = new PlaceableContent();

    @Override
    public void addText(String text)
    {
        content.getTextHolders().add(new TextHolder(text));
    }

    @Override
    public void addSubElement(String paragraphId, String datatype, String type)
    {
        content.getTextHolders().add(new XliffSub(paragraphId, datatype, type));
    }

    @Override
    public PlaceableContent getPlaceableContent()
    {
        return content;
    }
}
