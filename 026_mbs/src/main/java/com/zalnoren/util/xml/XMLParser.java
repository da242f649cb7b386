package com.zalnoren.util.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses an XML document into the events of a SAX handler.
 */
public class XMLParser {

	/**
	 * @param mode -1 for the whole document
	 */
	public static void parseXML(InputStream in, DefaultHandler handler, int mode) throws IOException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(in, handler);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			IOException io = new IOException(e.getMessage());
			io.initCause(e);
			throw io;
		}
	}
}
