/*
 * Holds one piece of message structure, such as a brace, a header or a case name.
 */
package org.brarimex.filters3.json.filter2.plural;

public class SelectStatement
{

    private String statement;

    public SelectStatement(String statement)
    {
        this.statement = statement;
    }

    public String getStatement()
    {
        return statement;
    }
}
