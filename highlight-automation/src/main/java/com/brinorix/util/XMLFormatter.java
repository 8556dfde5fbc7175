package com.brinorix.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Specialized formatter for XML strings.
 */
public class XMLFormatter extends DataFormatter {

	private static final String DEFAULT_XML_VERSION = "1.0";
	private static final String DEFAULT_XML_ENCODING = "UTF-8";
	private static final Logger logger = LoggerFactory.getLogger(XMLFormatter.class);
	/**
	 * Root element name kept so endDocument closes the same tag; null means no root element was
	 * opened.
	 */
	private String xmlType = null;
	/**
	 * Shared by every encodeString call and cleared at its start, so one instance must not encode
	 * from several threads at once.
	 */
	private final StringBuffer encodeStringBuffer = new StringBuffer();

	public XMLFormatter() {
		super(logger);
	}

	public XMLFormatter(Logger out) {
		super(out);
	}

	@Override
	public void startDocument() {
		// Full document with header, version 1.0 and UTF-8, but no root element.
		startDocument(true, true, null, DEFAULT_XML_VERSION, DEFAULT_XML_ENCODING, null, null, null);
	}

	public void startDocument(boolean fullDoc, String xmlEncoding) {
		// fullDoc also decides whether the <?xml ...?> header is written.
		startDocument(fullDoc, fullDoc, null, DEFAULT_XML_VERSION, xmlEncoding, null, null, null);
	}

	/**
	 * @param xmlStartHeader - if false, do not generate <?xml .../> header,
	 *                         otherwise generate with referenced parameters
	 * @param xmlRootType    - if present, after <?xml .../> a <xmlType> tag is
	 *                         generated
	 * @param xmlVersion:    - used for attribute 'version' in <?xml ...> XML
	 *                       version (use: 1.0, 1.1...x.y)
	 * @param xmlEncoding:   - used for attribute 'encoding' in <?xml ...> XML
	 *                       encoding (use: ISO-8859-1, UTF-8, US-ASCII...)
	 * @param documentId:    - used for the attribute 'id' coming after the <xmlType>
	 * @param sessionId:     - used for the attribute 'session' coming after the
	 *                       <xmlType>
	 * @param versionId:     - used for the attribute 'version' coming after the
	 *                       <xmlType>
	 */
	public void startDocument(boolean fullDoc, boolean xmlStartHeader, String xmlRootType, String xmlVersion,
			String xmlEncoding, String documentId, String sessionId, String versionId) {
		// Parent setup runs first so the header and root tag are appended after it.
		super.startDocument(fullDoc);
		this.xmlType = xmlRootType;
		// Version and encoding are appended as given, not passed through encodeString, e.g. <?xml
		// version="1.0" encoding="UTF-8"?>.
		if (xmlStartHeader) {
			this.append("<?xml version=\"");
			this.append(xmlVersion);
			this.append("\" encoding=\"");
			this.append(xmlEncoding);
			this.append("\"?>\n");
		}
		// Attributes appear only when non-null, always in the order id, session, version, and
		// their values are not encoded.
		if (xmlRootType != null) {
			this.append("<");
			this.append(xmlRootType);
			if (documentId != null) {
				this.append(" id=\"");
				this.append(documentId);
				this.append("\"");
			}
			if (sessionId != null) {
				this.append(" session=\"");
				this.append(sessionId);
				this.append("\"");
			}
			if (versionId != null) {
				this.append(" version=\"");
				this.append(versionId);
				this.append("\"");
			}
			this.append(">\n");
			// Everything written after the root tag is indented one level under it.
			this.addIndent();
		}
	}

	@Override
	public void endDocument() {
		// The root tag must be closed before super.endDocument finishes the document.
		if (this.xmlType != null) {
			this.append("</");
			this.append(this.xmlType);
			this.append(">");
			newLine();
		}
		super.endDocument();
	}

	/**
	 * This method implements XML encoding for values of the attributes. When
	 * scanning the string, the following substitutions are performed:
	 * <ul>
	 * <li><tt><</tt> is replaced by <tt>&lt;</tt></li>
	 * <li><tt>></tt> is replaced by <tt>&gt;</tt></li>
	 * <li><tt>&</tt> is replaced by <tt>&amp;</tt></li>
	 * <li><tt>"</tt> is replaced by <tt>&quot;</tt></li>
	 * <li><tt>\r</tt> is replaced by <tt>&#13;</tt> (this die CR character, 0x0D =
	 * 13).</li>
	 * <li><tt>\n</tt> is replaced by <tt>&#10;</tt> (this die LF character, 0x0A =
	 * 10).</li>
	 * </ul>
	 *
	 * @param str - (String) the string to be encoded or <em>null</em>.
	 * @return (String) the encoded string or <em>null</em> if parameter
	 *         <tt>str</tt> is <em>null</em>.
	 */
	@Override
	protected String encodeString(String str) {
		if (str == null) {
			return null;
		}

		char ch;
		int len;
		int i;

		// Clears the previous result, since the buffer is reused.
		encodeStringBuffer.setLength(0);
		len = str.length();
		for (i = 0; i < len; i++) {
			ch = str.charAt(i);
			// Only double quotes are escaped, so results fit double-quoted attributes; CR and LF
			// become character references so an XML parser does not normalize them to spaces in
			// attribute values.
			switch (ch) {
			case '"':
				encodeStringBuffer.append("&quot;");
				break;
			case '<':
				encodeStringBuffer.append("&lt;");
				break;
			case '>':
				encodeStringBuffer.append("&gt;");
				break;
			case '&':
				encodeStringBuffer.append("&amp;");
				break;
			case '\n':
				encodeStringBuffer.append("&#10;");
				break;
			case '\r':
				encodeStringBuffer.append("&#13;");
				break;

			default:
				encodeStringBuffer.append(ch);
			}

		}

		return encodeStringBuffer.toString();
	}

}
