/*
 * Holds the fixed module version string returned by getVersion.
 */
package org.brarimex.filters3.json;

public class Version
{

    private static final String VERSION = "6.39.0";
    
    public static String getVersion()
    {
        return VERSION;
    }

}
