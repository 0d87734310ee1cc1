// Stand-in for the toolchain's XLIFF builder: save writes the TXLF, XLIFF 1.2 with the skeleton in
// the header, that XliffDocument reads back.
package org.brarimex.foundation3.xliff;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.placeables.XliffSub;

public class DefaultXliffBuilder implements XliffBuilder
{
    private final Locale sourceLocale;
    private final String original;
    private final String datatype;
    private Locale targetLocale;
    private int paragraphsPerPage;
    private boolean canAddFormatting = true;
    private String filtersVersion;
    private String targetEncoding;
    private final Map<String, String> userAttributes = new LinkedHashMap<>();
    private final StringBuilder skeleton = new StringBuilder();
    private final List<XliffParagraph> paragraphs = new ArrayList<>();
    private boolean xml11;

    public DefaultXliffBuilder(Locale sourceLocale, String fileName, String datatype)
    {
        this.sourceLocale = sourceLocale;
        this.original = new File(fileName).getName();
        this.datatype = XliffDatatypeEnum.normalizeDatatype(datatype);
    }

    public void setParagraphsPerPage(int paragraphsPerPage)
    {
        this.paragraphsPerPage = paragraphsPerPage;
    }

    public void setCanAddFormatting(boolean canAddFormatting)
    {
        this.canAddFormatting = canAddFormatting;
    }

    public void addFiltersVersion(String version)
    {
        this.filtersVersion = version;
    }

    public void addUserAttribute(String name, String value)
    {
        userAttributes.put(name, value);
    }

    public void setTargetLocale(Locale targetLocale)
    {
        this.targetLocale = targetLocale;
    }

    public void setTargetEncoding(String targetEncoding)
    {
        this.targetEncoding = targetEncoding;
    }

    public void addSkeleton(String text)
    {
        skeleton.append(text);
    }

    /**
     * Adds a paragraph of one segment; ids count up from 1.
     */
    public XliffParagraph addParagraph(List<TextHolder> content)
    {
        String id = String.valueOf(paragraphs.size() + 1);
        XliffParagraph paragraph = new XliffParagraph(id, new XliffSegment(id, content));
        paragraphs.add(paragraph);
        return paragraph;
    }

    @Override
    public void save(File file)
    {
        xml11 = false;
        StringBuilder sb = new StringBuilder();
        sb.append("<xliff version=\"1.2\" xmlns=\"urn:oasis:names:tc:xliff:document:1.2\">\n");
        sb.append("<file original=\"").append(attr(original)).append('"');
        if (sourceLocale != null)
        {
            sb.append(" source-language=\"").append(attr(sourceLocale.toString())).append('"');
        }
        if (targetLocale != null)
        {
            sb.append(" target-language=\"").append(attr(targetLocale.toString())).append('"');
        }
        sb.append(" datatype=\"").append(attr(datatype)).append("\">\n<header>\n");
        sb.append("<skl><internal-file form=\"text\">").append(text(skeleton.toString())).append("</internal-file></skl>\n");
        Map<String, String> fileProperties = new LinkedHashMap<>();
        fileProperties.put("target-encoding", targetEncoding);
        fileProperties.put("filters-version", filtersVersion);
        fileProperties.put("hidden-segments", "true");
        fileProperties.put("can-add-formatting", String.valueOf(canAddFormatting));
        properties(sb, "file", fileProperties);
        properties(sb, "user-attributes", userAttributes);
        sb.append("</header>\n<body>\n");
        for (int i = 0; i < paragraphs.size(); i++)
        {
            if (paragraphsPerPage > 0 && i % paragraphsPerPage == 0)
            {
                sb.append("<group id=\"page-").append(i / paragraphsPerPage + 1).append("\">\n");
            }
            transUnit(sb, paragraphs.get(i));
            if (paragraphsPerPage > 0 && (i % paragraphsPerPage == paragraphsPerPage - 1 || i == paragraphs.size() - 1))
            {
                sb.append("</group>\n");
            }
        }
        sb.append("</body>\n</file>\n</xliff>\n");
        sb.insert(0, "<?xml version=\"" + (xml11 ? "1.1" : "1.0") + "\" encoding=\"UTF-8\"?>\n");
        try
        {
            Files.writeString(file.toPath(), sb, StandardCharsets.UTF_8);
        }
        catch (IOException ex)
        {
            throw new UncheckedIOException(ex);
        }
    }

    private void transUnit(StringBuilder sb, XliffParagraph paragraph)
    {
        sb.append("<trans-unit id=\"").append(attr(paragraph.getId())).append('"');
        if (paragraph.getMaxlen() > 0)
        {
            sb.append(" maxwidth=\"").append(paragraph.getMaxlen()).append("\" size-unit=\"char\"");
        }
        if (paragraph.getExtype() != null)
        {
            sb.append(" extype=\"").append(attr(paragraph.getExtype())).append('"');
        }
        sb.append(">\n<source>");
        for (TextHolder holder : paragraph.getTranslatedParagraphContentWithSubs().getTextHolderIterator())
        {
            if (holder instanceof TypedPlaceable tag)
            {
                inlineTag(sb, tag);
            }
            else
            {
                sb.append(text(holder.getText()));
            }
        }
        sb.append("</source>\n");
        properties(sb, "user-attributes", paragraph.getUserAttributes());
        sb.append("</trans-unit>\n");
    }

    /**
     * bpt and ept share their rid, ph stands alone; the tag's own text is the element's content.
     */
    private void inlineTag(StringBuilder sb, TypedPlaceable tag)
    {
        String name = tag.getTagName();
        sb.append('<').append(name).append(" id=\"").append(attr(tag.getId())).append('"');
        if (tag.getReferenceId() != null && !"ph".equals(name))
        {
            sb.append(" rid=\"").append(attr(tag.getReferenceId())).append('"');
        }
        if (!"ept".equals(name))
        {
            sb.append(" ctype=\"").append(attr(tag.getType().getType())).append('"');
        }
        if (tag.getEquivText() != null)
        {
            sb.append(" equiv-text=\"").append(attr(tag.getEquivText())).append('"');
        }
        sb.append('>');
        for (TextHolder part : tag.getTextHolderIterator())
        {
            if (part instanceof XliffSub sub)
            {
                sb.append("<sub xid=\"").append(attr(sub.getParagraphId())).append("\" datatype=\"")
                        .append(attr(sub.getDatatype())).append("\" ctype=\"").append(attr(sub.getType())).append("\"/>");
            }
            else
            {
                sb.append(text(part.getText()));
            }
        }
        sb.append("</").append(name).append('>');
    }

    private void properties(StringBuilder sb, String groupName, Map<String, String> properties)
    {
        if (properties.isEmpty())
        {
            return;
        }
        sb.append("<prop-group name=\"").append(groupName).append("\">");
        for (Map.Entry<String, String> property : properties.entrySet())
        {
            sb.append("<prop prop-type=\"").append(attr(property.getKey())).append("\">")
                    .append(text(String.valueOf(property.getValue()))).append("</prop>");
        }
        sb.append("</prop-group>\n");
    }

    /**
     * Escapes text for XML; control characters become character references, for which those other
     * than tab, newline and carriage return need XML 1.1.
     */
    private String text(String s)
    {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray())
        {
            if (c == '&')
            {
                sb.append("&amp;");
            }
            else if (c == '<')
            {
                sb.append("&lt;");
            }
            else if (c == '>')
            {
                sb.append("&gt;");
            }
            else if (c < ' ' && c != '\n' && c != '\t' || c == 0x7F)
            {
                xml11 |= c != '\r';
                sb.append("&#").append((int) c).append(';');
            }
            else
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private String attr(String s)
    {
        return text(s).replace("\"", "&quot;").replace("\n", "&#10;").replace("\t", "&#9;");
    }
}
