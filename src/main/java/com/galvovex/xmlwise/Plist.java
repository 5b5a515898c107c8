package com.galvovex.xmlwise;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import android.util.Base64;

/**
 * Reads XML property lists: {@code <dict>} becomes a {@code Map<String, Object>}, {@code <array>} an
 * {@code ArrayList<Object>}, {@code <string>} a String, {@code <integer>} an Integer (a Long when it
 * does not fit), {@code <real>} a Double, {@code <true/>}/{@code <false/>} a Boolean, {@code <date>} a
 * Date and {@code <data>} a byte[].
 */
public final class Plist {

	private Plist() {
	}

	/**
	 * Parses a property list whose top element is a dict.
	 * 
	 * @param xml
	 *            the plist text
	 * @return the top dict
	 * @throws XmlParseException
	 *             if the text is not a plist with a dict at its top
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> fromXml(String xml) throws XmlParseException {
		Object top = objectFromXml(xml);
		if (!(top instanceof Map)) {
			throw new XmlParseException("plist top element is not a dict");
		}
		return (Map<String, Object>) top;
	}

	private static Object objectFromXml(String xml) throws XmlParseException {
		if (xml == null) {
			throw new XmlParseException("no plist text");
		}
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(false);
			factory.setValidating(false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// the plist DOCTYPE names a DTD on the web: read nothing from there
			builder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			document = builder.parse(new InputSource(new StringReader(xml.trim())));
		} catch (Exception e) {
			throw new XmlParseException("not XML: " + e.getMessage(), e);
		}
		Element root = document.getDocumentElement();
		if ("plist".equals(root.getTagName())) {
			List<Element> children = elements(root);
			if (children.size() != 1) {
				throw new XmlParseException("plist must hold one object");
			}
			root = children.get(0);
		}
		return parseObject(root);
	}

	private static Object parseObject(Element element) throws XmlParseException {
		String tag = element.getTagName();
		String text = element.getTextContent() == null ? "" : element.getTextContent();
		if ("dict".equals(tag)) {
			Map<String, Object> map = new HashMap<String, Object>();
			List<Element> children = elements(element);
			for (int i = 0; i < children.size(); i += 2) {
				Element key = children.get(i);
				if (!"key".equals(key.getTagName()) || i + 1 >= children.size()) {
					throw new XmlParseException("dict entry without key or value near " + key.getTagName());
				}
				map.put(key.getTextContent(), parseObject(children.get(i + 1)));
			}
			return map;
		} else if ("array".equals(tag)) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (Element child : elements(element)) {
				list.add(parseObject(child));
			}
			return list;
		} else if ("string".equals(tag)) {
			return text;
		} else if ("integer".equals(tag)) {
			try {
				long value = Long.parseLong(text.trim());
				if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
					return Integer.valueOf((int) value);
				}
				return Long.valueOf(value);
			} catch (NumberFormatException e) {
				throw new XmlParseException("bad integer: " + text, e);
			}
		} else if ("real".equals(tag)) {
			try {
				return Double.valueOf(text.trim());
			} catch (NumberFormatException e) {
				throw new XmlParseException("bad real: " + text, e);
			}
		} else if ("true".equals(tag)) {
			return Boolean.TRUE;
		} else if ("false".equals(tag)) {
			return Boolean.FALSE;
		} else if ("date".equals(tag)) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				return format.parse(text.trim());
			} catch (ParseException e) {
				throw new XmlParseException("bad date: " + text, e);
			}
		} else if ("data".equals(tag)) {
			try {
				return Base64.decode(text.replaceAll("\\s", ""), Base64.DEFAULT);
			} catch (IllegalArgumentException e) {
				throw new XmlParseException("bad data: " + e.getMessage(), e);
			}
		}
		throw new XmlParseException("unknown plist element: " + tag);
	}

	private static List<Element> elements(Element parent) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				list.add((Element) node);
			}
		}
		return list;
	}
}
