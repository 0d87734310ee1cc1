/*
 * Holds the text of one select case, which the merger keeps separate when it is extractable.
 */
package org.brarimex.filters3.json.filter2.plural;

public class SelectOption
{

    private String content;

    public SelectOption(String content)
    {
        this.content = content;
    }

    public String getContent()
    {
        return content;
    }

}
