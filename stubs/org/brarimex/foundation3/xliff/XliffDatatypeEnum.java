// Stand-in for the toolchain's XLIFF 1.2 datatype values.
package org.brarimex.foundation3.xliff;

import java.util.Locale;

public enum XliffDatatypeEnum
{
    ASP, C, CDF, CFM, CPP, CSHARP, CSTRING, CSV, DATABASE, DOCUMENTFOOTER, DOCUMENTHEADER, FILEDIALOG, FORM, HTML,
    HTMLBODY, INI, INTERLEAF, JAVACLASS, JAVAPROPERTYRESOURCEBUNDLE, JAVALISTRESOURCEBUNDLE, JAVASCRIPT, JSCRIPT,
    LAYOUT, LISP, MARGIN, MENUFILE, MESSAGEFILE, MIF, MIMETYPE, MO, MSGLIB, PAGEFOOTER, PAGEHEADER, PARAMETERS,
    PASCAL, PHP, PLAINTEXT, PO, REPORT, RESOURCES, RESX, RTF, SGML, SGMLDTD, SVG, VBSCRIPT, WARNING, WINRES, XHTML,
    XML, XMLDTD, XSL, XUL;

    /**
     * An XLIFF 1.2 datatype stays as it is, in lower case; any other gets the "x-" prefix, so
     * "json" becomes "x-json".
     */
    public static String normalizeDatatype(String datatype)
    {
        String name = datatype.toLowerCase(Locale.ROOT);
        if (name.startsWith("x-"))
        {
            return name;
        }
        for (XliffDatatypeEnum value : values())
        {
            if (value.name().toLowerCase(Locale.ROOT).equals(name))
            {
                return name;
            }
        }
        return "x-" + name;
    }
}
