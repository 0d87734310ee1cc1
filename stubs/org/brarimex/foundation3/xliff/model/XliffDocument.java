// Stand-in for the toolchain's XLIFF document: reads back the TXLF that DefaultXliffBuilder saves.
package org.brarimex.foundation3.xliff.model;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XliffDocument
{
    private final Map<String, String> userAttributes = new LinkedHashMap<>();
    private final Map<String, String> fileProperties = new LinkedHashMap<>();
    private final Map<String, XliffParagraph> paragraphs = new LinkedHashMap<>();
    private String datatype;
    private String skeleton;

    /**
     * Reads the file; a file that is not XLIFF throws IllegalArgumentException.
     */
    public XliffDocument(File file)
    {
        Document document;
        try
        {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        }
        catch (Exception ex)
        {
            throw new IllegalArgumentException("Can't read XLIFF document " + file + ": " + ex.getMessage(), ex);
        }
        Element fileElement = (Element) document.getElementsByTagName("file").item(0);
        if (fileElement == null)
        {
            throw new IllegalArgumentException("Can't read XLIFF document " + file + ": no file element.");
        }
        datatype = fileElement.getAttribute("datatype");
        Element header = child(fileElement, "header");
        if (header != null)
        {
            Element skl = child(header, "skl");
            Element internalFile = skl == null ? null : child(skl, "internal-file");
            skeleton = internalFile == null ? null : internalFile.getTextContent();
            readProperties(header, "file", fileProperties);
            readProperties(header, "user-attributes", userAttributes);
        }
        NodeList units = fileElement.getElementsByTagName("trans-unit");
        for (int i = 0; i < units.getLength(); i++)
        {
            Element unit = (Element) units.item(i);
            String id = unit.getAttribute("id");
            XliffParagraph paragraph = new XliffParagraph(id, new XliffSegment(id,
                    "no".equals(unit.getAttribute("translate")), child(unit, "source"), child(unit, "target")));
            readProperties(unit, "user-attributes", paragraph.getUserAttributes());
            if (unit.hasAttribute("maxwidth"))
            {
                paragraph.setMaxlen(Integer.parseInt(unit.getAttribute("maxwidth")));
            }
            if (unit.hasAttribute("extype"))
            {
                paragraph.setExtype(unit.getAttribute("extype"));
            }
            paragraphs.put(id, paragraph);
        }
    }

    private static Element child(Element parent, String name)
    {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (node instanceof Element element && name.equals(element.getTagName()))
            {
                return element;
            }
        }
        return null;
    }

    private static void readProperties(Element parent, String groupName, Map<String, String> properties)
    {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (node instanceof Element group && "prop-group".equals(group.getTagName())
                    && groupName.equals(group.getAttribute("name")))
            {
                NodeList props = group.getElementsByTagName("prop");
                for (int i = 0; i < props.getLength(); i++)
                {
                    Element prop = (Element) props.item(i);
                    properties.put(prop.getAttribute("prop-type"), prop.getTextContent());
                }
            }
        }
    }

    public Map<String, String> getUserAttributes()
    {
        return userAttributes;
    }

    public String getTargetEncoding()
    {
        return fileProperties.getOrDefault("target-encoding", "UTF-8");
    }

    public String getDatatype()
    {
        return datatype;
    }

    public String getSkeleton()
    {
        return skeleton;
    }

    /**
     * True for a TXLF whose header says that its segments can be hidden, as DefaultXliffBuilder
     * writes it.
     */
    public boolean useHiddenSegments()
    {
        return Boolean.parseBoolean(fileProperties.get("hidden-segments"));
    }

    public XliffParagraph getParagraphById(String id)
    {
        return paragraphs.get(id);
    }

    public Iterable<XliffParagraph> getParagraphIterator()
    {
        return new ArrayList<>(paragraphs.values());
    }

    /**
     * Lets go of the paragraphs; the document is empty afterwards.
     */
    public void dispose()
    {
        paragraphs.clear();
    }
}
