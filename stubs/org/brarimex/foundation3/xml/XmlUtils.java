// Stand-in for the toolchain's XML helpers.
package org.brarimex.foundation3.xml;

public class XmlUtils
{
    /**
     * Escapes the five characters that XML reserves.
     */
    public static String encodeXmlEntities(String text)
    {
        if (text == null)
        {
            return null;
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
