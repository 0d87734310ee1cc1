/*
 * Looks up the filter's user-facing strings in one resource bundle. A key missing from the bundle
 * doesn't throw; it comes back marked, so the caller still gets a string.
 */
package org.brarimex.filters3.json;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The filter's messages, read from messages.properties beside this class.
 */
public class Messages
{
    private static final String BUNDLE_NAME = "org.brarimex.filters3.json.messages";

    /**
     * Loaded once when the class initializes; if the bundle can't be found, getBundle throws there
     * and the class can't be used.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages()
    {
    }

    public static String getString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            // For example, a missing key "x" gives "!x!", which stands out in the output.
            return '!' + key + '!';
        }
    }
}
