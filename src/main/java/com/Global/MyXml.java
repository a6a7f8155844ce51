/*
 * Parses XML bytes into a DOM document and keeps a cursor over one XPath selection of it. Callers
 * load with loadXML or loadIS, choose nodes with SelectNodeToList, step through them with
 * QueryNode, and read child text of the current node with GetValueByName. The four fields are
 * shared state: each load clears the selection and the current node, and each new selection resets
 * the cursor. GetSendTextXML takes only the loaded root's name and builds a new document around
 * it. Failures are printed and reported as false or null instead of being thrown.
 */
package com.Global;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.Charset;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

/**
 * A parsed XML document with a cursor over the nodes of one XPath selection. Bytes are decoded
 * with the charset the caller names, whatever the XML declaration says; a NUL ends the text.
 */
public class MyXml {
	/**
	 * Null until a parse succeeds; while it is null, GetNodeList returns null and SelectNodeToList
	 * returns false.
	 */
	private Document m_doc = null;
	private NodeList m_list = null;
	/**
	 * Index of the node the next QueryNode(false) returns; after a step it is one past the index
	 * of m_current.
	 */
	private int m_nNext = 0;
	private Node m_current = null;

	/**
	 * Decodes with the platform charset, the one String.getBytes() used to make the bytes.
	 */
	public boolean loadXML(byte[] data) {
		return loadXML(data, Charset.defaultCharset().name());
	}

	public boolean loadXML(byte[] data, String charset) {
		// The old document and selection are cleared first, so a failed load leaves nothing
		// selectable.
		m_doc = null;
		m_list = null;
		m_current = null;
		int nLen = 0;
		// Stops at the first zero byte: for {'<','a','/','>',0,'x'} nLen is 4, and the "x" is
		// never decoded.
		while (nLen < data.length && data[nLen] != 0) {
			nLen++;
		}
		try {
			// An unknown charset name throws here; the catch below then returns false with m_doc
			// still null.
			String text = new String(data, 0, nLen, charset);
			// Decoding UTF-8 bytes that begin with a byte order mark leaves U+FEFF as the first
			// character, and it is dropped so it cannot come before the XML declaration.
			if (text.startsWith("\uFEFF")) {
				text = text.substring(1);
			}
			// A Reader source makes the parser ignore the declared encoding.
			m_doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(text)));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Reads the whole stream, closes it and loads it as loadXML does.
	 */
	public boolean loadIS(InputStream is, String charset) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = is.read(chunk)) != -1) {
				out.write(chunk, 0, n);
			}
			is.close();
			return loadXML(out.toByteArray(), charset);
		} catch (Exception e) {
			e.printStackTrace();
			// A read failure also drops any earlier document, so GetNodeList returns null
			// afterwards.
			m_doc = null;
			return false;
		}
	}

	/**
	 * Selects the nodes of xpath, evaluated with the document element as context, and puts the
	 * cursor before the first one. Returns false only when nothing is loaded or xpath is invalid;
	 * an empty selection returns true.
	 */
	public boolean SelectNodeToList(String xpath) {
		m_list = GetNodeList(xpath);
		m_nNext = 0;
		m_current = null;
		return m_list != null;
	}

	/**
	 * With bFirst, rewinds the cursor and returns the first node without consuming it, so the
	 * next QueryNode(false) returns that node again. Without, makes the next node current and
	 * returns it, or null after the last one.
	 */
	public Node QueryNode(boolean bFirst) {
		if (bFirst) {
			m_nNext = 0;
			m_current = (m_list != null && m_list.getLength() > 0) ? m_list.item(0) : null;
			return m_current;
		}
		if (m_list == null || m_nNext >= m_list.getLength()) {
			m_current = null;
			return null;
		}
		// Post-increment returns the item at m_nNext and moves past it: with three nodes, the
		// calls return items 0, 1 and 2, then null.
		m_current = m_list.item(m_nNext++);
		return m_current;
	}

	/**
	 * Text of the current node's first child element called sName ("." is the node's own text),
	 * or null when there is none.
	 */
	public String GetValueByName(String sName) {
		if (m_current == null) {
			return null;
		}
		if (sName.equals(".")) {
			return m_current.getTextContent();
		}
		// Only direct children are searched and the first matching element wins; getTextContent
		// joins the text of all of that element's descendants.
		for (Node child = m_current.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(sName)) {
				return child.getTextContent();
			}
		}
		return null;
	}

	/**
	 * Nodes of xpath evaluated with the document element as context, or null on failure. Does not
	 * move the cursor.
	 */
	public NodeList GetNodeList(String xpath) {
		if (m_doc == null) {
			return null;
		}
		try {
			// A relative path starts at the root element, while a path such as "//X" still
			// searches the whole document.
			return (NodeList) XPathFactory.newInstance().newXPath()
					.evaluate(xpath, m_doc.getDocumentElement(), XPathConstants.NODESET);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds the chat XML sent to the room: the loaded document's root element (Log) with the
	 * first n names as child elements holding the escaped values (null as empty). The declaration
	 * names GB2312, the charset the caller sends it in.
	 */
	public String GetSendTextXML(String[] names, String[] values, int n) {
		// Nothing from the loaded document is copied except the root element's name.
		String sRoot = m_doc.getDocumentElement().getNodeName();
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		sb.append('<').append(sRoot).append('>');
		// n must not exceed the length of either array; the names are written unescaped, so each
		// must be a valid element name.
		for (int i = 0; i < n; i++) {
			sb.append('<').append(names[i]).append('>');
			String v = values[i] == null ? "" : values[i];
			// Only &, < and > are escaped, which is enough for element text: "a<b&c" becomes
			// "a&lt;b&amp;c".
			for (int k = 0; k < v.length(); k++) {
				char c = v.charAt(k);
				if (c == '&') {
					sb.append("&amp;");
				} else if (c == '<') {
					sb.append("&lt;");
				} else if (c == '>') {
					sb.append("&gt;");
				} else {
					sb.append(c);
				}
			}
			sb.append("</").append(names[i]).append('>');
		}
		sb.append("</").append(sRoot).append('>');
		return sb.toString();
	}
}
