// Stand-in for the toolchain's content model: a piece of a paragraph, plain text here; placeables
// and subs extend it.
package org.brarimex.foundation3.placeables;

public class TextHolder
{
    private final String text;

    public TextHolder(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return text;
    }
}
