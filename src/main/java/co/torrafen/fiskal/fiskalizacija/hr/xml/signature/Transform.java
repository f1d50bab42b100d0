/*
 * Maps one transform element whose only data is its Algorithm attribute, and writes it as an empty
 * element with an explicit closing tag.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml.signature;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseXml;

import java.io.IOException;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
class Transform extends BaseXml {
	@Attribute(name = "Algorithm")
	public String Algorithm;

	public Transform() {
	}

	public Transform(final String algorithm) {
		this.Algorithm = algorithm;
	}

	@Override public void writeXml(final StringBuilder sb) throws IOException {
		// String.format inserts the attribute value as it stands, so a null Algorithm is written
		// as the text "null".
		sb.append(String.format("<Transform Algorithm=\"%s\"></Transform>", this.Algorithm));
	}
}
