/*
 * Holds a custom attribute name with its context, compiled as a regular expression with DOTALL so
 * that a dot also matches line breaks.
 */
package org.brarimex.filters3.json.filter2;

import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class CustomAttributeRule {
    private String name;
    private Pattern context;

    public CustomAttributeRule(String name, String context) {
        this.name = name;
        this.context = Pattern.compile(context, Pattern.DOTALL);
    }

    public String getName() {
        return this.name;
    }

    public Pattern getContext() {
        return this.context;
    }

    public String getContextAsString() {
        return this.context.toString();
    }

    /**
     * True only when the pattern source starts with "../" or "./"; a blank or any other source
     * gives false.
     */
    public boolean isXpathContext() {
        String contextString = context.toString();
        if (StringUtils.isBlank(contextString)) {
            return false;
        }
        if (StringUtils.startsWith(contextString, "../") || StringUtils.startsWith(contextString, "./")) {
            return true;
        }
        return false;
    }
}
