/*
 * Both read methods build a fresh dom4j reader per call and return only the document's root
 * element; a parse failure surfaces as DocumentException.
 */
package beldetia.util;

import java.io.InputStream;
import java.io.StringReader;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Reads XML with a reader that refuses any DOCTYPE, so no external entity is ever read.
 */
public enum SafeXmlReading {
    INSTANCE;

    public Element readRootElementFromXml(InputStream in) throws DocumentException {
        return createReader().read(in).getRootElement();
    }

    public Element readRootElementFromXmlContent(String content) throws DocumentException {
        return createReader().read(new StringReader(content)).getRootElement();
    }

    private SAXReader createReader() throws DocumentException {
        SAXReader reader = new SAXReader();
        try {
            // This Xerces feature makes the parser reject any document that carries a DOCTYPE
            // declaration.
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (SAXException e) {
            // Wrapping keeps DocumentException the only checked exception callers handle.
            throw new DocumentException(e);
        }
        return reader;
    }
}
