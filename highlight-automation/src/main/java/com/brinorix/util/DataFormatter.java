package com.brinorix.util;

import java.io.IOException;
import java.io.Writer;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Stack;

import org.slf4j.Logger;

/**
 * Builds indented markup either in an internal buffer or on a supplied writer. The states run
 * READY, then startDocument gives DOCUMENT, startElement gives ELEMENT, and endElement returns to
 * DOCUMENT. Out-of-order calls are only logged, never rejected.
 */
public class DataFormatter {

	/** Maximum depth of elements. */
	private static final int MAX_DEPTH = 50;

	/** Start depth of elements. */
	private static final int START_DEPTH = 0;

	private Logger out;

	/** Format of element text */
	private boolean formatText;

	/** Output writer */
	private Writer writer;

	/** Parsing state */
	private short currentState;

	/** Current element depth */
	private int currentDepth;

	/** Current element indentation */
	private String currentIndent;

	/** Array of indentations */
	private final String[] indents;

	/** Current element */
	private String currentElement;

	/** Context string buffer */
	private final StringBuffer documentStringBuffer;

	/** Context parent elements */
	private final Stack<String> currentElements;

	private boolean isFullDocument;

	// States
	private static final short STATE_DOCUMENT = 1;
	private static final short STATE_ELEMENT = 2;

	protected static final short STATE_READY = 3;

	{
		// Indent prefixes are precomputed for depths 0 to 49. Slot 0 stays empty, and
		// setIndentSize fills the rest.
		indents = new String[MAX_DEPTH];
		indents[START_DEPTH] = "";
		documentStringBuffer = new StringBuffer();
		currentElements = new Stack<String>();
	}

	public DataFormatter(Logger pLogger) {
		super();
		this.out = pLogger;
		formatText = true;
		writer = null;
		currentState = STATE_READY;
		setIndentSize(1);
	}

	/**
	 * Starts a document.
	 */
	public void startDocument() {

		startDocument(true);
	}

	/**
	 * Starts a document.
	 *
	 * @param fullDocument
	 */
	public void startDocument(boolean fullDocument) {

		// Test state
		if (currentState != STATE_READY)
			out.error("HTML_FORMATTER_START_DOCUMENT_INVALID_STATE_ERROR");

		// When false, getDocument and startElement skip their state checks, so a fragment can be
		// built without a surrounding document.
		isFullDocument = fullDocument;

		currentState = STATE_DOCUMENT;
		currentDepth = START_DEPTH;
		currentIndent = indents[currentDepth];
		currentElement = "";
		// The buffer is reset for each document, so getDocument returns only the latest one.
		documentStringBuffer.setLength(0);
		currentElements.clear();
	}

	/**
	 * Ends a document.
	 */
	public void endDocument() {

		// Test state
		if (currentState != STATE_DOCUMENT)
			out.error("HTML_FORMATTER_END_DOCUMENT_INVALID_STATE_ERROR");

		currentState = STATE_READY;
	}

	/**
	 * Gets the constructed document.
	 *
	 * @return The constructed document or null if a writer is defined.
	 */
	public String getDocument() {

		// Test state
		if (currentState != STATE_READY && isFullDocument == true)
			out.error("HTML_FORMATTER_GET_DOCUMENT_INVALID_STATE_ERROR");

		// With a writer set, all text has gone to the writer and the buffer holds none of it.
		if (writer == null) {
			return documentStringBuffer.toString();
		} else {
			return null;
		}
	}

	/**
	 * Adds an element.
	 *
	 * @param element Element name to add.
	 */
	public void addElement(String element) {

		// Ending right after starting gives a self-closing tag, for example "<br/>".
		startElement(element);
		endElement(true);
	}

	/**
	 * Starts an element.
	 *
	 * @param element Element name to start.
	 */
	public void startElement(String element) {

		// Test state
		if (currentState != STATE_DOCUMENT && isFullDocument == true)
			out.error("HTML_FORMATTER_START_ELEMENT_INVALID_STATE_ERROR");

		currentState = STATE_ELEMENT;
		currentElement = element;

		append(currentIndent);
		append("<");
		append(element);
	}

	/**
	 * Ends an element.
	 *
	 * @param closeElement Close completely element if {@link true}.
	 */
	public void endElement(boolean closeElement) {

		endElement(closeElement, true, true, true);
	}

	/**
	 * Ends an element.
	 *
	 * @param closeElement Close completely element if {@link true}.
	 */
	public void endTextElement(boolean closeElement) {

		// The closing tag is written with no indent, and a newline follows only when closeElement
		// is true. This keeps "<a>text</a>" on one line.
		endElement(closeElement, false, closeElement, true);
	}

	/**
	 * The first call after startElement finishes the open tag: "/>" closes it, while ">" leaves it
	 * open and pushes it. A later call pops the innermost open element and writes "</name>", or "
	 * />" when withEndTag is false. With no open element in DOCUMENT state, the call does nothing.
	 */
	private void endElement(boolean closeElement, boolean doIndent, boolean addNewLine, boolean withEndTag) {

		if (currentState == STATE_ELEMENT) {
			currentState = STATE_DOCUMENT;

			if (closeElement) {
				append("/>");

				if (addNewLine)
					newLine();
			} else {
				append(">");

				if (addNewLine)
					newLine();

				// This stack is the only record of which element a later endElement closes, so
				// start and end calls must be balanced.
				currentElements.push(currentElement);

				addIndent();
			}
		} else if (currentState == STATE_DOCUMENT && currentElements.isEmpty() == false) {
			currentElement = currentElements.pop();

			decIndent();

			if (doIndent)
				append(currentIndent);

			if (withEndTag) {
				append("</");
				append(currentElement);
				append(">");
			} else {
				append(" />");
			}

			if (addNewLine)
				newLine();
		}
	}

	/**
	 * Adds an attribute
	 *
	 * @param attribute Name of the attribute.
	 * @param value     Value of the attribute.
	 */
	public void addAttribute(String attribute, boolean value) {

		addSafeAttribute(attribute, value ? "true" : "false");
	}

	/**
	 * Adds an attribute
	 *
	 * @param attribute Name of the attribute.
	 * @param value     Value of the attribute.
	 */
	public void addAttribute(String attribute, int value) {

		addSafeAttribute(attribute, Integer.toString(value));
	}

	/**
	 * Adds an attribute
	 *
	 * @param attribute Name of the attribute.
	 * @param value     Value of the attribute.
	 */
	public void addAttribute(String attribute, String value) {

		// In this class encodeString returns the value unchanged. Subclasses can override it to
		// escape values.
		addSafeAttribute(attribute, encodeString(value));
	}

	/**
	 * Adds an attribute
	 *
	 * @param attribute Name of the attribute.
	 * @param prefix    Prefix of the value of the attribute.
	 * @param value     Value of the attribute.
	 */
	public void addAttribute(String attribute, String prefix, String value) {

		addSafeAttribute(attribute, prefix, encodeString(value));
	}

	/**
	 * Adds an attribute SAFELY (not encoding value)
	 *
	 * @param attribute Name of the attribute.
	 * @param value     Value of the attribute.
	 */
	public void addSafeAttribute(String attribute, String value) {

		addSafeAttribute(attribute, null, value);
	}

	/**
	 * Adds an attribute SAFELY (not encoding value)
	 *
	 * @param attribute Name of the attribute.
	 * @param prefix    Prefix of the value of the attribute.
	 * @param value     Value of the attribute.
	 */
	public void addSafeAttribute(String attribute, String prefix, String value) {

		// Check state and null
		if (attribute == null || value == null || currentState != STATE_ELEMENT)
			return;

		// Reached only while a start tag is still open and both name and value are non-null.
		// Otherwise the attribute is dropped silently.
		append(" ");
		append(attribute);
		append("=\"");

		if (prefix != null)
			append(prefix);

		append(value);

		append("\"");
	}

	/**
	 * Adds an attribute SAFELY (not encoding value)
	 *
	 * @param attribute Name of the attribute.
	 * @param prefix    Prefix of the value of the attribute.
	 * @param value     Value of the attribute.
	 */
	public void addSafeAttribute(String attribute, String prefix, char[] value, int valueLength) {

		// Check state and null
		if (attribute == null || value == null || currentState != STATE_ELEMENT)
			return;

		append(" ");
		append(attribute);
		append("=\"");

		if (prefix != null)
			append(prefix);

		append(value, valueLength);

		append("\"");
	}

	/**
	 * Appends an byte.
	 *
	 * @param data Byte to append.
	 */
	public void emitData(byte data) {

		// Primitive values are written only between elements, on their own indented line. Inside
		// an open start tag they are ignored.
		if (currentState != STATE_DOCUMENT)
			return;

		append(currentIndent);

		if (writer == null)
			documentStringBuffer.append(data);
		else
			append(Byte.toString(data));

		newLine();
	}

	/**
	 * Appends a boolean.
	 *
	 * @param data Boolean to append.
	 */
	public void emitData(boolean data) {

		if (currentState != STATE_DOCUMENT)
			return;

		append(currentIndent);

		if (writer == null)
			documentStringBuffer.append(data);
		else
			append(Boolean.toString(data));

		newLine();
	}

	/**
	 * Appends an short.
	 *
	 * @param data Short to append.
	 */
	public void emitData(short data) {

		if (currentState != STATE_DOCUMENT)
			return;

		append(currentIndent);

		if (writer == null)
			documentStringBuffer.append(data);
		else
			append(Short.toString(data));

		newLine();
	}

	/**
	 * Appends an int.
	 *
	 * @param data Int to append.
	 */
	public void emitData(int data) {

		if (currentState != STATE_DOCUMENT)
			return;

		append(currentIndent);

		if (writer == null)
			documentStringBuffer.append(data);
		else
			append(Integer.toString(data));

		newLine();
	}

	/**
	 * Appends an long.
	 *
	 * @param data Long to append.
	 */
	public void emitData(long data) {

		if (currentState != STATE_DOCUMENT)
			return;

		append(currentIndent);

		if (writer == null)
			documentStringBuffer.append(data);
		else
			append(Long.toString(data));

		newLine();
	}

	/**
	 * Appends an float.
	 *
	 * @param data Float to append.
	 */
	public void emitData(float data) {

		// Check state
		if (currentState != STATE_DOCUMENT)
			return;

		append(currentIndent);

		if (writer == null)
			documentStringBuffer.append(data);
		else
			append(Float.toString(data));

		newLine();
	}

	/**
	 * Appends an double.
	 *
	 * @param data Double to append.
	 */
	public void emitData(double data) {

		// Check state
		if (currentState != STATE_DOCUMENT)
			return;

		append(currentIndent);

		if (writer == null)
			documentStringBuffer.append(data);
		else
			append(Double.toString(data));

		newLine();
	}

	/**
	 * Appends an timestamp.
	 *
	 * @param data Timestamp to append.
	 */
	public void emitData(Timestamp data) {

		// Check state
		if (currentState != STATE_DOCUMENT)
			return;

		append(currentIndent);

		if (writer == null)
			documentStringBuffer.append(data);
		else
			append(String.valueOf(data));

		newLine();
	}

	/**
	 * Appends an date.
	 *
	 * @param data Date to append.
	 */
	public void emitData(Date data) {

		// Check state
		if (currentState != STATE_DOCUMENT)
			return;

		append(currentIndent);

		if (writer == null)
			documentStringBuffer.append(data);
		else
			append(String.valueOf(data));

		newLine();
	}

	/**
	 * Appends an string.
	 *
	 * @param data String element to append.
	 */
	public void emitData(String data) {

		emitData(data, false, false);
	}

	/**
	 * Safely appends an string.
	 *
	 * @param data String element to append safely.
	 */
	public void emitSafeData(String data) {

		// This bypasses both encodeString and the state check.
		append(data);
	}

	/**
	 * Appends an string.
	 *
	 * @param data        String to append.
	 * @param doIndent    If {@link true} adds indentation.
	 * @param addNewLine  If {@link true} adds new line.
	 */
	public void emitData(String data, boolean doIndent, boolean addNewLine) {

		// Unlike the primitive overloads, this has no state check, so text can land inside an open
		// start tag.
		if (doIndent)
			append(currentIndent);

		append(encodeString(data));

		if (addNewLine)
			newLine();
	}

	/**
	 * Encode string
	 *
	 * @param value
	 * @return
	 */
	protected String encodeString(String value) {

		return value;
	}

	/**
	 * Sets the format of element text.
	 *
	 * @param formatText If {@link true} enables formatting.
	 */
	public void setFormatText(boolean formatText) {

		this.formatText = formatText;
	}

	/**
	 * Sets the indent size.
	 *
	 * @param indentSize Size of the indent.
	 */
	public void setIndentSize(int indentSize) {

		// For example, size 2 gives indents "", "  ", "    " and so on, with depth i indented by
		// 2*i spaces. A size of zero or less makes every indent empty.
		String indentStep = "";

		while (indentSize > 0) {
			indentStep += " ";

			indentSize--;
		}

		// Slot 0 is never rewritten, which keeps depth 0 unindented. The current indent picks up
		// the new size only at the next depth change.
		for (int i = 1; i < MAX_DEPTH; i++) {
			indents[i] = indents[i - 1] + indentStep;
		}
	}

	/**
	 * Sets the writer.
	 *
	 * @param writer Writer to use.
	 */
	public void setWriter(Writer writer) {

		// Test state
		if (currentState != STATE_READY)
			out.error("HTML_FORMATTER_SET_WRITER_INVALID_STATE_ERROR");

		this.writer = writer;
	}

	/**
	 * Gets the writer.
	 *
	 * @return Writer or null for internal writer.
	 */
	public Writer getWriter() {

		return writer;
	}

	/**
	 * Increases current depth.
	 */
	protected void addIndent() {

		// With formatting off, depth is not tracked and newLine writes nothing, so output stays on
		// one line at the current indent.
		if (formatText) {
			currentDepth++;

			// Past depth 49 the previous indent is kept, but the counter still moves, so the
			// matching decrements realign with the table.
			if (currentDepth >= START_DEPTH && currentDepth < MAX_DEPTH)
				currentIndent = indents[currentDepth];
		}
	}

	/**
	 * Decrease current depth.
	 */
	protected void decIndent() {

		if (formatText) {
			currentDepth--;

			if (currentDepth >= START_DEPTH && currentDepth < MAX_DEPTH)
				currentIndent = indents[currentDepth];
		}
	}

	/**
	 * Appends new line.
	 */
	protected void newLine() {

		if (formatText)
			append("\n");
	}

	/**
	 * Appends a new string.
	 *
	 * @param text String to append.
	 */
	protected void append(String text) {

		if (writer == null) {
			documentStringBuffer.append(text);
		} else {
			try {
				writer.write(text);
			} catch (IOException e) {
				// Write failures are logged and dropped, so output continues and may be
				// incomplete.
				out.error("HTML_FORMATTER_APPEND_ERROR", "SYSLOG", e.getMessage());
			}
		}
	}

	/**
	 * Appends a new char array.
	 *
	 * @param text String to append.
	 */
	protected void append(char[] text, int textLength) {

		if (writer == null) {
			documentStringBuffer.append(text, 0, textLength);
		} else {
			try {
				writer.write(text, 0, textLength);
			} catch (IOException e) {
				out.error("HTML_FORMATTER_APPEND_ERROR", "SYSLOG", e.getMessage());
			}
		}
	}

	/**
	 * Checks if the formatter writes anything.
	 */
	public boolean isEmpty() {

		// Only the internal buffer is checked. Text sent to a writer is not counted.
		return documentStringBuffer.length() == 0;
	}
}
