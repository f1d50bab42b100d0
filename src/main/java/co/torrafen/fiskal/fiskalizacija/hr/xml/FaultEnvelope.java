/*
 * Reads a SOAP fault's faultstring from Envelope/Body/Fault into text; text stays null when
 * absent, and other elements are ignored.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * SOAP Fault; text je faultstring.
 */
@Root(name = "Envelope", strict = false)
public class FaultEnvelope {

    @Path("Body/Fault")
    @Element(name = "faultstring", required = false)
    public String text;
}
