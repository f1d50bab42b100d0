/*
 * Gives request objects shared helpers for writing their XML by hand into a StringBuilder. Each
 * writeElement overload turns a value into text, writing null as an empty element, and passes it
 * to the String version. That version adds the f73 prefix when the object has a namespace and
 * escapes the content. Subclasses implement writeXml and nest child objects through the BaseXml
 * overload.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * Base class for all the xml writable objects
 */
public abstract class BaseXml {

	public static final String NAMESPACE = "http://www.apis-it.hr/fin/2012/types/f73";
	public static final String NAMESPACE_PREFIX = "f73";
	public static final String DATE_PATTERN = "dd.MM.yyyy";
	public static final String DATETIME_PATTERN = "dd.MM.yyyy'T'HH:mm:ss";

	// Decimal format with no thousands sign and two decimal digits
	private static final boolean THOUSENDS_GRUPING = false;
	private static final int DECIMAL_DIGITS = 2;
	/**
	 * A single shared US-locale formatter makes amounts always use a dot and exactly two decimals:
	 * 1234.5 becomes "1234.50", and 0.125 becomes "0.12" under the default half-even rounding.
	 */
	private static final NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);

	static {
		nf.setGroupingUsed(THOUSENDS_GRUPING);
		nf.setMaximumFractionDigits(DECIMAL_DIGITS);
		nf.setMinimumFractionDigits(DECIMAL_DIGITS);
	}

	/**
	 * The namespace of this xml object. <code>null</code> if no namespace
	 */
	protected String namespace;

	public BaseXml() {
		this(null);
	}

	public BaseXml(String namespace) {
		this.namespace = namespace;
	}

	public abstract void writeXml(StringBuilder builder) throws IOException;

	protected void writeElement(Double value, String tagName, StringBuilder builder) throws IOException {
		if (value != null) {
			writeElement(nf.format(value), tagName, builder);
		} else {
			writeElement("", tagName, builder);
		}
	}

	protected void writeElement(LocalDate value, String tagName, StringBuilder builder) throws IOException {
		if (value != null) {
			writeElement(value.toString(DATE_PATTERN), tagName, builder);
		} else {
			writeElement("", tagName, builder);
		}
	}

	protected void writeElement(LocalDateTime value, String tagName, StringBuilder builder) throws IOException {
		if (value != null) {
			writeElement(value.toString(DATETIME_PATTERN), tagName, builder);
		} else {
			writeElement("", tagName, builder);
		}
	}

	/**
	 * Written as the lowercase text "true" or "false".
	 */
	protected void writeElement(boolean value, String tagName, StringBuilder builder) throws IOException {
		writeElement(String.valueOf(value), tagName, builder);
	}

	/**
	 * Only null versus non-null matters here: any namespace value gives the fixed f73 prefix, so
	 * tagName "IdPoruke" with value "a&b" becomes <f73:IdPoruke>a&amp;b</f73:IdPoruke>.
	 */
	protected void writeElement(String value, String tagName, StringBuilder builder) throws IOException {
		builder.append("<");
		if (namespace != null) {
			builder.append(NAMESPACE_PREFIX);
			builder.append(':');
		}
		builder.append(tagName).append(">");
		appendEscaped(value, builder);
		builder.append("</");
		if (namespace != null) {
			builder.append(NAMESPACE_PREFIX);
			builder.append(':');
		}
		builder.append(tagName).append(">");
	}

	/**
	 * Replaces only &, < and > with entities, and quotes pass through unchanged; a null value
	 * appends nothing, which is how null strings become empty elements.
	 */
	public static void appendEscaped(String value, StringBuilder builder) {
		if (value == null) {
			return;
		}
		for (int i = 0; i < value.length(); i++) {
			final char c = value.charAt(i);
			switch (c) {
				case '&':
					builder.append("&amp;");
					break;
				case '<':
					builder.append("&lt;");
					break;
				case '>':
					builder.append("&gt;");
					break;
				default:
					builder.append(c);
			}
		}
	}

	/**
	 * A null child is left out entirely rather than written as an empty element, unlike the value
	 * overloads above.
	 */
	protected void writeElement(BaseXml value, StringBuilder builder) throws IOException {
		if (value == null) {
			return;
		}
		value.writeXml(builder);
	}

}
