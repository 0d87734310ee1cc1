// Stand-in for the toolchain's XLIFF <sub>: inside a tag, the reference to the paragraph that
// holds the tag's translatable part.
package org.brarimex.foundation3.xliff.placeables;

import org.brarimex.foundation3.placeables.TextHolder;

public class XliffSub extends TextHolder
{
    private final String paragraphId;
    private final String datatype;
    private final String type;

    public XliffSub(String paragraphId, String datatype, String type)
    {
        super("");
        this.paragraphId = paragraphId;
        this.datatype = datatype;
        this.type = type;
    }

    /**
     * The sub is known by the paragraph it refers to.
     */
    public String getSubId()
    {
        return "sub-" + paragraphId;
    }

    public String getParagraphId()
    {
        return paragraphId;
    }

    public String getDatatype()
    {
        return datatype;
    }

    public String getType()
    {
        return type;
    }
}
