/*
 * Appends every character chunk the SAX parser reports, from any element, so getResult returns all
 * the text once parsing ends.
 */
package com.drameren.analysis.xml;

import org.xml.sax.helpers.DefaultHandler;

/**
 * 读取 web service 字符串回复的元素文本
 */
public class SaxDoc_Return extends DefaultHandler {

	private final StringBuilder text = new StringBuilder();

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	public String getResult() {
		return text.toString();
	}
}
