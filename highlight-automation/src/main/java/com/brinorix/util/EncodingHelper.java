package com.brinorix.util;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.InvalidParameterException;

public class EncodingHelper {

	private EncodingHelper() {
		super();
	}

	/**
	 * Encoding a URL parameter by forcing UTF-8 encoding.
	 *
	 * @param input (not null)
	 * @return Encoded string
	 *
	 * @see {@link URLEncoder#encode(String, String)}
	 */
	public static String encodeURLParameter(String input) {

		try {
			return URLEncoder.encode(input, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every JVM must support UTF-8, so this branch is not expected to run.
			throw new UnsupportedOperationException("The JVM does not know the UTF-8 encoding");
		}
	}

	/**
	 * Encoding a URL parameter by forcing UTF-8 encoding.
	 *
	 * @param buffer (not null)
	 * @param input  (not null)
	 *
	 * @see {@link URLEncoder#encode(String, String)}
	 */
	public static void encodeURLParameter(StringBuilder buffer, String input) {

		buffer.append(encodeURLParameter(input));
	}

	/**
	 * Encoding HTML text.
	 *
	 * @param input (not null)
	 * @return Encoded string
	 */
	public static String encodeHTMLText(String input) {

		final StringBuilder buffer = new StringBuilder();

		encodeHTMLText(buffer, input);

		return buffer.toString();
	}

	/**
	 * Encoding HTML text.
	 *
	 * @param buffer (not null)
	 * @param input  (not null)
	 */
	public static void encodeHTMLText(StringBuilder buffer, String input) {

		encodeHTML(buffer, input, false);
	}

	/**
	 * @param buffer
	 * @param c
	 */
	private static void encodeHTMLChar(StringBuilder buffer, char c, boolean inAttribute) {

		// Quotes and tab, LF and CR are escaped only inside attributes. For example, a"b stays as
		// is in text but becomes a&quot;b in an attribute.
		switch (c) {
			case '<':
				buffer.append("&lt;");
				break;

			case '>':
				buffer.append("&gt;");
				break;

			case '&':
				buffer.append("&amp;");
				break;

			case '"':
				if (inAttribute == true)
					buffer.append("&quot;");
				else
					buffer.append('"');
				break;

			case '\'':
				if (inAttribute == true)
					buffer.append("&#39;");
				else
					buffer.append('\'');
				break;

			case '\t':
				if (inAttribute == true)
					buffer.append("&#9;"); // redundant whitespace
				else
					buffer.append('\t');
				break;

			case '\n':
				if (inAttribute == true)
					buffer.append("&#10;"); // redundant whitespace
				else
					buffer.append('\n');
				break;

			case '\r':
				if (inAttribute == true)
					buffer.append("&#13;"); // redundant whitespace
				else
					buffer.append('\r');
				break;

			// Every other control character, U+0000 to U+001F and U+007F to U+009F, throws. For
			// example, a backspace in the input aborts the whole encoding.
			default:
				// control characters are not allowed in HTML
				if (c <= 0x1F || (c >= 0x7F && c <= 0x9F))
					throw new InvalidParameterException("Invalid HTML character: U+" + Integer.toHexString(c));

				// other characters are copied unchanged
				if (inAttribute == true && (c == '\'' || c == '"'))
					buffer.append(c == '\'' ? "&#39;" : "&quot;");
				else
					buffer.append(c);
				break;
		}
	}

	/**
	 * @param buffer
	 * @param input
	 * @param inAttribute
	 */
	private static void encodeHTML(StringBuilder buffer, String input, boolean inAttribute) {

		final int length = input.length();

		for (int i = 0; i < length; i++) {
			final char c = input.charAt(i);

			EncodingHelper.encodeHTMLChar(buffer, c, inAttribute);
		}
	}

	/**
	 * Encoding HTML attribute.
	 *
	 * @param input (not null)
	 * @return Encoded string
	 */
	public static String encodeHTMLAttribute(String input) {

		final StringBuilder buffer = new StringBuilder();

		encodeHTMLAttribute(buffer, input);

		return buffer.toString();
	}

	/**
	 * Encoding HTML attribute.
	 *
	 * @param buffer (not null)
	 * @param input  (not null)
	 */
	public static void encodeHTMLAttribute(StringBuilder buffer, String input) {

		encodeHTML(buffer, input, true);
	}

	/**
	 * Encoding JavaScript string.
	 *
	 * @see #encodeJavaScript(StringBuilder, String)
	 *
	 * @param input (not null)
	 * @return Encoded string
	 */
	public static String encodeJavaScript(String input) {

		final StringBuilder buffer = new StringBuilder();

		encodeJavaScript(buffer, input);

		return buffer.toString();
	}

	/**
	 * Encoding JavaScript string.
	 *
	 * @param buffer (not null)
	 * @param input  (not null)
	 */
	public static void encodeJavaScript(StringBuilder buffer, String input) {

		// Null becomes the unquoted literal null.
		if (input == null) {
			buffer.append("null");
			return;
		}

		// Both quote kinds are escaped, so the quoted result can sit inside either kind of
		// delimiter.
		buffer.append('\'');

		final int length = input.length();

		for (int i = 0; i < length; i++) {
			final char c = input.charAt(i);

			switch (c) {
				case '"':
					buffer.append("\\\"");
					break;

				case '\'':
					buffer.append("\\'");
					break;

				case '\\':
					buffer.append("\\\\");
					break;

				case '\b':
					buffer.append("\\b");
					break;

				case '\t':
					buffer.append("\\t");
					break;

				case '\n':
					buffer.append("\\n");
					break;

				case '\f':
					buffer.append("\\f");
					break;

				case '\r':
					buffer.append("\\r");
					break;

				default:
					buffer.append(c);
					break;
			}
		}

		buffer.append('\'');
	}

	/**
	 * Encoding JavaScript Boolean.
	 *
	 * @param input (not null)
	 * @return Encoded Boolean
	 *
	 * @see #encodeJavaScript(StringBuilder, Boolean)
	 */
	public static String encodeJavaScript(Boolean input) {

		if (input == null)
			return "null";
		else if (input)
			return "true";
		else
			return "false";
	}

	/**
	 * Encoding JavaScript Boolean.
	 *
	 * @param buffer (not null)
	 * @param input  (not null)
	 */
	public static void encodeJavaScript(StringBuilder buffer, Boolean input) {

		buffer.append(encodeJavaScript(input));
	}

	/**
	 * Encoding JavaScript number.
	 *
	 * @see {@link #encodeJavaScript(StringBuilder, Number)}
	 *
	 * @param input (not null)
	 * @return Encoded number
	 */
	public static String encodeJavaScript(Number input) {

		final StringBuilder buffer = new StringBuilder();

		encodeJavaScript(buffer, input);

		return buffer.toString();
	}

	/**
	 * Encoding JavaScript number.
	 *
	 * @param buffer (not null)
	 * @param input  (not null)
	 */
	public static void encodeJavaScript(StringBuilder buffer, Number input) {

		if (input == null) {
			buffer.append("null");
		} else if (input instanceof Double || input instanceof Float || input instanceof BigDecimal) {
			encodeJavaScript(buffer, input.doubleValue());
		} else {
			encodeJavaScript(buffer, input.longValue());
		}
	}

	/**
	 * Encoding JavaScript long number.
	 *
	 * @param input (not null)
	 * @return Encoded long
	 *
	 * @see {@link #encodeJavaScript(StringBuilder, long)}
	 */
	public static String encodeJavaScript(long input) {

		final StringBuilder buffer = new StringBuilder();

		encodeJavaScript(buffer, input);

		return buffer.toString();
	}

	/**
	 * Encoding JavaScript long number.
	 *
	 * @param buffer (not null)
	 * @param input  (not null)
	 */
	public static void encodeJavaScript(StringBuilder buffer, long input) {

		// Zero must return here because the trailing-zero loop would never end on it, since 0 % 10
		// is 0 and 0 / 10 is 0.
		if (input == 0) {
			buffer.append('0');

			return;
		} else if (input == Long.MIN_VALUE) {
			buffer.append("-9223372036854775808");

			return;
		} else if (input < 0) {
			buffer.append('-');

			input = -input;
		}

		// strip the trailing zeros, counted in nb0
		int nb0 = 0;

		while (true) {
			final long q = input / 10;
			final int r = (int) (input % 10);

			if (r != 0)
				break;

			input = q;

			nb0 += 1;
		}

		buffer.append(input);

		// Up to two trailing zeros are written out and three or more become an exponent. For
		// example, 1200 gives "1200", 5000 gives "5e3", and -70000 gives "-7e4".
		if (nb0 == 0)
			return;
		else if (nb0 == 1)
			buffer.append('0');
		else if (nb0 == 2)
			buffer.append("00");
		else
			buffer.append('e').append(nb0);
	}

	/**
	 * Encoding JavaScript double number. <br/>
	 * Retaining floating point numbers for integers.
	 *
	 * @param input (not null)
	 * @return Encoded double
	 */
	public static String encodeJavaScript(double input) {

		final StringBuilder buffer = new StringBuilder();

		encodeJavaScript(buffer, input);

		return buffer.toString();
	}

	/**
	 * Encoding JavaScript double number. <br/>
	 * Retaining floating point numbers for integers.
	 *
	 * @param buffer (not null)
	 * @param input  (not null)
	 */
	public static void encodeJavaScript(StringBuilder buffer, final double input) {

		// NaN and the infinities are written as JavaScript Number constants instead of
		// Double.toString text.
		if (Double.isNaN(input)) {
			buffer.append("Number.NaN");

			return;
		} else if (Double.isInfinite(input)) {
			buffer.append((input > 0) ? "Number.POSITIVE_INFINITY" : "Number.NEGATIVE_INFINITY");

			return;
		}

		// Double.toString always keeps a fraction, so 3.0 stays "3.0". Outside about 1e-3 to 1e7
		// it uses an 'E' exponent, which is lowercased here: 1.0E10 becomes "1.0e10" and 1.5E-5
		// becomes "1.5e-5".
		final String result = Double.toString(input);

		final int pos = result.indexOf('E');

		if (pos < 0)
			buffer.append(result);
		else
			buffer.append(result, 0, pos).append('e').append(result, pos + 1, result.length());
	}
}
