/*
 * Turns a message into ICUMessage tokens and merges runs of structural tokens into single
 * SelectStatements. SelectStatement and Variable text, plus SelectOption content that
 * extractionSupport rejects, are concatenated into a buffer. Other objects, such as Text, or
 * extractable options, flush the buffer and are passed through. Tokens "{", "n, plural,", " one",
 * "{" become one "{n, plural, one{" statement. extractionSupport must be set before any
 * SelectOption is merged.
 */
package org.brarimex.filters3.json.filter2.plural;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.filters3.extraction.ExtractionSupport;

public class PluralContentHandler
{
    
    private ExtractionSupport extractionSupport;
    
    public void setExtractionSupport(ExtractionSupport extractionSupport)
    {
        this.extractionSupport = extractionSupport;
    }

	public List<Object> parsePluralText(String s) {
		List<Object> res = new ICUMessage(s).getQuery();	
		return mergeStatements(res);
	}

	public List<Object> mergeStatements(List<Object> statements) {
		List<Object> res = new ArrayList<Object>();
		StringBuffer sb = new StringBuffer();
		for (Object obj : statements) {
			if (obj instanceof SelectStatement) {
				SelectStatement stmt = (SelectStatement) obj;
				sb.append(stmt.getStatement());
			} else if (obj instanceof Variable) {
				Variable variable = (Variable) obj;
				sb.append(variable.getText());
			} else if (obj instanceof SelectOption) {
				SelectOption selectOption = (SelectOption) obj;
				String content = selectOption.getContent();
                if (!extractionSupport.isExtractable(content)) {
                    sb.append(content);
                    continue;
                }
				if (sb.length() > 0) {
					res.add(new SelectStatement(sb.toString()));
				}
				res.add(obj);
				sb.setLength(0);
			} else {
				if (sb.length() > 0) {
					res.add(new SelectStatement(sb.toString()));
				}
				res.add(obj);

				sb.setLength(0);
			}
		}
		if (sb.length() > 0) {
			res.add(new SelectStatement(sb.toString()));
		}
		return res;
	}

}
