// Stand-in for the toolchain's XLIFF model: a segment, with its source and target. A segment read
// from a file keeps them as XML until unsimplify turns them into text and tags.
package org.brarimex.foundation3.xliff.model;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation3.placeables.DefaultPlaceableTypes;
import org.brarimex.foundation3.placeables.PlaceableClosingType;
import org.brarimex.foundation3.placeables.PlaceableContentBuilder;
import org.brarimex.foundation3.placeables.PlaceableTypeHolder;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.placeables.XliffSub;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XliffSegment
{
    private final String id;
    private final boolean hidden;
    private Element sourceElement;
    private Element targetElement;
    private XliffSource source;
    private XliffTarget target;

    public XliffSegment(String id, List<TextHolder> source)
    {
        this.id = id;
        this.hidden = false;
        this.source = new XliffSource(source);
    }

    XliffSegment(String id, boolean hidden, Element sourceElement, Element targetElement)
    {
        this.id = id;
        this.hidden = hidden;
        this.sourceElement = sourceElement;
        this.targetElement = targetElement;
    }

    public String getId()
    {
        return id;
    }

    /**
     * True for a trans-unit marked translate="no".
     */
    public boolean isHidden()
    {
        return hidden;
    }

    /**
     * Reads the source and target XML into text and tags, once.
     */
    public void unsimplify()
    {
        if (sourceElement != null)
        {
            source = new XliffSource(readContent(sourceElement));
            sourceElement = null;
        }
        if (targetElement != null)
        {
            target = new XliffTarget(readContent(targetElement));
            targetElement = null;
        }
    }

    public XliffSource getSource()
    {
        unsimplify();
        return source;
    }

    /**
     * The target, or null when the segment has none.
     */
    public XliffTarget getTarget()
    {
        unsimplify();
        return target;
    }

    public void updateTarget(List<TextHolder> content)
    {
        unsimplify();
        target = new XliffTarget(content);
    }

    private static List<TextHolder> readContent(Element element)
    {
        List<TextHolder> content = new ArrayList<>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
            {
                content.add(new TextHolder(node.getNodeValue()));
            }
            else if (node instanceof Element tag)
            {
                String name = tag.getTagName();
                if (!List.of("bpt", "ept", "ph", "it").contains(name))
                {
                    content.addAll(readContent(tag));
                    continue;
                }
                PlaceableContentBuilder.PlaceableContent tagContent = new PlaceableContentBuilder.PlaceableContent();
                for (Node part = tag.getFirstChild(); part != null; part = part.getNextSibling())
                {
                    if (part instanceof Element sub && "sub".equals(sub.getTagName()))
                    {
                        tagContent.getTextHolders().add(new XliffSub(sub.getAttribute("xid"), sub.getAttribute("datatype"),
                                sub.getAttribute("ctype")));
                    }
                    else
                    {
                        tagContent.getTextHolders().add(new TextHolder(part.getTextContent()));
                    }
                }
                PlaceableClosingType closingType = "bpt".equals(name) ? PlaceableClosingType.OPEN
                        : "ept".equals(name) ? PlaceableClosingType.CLOSE : PlaceableClosingType.STANDALONE;
                TypedPlaceable placeable = new TypedPlaceable(closingType, tagContent,
                        PlaceableTypeHolder.createInstance(DefaultPlaceableTypes.normalizeType(tag.getAttribute("ctype"))),
                        tag.getAttribute("id"));
                if (tag.hasAttribute("rid"))
                {
                    placeable.setReferenceId(tag.getAttribute("rid"));
                }
                if (tag.hasAttribute("equiv-text"))
                {
                    placeable.setEquivText(tag.getAttribute("equiv-text"));
                }
                content.add(placeable);
            }
        }
        return content;
    }
}
