/*
 * Parses XML from a stream into a DOM once, at construction, and keeps only the root element.
 * toString then writes that element back out through an Android XmlSerializer. writeElement walks
 * the tree recursively, copying attributes, trimmed text and CDATA. writeIndent puts a newline
 * plus one indent unit per depth level before each start tag, and before the closing tag of each
 * element that has element children. With indent 0 no line breaks are added.
 */
package com.jaltalio.lolguide.util;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * xml 문서를 들여쓰기 하여 문자열로 정리함.
 */
public class XmlPrettyPrinter {
    /**
     * Null when the builder could not be created, in which case toString returns null.
     */
    private Element rootElement;

    public XmlPrettyPrinter(InputStream in) throws SAXException {
        // Parse the InputStream and convert to XML document,
        // extract out the root element
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // 외부 엔티티를 읽지 않도록 함
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // 지원하지 않는 파서인 경우 그대로 진행
        }
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            // A malformed document throws SAXException out of the constructor; IOException is
            // wrapped into the same type below, so callers handle a single exception type.
            Document doc = db.parse(in);
            rootElement = doc.getDocumentElement();
        } catch (ParserConfigurationException e) {
            // Do nothing
        } catch (IOException e) {
            // Re-throw IOExceptions as SAXExceptions (parser problems)
            throw new SAXException(e);
        }
    }

    @Override
    public String toString() {
        // Zero indent leaves the indent unit null, so no line breaks or spaces are added.
        return this.toString(0);
    }

    public String toString(int indent) {
        return this.toString(rootElement, indent);
    }

    /**
     * Returns null on any serialization failure, after printing its stack trace.
     */
    private String toString(Element root, int indent) {
        String esToString = null;
        try {
            XmlSerializer xmlSerializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            xmlSerializer.setOutput(writer);

            // Writes an XML declaration with utf-8 encoding; the null standalone value leaves that
            // attribute out.
            xmlSerializer.startDocument("utf-8", null);
            String indentString = null;
            // Builds one indent unit of the requested number of spaces, e.g. indent 2 gives two
            // spaces; for 0 or less it stays null.
            if (indent > 0) {
                char[] indentArray = new char[indent];
                Arrays.fill(indentArray, ' ');
                indentString = new String(indentArray);
            }
            // recursive
            this.writeElement(this.rootElement, xmlSerializer, 0, indentString);
            xmlSerializer.endDocument();
            esToString = writer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return esToString;
    }

    private void writeIndent(XmlSerializer xmlSerializer,
                   int indentLevel,
                   String indentString) throws IOException {
        // Each call writes a newline and then the unit indentLevel times, e.g. level 2 with a
        // two-space unit adds four spaces; with no unit nothing is written.
        if (indentString != null) {
            xmlSerializer.text("\n");
            for (int i = 0; i < indentLevel; i++) {
                xmlSerializer.text(indentString);
            }
        }
    }

    /**
     * CDATA is returned verbatim and plain text trimmed; null values and other node types become
     * the empty string.
     */
    private String getNodeText(Node node) {
        String nodeText = null;
        switch (node.getNodeType()) {
            case Node.CDATA_SECTION_NODE:
                nodeText = node.getNodeValue();
                break;
            case Node.TEXT_NODE:
                // Trim the output of text,
                // removing excess whitespace
                nodeText = node.getNodeValue();
                if (nodeText != null) {
                    nodeText = nodeText.trim();
                }
                break;
        }
        if (nodeText == null) {
            nodeText = "";
        }
        return nodeText;
    }

    private void writeElement(Element element,
                   XmlSerializer xmlSerializer,
                   int indentLevel,
                   String indentString) throws IOException {
        // Start tag
        String tagName = element.getTagName();
        this.writeIndent(xmlSerializer, indentLevel, indentString);
        xmlSerializer.startTag("", tagName);
        // Attributes
        if (element.hasAttributes()) {
            NamedNodeMap attributes = element.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                Attr attr = (Attr) attributes.item(i);
                xmlSerializer.attribute("", attr.getName(), attr.getValue());
            }
        }
        // Text node
        // Iterate over child nodes, recursively calling this method
        // for child elements.
        if (element.hasChildNodes()) {
            NodeList nodes = element.getChildNodes();
            // Counts child elements; used only to decide whether the closing tag goes on its own
            // indented line.
            int newIndentLevel = 0;
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                // Other child node types, such as comments and processing instructions, are
                // dropped from the output.
                switch (node.getNodeType()) {
                    case Node.ELEMENT_NODE:
                        // Recursive call
                        newIndentLevel += 1;
                        this.writeElement((Element) node, xmlSerializer,
                                indentLevel + 1, indentString);
                        break;
                    case Node.TEXT_NODE:
                        // Whitespace between elements trims to empty, so the source layout is
                        // replaced by writeIndent's.
                        xmlSerializer.text(this.getNodeText(node));
                        break;
                    case Node.CDATA_SECTION_NODE:
                        xmlSerializer.cdsect(this.getNodeText(node));
                        break;
                }
            }
            // E.g. an element a holding element b closes on a new line at a's depth, while one
            // holding only text stays on one line.
            if (newIndentLevel > 0) {
                this.writeIndent(xmlSerializer, indentLevel, indentString);
            }
        }
        // End tag
        xmlSerializer.endTag("", tagName);
    }

}
