// Stand-in for the toolchain's builder of an XLIFF segment's content: text and tags in order,
// neighbouring texts joined.
package org.brarimex.foundation3.xliff.placeables;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.placeables.TypedPlaceable;

public class XliffTranslatableContentBuilder implements TranslatableContentBuilder
{
    private final TranslatableContentType type;
    private final List<TextHolder> content = new ArrayList<>();

    public XliffTranslatableContentBuilder(TranslatableContentType type)
    {
        this.type = type;
    }

    @Override
    public void addText(String text)
    {
        int last = content.size() - 1;
        if (last >= 0 && content.get(last).getClass() == TextHolder.class)
        {
            content.set(last, new TextHolder(content.get(last).getText() + text));
        }
        else
        {
            content.add(new TextHolder(text));
        }
    }

    @Override
    public void addPlaceable(TypedPlaceable placeable)
    {
        content.add(placeable);
    }

    @Override
    public List<TextHolder> getTranslatableContent()
    {
        return content;
    }
}
