/*
 * Fills a gap of the host, Robolectric: android.util.Xml's native Expat parser is missing, so
 * Xml.parse reads through the JDK's namespace-aware SAX parser instead.
 */
package com.renvotra.android.renvotra.host;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.XMLReader;

import javax.xml.parsers.SAXParserFactory;

@Implements(Xml.class)
public class ShadowXml {

    @Implementation
    protected static XMLReader newXMLReader() {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newSAXParser().getXMLReader();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
