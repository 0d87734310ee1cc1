// Stand-in for the toolchain's XLIFF model: a paragraph, one trans-unit, holding one segment.
package org.brarimex.foundation3.xliff.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XliffParagraph
{
    private final String id;
    private final XliffSegment segment;
    private final Map<String, String> userAttributes = new LinkedHashMap<>();
    private int maxlen;
    private String extype;
    private XliffTranslatedParagraphContent2 content;

    public XliffParagraph(String id, XliffSegment segment)
    {
        this.id = id;
        this.segment = segment;
    }

    public String getId()
    {
        return id;
    }

    public Iterable<XliffSegment> getSegmentsIterator()
    {
        return List.of(segment);
    }

    /**
     * The segment's target where it is not empty, else its source, as the last update left it.
     */
    public XliffTranslatedParagraphContent2 getTranslatedParagraphContentWithSubs()
    {
        if (content == null)
        {
            update();
        }
        return content;
    }

    public XliffTranslatedParagraphContent getTranslatedParagraphContent()
    {
        return getTranslatedParagraphContentWithSubs();
    }

    /**
     * Takes the changes of the segment, such as an updated target, into the paragraph's content.
     */
    public void update()
    {
        XliffTarget target = segment.getTarget();
        XliffSource text = target == null || target.isEmpty() ? segment.getSource() : target;
        content = new XliffTranslatedParagraphContent2(text.getTextHolders());
    }

    public Map<String, String> getUserAttributes()
    {
        return userAttributes;
    }

    public void addUserAttributes(Map<String, String> attributes)
    {
        userAttributes.putAll(attributes);
    }

    public int getMaxlen()
    {
        return maxlen;
    }

    public void setMaxlen(int maxlen)
    {
        this.maxlen = maxlen;
    }

    public String getExtype()
    {
        return extype;
    }

    public void setExtype(String extype)
    {
        this.extype = extype;
    }
}
