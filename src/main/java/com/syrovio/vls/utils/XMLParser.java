/*
 * Parses an XML string into a DOM Document and reads the text of a named tag inside an element;
 * any parse failure is logged and gives null.
 */
package com.syrovio.vls.utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

public class XMLParser {

    public Document getDomElement(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            NativeUtils.ErrorLog("XMLParser", e.getMessage());
            return null;
        }
    }

    public String getValue(Element item, String tag) {
        NodeList nodes = item.getElementsByTagName(tag);
        // Matches descendants at any depth and takes the first in document order; a missing tag
        // gives "" rather than null.
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }
}
