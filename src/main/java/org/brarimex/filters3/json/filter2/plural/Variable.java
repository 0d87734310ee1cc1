/*
 * Holds a variable's text, which the merger joins into the surrounding structural statements.
 */
package org.brarimex.filters3.json.filter2.plural;

public class Variable
{

    private String text;

    public Variable(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return text;
    }

}
