package com.drameren.analysis.xml;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SaxParser {

	/**
	 * Never returns null. It returns "" when parsing throws or when the handler produced no
	 * result, and the exception is only printed.
	 */
	public static String saxParser_Return(String value) {
		String result = "";
		try {
			// Parse handler
			SaxDoc_Return doc = new SaxDoc_Return();
			// According to SAX2 specification, using the JAXP interface to
			// create SAXParserFactory instance
			SAXParserFactory mSAXParserFactory = SAXParserFactory.newInstance();
			// Create a SAX analysis of the instance
			SAXParser mSAXParser;
			mSAXParser = mSAXParserFactory.newSAXParser();
			// Create an instance of the XMLReader
			XMLReader mXMLReader = mSAXParser.getXMLReader();
			// Do not resolve external entities; parsers without these features still parse
			try {
				// setFeature throws SAXNotRecognizedException or SAXNotSupportedException on
				// parsers that lack the feature; that is why this block has its own catch.
				mXMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				mXMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			// Set the Content Handler (required)
			mXMLReader.setContentHandler(doc);
			// parse input
			mXMLReader.parse(new InputSource(new ByteArrayInputStream(value
					.getBytes())));
			// Handle end
			if (!(doc.getResult() == null)) {
				result = doc.getResult();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
