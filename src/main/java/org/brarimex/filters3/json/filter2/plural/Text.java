package org.brarimex.filters3.json.filter2.plural;

/**
 * Holds translatable text of an ICU message, which becomes a chunk of the paragraph.
 */
public class Text
{

    private String text;

    /**
     * Keeps the text as given; null is not rejected.
     */
    public Text(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return text;
    }

}
