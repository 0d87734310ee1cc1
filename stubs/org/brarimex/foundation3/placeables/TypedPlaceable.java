// Stand-in for the toolchain's content model: an inline tag with a ctype, written to XLIFF as bpt
// (OPEN), ept (CLOSE) or ph (STANDALONE).
package org.brarimex.foundation3.placeables;

import java.util.ArrayList;
import java.util.List;

public class TypedPlaceable extends TextHolder implements Placeable
{
    private final PlaceableClosingType closingType;
    private final List<TextHolder> content;
    private final PlaceableTypeHolder type;
    private final String id;
    private String equivText;
    private String displayText;
    private String referenceId;

    public TypedPlaceable(PlaceableClosingType closingType, String text, PlaceableTypeHolder type, String id)
    {
        this(closingType, new ArrayList<>(List.of(new TextHolder(text))), type, id);
    }

    public TypedPlaceable(PlaceableClosingType closingType, PlaceableContentBuilder.PlaceableContent content,
            PlaceableTypeHolder type, String id)
    {
        this(closingType, content.getTextHolders(), type, id);
    }

    private TypedPlaceable(PlaceableClosingType closingType, List<TextHolder> content, PlaceableTypeHolder type,
            String id)
    {
        super(null);
        this.closingType = closingType;
        this.content = content;
        this.type = type;
        this.id = id;
    }

    /**
     * The tag's own text; subs add nothing to it.
     */
    @Override
    public String getText()
    {
        StringBuilder sb = new StringBuilder();
        for (TextHolder holder : content)
        {
            if (holder.getText() != null)
            {
                sb.append(holder.getText());
            }
        }
        return sb.toString();
    }

    @Override
    public Iterable<TextHolder> getTextHolderIterator()
    {
        return content;
    }

    /**
     * The XLIFF element of the tag.
     */
    public String getTagName()
    {
        switch (closingType)
        {
        case OPEN:
            return "bpt";
        case CLOSE:
            return "ept";
        default:
            return "ph";
        }
    }

    public PlaceableClosingType getClosingType()
    {
        return closingType;
    }

    public PlaceableTypeHolder getType()
    {
        return type;
    }

    public String getId()
    {
        return id;
    }

    public String getEquivText()
    {
        return equivText;
    }

    public void setEquivText(String equivText)
    {
        this.equivText = equivText;
    }

    public String getDisplayText()
    {
        return displayText;
    }

    public void setDisplayText(String displayText)
    {
        this.displayText = displayText;
    }

    public String getReferenceId()
    {
        return referenceId;
    }

    public void setReferenceId(String referenceId)
    {
        this.referenceId = referenceId;
    }
}
